package org.renvaro.constants.group.model.logs.misc.challenge;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * The kingdom was challenged by another kingdom (the log's kingdom), by the log's player, until the start time.
 */
public class LogKingdomChallenged extends LogKingdomChallenge {
    /**
     * All state is handled by LogKingdomChallenge. This class only supplies its own provider, so
     * the log is stored and read back under its own type key.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_CHALLENGED"), LogKingdomChallenged::new);

    protected LogKingdomChallenged() {}

    public LogKingdomChallenged(Kingdom kingdom, KingdomPlayer player, long startTime) {
        super(kingdom, player, startTime);
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }
}

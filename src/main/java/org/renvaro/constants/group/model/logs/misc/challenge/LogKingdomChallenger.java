/*
 * Records, on the challenging kingdom's side, a challenge against another kingdom. All fields and
 * data handling come from LogKingdomChallenge, and this subclass only supplies its own provider
 * id.
 */
package org.renvaro.constants.group.model.logs.misc.challenge;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * A player of the kingdom challenged another kingdom (the log's kingdom), until the start time.
 */
public class LogKingdomChallenger extends LogKingdomChallenge {
    /**
     * This namespaced id keeps these entries distinct from LogKingdomChallenged, which shares the
     * same parent and constructor.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_CHALLENGER"), LogKingdomChallenger::new);

    protected LogKingdomChallenger() {}

    public LogKingdomChallenger(Kingdom kingdom, KingdomPlayer player, long startTime) {
        super(kingdom, player, startTime);
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }
}

/*
 * Marks that a player created a rank, with no data beyond the player and rank that
 * LogRankExistence already stores and exposes. Only the provider sets this entry apart.
 */
package org.renvaro.constants.group.model.logs.misc.ranks;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;

/**
 * A player created a rank.
 */
public class LogRankCreate extends LogRankExistence {
    /**
     * Shared provider tying the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("RANK_CREATE"), LogRankCreate::new);

    protected LogRankCreate() {}

    public LogRankCreate(KingdomPlayer player, Rank rank) {
        super(player, rank);
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }
}

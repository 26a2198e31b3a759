/*
 * Lets through only the audit logs done by one player, matched by id, and names that player in the
 * filters GUI.
 */
package org.renvaro.managers.logger.gui;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Shows only the logs of what one player did.
 */
public final class AuditLogPlayerFilter implements AuditLogFilter {
    private final UUID player;

    public AuditLogPlayerFilter(UUID player) {
        this.player = Objects.requireNonNull(player);
    }

    public UUID getPlayer() {
        return player;
    }

    @Override
    public boolean include(AuditLog log) {
        // Logs with no player operator fail before any id is compared; the id was checked non-null
        // when the filter was built.
        return log instanceof LogPlayerOperator && player.equals(((LogPlayerOperator) log).getPlayerId());
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        provider.raw("filters_player", Bukkit.getOfflinePlayer(player).getName());
    }
}

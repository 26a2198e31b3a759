/*
 * Toggles a kingdom's misc upgrade: the kingdom is passed up as the group, the upgrade is kept
 * here, and this class supplies the handler list its abstract parent lacks.
 */
package org.renvaro.events.general.upgrade;


import org.bukkit.event.HandlerList;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * Fired before a misc upgrade of a kingdom is enabled or disabled.
 */
public class KingdomMiscUpgradeToggleEvent extends GroupUpgradeToggleEvent {
    private static final HandlerList handlerList = new HandlerList();
    private final MiscUpgrade upgrade;

    public KingdomMiscUpgradeToggleEvent(Kingdom kingdom, MiscUpgrade upgrade, KingdomPlayer player, boolean enabled) {
        super(kingdom, player, enabled);
        this.upgrade = upgrade;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return handlerList;
    }

    public MiscUpgrade getUpgrade() {
        return upgrade;
    }

    /**
     * The kingdom of the upgrade.
     */
    public Kingdom getKingdom() {
        // The cast cannot fail for events built here, because the constructor only accepts a
        // Kingdom and hands it to the parent as the group.
        return (Kingdom) getGroup();
    }

}

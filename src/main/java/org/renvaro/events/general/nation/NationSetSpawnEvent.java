/*
 * Announces that a nation's spawn is to move to a new location, which the parent class keeps,
 * along with the player making the change. Listeners may cancel it. The old location is not stored
 * but read from the nation when asked.
 */
package org.renvaro.events.general.nation;

import org.bukkit.event.HandlerList;
import org.renvaro.abstraction.NationOperator;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.LocationChangeEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.server.location.Location;

public class NationSetSpawnEvent extends LocationChangeEvent implements NationOperator {
    private static final HandlerList handlerList = new HandlerList();
    private final Nation nation;
    private final KingdomPlayer player;
    private boolean cancelled;

    /**
     * The nation arrives through the capital parameter; player and location are stored without
     * checks.
     */
    public NationSetSpawnEvent(Nation capital, KingdomPlayer player, Location newLocation) {
        super(newLocation);
        this.nation = capital;
        this.player = player;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    @NotNull
    public HandlerList getHandlers() {
        return handlerList;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public void setCancelled(boolean b) {
        this.cancelled = b;
    }

    /**
     * Returns the same field as getPlayer.
     */
    public KingdomPlayer getKingdomPlayer() {
        return this.player;
    }

    @Override
    public Nation getNation() {
        return nation;
    }

    @Override
    @Nullable
    public KingdomPlayer getPlayer() {
        return player;
    }

    /**
     * Reads nation.getHome() at call time, so it yields the previous spawn only until the nation
     * itself is updated.
     */
    @Override
    @Nullable
    public Location getOldLocation() {
        return this.nation.getHome();
    }
}

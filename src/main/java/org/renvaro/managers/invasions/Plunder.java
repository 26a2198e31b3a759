package org.renvaro.managers.invasions;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;

/**
 * An invasion scored by kills: an invader's death doesn't end it, and with the option set the champion's
 * death doesn't either. Each side scores a point for a member of the other side killed.
 */
public class Plunder extends Invasion {
    /**
     * Protected, so it is built from this package, as InvasionFactory.invade does when plunder is
     * true.
     */
    protected Plunder(Land land, Kingdom defender, Kingdom attacker, KingdomPlayer invader, Player invaderPlayer, Location startLocation) {
        super(land, defender, attacker, invader, invaderPlayer, startLocation);
    }
}


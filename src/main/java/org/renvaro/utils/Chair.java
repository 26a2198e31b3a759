/*
 * Seats a player on a mount spawned at the centre of the given block and returns the mount. The
 * mount is an invisible marker armor stand where the server supports one, and otherwise an
 * invulnerable arrow.
 */
package org.renvaro.utils;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.utils.versionsupport.VersionSupport;

public final class Chair {

    public static Entity sitOnChair(Player p, Location loc) {
        World w = p.getWorld();
        // The location is cloned before the half-block shift on X and Z, so the caller's Location
        // stays unchanged.
        loc = loc.clone().add(0.5, 0, 0.5);

        Entity entity;
        if (VersionSupport.SUPPORTS_PRE_SPAWN_FUNCTIONS) {
            // The spawn consumer sets invisibility and marker before the stand enters the world.
            entity = w.spawn(loc, ArmorStand.class, e -> {
                e.setInvisible(true);
                e.setMarker(true);
            });
        } else if (XReflection.supports(15)) {
            ArmorStand as = w.spawn(loc, ArmorStand.class);
            as.setInvisible(true);
            as.setMarker(true);
            entity = as;
        } else {
            entity = w.spawn(loc, Arrow.class);
            entity.setInvulnerable(true);
        }

        VersionSupport.setPassenger(entity, p);
        return entity;
    }

}

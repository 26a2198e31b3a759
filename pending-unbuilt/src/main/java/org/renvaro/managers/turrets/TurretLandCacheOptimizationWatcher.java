/*
 * Keeps the shared TurretFactory land map holding only lands where turrets can act, adding and
 * removing entries as Bukkit events report land loads, claims, turret placement and breakage,
 * unclaims, unloads and disbands. A land qualifies when no Factor check returns true: it is
 * claimed, its Regulator does not set DISABLE_TURRETS, and it holds at least one ranged turret.
 * Removing a land also invalidates the cached targets of its ranged turrets. Every handler runs at
 * MONITOR priority and skips cancelled events, so it reacts only to outcomes other listeners left
 * standing.
 */
package org.renvaro.managers.turrets;

import java.util.Collection;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.objects.MineTurret;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.items.KingdomItemBreakEvent;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.lands.AsyncBatchLandLoadEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.LandUnloadEvent;
import org.renvaro.events.lands.UnclaimLandEvent;

public final class TurretLandCacheOptimizationWatcher implements Listener {
    /**
     * Each constant is a disqualifier: check returns true when that condition alone should keep
     * the land out of the cache.
     */
    public enum Factor {
        CLAIMED {
            @Override
            public boolean check(Land land) {
                return !land.isClaimed();
            }
        },
        REGULATED {
            @Override
            public boolean check(Land land) {
                Regulator regulator = land.getStructure(Regulator.class);
                // A land without a Regulator is never disqualified by this factor.
                if (regulator == null) return false;

                return regulator.hasRule(Regulator.Rule.DISABLE_TURRETS);
            }
        },
        RANGED_TURRETS {
            @Override
            public boolean check(Land land) {
                // True only when no turret on the land has a ranged type; one ranged turret among
                // many is enough to return false.
                for (Turret turret: land.getTurrets().values()) if (turret.getStyle().getType().isRanged()) return false;
                return true;
            }
        }
        ;

        /**
         * Stored once because values() builds a new array on every call.
         */
        private static final Factor[] FACTORS = values();

        public abstract boolean check(Land land);
    }

    public static void cache(Land land) {
        // Keyed by the land's chunk location, so caching the same land again replaces its entry
        // rather than adding a second one.
        TurretFactory.getTurretLands().put(land.getLocation(), land);
    }

    public static void uncache(SimpleChunkLocation location) {
        Land land = TurretFactory.getTurretLands().remove(location);
        // Nothing to invalidate when the location was not cached.
        if (land == null) return;
        for (Turret turret: land.getTurrets().values()) {
            if (turret instanceof RangedTurret) {
                ((RangedTurret) turret).invalidateCachedTargets();
            }
        }
    }

    /**
     * Caches the land only when every factor other than ignore returns false; the first factor
     * that returns true ends the loop without caching. Passing null checks all of them.
     */
    public static void checked(Land land, Factor ignore) {
        for (Factor factor: Factor.FACTORS) {
            if (factor == ignore) continue;
            if (factor.check(land)) return;
        }
        cache(land);
    }

    private static void checkLands(Collection<Land> lands, Factor ignore) {
        for (Land land: lands) checked(land, ignore);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onLoad(AsyncBatchLandLoadEvent e) {
        checkLands(e.getLands(), null);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onLandClaim(ClaimLandEvent e) {
        // Skips CLAIMED, so lands from a claim event are judged only on regulation and ranged
        // turrets.
        checkLands(e.getLands(), Factor.CLAIMED);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretPlace(KingdomItemPlaceEvent<Turret> e) {
        if (!(e.getKingdomItem() instanceof Turret)) return;
        // Mine turrets do not make a land cacheable; for other turrets only the regulation factor
        // is checked before caching.
        if (e.getKingdomItem() instanceof MineTurret) return;

        Land land = e.getKingdomItem().getLand();
        if (Factor.REGULATED.check(land)) return;

        cache(land);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretBreak(KingdomItemBreakEvent<?> e) {
        if (!(e.getKingdomItem() instanceof Turret)) return;
        Land land = e.getKingdomItem().getLand();

        for (Turret turret: land.getTurrets().values()) {
            // Skips the turret being broken, matched by location, so it does not count as a
            // remaining ranged turret.
            if (turret.getLocation().equals(e.getKingdomItem().getLocation())) continue;

            // Returns as soon as another ranged turret is found, so the land is uncached only
            // when its last ranged turret breaks.
            if (turret.getStyle().getType().isRanged()) {
                return;
            }
        }
        uncache(land.getLocation());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onUnclaim(UnclaimLandEvent e) {
        for (SimpleChunkLocation location: e.getLandLocations()) uncache(location);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onUnload(LandUnloadEvent e) {
        uncache(e.getLand().getLocation());
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onDisband(KingdomDisbandEvent e) {
        Kingdom kingdom = e.getKingdom();
        for (SimpleChunkLocation location: kingdom.getLandLocations()) uncache(location);
    }
}

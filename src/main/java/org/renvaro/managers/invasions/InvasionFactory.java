package org.renvaro.managers.invasions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.managers.Masswar;
import org.renvaro.utils.cache.caffeine.ExpirationStrategy;

/**
 * Checks whether a player may invade a land, and starts invasions.
 */
public final class InvasionFactory {
    /** When each player's current session started (epoch millis), kept as long as a session lasts. */
    public static final ExpiringMap<UUID, Long> TOTAL_PLAYTIME = new ExpiringMap<>();

    /**
     * No instances; everything here is static.
     */
    private InvasionFactory() {
    }

    /** Why a player may not invade a land. */
    public enum Refusal {
        /**
         * canInvade returns the first refusal in its check order, not every one that applies.
         */
        NO_KINGDOM, NOT_CLAIMED, OWN_LAND, PACIFIST, TARGET_PACIFIST, SHIELDED, RELATION, ALREADY_INVADING, ALREADY_BEING_INVADED
    }

    /**
     * Why the player may not invade the land, or null when they may. During a mass war, and during the
     * attacker's challenge of the defender ({@code /k challenge}), the relation doesn't matter.
     */
    public static Refusal canInvade(KingdomPlayer invader, Land land) {
        Kingdom attacker = invader.getKingdom();
        // Checked in this order, so e.g. a pacifist kingdom aiming at its own land gets OWN_LAND,
        // not PACIFIST.
        if (attacker == null) return Refusal.NO_KINGDOM;
        // A null land counts as not claimed.
        if (land == null || !land.isClaimed()) return Refusal.NOT_CLAIMED;
        Kingdom defender = land.getKingdom();
        if (defender == null) return Refusal.NOT_CLAIMED;
        if (defender.equals(attacker)) return Refusal.OWN_LAND;
        if (attacker.isPacifist()) return Refusal.PACIFIST;
        if (defender.isPacifist()) return Refusal.TARGET_PACIFIST;
        if (defender.getShield().hasShield()) return Refusal.SHIELDED;
        // Any one of a running mass war, an active challenge or the INVADE relation attribute
        // lifts the relation refusal.
        if (!Masswar.getInstance().isRunning() && !hasChallenged(attacker, defender) && !attacker.hasAttribute(defender, StandardRelationAttribute.INVADE))
            return Refusal.RELATION;
        if (invader.getInvasion() != null) return Refusal.ALREADY_INVADING;
        // Keyed by the attacker kingdom's id, so other kingdoms may still invade the same land at
        // the same time.
        if (land.getInvasions().containsKey(attacker.getId())) return Refusal.ALREADY_BEING_INVADED;
        return null;
    }

    /**
     * Whether the challenger's challenge of the kingdom has started and not ended: a challenge is kept from when
     * it is made until {@code invasions.challenges.duration} after its start time.
     */
    private static boolean hasChallenged(Kingdom challenger, Kingdom kingdom) {
        Long start = kingdom.getChallenges().get(challenger.getId());
        // Only the start is compared here; a challenge whose start is still ahead does not count
        // yet.
        return start != null && start <= System.currentTimeMillis();
    }

    /**
     * Starts the player's invasion of the land, from where the player stands.
     *
     * @param plunder whether it's a plunder (scored by kills) rather than a plain invasion.
     * @return the invasion, or null when an event listener cancelled it.
     * @throws IllegalStateException when the player may not invade the land ({@link #canInvade}).
     */
    public static Invasion invade(KingdomPlayer invader, Player player, Land land, boolean plunder) {
        // Rechecked here so callers cannot start an invasion that canInvade would refuse.
        Refusal refusal = canInvade(invader, land);
        if (refusal != null) throw new IllegalStateException("Cannot invade " + land + ": " + refusal);
        Kingdom defender = land.getKingdom();
        // The champion later spawns at this location.
        Location start = player.getLocation();
        Invasion invasion = plunder
                ? new Plunder(land, defender, invader.getKingdom(), invader, player, start)
                : new Invasion(land, defender, invader.getKingdom(), invader, player, start);
        return invasion.start() ? invasion : null;
    }

    /**
     * A map whose entries expire after the time that their {@link ExpirationStrategy} gives when put.
     */
    public static final class ExpiringMap<K, V> {
        private final Map<K, Entry<V>> entries = new ConcurrentHashMap<>();

        /**
         * Replaces any earlier entry and its deadline for the key. A null value is stored but
         * reads back as absent.
         */
        public void put(K key, V value, ExpirationStrategy<? super K, ? super V> strategy) {
            // The strategy gives a duration in nanoseconds, and the deadline is now plus that
            // duration; e.g. 5 minutes adds 300,000,000,000.
            long nanos = strategy.expireAfterCreate(key, value, System.nanoTime());
            entries.put(key, new Entry<>(value, System.nanoTime() + nanos));
        }

        /** The value, or null when there is none or it has expired. */
        public V get(K key) {
            Entry<V> entry = entries.get(key);
            if (entry == null) return null;
            // System.nanoTime values are compared by difference, so wraparound does not break the
            // check. An entry expires exactly at its deadline.
            if (System.nanoTime() - entry.expiresAt >= 0) {
                // Removes only this entry, so a value put again meanwhile is kept.
                entries.remove(key, entry);
                return null;
            }
            return entry.value;
        }

        public V remove(K key) {
            Entry<V> entry = entries.remove(key);
            // An expired entry is still removed, but it reads as absent.
            return entry == null || System.nanoTime() - entry.expiresAt >= 0 ? null : entry.value;
        }

        private static final class Entry<V> {
            final V value;
            final long expiresAt;

            Entry(V value, long expiresAt) {
                this.value = value;
                this.expiresAt = expiresAt;
            }
        }
    }
}

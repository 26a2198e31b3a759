package org.renvaro.managers.land.protection;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.MiscUpgrade;

/**
 * The invasions each kingdom started in its current period, which the {@link MiscUpgrade#INVASIONS}
 * upgrade limits. A kingdom's period starts with its first counted invasion and lasts the
 * upgrade's "refresh-cooldown" (a length of time; a day when it is not set); its count is then
 * forgotten.
 */
public final class MiscUpgradeManager {
    /**
     * Used when "refresh-cooldown" is unset or not positive.
     */
    private static final long DEFAULT_REFRESH = Duration.ofDays(1).toMillis();
    private static final Map<UUID, Integer> INVASIONS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> PERIOD_STARTS = new ConcurrentHashMap<>();

    private MiscUpgradeManager() {}

    private static long refreshMillis() {
        long millis = MiscUpgrade.INVASIONS.option("refresh-cooldown").getTimeMillis();
        return millis > 0 ? millis : DEFAULT_REFRESH;
    }

    /**
     * Forgets the counts of the kingdoms whose period is over.
     */
    private static void expire() {
        // There is no timer. Every read and write calls this first, so a period that is over is
        // forgotten at the next call.
        long now = System.currentTimeMillis(), refresh = refreshMillis();
        PERIOD_STARTS.entrySet().removeIf(entry -> {
            // For example, a period started at 1,000 with a 86,400,000 ms refresh is over once now
            // reaches 86,401,000.
            if (now - entry.getValue() < refresh) return false;
            INVASIONS.remove(entry.getKey());
            return true;
        });
    }

    /**
     * The invasions started in the current period, by kingdom id.
     */
    public static Map<UUID, Integer> getInvasionCooldown() {
        expire();
        // This is the live map rather than a copy, so a change made by the caller changes the
        // counts.
        return INVASIONS;
    }

    /**
     * Counts an invasion started by the kingdom, starting its period if it has none.
     */
    public static void addInvasion(Kingdom kingdom) {
        expire();
        // putIfAbsent means later invasions in the same period don't push its start back.
        PERIOD_STARTS.putIfAbsent(kingdom.getId(), System.currentTimeMillis());
        INVASIONS.merge(kingdom.getId(), 1, Integer::sum);
    }

    /**
     * The milliseconds until the kingdom's count is forgotten; 0 when it has none.
     */
    public static long getInvadeRefreshCd(Kingdom kingdom) {
        expire();
        Long start = PERIOD_STARTS.get(kingdom.getId());
        // For example, a start of 1,000, a refresh of 86,400,000 and now at 400,000 leave
        // 86,001,000 ms.
        return start == null ? 0 : Math.max(0, start + refreshMillis() - System.currentTimeMillis());
    }
}

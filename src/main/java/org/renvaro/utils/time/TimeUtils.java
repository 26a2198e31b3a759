package org.renvaro.utils.time;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaro.utils.time.internal.TickDuration;

public final class TimeUtils {
    /** The time of day, as written before each line of the log files. */
    public static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter DATE_AND_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final long TICK_MILLIS = TickDuration.ONE.toMillis();
    /**
     * "ms" is tried before "m", so "5ms" reads as milliseconds and not as 5 minutes followed by
     * "s". Spaces may stand before the unit, and case does not matter.
     */
    private static final Pattern TIME_PART = Pattern.compile("(\\d+)\\s*(ms|s|m|h|d|w)?", Pattern.CASE_INSENSITIVE);

    private TimeUtils() {}

    public static Duration fromTicks(long ticks) {
        // Each tick lasts 50 ms, so 20 ticks give 1 s.
        return Duration.ofMillis(ticks * TICK_MILLIS);
    }

    /** The number of whole ticks that last at least the given time, so a wait is never cut short. */
    public static long millisToTicks(long millis) {
        // Rounds up: 100 ms gives 2 ticks, 101 ms gives 3 and 0 gives 0.
        return (millis + TICK_MILLIS - 1) / TICK_MILLIS;
    }

    /** The epoch time, in milliseconds, that lies the given time after now. */
    public static long afterNow(Duration duration) {
        return System.currentTimeMillis() + duration.toMillis();
    }

    /**
     * Reads a length of time written as numbers with units, e.g. {@code 1d 2h 30m}, {@code 90s} or
     * {@code 500ms} (units: ms, s, m, h, d, w; a number without a unit counts seconds).
     *
     * @return the time in milliseconds, or null if the text is not such a length of time.
     */
    public static Long parseTime(String text) {
        if (text == null) return null;
        String trimmed = text.trim();
        if (trimmed.isEmpty()) return null;

        Matcher matcher = TIME_PART.matcher(trimmed);
        long millis = 0;
        int end = 0;
        while (matcher.find()) {
            // Only whitespace may lie before or between parts. "1h30m" and "1h 30m" both pass, but
            // "1h, 30m" and "x5s" give null.
            if (!trimmed.substring(end, matcher.start()).isBlank()) return null;
            // A number too long for a long throws NumberFormatException instead of giving null.
            long amount = Long.parseLong(matcher.group(1));
            String unit = matcher.group(2) == null ? "s" : matcher.group(2).toLowerCase(Locale.ENGLISH);
            switch (unit) {
                case "ms": millis += amount; break;
                case "s": millis += TimeUnit.SECONDS.toMillis(amount); break;
                case "m": millis += TimeUnit.MINUTES.toMillis(amount); break;
                case "h": millis += TimeUnit.HOURS.toMillis(amount); break;
                case "d": millis += TimeUnit.DAYS.toMillis(amount); break;
                // Weeks are multiplied by 7 before converting, so 2w counts as 14 days.
                case "w": millis += TimeUnit.DAYS.toMillis(amount * 7); break;
                default: return null;
            }
            end = matcher.end();
        }
        // end stays 0 when nothing matched, e.g. "abc". Text left over gives null: "5 minutes"
        // reads "5 m" and then leaves "inutes".
        if (end == 0 || !trimmed.substring(end).isBlank()) return null;
        return millis;
    }

    /** The date and time of an epoch time in milliseconds, in the system's time zone. */
    public static String getDateAndTime(long epochMillis) {
        return DATE_AND_TIME_FORMAT.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
    }

    /** The time left until the next midnight in the given time zone. */
    public static Duration getTimeUntilTomrrow(ZoneId zone) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        // atStartOfDay takes the first valid time of the day, so this works where daylight saving
        // skips midnight. Such days last 23 or 25 hours.
        ZonedDateTime tomorrow = LocalDate.now(zone).plusDays(1).atStartOfDay(zone);
        return Duration.between(now, tomorrow);
    }
}

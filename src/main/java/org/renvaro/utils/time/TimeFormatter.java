package org.renvaro.utils.time;

import java.util.concurrent.TimeUnit;

import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;

/**
 * Writes lengths of time for people to read.
 */
public final class TimeFormatter {
    private TimeFormatter() {}

    /** A length of time in milliseconds as days, hours, minutes and seconds, e.g. {@code 1h 5m 0s}. */
    public static String ofRaw(long millis) {
        // Negative lengths count as 0 and print as "0s". Anything under a second is dropped, e.g.
        // 1999 ms prints "1s".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0, millis));
        long days = seconds / 86400, hours = seconds / 3600 % 24, minutes = seconds / 60 % 60;
        StringBuilder builder = new StringBuilder();
        // A unit is written when it or any larger unit is nonzero, so zeros in between still show:
        // 86 400 000 ms prints "1d 0h 0m 0s" and 3 900 000 ms prints "1h 5m 0s".
        if (days > 0) builder.append(days).append("d ");
        if (days > 0 || hours > 0) builder.append(hours).append("h ");
        if (days > 0 || hours > 0 || minutes > 0) builder.append(minutes).append("m ");
        return builder.append(seconds % 60).append('s').toString();
    }

    /** {@link #ofRaw(long)} as a message, for a placeholder's value. */
    public static MessageObject of(long millis) {
        return MessageCompiler.compile(ofRaw(millis));
    }

    public static MessageObject of(java.time.Duration duration) {
        return of(duration.toMillis());
    }
}

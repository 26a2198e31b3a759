package org.renvaro.utils.internal.stacktrace;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Stack traces of the current thread, for logging where something was called from without
 * throwing.
 */
public final class StackTraces {
    private StackTraces() {
    }

    /**
     * The frames of the calling method and its callers, one per line. {@code skip} leaves out
     * that many of the innermost frames above the caller: 0 starts at the method that calls
     * this, 1 at the method that called that one.
     */
    public static String stacktrace(int skip) {
        StackTraceElement[] frames = new Throwable().getStackTrace();
        // Frame 0 is this method.
        int from = Math.min(frames.length, 1 + skip);
        // Clamping makes a skip past the stack give just a line separator instead of throwing.
        // Lines after the first are indented by four spaces.
        return Arrays.stream(frames, from, frames.length)
                .map(StackTraceElement::toString)
                .collect(Collectors.joining(System.lineSeparator() + "    ", "", System.lineSeparator()));
    }

    /**
     * Prints where the calling method was called from to standard error.
     */
    public static void printStackTrace() {
        // The Throwable is created here, so this method is the top frame of the printed trace.
        new Throwable("Stack trace").printStackTrace();
    }

    /**
     * Like {@link #printStackTrace()}, with the message at the top.
     */
    public static void printStackTrace(String message) {
        new Throwable(message).printStackTrace();
    }
}

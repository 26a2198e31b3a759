package org.renvaro.commands.general.admin;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * An answer given with {@code /k session <answer>} to a yes/no question.
 */
public enum SessionAnswer {
    YES, NO;

    /**
     * The answer the text stands for ({@code yes, y, true, confirm} or {@code no, n, false, cancel}), or null.
     */
    public static @Nullable SessionAnswer get(String answer) {
        if (answer == null) return null;
        // Locale.ENGLISH keeps the lower-casing the same whatever the server's locale; "YES" and
        // "Y" both give YES.
        switch (answer.toLowerCase(Locale.ENGLISH)) {
            case "yes": case "y": case "true": case "confirm":
                return YES;
            case "no": case "n": case "false": case "cancel":
                return NO;
            default:
                return null;
        }
    }
}

package org.renvaro.locale;

/**
 * A text with a hover text and an optional click action, written in the message syntax by
 * {@link #toString()}: {@code hover:{text;hover;action}}.
 */
public final class HoverMessage {
    private final String text, hover, action;

    /**
     * @param action null, {@code /command} (run on click), {@code |text} (suggested on click) or a URL.
     */
    public HoverMessage(String text, String hover, String action) {
        this.text = text;
        this.hover = hover;
        this.action = action;
    }

    @Override
    public String toString() {
        // A null or empty action leaves out the third part: text a with hover b gives hover:{a;b}.
        return "hover:{" + text + ';' + hover + (action == null || action.isEmpty() ? "" : ";" + action) + '}';
    }
}

// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): something that gives a
// player-head profile (a player name, a UUID, a texture URL or a base64 texture value).
package org.renvaro.libs.xseries.profiles.objects;

public interface Profileable {
    /** The text the profile was made from. */
    String getIdentifier();

    /** A profile from any of the accepted forms of text. */
    static Profileable detect(String input) {
        if (input == null || input.isBlank()) throw new IllegalArgumentException("Empty profile input");
        return () -> input;
    }
}

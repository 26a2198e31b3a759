// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): something that gives a
// player-head profile (a player name, a UUID, a texture URL or a base64 texture value).
package org.renvaro.libs.xseries.profiles.objects;

import org.renvaro.libs.xseries.profiles.exceptions.ProfileException;
import org.renvaro.libs.xseries.profiles.gameprofile.XGameProfile;

public interface Profileable {
    /** The text the profile was made from. */
    String getIdentifier();

    /** A profile from any of the accepted forms of text. */
    static Profileable detect(String input) {
        if (input == null || input.isBlank()) throw new IllegalArgumentException("Empty profile input");
        return () -> input;
    }

    /**
     * The profile the text stands for.
     *
     * @throws ProfileException if the text is in none of the accepted forms.
     */
    default XGameProfile getProfile() {
        ProfileInputType type = ProfileInputType.typeOf(getIdentifier());
        if (type == null) throw new ProfileException("Unknown profile input: " + getIdentifier());
        return type.getProfile(getIdentifier());
    }

    /** The profile itself (the flag, whether it must be completed from the game's servers, is ignored here). */
    static Profileable of(XGameProfile profile, boolean complete) {
        return new Profileable() {
            @Override
            public String getIdentifier() {return profile.toString();}

            @Override
            public XGameProfile getProfile() {return profile;}
        };
    }
}

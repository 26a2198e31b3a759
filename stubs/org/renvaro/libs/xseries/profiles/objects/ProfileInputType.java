// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the forms of text a player-head
// profile can be given in.
package org.renvaro.libs.xseries.profiles.objects;

import java.util.UUID;
import java.util.regex.Pattern;

import org.renvaro.libs.xseries.profiles.gameprofile.XGameProfile;

public enum ProfileInputType {
    TEXTURE_URL("https?://textures\\.minecraft\\.net/texture/[0-9a-fA-F]+"),
    TEXTURE_HASH("[0-9a-fA-F]{60,66}"),
    UUID("[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}"),
    USERNAME("\\w{1,16}"),
    BASE64("[A-Za-z0-9+/]{20,}={0,2}");

    private final Pattern pattern;

    ProfileInputType(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    /** The first form the text matches, or null. */
    public static ProfileInputType typeOf(String input) {
        if (input == null) return null;
        for (ProfileInputType type : values())
            if (type.pattern.matcher(input).matches()) return type;
        return null;
    }

    /** The profile the text of this form stands for. */
    public XGameProfile getProfile(String input) {
        switch (this) {
            case UUID:
                String id = input.replace("-", "");
                return XGameProfile.create(java.util.UUID.fromString(id.replaceFirst(
                        "(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5")), null);
            case USERNAME:
                // Gives a name with no id; the library looks the player up online.
                return XGameProfile.create(null, input);
            default:
                return XGameProfile.ofTexture(input);
        }
    }
}

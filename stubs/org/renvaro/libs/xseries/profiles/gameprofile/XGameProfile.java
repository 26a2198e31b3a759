// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a player-head profile, made of a
// player's id and name, or of a texture (a base64 value, a texture URL or its hash).
package org.renvaro.libs.xseries.profiles.gameprofile;

import java.util.UUID;

public final class XGameProfile {
    private final UUID id;
    private final String name;
    private final String texture;

    private XGameProfile(UUID id, String name, String texture) {
        this.id = id;
        this.name = name;
        this.texture = texture;
    }

    public static XGameProfile create(UUID id, String name) {
        return new XGameProfile(id, name, null);
    }

    public static XGameProfile ofTexture(String texture) {
        return new XGameProfile(null, null, texture);
    }

    public UUID getId() {return id;}

    public String getName() {return name;}

    public String getTexture() {return texture;}

    @Override
    public String toString() {
        return texture != null ? "GameProfile(texture=" + texture + ')' : "GameProfile(" + name + ", " + id + ')';
    }
}

package org.renvaro.gui;

import java.util.Locale;

/**
 * Something that names a GUI by the path of its layout file under a language's {@code guis} folder,
 * without {@code .yml}.
 */
public interface GUIPathContainer {
    String getGUIPath();

    /**
     * The path an enum constant names: {@code _} separates folders and {@code $} stands for a dash, in
     * lower case; {@code STRUCTURES_NEXUS_CHAMPION$UPGRADES} is {@code structures/nexus/champion-upgrades}.
     */
    static String translateEnumPath(Enum<?> constant) {
        // Locale.ENGLISH keeps the lower-casing the same on every server locale; under a Turkish
        // locale, "I" would otherwise become a dotless i.
        return constant.name().toLowerCase(Locale.ENGLISH).replace('_', '/').replace('$', '-');
    }
}

/*
 * Registers the built-in add-on repositories, each as an AddonRepository owned by the core plugin
 * and pointing at one shared meta URL read from config. The URL is parsed once in the static
 * initializer, so a malformed config value fails class initialization with an
 * IllegalStateException.
 */
package org.renvaro.addons;

import java.net.MalformedURLException;
import java.net.URL;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.main.Kingdoms;

final class DefaultAddonRepositories {
    private static final URL metaUrl;

    static {
        try {
            // Read once when the class initializes; changing the config afterwards does not change
            // this field.
            metaUrl = new URL(KingdomsConfig.ADDONS_META_URL.getString());
        } catch (MalformedURLException ex) {
            throw new IllegalStateException("Failed to parse standard addon meta URL", ex);
        }
    }

    /**
     * Descriptions use '&' formatting codes, with '\n' separating lines.
     */
    private static void registerRepository(String name, String path, String description) {
        new AddonRepository(Kingdoms.get(), name, path, metaUrl, description)
                .register();
    }

    /**
     * Registers five repositories in this order. All of them use the same metaUrl, so
     * AddonMetaLoader's URI-keyed cache serves every one of them from a single fetch.
     */
    protected static void registerDefaults() {
        registerRepository(
                "Peace Treaties",
                "peace-treaties",
                "&fA highly political system that\n" +
                        "&fworks based on peace treaties\n" +
                        "&ffor establishing peace between\n" +
                        "&ftwo enemy kingdoms."
        );

        registerRepository(
                "Outposts",
                "outposts", "&fAn event similar to KoTH.\n" +
                "&fMultiple kingdoms can participate\n" +
                "&fin an event and fight over a\n" +
                "&fregion to earn rewards.\n\n" +
                "&8[&e!&8] &9Note&8: &cThis addon requires &6&lEngineHub addon&c."
        );

        registerRepository(
                "Map Viewers",
                "map-viewers",
                "&fAdds support for &7Dynmap&7, &9BlueMap,\n" +
                        "&2squaremap &fand &2Plx3Map&f.\n" +
                        "&fShows kingdoms structure icons\n" +
                        "&fand land markers including\n" +
                        "&fspecial markers for lands under attack."
        );

        registerRepository(
                "EngineHub",
                "enginehub",
                "&fAdds support for EngineHub plugins\n" +
                        "&8(&9WorldEdit & WorldGuard&8) &fsuch as &2schematic buildings&8,\n" +
                        "&2WorldEdit selection protection&8, &2WorldGuard" +
                        "region protections&8, &fetc."
        );

        registerRepository(
                "Admin Tools",
                "admin-tools",
                "&fAdds several commands that helps\n" +
                        "&fadmins in configuring the plugin and\n" +
                        "&fdebugging and tracing issues."
        );
    }
}

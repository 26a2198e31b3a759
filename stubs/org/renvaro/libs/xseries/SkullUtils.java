// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the older way to give player heads
// a skin, with only the members that the plug-in calls.
package org.renvaro.libs.xseries;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.renvaro.libs.xseries.profiles.builder.XSkull;
import org.renvaro.libs.xseries.profiles.objects.Profileable;

public final class SkullUtils {
    private SkullUtils() {}

    /** Gives the head the skin of the identifier (a player name, a UUID, a texture URL or a base64 value). */
    public static SkullMeta applySkin(ItemMeta head, String identifier) {
        return (SkullMeta) XSkull.of(head).profile(Profileable.detect(identifier)).apply();
    }
}

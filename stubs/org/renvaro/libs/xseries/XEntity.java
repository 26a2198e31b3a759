// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): changes entities as a config section
// describes, with only the members that the plug-in calls.
package org.renvaro.libs.xseries;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public final class XEntity {
    private XEntity() {}

    /**
     * Applies the properties that the section sets: {@code name} ('&' colors), {@code invulnerable},
     * {@code persistent} and, for living entities, {@code health}.
     */
    public static Entity edit(Entity entity, ConfigurationSection config) {
        String name = config.getString("name");
        if (name != null) {
            entity.setCustomName(ChatColor.translateAlternateColorCodes('&', name));
            entity.setCustomNameVisible(true);
        }
        if (config.isSet("invulnerable")) entity.setInvulnerable(config.getBoolean("invulnerable", false));
        if (config.isSet("persistent")) entity.setPersistent(config.getBoolean("persistent", true));
        if (entity instanceof LivingEntity living && config.isSet("health")) living.setHealth(config.getDouble("health", living.getHealth()));
        return entity;
    }
}

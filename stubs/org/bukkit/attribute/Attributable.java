// Stand-in for the game server's API (Bukkit): something that has attributes.
package org.bukkit.attribute;

public interface Attributable {
    /** The entity's instance of the attribute, or null if it has none. */
    AttributeInstance getAttribute(Attribute attribute);
}

// Stand-in for the game server's API (Bukkit): the value of an attribute of one entity.
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);
}

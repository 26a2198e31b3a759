// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the packages of the server's
// internals.
package org.renvaro.libs.xseries.reflection.minecraft;

public enum MinecraftPackage {
    /** The game's own classes: net.minecraft. */
    NMS("net.minecraft"),
    /** CraftBukkit's classes: org.bukkit.craftbukkit. */
    CB("org.bukkit.craftbukkit");

    private final String packageName;

    MinecraftPackage(String packageName) {this.packageName = packageName;}

    public String getPackageName() {return packageName;}
}

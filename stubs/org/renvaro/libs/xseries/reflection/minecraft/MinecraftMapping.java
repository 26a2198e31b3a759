// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the naming schemes of the server's
// internals.
package org.renvaro.libs.xseries.reflection.minecraft;

public enum MinecraftMapping {MOJANG, SPIGOT, OBFUSCATED}

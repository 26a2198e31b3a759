// Stand-in for the game server's API (Bukkit): the kinds of potion effects that the plug-in gives.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType STRENGTH = new PotionEffectType("STRENGTH");
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType LEVITATION = new PotionEffectType("LEVITATION");
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("INVISIBILITY");

    private final String name;

    private PotionEffectType(String name) {this.name = name;}

    public String getName() {return name;}

    @Override public String toString() {return name;}
}

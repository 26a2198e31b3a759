// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version potion effect names,
// with only the members that the plug-in calls.
package org.renvaro.libs.xseries;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public enum XPotion {
    STRENGTH(PotionEffectType.STRENGTH), SPEED(PotionEffectType.SPEED), LEVITATION(PotionEffectType.LEVITATION);

    private final PotionEffectType type;

    XPotion(PotionEffectType type) {this.type = type;}

    public PotionEffectType get() {return type;}

    /** The effect for {@code duration} ticks at the amplifier (0 is level I). */
    public PotionEffect buildPotionEffect(int duration, int amplifier) {
        return new PotionEffect(type, duration, amplifier);
    }
}

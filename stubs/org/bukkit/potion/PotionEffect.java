// Stand-in for the game server's API (Bukkit): a potion effect of a kind, for a number of ticks, at a level
// (amplifier 0 is level I).
package org.bukkit.potion;

import java.util.Objects;

import org.bukkit.entity.LivingEntity;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // A null type throws NullPointerException in this stub; Bukkit throws
        // IllegalArgumentException.
        this.type = Objects.requireNonNull(type);
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {return type;}
    public int getDuration() {return duration;}
    public int getAmplifier() {return amplifier;}

    /** Gives the effect to the entity. */
    public boolean apply(LivingEntity entity) {return entity.addPotionEffect(this);}
}

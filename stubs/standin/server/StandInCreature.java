// Stand-in for the game server's mobs (e.g. a zombie): a creature with health, a max-health attribute and
// effects; it stands where it spawned. It dies when its health reaches zero (see StandInServer#attack).
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

final class StandInCreature extends StandInEntity implements Creature {
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private volatile double health = 20, maxHealth = 20;
    private volatile boolean invisible;
    private volatile EntityDamageEvent lastDamageCause;

    StandInCreature(StandInWorld world, EntityType type, Location location) {super(world, type, location);}

    @Override public double getHealth() {return health;}

    /** As in the game, the health can't be set above the max health. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        this.health = health;
    }

    @Override public double getMaxHealth() {return maxHealth;}

    /** The player whose attack was the last damage it took, or null. */
    @Override
    public Player getKiller() {
        EntityDamageEvent last = lastDamageCause;
        return last instanceof org.bukkit.event.entity.EntityDamageByEntityEvent && ((org.bukkit.event.entity.EntityDamageByEntityEvent) last).getDamager() instanceof Player
                ? (Player) ((org.bukkit.event.entity.EntityDamageByEntityEvent) last).getDamager() : null;
    }

    @Override public EntityDamageEvent getLastDamageCause() {return lastDamageCause;}
    @Override public boolean isInvisible() {return invisible;}
    @Override public void setInvisible(boolean invisible) {this.invisible = invisible;}

    @Override
    public void damage(double amount) {hurt(new EntityDamageEvent(this, EntityDamageEvent.DamageCause.CUSTOM, amount));}

    /** Takes the event's damage off the health (never below zero), unless it is invulnerable or dead. */
    void hurt(EntityDamageEvent cause) {
        if (isInvulnerable() || isDead()) return;
        lastDamageCause = cause;
        health = Math.max(0, health - cause.getFinalDamage());
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public boolean hasPotionEffect(PotionEffectType type) {return effects.containsKey(type);}

    /** The max health is the creature's only attribute; lowering it lowers the health too. */
    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Any other attribute gives null here, though a mob in the game has others, such as
        // movement speed.
        if (attribute != Attribute.MAX_HEALTH) return null;
        return new AttributeInstance() {
            @Override public double getBaseValue() {return maxHealth;}

            @Override
            public void setBaseValue(double value) {
                maxHealth = value;
                health = Math.min(health, value);
            }
        };
    }
}

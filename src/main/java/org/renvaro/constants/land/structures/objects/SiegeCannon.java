package org.renvaro.constants.land.structures.objects;

import java.time.Duration;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;
import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.data.Pair;
import org.renvaro.events.items.structures.SiegeCannonHitEvent;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.ChairManager;
import org.renvaro.utils.MathUtils;

/**
 * A structure that a seated player fires at other kingdoms' land to wear their shield down. It is
 * loaded with one shot of an ammo of its style's "ammo" section; each ammo sets the shot's
 * "projectile" entity type, "speed", "damage", "armor-damage", "knockback" and "shield-damage"
 * (seconds). After a shot it cools down for the style's "cooldown" seconds.
 */
public class SiegeCannon extends Structure {
    /**
     * The metadata key of a fired projectile; its value is the cannon and the ammo.
     */
    private static final String PROJECTILE_METADATA = "SIEGE_CANNON";

    /**
     * The handler can go stale when the player leaves the chair; getHandler checks this before
     * returning it.
     */
    private Player handler;
    private String loadedAmmo;
    /**
     * Zero until the first shot, so a new cannon starts out of cooldown.
     */
    private long lastShot;
    private SiegeCannonHitEvent lastHit;

    public SiegeCannon(StructureStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    /**
     * The cannon and the ammo that fired the projectile, or null if no cannon fired it.
     */
    @SuppressWarnings("unchecked")
    public static Pair<SiegeCannon, String> getSiegeCannonFromProjectile(Entity projectile) {
        List<MetadataValue> values = projectile.getMetadata(PROJECTILE_METADATA);
        for (MetadataValue value : values) {
            // Only this plugin's value counts, since other plugins may use the same key. shoot
            // stores a Pair of the cannon and the ammo name.
            if (value.getOwningPlugin() == Kingdoms.get()) return (Pair<SiegeCannon, String>) value.value();
        }
        return null;
    }

    /**
     * The player seated on the cannon, or null when nobody is.
     */
    public Player getHandler() {
        if (handler == null) return null;
        ChairManager.ChairHandler chair = ChairManager.getHandler(handler);
        // The player stood up or sits on another session, so the cannon forgets the handler.
        if (chair == null || chair.getSession() != this) {
            handler = null;
            return null;
        }
        return handler;
    }

    /**
     * Seats the player on the cannon to operate it.
     */
    public void mount(Player player) {
        // +0.5 centres the seat on the block and +1 puts it on top. toBukkitLocation builds a new
        // Location, so origin is left unchanged.
        ChairManager.sit(player, origin.toBukkitLocation().add(0.5, 1, 0.5), this);
        handler = player;
    }

    public boolean isLoaded() {
        return loadedAmmo != null;
    }

    /**
     * Loads one shot of the named ammo of the style's "ammo" section.
     *
     * @return false if the style has no such ammo.
     */
    public boolean load(String ammo) {
        // Only one shot is held; loading replaces any ammo already loaded.
        if (!style.getOption("ammo", ammo).isSet()) return false;
        loadedAmmo = ammo;
        return true;
    }

    public String getLoadedAmmo() {
        return loadedAmmo;
    }

    public boolean isInCooldown() {
        // Cooldown is in seconds. With cooldown 5, the cannon is in cooldown for 5000 ms after a
        // shot.
        return System.currentTimeMillis() - lastShot < (long) (eval(null, "cooldown") * 1000);
    }

    private double eval(String ammo, String option) {
        // Null ammo reads a top-level option; otherwise the option is read under ammo.<name>. The
        // kingdom is null when the cannon has no land.
        return MathUtils.eval((ammo == null ? style.getOption(option) : style.getOption("ammo", ammo, option)).getMathExpression(),
                getMessageContext().withContext(getLand() == null ? null : getLand().getKingdom()));
    }

    public double getDamage(String ammo) {
        return eval(ammo, "damage");
    }

    public double getArmorDamage(String ammo) {
        return eval(ammo, "armor-damage");
    }

    public double getKnockBack(String ammo) {
        return eval(ammo, "knockback");
    }

    /**
     * The time a hit of the ammo takes off a shield.
     */
    public Duration getShieldDamage(String ammo) {
        // Seconds to milliseconds: 2.5 becomes 2500 ms, and anything below a millisecond is
        // dropped.
        return Duration.ofMillis((long) (eval(ammo, "shield-damage") * 1000));
    }

    public SiegeCannonHitEvent getLastHit() {
        return lastHit;
    }

    public void setLastHit(SiegeCannonHitEvent lastHit) {
        this.lastHit = lastHit;
    }

    /**
     * Fires the loaded ammo where the handler looks, from one block above the cannon, and starts
     * the cooldown. Does nothing when nobody operates it or it is not loaded.
     */
    public void shoot() {
        Player player = getHandler();
        if (player == null || loadedAmmo == null) return;
        String ammo = loadedAmmo;
        // Without "projectile" the shot is an arrow. Otherwise the upper-cased name goes to
        // valueOf, which throws on an unknown type.
        String type = style.getOption("ammo", ammo, "projectile").getString();
        org.bukkit.entity.EntityType projectileType = type == null ? org.bukkit.entity.EntityType.ARROW
                : org.bukkit.entity.EntityType.valueOf(type.toUpperCase(java.util.Locale.ENGLISH));

        // The centre of the block, 1.5 above the origin.
        Location from = origin.toBukkitLocation().add(0.5, 1.5, 0.5);
        World world = from.getWorld();
        Vector direction = player.getEyeLocation().getDirection();
        // add changes from itself, so the projectile spawns one block along the unit look
        // direction. The particles below then show at that spawn point.
        Entity projectile = world.spawn(from.add(direction), projectileType.getEntityClass());
        // multiply scales the direction in place. Velocity is in blocks per tick.
        projectile.setVelocity(direction.multiply(eval(ammo, "speed")));
        // Tags the projectile so getSiegeCannonFromProjectile can find the cannon and the ammo
        // when it hits.
        projectile.setMetadata(PROJECTILE_METADATA, new FixedMetadataValue(Kingdoms.get(), Pair.of(this, ammo)));

        // One load gives one shot.
        loadedAmmo = null;
        lastShot = System.currentTimeMillis();
        displayParticle(from, "shoot");
        playSound("shoot");
    }

    /**
     * Shows the particles of the style's "particles" option for the action at the location.
     */
    public void displayParticle(Location location, String action) {
        ConfigAccessor section = style.getOption("particles", action).getSection();
        if (section == null) return;
        ParticleDisplay.fromConfig(section.toBukkitConfigurationSection()).spawn(location);
    }

    /**
     * Plays the sound of the style's "sounds" option for the action at the location, for the
     * players within 16 blocks.
     */
    public void playSound(Location location, String action) {
        String sound = style.getOption("sounds", action).getString();
        // Nothing plays when no sound is set or the location has no world.
        if (sound == null || location.getWorld() == null) return;
        List<Player> hearing = new java.util.ArrayList<>();
        for (Player player : location.getWorld().getPlayers()) {
            // Squared distance against 16 * 16 avoids a square root. Only players in the
            // location's world are checked.
            if (player.getLocation().distanceSquared(location) <= 16 * 16) hearing.add(player);
        }
        XSound.parse(sound).soundPlayer().forPlayers(hearing.toArray(new Player[0])).play();
    }
}

// Stand-in for the game server's entities: the plain model that World.spawn makes. Each kind the
// plug-in spawns has a class below; an entity lives in its world's list until removed.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

abstract class StandInEntity implements Entity {
    /**
     * Ids count from 1,000,001 on this counter, apart from StandInPlayer's own counter from 1; a
     * Bukkit server gives all entities their ids from one sequence.
     */
    static final AtomicInteger ENTITY_IDS = new AtomicInteger(1_000_000);

    private final StandInWorld world;
    private final EntityType type;
    private final int entityId = ENTITY_IDS.incrementAndGet();
    private final UUID id = UUID.randomUUID();
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private volatile Location location;
    private volatile boolean dead, invulnerable;

    StandInEntity(StandInWorld world, EntityType type, Location location) {
        this.world = world;
        this.type = type;
        this.location = location.clone();
    }

    /** A new entity of the kind, not yet in the world; null when the stand-in has no such kind. */
    @SuppressWarnings("unchecked")
    static <T extends Entity> T create(StandInWorld world, Class<T> kind, Location location) {
        Entity entity;
        if (kind == ArmorStand.class) entity = new StandInArmorStand(world, location);
        else if (kind == Arrow.class) entity = new StandInArrow(world, location);
        else if (kind == BlockDisplay.class) entity = new StandInBlockDisplay(world, location);
        else if (kind == TextDisplay.class) entity = new StandInTextDisplay(world, location);
        else if (kind == ItemDisplay.class) entity = new StandInItemDisplay(world, location);
        else throw new IllegalArgumentException("The stand-in server cannot spawn " + kind.getName());
        return (T) entity;
    }

    @Override public String getName() {return type.name().toLowerCase();}
    @Override public void sendMessage(String message) {}
    @Override public boolean hasPermission(String permission) {return false;}
    @Override public boolean isOp() {return false;}
    @Override public int getEntityId() {return entityId;}
    @Override public UUID getUniqueId() {return id;}
    @Override public World getWorld() {return world;}
    @Override public Location getLocation() {return location.clone();}
    @Override public EntityType getType() {return type;}
    @Override public boolean isDead() {return dead;}
    /**
     * Only removal ends validity here; Bukkit's isValid is also false when the entity's chunk is
     * not loaded.
     */
    @Override public boolean isValid() {return !dead;}
    @Override public boolean isInvulnerable() {return invulnerable;}
    @Override public void setInvulnerable(boolean invulnerable) {this.invulnerable = invulnerable;}
    /**
     * Any entity is appended here, even this one or one already riding; Bukkit refuses an entity
     * riding itself and takes the passenger off its old vehicle.
     */
    @Override public boolean addPassenger(Entity passenger) {return passengers.add(passenger);}
    @Override public List<Entity> getPassengers() {return List.copyOf(passengers);}

    @Override
    public boolean teleport(Location location) {
        if (dead) return false;
        this.location = location.clone();
        return true;
    }

    @Override
    public void remove() {
        dead = true;
        passengers.clear();
        world.removeEntity(this);
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(x -> x.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override public List<MetadataValue> getMetadata(String key) {return new ArrayList<>(metadata.getOrDefault(key, List.of()));}
    @Override public boolean hasMetadata(String key) {return !metadata.getOrDefault(key, List.of()).isEmpty();}

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(x -> x.getOwningPlugin() == owningPlugin);
    }

    @Override public String toString() {return getClass().getSimpleName() + "{id=" + entityId + ", location=" + location + '}';}

    static final class StandInArmorStand extends StandInEntity implements ArmorStand {
        private volatile boolean invisible, marker;

        StandInArmorStand(StandInWorld world, Location location) {super(world, EntityType.ARMOR_STAND, location);}

        @Override public boolean isInvisible() {return invisible;}
        @Override public void setInvisible(boolean invisible) {this.invisible = invisible;}
        @Override public boolean isMarker() {return marker;}
        @Override public void setMarker(boolean marker) {this.marker = marker;}

        private volatile double health = 20;

        @Override public double getHealth() {return health;}
        /**
         * Any value is stored here, even past 20 or below zero; Bukkit's setHealth throws for
         * health outside zero to the max health.
         */
        @Override public void setHealth(double health) {this.health = health;}
        @Override public double getMaxHealth() {return 20;}
        /** Nothing in the stand-in world fights an armor stand. */
        @Override public Player getKiller() {return null;}
        @Override public org.bukkit.event.entity.EntityDamageEvent getLastDamageCause() {return null;}

        /** Takes the damage off the health; an armor stand with none left is removed. */
        @Override
        public void damage(double amount) {
            if (isInvulnerable() || isDead()) return;
            health = Math.max(0, health - amount);
            if (health == 0) remove();
        }

        @Override public void setVisible(boolean visible) {this.invisible = !visible;}

        private final java.util.Map<org.bukkit.potion.PotionEffectType, org.bukkit.potion.PotionEffect> effects = new ConcurrentHashMap<>();

        /**
         * Effects never run out here; in the game each ends when its duration has passed.
         */
        @Override public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect) {
            effects.put(effect.getType(), effect);
            return true;
        }

        @Override public boolean hasPotionEffect(org.bukkit.potion.PotionEffectType type) {return effects.containsKey(type);}
    }

    static final class StandInArrow extends StandInEntity implements Arrow {
        StandInArrow(StandInWorld world, Location location) {super(world, EntityType.ARROW, location);}
        /** Arrows are spawned into the world (no entity shoots them here), so none has a shooter. */
        @Override public org.bukkit.projectiles.ProjectileSource getShooter() {return null;}
    }

    abstract static class StandInDisplay extends StandInEntity implements Display {
        private volatile Transformation transformation =
                new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
        private volatile Billboard billboard = Billboard.FIXED;

        StandInDisplay(StandInWorld world, EntityType type, Location location) {super(world, type, location);}

        @Override public Transformation getTransformation() {return transformation;}
        @Override public void setTransformation(Transformation transformation) {this.transformation = transformation;}
        @Override public Billboard getBillboard() {return billboard;}
        @Override public void setBillboard(Billboard billboard) {this.billboard = billboard;}

        private volatile float viewRange = 1;

        @Override public void setViewRange(float range) {this.viewRange = range;}

        private volatile int interpolationDelay, interpolationDuration;
        private volatile Brightness brightness;
        private volatile float displayHeight, displayWidth;

        @Override public void setInterpolationDelay(int ticks) {this.interpolationDelay = ticks;}
        @Override public void setInterpolationDuration(int ticks) {this.interpolationDuration = ticks;}
        @Override public void setBrightness(Brightness brightness) {this.brightness = brightness;}
        @Override public void setDisplayHeight(float height) {this.displayHeight = height;}
        @Override public void setDisplayWidth(float width) {this.displayWidth = width;}
    }

    static final class StandInBlockDisplay extends StandInDisplay implements BlockDisplay {
        private volatile BlockData block = org.bukkit.Material.AIR.createBlockData();

        StandInBlockDisplay(StandInWorld world, Location location) {super(world, EntityType.BLOCK_DISPLAY, location);}

        @Override public BlockData getBlock() {return block.clone();}
        @Override public void setBlock(BlockData block) {this.block = block.clone();}
    }

    static final class StandInTextDisplay extends StandInDisplay implements TextDisplay {
        private volatile String text;

        StandInTextDisplay(StandInWorld world, Location location) {super(world, EntityType.TEXT_DISPLAY, location);}

        @Override public String getText() {return text;}
        @Override public void setText(String text) {this.text = text;}

        private volatile TextAlignment alignment = TextAlignment.CENTER;
        private volatile int lineWidth = 200;
        private volatile org.bukkit.Color background;
        private volatile byte opacity = -1;
        private volatile boolean shadowed, seeThrough, defaultBackground;

        @Override public void setAlignment(TextAlignment alignment) {this.alignment = alignment;}
        @Override public void setLineWidth(int width) {this.lineWidth = width;}
        @Override public void setBackgroundColor(org.bukkit.Color color) {this.background = color;}
        @Override public void setTextOpacity(byte opacity) {this.opacity = opacity;}
        @Override public void setShadowed(boolean shadowed) {this.shadowed = shadowed;}
        @Override public void setSeeThrough(boolean seeThrough) {this.seeThrough = seeThrough;}
        @Override public void setDefaultBackground(boolean defaultBackground) {this.defaultBackground = defaultBackground;}
    }

    static final class StandInItemDisplay extends StandInDisplay implements ItemDisplay {
        private volatile ItemStack item;

        StandInItemDisplay(StandInWorld world, Location location) {super(world, EntityType.ITEM_DISPLAY, location);}

        @Override public ItemStack getItemStack() {return item == null ? null : item.clone();}
        @Override public void setItemStack(ItemStack item) {this.item = item == null ? null : item.clone();}
    }

    static final class StandInItem extends StandInEntity implements org.bukkit.entity.Item {
        private volatile ItemStack item;
        private volatile String customName;
        private volatile boolean customNameVisible;

        StandInItem(StandInWorld world, Location location) {super(world, EntityType.ITEM, location);}

        @Override public ItemStack getItemStack() {return item == null ? null : item.clone();}
        @Override public void setItemStack(ItemStack item) {this.item = item == null ? null : item.clone();}
        @Override public String getCustomName() {return customName;}
        @Override public void setCustomName(String name) {this.customName = name;}
        @Override public boolean isCustomNameVisible() {return customNameVisible;}
        @Override public void setCustomNameVisible(boolean visible) {this.customNameVisible = visible;}
    }

    private volatile org.bukkit.util.Vector velocity = new org.bukkit.util.Vector();

    /** The stand-in server does not move entities: the velocity is only kept. */
    @Override public void setVelocity(org.bukkit.util.Vector velocity) {this.velocity = velocity.clone();}
    @Override public org.bukkit.util.Vector getVelocity() {return velocity.clone();}

    /** The game's box sizes of the kinds the stand-in spawns. */
    @Override
    public double getHeight() {
        switch (type) {
            case ARMOR_STAND: return 1.975;
            case ARROW: return 0.5;
            case ZOMBIE: return 1.95;
            case ITEM: return 0.25;
            default: return 0;
        }
    }

    @Override
    public double getWidth() {
        switch (type) {
            case ARMOR_STAND: return 0.5;
            case ARROW: return 0.5;
            case ZOMBIE: return 0.6;
            case ITEM: return 0.25;
            default: return 0;
        }
    }

    private volatile String name;
    private volatile boolean nameVisible, visibleByDefault = true;

    @Override public void setCustomName(String name) {this.name = name;}
    @Override public void setCustomNameVisible(boolean visible) {this.nameVisible = visible;}
    @Override public void setVisibleByDefault(boolean visible) {this.visibleByDefault = visible;}

    private volatile boolean persistent = true;

    @Override public void setPersistent(boolean persistent) {this.persistent = persistent;}
}

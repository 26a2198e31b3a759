package org.renvaro.managers.entity;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.utils.time.internal.TickDuration;
import org.renvaro.utils.config.ConfigSection;

/**
 * Spawns an entity of the plug-in (such as a kingdom's champion) from its config settings: {@code type} (the
 * entity type) and {@code name} (its shown name, with placeholders of the context and {@code %level%}). The
 * entity is registered in {@link KingdomEntityRegistry}.
 */
public final class KingdomEntityBuilder {
    private Location location;
    private ConfigSection settings;
    private MessagePlaceholderProvider context = new MessagePlaceholderProvider();
    /**
     * This is shown in error messages when entityType is not called.
     */
    private String entityType = "entity";
    /**
     * The level stays 0 unless forceLevel is called.
     */
    private int level;
    private boolean throwIfNull, delayedRegistry;

    public KingdomEntityBuilder location(Location location) {
        this.location = Objects.requireNonNull(location);
        return this;
    }

    public KingdomEntityBuilder settings(ConfigSection settings) {
        this.settings = Objects.requireNonNull(settings);
        return this;
    }

    public KingdomEntityBuilder context(MessagePlaceholderProvider context) {
        this.context = Objects.requireNonNull(context);
        return this;
    }

    /**
     * What the entity is, such as "champion of X", for error messages.
     */
    public KingdomEntityBuilder entityType(String entityType) {
        this.entityType = Objects.requireNonNull(entityType);
        return this;
    }

    /**
     * The level of the entity, given to its settings as the {@code level} placeholder.
     */
    public KingdomEntityBuilder forceLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * Makes {@link #spawn()} throw instead of returning null when the entity could not spawn.
     */
    public KingdomEntityBuilder throwIfNull() {
        this.throwIfNull = true;
        return this;
    }

    /**
     * Registers the entity one tick after it spawned, once the caller has finished setting it up, rather than at
     * once.
     */
    public KingdomEntityBuilder delayedRegistry() {
        this.delayedRegistry = true;
        return this;
    }

    /**
     * Whether the spawned entity was made from the settings of a custom entity, whose own settings then win over
     * the caller's. This builder spawns only vanilla entity types, so it is always false.
     */
    public boolean isCustom() {
        return false;
    }

    /**
     * Spawns the entity at the location.
     *
     * @return the entity, or null if it could not spawn (unless {@link #throwIfNull()}).
     */
    public Entity spawn() {
        Objects.requireNonNull(location, "No location to spawn the " + entityType);
        Objects.requireNonNull(settings, "No settings to spawn the " + entityType);
        String typeName = settings.getString("type");
        if (typeName == null) throw new IllegalArgumentException("No entity 'type' set for the " + entityType);

        EntityType type;
        try {
            // The config value is matched against EntityType names in any case, e.g. "zombie"
            // gives ZOMBIE. The English locale keeps the case change the same whatever the
            // server's locale.
            type = EntityType.valueOf(typeName.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException ex) {
            // The error is rethrown with the config value and the entity's description, so a bad
            // config can be traced.
            throw new IllegalArgumentException("Unknown entity type '" + typeName + "' for the " + entityType, ex);
        }

        Entity entity = location.getWorld().spawnEntity(location, type);
        if (entity == null) {
            if (throwIfNull) throw new IllegalStateException("Could not spawn the " + entityType + " at " + location);
            return null;
        }

        String name = settings.getString("name");
        if (name != null) {
            // The level placeholder is added to a clone of the context, not to the context given.
            MessagePlaceholderProvider nameContext = context.clone().raw("level", level);
            entity.setCustomName(MessageCompiler.compile(name).buildPlain(nameContext));
            entity.setCustomNameVisible(true);
        }

        // The registered wrapper holds only the entity, with no kingdom or land.
        KingdomEntity kingdomEntity = () -> entity;
        if (delayedRegistry) {
            // The registration is delayed one tick on the entity's own scheduler. It is skipped if
            // the entity is no longer valid, so a dead entity is not registered after its removal
            // was already handled.
            Kingdoms.minecraftTaskScheduler(org.renvaro.scheduler.TaskThreadType.SYNC).of(entity)
                    .delayed(TickDuration.ONE, () -> {
                        if (entity.isValid()) KingdomEntityRegistry.register(kingdomEntity);
                    });
        } else {
            KingdomEntityRegistry.register(kingdomEntity);
        }
        return entity;
    }
}

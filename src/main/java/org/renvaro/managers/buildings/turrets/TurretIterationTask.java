/*
 * Each run checks whether turrets are disabled and, if they are not, walks every land in
 * TurretFactory.TURRET_LANDS, giving each one a land handler under a single shared
 * TurretIterationTaskHandler. A static block builds the set of entity types that turrets never
 * target. That set, together with the two pacifist flags read from config once at class load, is
 * read by TurretTurretTaskHandler while it filters targets.
 */
package org.renvaro.managers.buildings.turrets;

import java.time.Duration;
import java.util.stream.Stream;

import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.NPC;
import org.bukkit.entity.WaterMob;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.Land;
import org.renvaro.libs.xseries.XEntityType;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.main.KLogger;
import org.renvaro.utils.cache.EnumCache;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;

final class TurretIterationTask implements Runnable {
    protected static final boolean pacifistsEnabled = KingdomsConfig.Turrets.PACIFISTS_ENABLED.getManager().getBoolean();
    protected static final boolean pacifistsTarget = KingdomsConfig.Turrets.PACIFISTS_TARGET.getManager().getBoolean();
    /**
     * Entity types that turret scans skip before any other check. It is filled once in the static
     * block below and only read after that.
     */
    protected static final QuickEnumSet<XEntityType> ignoredEntityTypes;

    static {
        // All mobs except these are prone to attacking.
        ignoredEntityTypes = new QuickEnumSet<>(EnumCache.XENTITY_TYPES);
        ignoredEntityTypes.addAll(
                XEntityType.IRON_GOLEM,
                XEntityType.COPPER_GOLEM,
                XEntityType.SNOW_GOLEM,
                XEntityType.ARMOR_STAND
        );
        // The allay type is added only when XReflection.supports(19) holds.
        if (XReflection.supports(19)) ignoredEntityTypes.add(XEntityType.ALLAY);
        for (XEntityType type : EnumCache.XENTITY_TYPES) {
            // Types that are not supported here are skipped, because type.get() must resolve
            // before the entity class can be read.
            if (!type.isSupported()) continue;

            Class<? extends Entity> entityClass = type.get().getEntityClass();
            if (entityClass != null && LivingEntity.class.isAssignableFrom(entityClass)) {
                // Living entities are ignored when they are animals, water mobs or NPCs, so
                // hostile mobs and players stay targetable.
                if (Stream.of(Animals.class, WaterMob.class, NPC.class).anyMatch(clz -> clz.isAssignableFrom(entityClass))) {
                    ignoredEntityTypes.add(type);
                }
            } else {
                // A null entity class or a non-living type is also ignored. Target scans cast
                // every entity that passes to LivingEntity and rely on this.
                ignoredEntityTypes.add(type);
            }
        }
    }

    protected TurretIterationTask() {
    }

    @Override
    public final void run() {
        final boolean debugging = KLogger.isDebugging();
        // The logger exists only while debugging and is null otherwise, so every use of it is
        // guarded by the debugging flag.
        final KLogger logger = debugging ? new KLogger(KingdomsDebug.TURRET, false) : null;

        if (TurretFactory.isDisabled()) {
            if (debugging) logger.log(Duration.ofSeconds(5), "Turrets are disabled.");
            return;
        }

        if (debugging) logger.log(Duration.ofSeconds(5), "Total turret lands to process: " + TurretFactory.TURRET_LANDS.size());

        TurretIterationTaskHandler handler = new TurretIterationTaskHandler(debugging, logger);
        // Every land gets its own land handler, and all of them share one iteration handler with
        // its debug counters.
        for (Land land : TurretFactory.TURRET_LANDS.values()) {
            TurretIterationTaskHandler.TurretLandTaskHandler landHandler = handler.new TurretLandTaskHandler(land);
            landHandler.handle();
        }
    }
}

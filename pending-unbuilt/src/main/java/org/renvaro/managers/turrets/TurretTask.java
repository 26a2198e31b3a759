/*
 * Runs a turret pass over every land registered as holding turrets, skipping lands without a
 * kingdom and lands whose regulator disables turrets. For each ranged, automatic turret, it scans
 * nearby entities and drops them through a chain of checks. Players are judged by game mode,
 * vanish and god services, invisibility, regulator attributes, admin status, pacifism and kingdom
 * relations; other mobs are judged by wither health, pet ownership and the land that spawned them.
 * Each surviving entity gets an activation event until the turret's target budget runs out.
 * IGNORED_TYPES, filled once in the static block, pre-filters entity types that can never be
 * targets.
 */
package org.renvaro.managers.turrets;

import java.time.Duration;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.NPC;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;
import org.bukkit.scheduler.BukkitRunnable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.InfernoTurret;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.main.KLogger;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.managers.entity.types.KingdomLandEntity;
import org.renvaro.managers.structures.RegulatorManager;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.cache.EnumCache;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.renvaro.utils.internal.enumeration.QuickEnumSet;

final class TurretTask extends BukkitRunnable {
    protected TurretTask() {
    }

    @Override
    public void run() {
        if (TurretFactory.isDisabled()) return;

        // Both pacifist flags are read once per run, so every turret in this pass uses the same
        // pair of values.
        boolean pacifistsEnabled = KingdomsConfig.Turrets.PACIFISTS_ENABLED.getManager().getBoolean();
        boolean targetPacifists = KingdomsConfig.Turrets.PACIFISTS_TARGET.getManager().getBoolean();

        for (Land land : TurretFactory.TURRET_LANDS.values()) {
            Kingdom kingdom = land.getKingdom();
            // With no kingdom there are no relations or pacifist state to evaluate, so the land's
            // turrets are not processed.
            if (kingdom == null) continue;

            Regulator regulator = land.getStructure(Regulator.class);
            if (regulator != null && regulator.hasRule(Regulator.Rule.DISABLE_TURRETS)) {
                // The debug message is only emitted when the debug target location is one of this
                // land's turret keys.
                if (land.getTurrets().containsKey(TurretFactory.debugTarget)) {
                    KLogger.debug(KingdomsDebug.TURRET, "The debug turret was in a land that contained a regulator that has disabled turrets.");
                }
                continue;
            }

            // The world is resolved once per land and reused both to convert turret locations and
            // to query nearby entities.
            World world = land.getLocation().getBukkitWorld();

            for (Turret turret : land.getTurrets().values()) {
                KLogger logger;
                boolean debug = turret.getLocation().equals(TurretFactory.debugTarget);
                if (debug) {
                    logger = new KLogger(KingdomsDebug.TURRET, false, turret.getLocation(), Duration.ofSeconds(5));
                } else {
                    // The logger stays null for non-debug turrets; every later use is guarded by
                    // the debug flag.
                    logger = null;
                }
                if (debug && regulator != null) logger.property("Regulatored", true);

                TurretStyle style = turret.getStyle();
                TurretType type = style.getType();
                // Non-ranged types are skipped here, which is what allows the RangedTurret cast
                // below.
                if (!type.isRanged()) continue;
                if (debug) logger.property("isRanged", true);

                RangedTurret rangedTurret = (RangedTurret) turret;

                // The refill request is issued before the checkup call, so checkup sees the turret
                // after any refill.
                if (rangedTurret.isOutOfAmmo() && regulator != null && regulator.hasRule(Regulator.Rule.AUTO_FILL_TURRETS)) {
                    if (debug) logger.log("Refill Signal");
                    RegulatorManager.refillTurret(rangedTurret, kingdom, regulator);
                }

                // A true checkup result skips the turret; manual turrets are then skipped as well,
                // since this pass only drives automatic targeting.
                if (turret.checkup()) continue;
                if (debug) logger.property("Checkup", true);
                if (rangedTurret.isManual()) continue;
                if (debug) logger.property("Automatic", true);

                double range = rangedTurret.getRange(kingdom);
                // This value is a budget that each successful activation decrements. For example,
                // with 3 the loop breaks right after the third activation; a budget of 0 or below
                // never reaches zero, so every eligible entity is activated.
                int targets = rangedTurret.getMaxTargets(kingdom);
                Location origin = turret.getLocation().toBukkitLocation(world);
                boolean targetNotFound = true;

                // The query is a box extending range blocks on each axis, so entities in the box
                // corners beyond a spherical range are still scanned.
                for (Entity entity : world.getNearbyEntities(origin, range, range, range)) {
                    if (debug) logger.property("------- Entity", entity.getType());
                    // IGNORED_TYPES holds every non-living type, which is what keeps the
                    // LivingEntity cast below from failing.
                    if (IGNORED_TYPES.contains(entity.getType())) continue;
                    if (debug) logger.property("Ignored", false);
                    if (entity.isDead()) continue;
                    if (debug) logger.property("isDead", false);
                    if (ServiceHandler.isNPC(entity)) continue;
                    if (debug) logger.property("NPC", false);
                    // INVULNERABLE is keyed by the numeric entity id, not by UUID.
                    if (TurretFactory.INVULNERABLE.containsKey(entity.getEntityId())) continue;
                    if (debug) logger.property("Invulnerable", false);

                    LivingEntity target = (LivingEntity) entity;
                    if (target.isInvulnerable()) continue;
                    if (debug) logger.property("isInvulnerable", false);
                    if (turret.targetCheckup(target)) continue;
                    if (debug) logger.property("targetCheckup", true);

                    // kp stays null for mobs without a pet owner and is passed to the event as is.
                    KingdomPlayer kp = null;

                    if (target.getType() == EntityType.PLAYER) {
                        // A pacifist kingdom's turret ignores players unless its type targets
                        // friends or pacifists are enabled in config.
                        if (kingdom.isPacifist() && !type.isFriends() && !pacifistsEnabled) continue;
                        if (debug) {
                            logger.property("isPacifist", kingdom.isPacifist());
                            logger.property("pacifistsEnabled", pacifistsEnabled);
                            logger.property("isFriends", type.isFriends());
                            logger.property("isEnemies", type.isEnemies());
                        }
                        Player player = (Player) target;

                        if (PlayerUtils.invulnerableGameMode(player)) continue;
                        if (debug) logger.property("invulnerableGameMode", false);

                        if (ServiceHandler.isVanished(player)) continue;
                        if (debug) logger.property("isVanished", false);

                        if (ServiceHandler.isInGodMode(player)) continue;
                        if (debug) logger.property("isInGodMode", false);

                        if (PlayerUtils.isEffectivelyInvisible(player) && !turret.canDetectInvisible(kingdom)) continue;
                        if (debug) {
                            logger.property("isEffectivelyInvisible", PlayerUtils.isEffectivelyInvisible(player));
                            logger.property("canDetectInvisible", turret.canDetectInvisible(kingdom));
                        }

                        if (regulator != null) {
                            // This is a three-state result: null means the regulator has no
                            // setting for the player, so the remaining checks decide.
                            Boolean attr = regulator.hasAttribute(player, Regulator.Attribute.TURRET_CEASEFIRE);
                            if (debug) logger.property("Regulator.Attribute.TURRET_CEASEFIRE", attr);
                            if (attr != null && !attr) continue; //false = cease-fire, true = enable
                        }

                        kp = KingdomPlayer.getKingdomPlayer(player);
                        if (debug) logger.property("isAdmin", kp.isAdmin());
                        // The admin check comes after all service and regulator checks, so debug
                        // output still shows those values for admins.
                        if (kp.isAdmin()) continue; // Admins bypass the turrets

                        // If this is false, it means we don't care if players are allies or enemies
                        if (!(type.isEnemies() && type.isFriends())) {
                            Kingdom targetKingdom = kp.getKingdom(); // Can be null
                            // Players whose kingdom is pacifist are spared by enemy-targeting
                            // turrets unless the config allows targeting pacifists; a player with
                            // no kingdom is never spared here.
                            if (targetKingdom != null && targetKingdom.isPacifist() && !targetPacifists && type.isEnemies())
                                continue;

                            if (debug) logger.property("Normal TURRET_CEASEFIRE", StandardRelationAttribute.TURRET_CEASEFIRE.hasAttribute(targetKingdom, kingdom));
                            // For example, an enemies-only turret skips players whose kingdom has
                            // ceasefire with this kingdom and targets the rest. A friends-only
                            // turret does the reverse.
                            if (StandardRelationAttribute.TURRET_CEASEFIRE.hasAttribute(targetKingdom, kingdom)) {
                                if (!type.isFriends()) continue; // It's on cease fire,
                            } else {
                                if (!type.isEnemies()) continue; // It's on normal
                            }
                        }
                    } else {
                        UUID owner = null;


                        // Withers at 150 health or less are left alone.
                        if (entity.getType() == EntityType.WITHER) {
                            LivingEntity livingEntity = (LivingEntity) entity;
                            if (livingEntity.getHealth() <= 150) {
                                if (debug) logger.property("Wither Health", livingEntity.getHealth());
                                continue;
                            }
                        }

                        // Owner is only ever set here, from the pet-owner service.
                        if (owner == null) owner = ServiceHandler.getPetOwner(entity);

                        if (owner != null) {
                            kp = KingdomPlayer.getKingdomPlayer(owner);
                            Kingdom targetKingdom = kp.getKingdom();
                            if (debug) logger.property("Pet TURRET_CEASEFIRE", StandardRelationAttribute.TURRET_CEASEFIRE.hasAttribute(targetKingdom, kingdom));
                            // Unlike players, a pet under ceasefire is skipped whatever the turret
                            // type.
                            if (StandardRelationAttribute.TURRET_CEASEFIRE.hasAttribute(targetKingdom, kingdom)) continue;
                        }

                        KingdomEntity kingdomEntity = KingdomEntityRegistry.getKingdomEntity(target);
                        if (kingdomEntity instanceof KingdomLandEntity) {
                            KingdomLandEntity landEntity = (KingdomLandEntity) kingdomEntity;
                            Land source = landEntity.getLand();
                            // Entities spawned for any land of this same kingdom are skipped,
                            // compared by kingdom id so different lands of one kingdom count as
                            // the same source.
                            if (Objects.equals(source.getKingdomId(), land.getKingdomId())) {
                                if (debug) logger.log("Same source land entity");
                                continue; // It's from same kingdom
                            }
                        }
                    }

                    if (debug) logger.log("Activating Event");
                    TurretActivateEvent event = new TurretActivateEvent(target, turret, kingdom, land, origin, kp);
                    // A rejected activation neither counts toward the target budget nor marks a
                    // target as found.
                    if (!type.activate(event)) continue;

                    targetNotFound = false;

                    // Post-activation runs once per successful target, so a turret hitting three
                    // entities runs it three times in one pass.
                    rangedTurret.postActivation(kingdom);

                    if (--targets != 0) continue;
                    if (debug) logger.log("Max targets reached");
                    break;
                }

                // An inferno turret that hit nothing this pass is stopped, ending any effect it
                // kept running from earlier passes.
                if (targetNotFound && turret instanceof InfernoTurret) ((InfernoTurret) turret).stop();
            }
        }
    }

    /**
     * Holds entity types that are never considered as targets; it is filled once when the class
     * loads.
     */
    private final static QuickEnumSet<EntityType> IGNORED_TYPES;

    static {
        IGNORED_TYPES = new QuickEnumSet<>(EnumCache.ENTITY_TYPES);
        // Iron golems, snowmen and armor stands are excluded explicitly, while the loop below
        // excludes whole families by class.
        IGNORED_TYPES.addAll(new EntityType[]{EntityType.IRON_GOLEM, EntityType.SNOWMAN, EntityType.ARMOR_STAND});
        // ALLAY is only added on version 19 and later, so the constant is not referenced where it
        // does not exist.
        if (ReflectionUtils.supports(19)) IGNORED_TYPES.add(EntityType.ALLAY);

        for (EntityType entityType : EnumCache.ENTITY_TYPES) {
            Class<? extends Entity> entityClazz = entityType.getEntityClass();
            // Types with no entity class, non-living types, and anything assignable to Animals,
            // WaterMob or NPC are ignored.
            if (entityClazz == null ||
                    !LivingEntity.class.isAssignableFrom(entityClazz) // Turret only target LivingEntity
                            || Stream.of(Animals.class, WaterMob.class, NPC.class).anyMatch(x -> x.isAssignableFrom(entityClazz))) {
                IGNORED_TYPES.add(entityType);
            }
        }
    }
}

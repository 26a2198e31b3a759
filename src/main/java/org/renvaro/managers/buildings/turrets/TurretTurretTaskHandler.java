/*
 * Runs one turret's work for a single pass of the land iteration. The constructor decides whether
 * the turret's ticked state cache is still valid. handleTurret then either returns early on a
 * cached non-functional state or, for automatic ranged turrets, ticks the turret, may refill it
 * through a regulator and schedules a target scan at its activation point. The scan either replays
 * cached targets or filters nearby entities through a chain of checks and fires a
 * TurretActivateEvent for each accepted one until the maximum target count is used up. The
 * accepted targets go back into the turret's cache so later passes can reuse them until the cache
 * expires.
 */
package org.renvaro.managers.buildings.turrets;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.InfernoTurret;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.land.turrets.types.TurretTypeRanged;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.libs.xseries.XEntityType;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.buildings.structures.RegulatorManager;
import org.renvaro.managers.entity.KingdomEntityRegistry;
import org.renvaro.managers.entity.types.KingdomEntity;
import org.renvaro.managers.entity.types.KingdomLandEntity;
import org.renvaro.scheduler.TaskThreadType;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.services.pets.PetInfo;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.cache.single.TickedCache;
import org.renvaro.utils.internal.arrays.UnsafeArrayList;

@ApiStatus.Internal
public class TurretTurretTaskHandler extends TurretIterationTaskHandler.TurretLandTaskHandler {
    /**
     * Outer land handler, used to reach the shared iteration's debug flag, logger and counters.
     */
    private final TurretIterationTaskHandler.TurretLandTaskHandler landHandler;
    private final KLogger logger;
    private final Turret turret;
    private final TurretStyle style;
    private final TurretType type;
    /**
     * Either the still-valid cached state or a fresh one. The scan fills it in and stores it back
     * on the turret.
     */
    private final TurretStateCache stateCache;
    /**
     * True when the cached state can't be reused, which forces a full entity scan.
     */
    private final boolean cacheExpired;
    private final boolean debugging;
    /**
     * Null until the first counted activation, then the number of targets still allowed in this
     * pass.
     */
    private Integer remainingTargets;
    /**
     * Null until the first candidate reaches the ray-trace step, then fixed for the rest of this
     * handler's scan.
     */
    private Boolean raytrace;

    public TurretTurretTaskHandler(TurretIterationTaskHandler.TurretLandTaskHandler landHandler, Turret turret) {
        // Qualified superclass constructor call: the inner TurretLandTaskHandler needs the
        // iteration handler as its enclosing instance, and it is given the land handler.
        landHandler.iteration.super(landHandler);
        this.landHandler = landHandler;
        this.logger = landHandler.iteration.logger;
        this.turret = turret;
        this.style = turret.getStyle();
        this.type = style.getType();
        // Detailed per-turret logging happens only for the turret whose origin equals
        // TurretFactory.debugTarget, and only while global debugging is on.
        this.debugging = landHandler.iteration.g_debug && turret.getOrigin().equals(TurretFactory.debugTarget);
        if (debugging) {
            logger.log("----------------------------------------------");
            logger.log("Turret existence acknowledged: " + turret);
        }

        // With zero accuracy, cached state is never reused and every pass rescans nearby entities.
        if (TurretFactory.ACCURACY == 0) {
            this.cacheExpired = true;
            this.stateCache = new TurretStateCache();
            if (debugging) logger.log("Zero accuracy turret");
        } else {
            TickedCache cache = turret.getStateCache();
            Optional<TurretStateCache> ifNotExpired = cache.getIfNotExpired();
            this.cacheExpired = !ifNotExpired.isPresent();
            // An expired or missing cache gives a new TurretStateCache. The new state reaches the
            // turret only when the scan stores it.
            this.stateCache = ifNotExpired.orElseGet(TurretStateCache::new);
            if (debugging) {
                logger.log("Turret State Cache: Has Expired? " + cacheExpired +
                        " | Accuracy: " + TurretFactory.ACCURACY +
                        " | Passed Ticks: " + cache.getPassedTicks());
            }
        }
    }

    public void handleTurret() {
        // The handled-turret counter is kept only while global debugging is on.
        if (landHandler.iteration.g_debug) landHandler.iteration.totalHandledTurrets++;

        // A still-valid cache that marked the turret non-functional skips all work. A ranged
        // turret is still ticked so its timers keep advancing.
        if (!cacheExpired && !stateCache.canFunction) {
            if (debugging) logger.log("Turret was marked as non-functional as a result of previous cache.");
            if (type.isRanged()) ((RangedTurret) turret).tick();
            return;
        }

        // Outcome for stateCache.canFunction: TRUE or FALSE overwrites it, and null leaves the
        // cached value as it was.
        Boolean b;
        TurretTurretTaskHandler self = this;
        if (debugging && regulatable.get() != null) logger.property("Regulatored", true);
        if (InfernoTurret.DISABLED && turret instanceof InfernoTurret) {
            if (debugging) logger.log("Inferno turrets are disabled until they're fixed. Please report the console error.");
            b = Boolean.FALSE;
        } else if (turret.hasObjectExpired()) {
            b = Boolean.FALSE;
        } else if (!type.isRanged()) {
            b = Boolean.FALSE;
        } else {
            if (debugging) logger.property("isRanged", true);
            RangedTurret ranged = (RangedTurret) turret;
            if (ranged.isManual()) {
                if (debugging) logger.property("Automatic", false);
                b = Boolean.FALSE;
            } else {
                ranged.tick();
                // Automatic refill needs all three of these: the turret is out of ammo, a
                // regulator covers it, and the regulator has the AUTO_FILL_TURRETS rule.
                if (ranged.isOutOfAmmo() && regulatable.isPresent() &&
                        regulatable.get()
                                .hasRule(Regulator.Rule.AUTO_FILL_TURRETS)) {
                    if (debugging) logger.log("Refill Signal");
                    RegulatorManager.refillTurret(ranged, kingdom, regulatable.get());
                }

                if (!turret.canFunction()) {
                    // A turret that can't function because of an active cooldown keeps its cached
                    // state. Any other reason marks it non-functional.
                    b = ranged.getCooldown() > 0 ? null : Boolean.FALSE;
                } else {
                    if (debugging) logger.property("canFunction", true);

                    // The range is only needed for a fresh scan. The cached path returns before d
                    // is used, so -1 is never passed on.
                    double d = this.cacheExpired ? ranged.getRange(kingdom) : -1;
                    Location activationPoint = ranged.getActivationPoint();
                    // The scan runs through the scheduler bound to the activation point's
                    // location. The lambda reads and writes this handler's fields.
                    Kingdoms.minecraftTaskScheduler(TaskThreadType.ANY).of(activationPoint)
                            .execute(() -> {
                                // While the cache is valid, the stored targets are replayed
                                // instead of being re-filtered, so checks such as pacifism or
                                // ceasefire are not rerun until the cache expires.
                                if (!cacheExpired && stateCache.entities != null) {
                                    if (debugging) logger.property("Cached Entities", stateCache.entities.size());
                                    for (EntityHandleResult result : stateCache.entities) {
                                        // Dead cached targets are skipped but stay in the cached
                                        // list.
                                        if (result.target.isDead()) {
                                            if (debugging) logger.log("Cached entity is dead");
                                            continue;
                                        }

                                        // Shot calculations are redone because the cached target
                                        // may have moved since it was stored.
                                        result.calc = TurretTypeRanged.calcShot(activationPoint, result.target);
                                        if (activateOnTarget(result, activationPoint)) {
                                            if (isMaxTargetsReached()) break;
                                        }
                                    }
                                    return;
                                }

                                // The Bukkit offsets are half-sizes, so a range of 10 searches a
                                // 20-block box centred on the activation point.
                                Collection<Entity> nearbyEntities = world.getNearbyEntities(activationPoint, d, d, d);
                                if (debugging) logger.log("Entities: " + nearbyEntities.stream().map(entity -> entity.getType().name()).collect(Collectors.joining(", ")));
                                UnsafeArrayList<EntityHandleResult> list = null;
                                int index = 0;
                                for (Entity entity : nearbyEntities) {
                                    EntityHandleResult result = new EntityHandleResult();

                                    if (debugging) logger.property("-- Entity", entity.getType());
                                    // A do-while(false) block used so that any rejection can break
                                    // out of it. After a break, result.target stays null and the
                                    // entity is dropped.
                                    do {
                                        if (!TurretIterationTask.ignoredEntityTypes.contains(XEntityType.of(entity))) {
                                            if (debugging) logger.property("--- Ignored Entity Type", false);
                                            if (!entity.isDead()) {
                                                if (debugging) logger.property("--- isDead", false);
                                                if (TurretFactory.ALLOW_TARGETTING_NPCS || !ServiceHandler.isNPC(entity)) {
                                                    if (debugging) logger.property("--- NPC", false);
                                                    // Entities whose id is a key in
                                                    // TurretFactory.INVULNERABLE are rejected before the
                                                    // entity's own invulnerable flag is checked.
                                                    if (!TurretFactory.INVULNERABLE.containsKey(entity.getEntityId())) {
                                                        if (debugging) logger.property("--- Invulnerable", false);
                                                    } else {
                                                        break;
                                                    }

                                                    // This cast relies on the ignored-type set holding
                                                    // every non-living type, so whatever gets this far
                                                    // is expected to be living.
                                                    LivingEntity living = (LivingEntity) entity;
                                                    if (!living.isInvulnerable()) {
                                                        if (debugging) logger.property("--- isInvulnerable", false);
                                                    } else {
                                                        break;
                                                    }

                                                    if (!turret.skipTarget(living)) {
                                                        if (debugging) logger.property("--- targetCheckup", true);
                                                    } else {
                                                        break;
                                                    }

                                                    KingdomPlayer kp = null;
                                                    if (living.getType() == EntityType.PLAYER) {
                                                        // Players are ignored when the turret's own kingdom
                                                        // is pacifist, unless the turret targets friends or
                                                        // pacifist turrets are enabled in config.
                                                        if (kingdom.isPacifist() && !type.isFriends() && !TurretIterationTask.pacifistsEnabled)
                                                            break;

                                                        if (debugging) {
                                                            logger.property("--- isPacifist", kingdom.isPacifist());
                                                            logger.property("--- pacifistsEnabled", TurretIterationTask.pacifistsEnabled);
                                                            logger.property("--- isFriends", type.isFriends());
                                                            logger.property("--- isEnemies", type.isEnemies());
                                                        }

                                                        Player p = (Player) living;

                                                        if (PlayerUtils.invulnerableGameMode(p)) break;
                                                        if (debugging) logger.property("--- invulnerableGameMode", false);

                                                        if (ServiceHandler.isVanished(p)) break;
                                                        if (debugging) logger.property("--- isVanished", false);

                                                        if (ServiceHandler.isInGodMode(p)) break;
                                                        if (debugging) logger.property("--- isInGodMode", false);

                                                        // An effectively invisible player is rejected unless
                                                        // this turret can detect invisible players for its
                                                        // kingdom.
                                                        if (PlayerUtils.isEffectivelyInvisible(p) && !turret.canDetectInvisible(kingdom))
                                                            break;

                                                        if (debugging) {
                                                            logger.property("--- isEffectivelyInvisible", PlayerUtils.isEffectivelyInvisible(p));
                                                            logger.property("--- canDetectInvisible", turret.canDetectInvisible(kingdom));
                                                        }

                                                        if (regulatable.isPresent()) {
                                                            Boolean ceasefire = regulatable.get().hasAttribute(p.getUniqueId(), Regulator.Attribute.TURRET_CEASEFIRE);
                                                            if (debugging) logger.property("--- Regulator.Attribute.TURRET_CEASEFIRE", ceasefire);
                                                            // A null attribute means no ceasefire entry for this
                                                            // player. Only an explicit TRUE rejects them.
                                                            if (ceasefire != null && ceasefire) break;
                                                        }

                                                        kp = KingdomPlayer.getKingdomPlayer(p);
                                                        if (debugging) logger.property("--- isAdmin", kp.isAdmin());
                                                        if (kp.isAdmin()) break;

                                                        // The relation check runs only when the turret does
                                                        // not target both friends and enemies. If it targets
                                                        // both, any player who gets this far is accepted.
                                                        if (!type.isEnemies() || !type.isFriends()) {
                                                            Kingdom targetKingdom = kp.getKingdom();

                                                            // Members of a pacifist kingdom are safe from
                                                            // enemy-targeting turrets unless the config lets
                                                            // pacifists be targeted.
                                                            if (targetKingdom != null && targetKingdom.isPacifist()
                                                                    && !TurretIterationTask.pacifistsTarget && type.isEnemies()) break;

                                                            boolean attack = TurretFactory.canAttack(turret, targetKingdom, kingdom);
                                                            if (debugging) logger.property("--- Normal TURRET_CEASEFIRE", attack);
                                                            // Example: for an enemies-only turret, canAttack
                                                            // false rejects the player and true keeps them. For
                                                            // a friends-only turret it is the other way round.
                                                            if (!attack) {
                                                                if (!type.isFriends()) break;
                                                            } else {
                                                                if (!type.isEnemies()) break;
                                                            }
                                                        }
                                                    } else { // Non Players
                                                        UUID owner = null;

                                                        // Withers at or below 150 health are not targeted.
                                                        if (entity.getType() == EntityType.WITHER) {
                                                            LivingEntity le = (LivingEntity) entity;
                                                            if (le.getHealth() <= 150) {
                                                                if (debugging) logger.property("--- Wither Health", le.getHealth());
                                                                break;
                                                            }
                                                        }

                                                        // Check pet info
                                                        PetInfo pet = ServiceHandler.getPetInfo(entity);
                                                        // Pets that can't be attacked are rejected.
                                                        // Attackable pets carry their owner forward to the
                                                        // kingdom check.
                                                        if (pet != null) {
                                                            if (pet.canBeAttacked()) {
                                                                owner = pet.getOwner();
                                                            } else {
                                                                break;
                                                            }
                                                        }

                                                        // check pet owner too
                                                        if (owner != null) {
                                                            kp = KingdomPlayer.getKingdomPlayer(owner);
                                                            Kingdom targetKingdom = kp.getKingdom();
                                                            boolean attack = TurretFactory.canAttack(turret, targetKingdom, kingdom);
                                                            if (debugging) logger.property("--- Pet TURRET_CEASEFIRE", attack);
                                                            // For pets the relation check has no friends or
                                                            // enemies distinction: the pet is kept only when
                                                            // canAttack allows it.
                                                            if (!attack) break;
                                                        }

                                                        KingdomEntity e = KingdomEntityRegistry.get(living);
                                                        if (e instanceof KingdomLandEntity) {
                                                            KingdomLandEntity kle = (KingdomLandEntity) e;
                                                            Land source = kle.getLand();
                                                            if (Objects.equals(source.getKingdomId(), land.getKingdomId())) {
                                                                // Entities from a land of the same kingdom are not targeted.
                                                                if (debugging) logger.log("--- Same source land entity");
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    // Shot calculations are made before ray tracing
                                                    // because rayTrace takes them as input, and they are
                                                    // kept in the result for the event.
                                                    TurretTypeRanged.ShootingCalculations calculations = TurretTypeRanged.calcShot(activationPoint, living);

                                                    if (raytrace == null || raytrace) {
                                                        RangedTurret ranged1 = (RangedTurret) turret;
                                                        if (raytrace == null) {
                                                            // Passthroughs won't be raytraced
                                                            raytrace = RangedTurret.SUPPORTS_RAY_TRACING && !ranged1.canPassThrough(kingdom);

                                                            if (debugging) logger.log("--- Raytracing");
                                                        }

                                                        if (raytrace) {
                                                            if (!ranged1.rayTrace(kingdom, living, calculations)) {
                                                                if (debugging) logger.log("--- Raytracing failed");
                                                                // Skips only this entity; the remaining entities are still checked.
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    // These assignments are reached only when no check
                                                    // broke out of the block, so a non-null target marks
                                                    // an accepted entity.
                                                    result.calc = calculations;
                                                    result.kp = kp;
                                                    result.target = living;
                                                }
                                            }
                                        }
                                    } while (false);

                                    if (result.target == null) continue;

                                    if (list == null) {
                                        // index only grows after the list exists, so it is 0 here
                                        // and the array gets room for every nearby entity. For
                                        // example, 7 nearby entities give room for 7.
                                        list = UnsafeArrayList.withSize(new EntityHandleResult[nearbyEntities.size() - index]);
                                    }

                                    index++;
                                    // Accepted targets are cached even when their event is
                                    // cancelled or activation fails, so later passes try them
                                    // again.
                                    list.add(result);
                                    if (activateOnTarget(result, activationPoint)) {
                                        // Reaching the target limit stops the scan, so entities
                                        // after this point are not cached.
                                        if (isMaxTargetsReached()) break;
                                    }
                                }

                                // An empty list, not null, is cached when nothing was accepted.
                                // Later passes then take the replay path and skip scanning until
                                // the cache expires.
                                stateCache.entities = list == null ? Collections.emptyList() : list;
                                turret.getStateCache().set(stateCache);
                            });

                    // Null means isMaxTargetsReached has not yet counted an activation in this
                    // handler, and an inferno turret is then stopped.
                    if (remainingTargets == null) {
                        if (turret instanceof InfernoTurret) {
                            InfernoTurret inferno = (InfernoTurret) turret;
                            inferno.stop();
                        }
                    }

                    // TRUE is recorded as soon as the scan is scheduled, whatever targets it later
                    // finds.
                    b = Boolean.TRUE;
                }
            }
        }

        if (b != null) {
            self.stateCache.canFunction = b;
        }
    }

    /**
     * Builds a TurretActivateEvent for the target, attaches the shot calculations to it and
     * dispatches it. The method returns true only when the event is not cancelled and the turret
     * type's tryActivate succeeds. Callers count only those true results against the target limit.
     */
    private boolean activateOnTarget(EntityHandleResult result, Location activationPoint) {
        if (debugging) logger.log("Activating Event");

        TurretActivateEvent event = new TurretActivateEvent(result.target, null, turret, kingdom, land, activationPoint,
                result.kp);
        TurretTypeRanged.ShootingCalculations.NS.set(event, result.calc);

        TurretType.call(event);
        if (event.isCancelled()) {
            if (debugging) logger.log("Event cancelled");
            return false;
        }

        if (type.tryActivate(event)) {
            return true;
        }

        return false;
    }

    /**
     * Besides checking the limit, this calls postActivation for every counted activation and uses
     * up one target. Example: with a maximum of 3, the counter goes 2, 1, then 0, and only the
     * third call returns true.
     */
    private boolean isMaxTargetsReached() {
        if (debugging) logger.log("Activated");
        RangedTurret ranged = (RangedTurret) turret;

        ranged.postActivation(kingdom);

        // The maximum is read lazily on the first activation, so turrets that never fire don't
        // query it.
        if (remainingTargets == null) remainingTargets = ranged.getMaxTargets(kingdom);
        remainingTargets--;
        if (remainingTargets == 0) {
            if (debugging) logger.log("Max targets reached");
            return true;
        }

        return false;
    }

    /**
     * One accepted target as found by the scan. It is stored in the turret's state cache and
     * replayed on later passes with calc recalculated.
     */
    public static final class EntityHandleResult {
        public LivingEntity target;
        /**
         * The target player's KingdomPlayer, or the pet owner's for an owned pet. It is null for
         * other mobs.
         */
        public KingdomPlayer kp;
        public TurretTypeRanged.ShootingCalculations calc;
    }
}

/*
 * Lets a player who is seated on a ranged turret fire it by hand, and opens the turret's GUI when
 * that player manipulates an armor stand. Hitting an entity and left-clicking air both lead to
 * activateManualTurret, which checks manual mode, land ownership, cooldown, ammo and pacifist
 * shields, then computes the shot and passes a TurretActivateEvent to the turret type. The
 * companion keeps one-second stop timers for inferno turrets and cooldown ticker tasks for ranged
 * turrets, both keyed weakly by turret.
 */
package org.renvaro.managers.buildings.turrets

import java.time.Duration
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicReference

import org.bukkit.OfflinePlayer
import org.bukkit.block.BlockFace
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.player.PlayerArmorStandManipulateEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext
import org.renvaro.constants.land.structures.objects.Regulator
import org.renvaro.constants.land.turrets.TurretType
import org.renvaro.constants.land.turrets.objects.InfernoTurret
import org.renvaro.constants.land.turrets.objects.RangedTurret
import org.renvaro.constants.land.turrets.types.TurretTypeRanged
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.events.items.KingdomBuildingInteractEvent
import org.renvaro.events.items.turrets.TurretActivateEvent
import com.github.benmanes.caffeine.cache.Cache
import org.renvaro.locale.KingdomsLang.OTHER_KINGDOMS_TURRET_CAN_TAKE
import org.renvaro.locale.KingdomsLang.TURRET_AMMO_EMPTY
import org.renvaro.locale.KingdomsLang.TURRETS_MANUAL_PACIFIST_OWNER
import org.renvaro.locale.KingdomsLang.TURRETS_MANUAL_PACIFIST_YOU
import org.renvaro.locale.KingdomsLang.TURRET_MANUAL_CANNOT_FUNCTION
import org.renvaro.locale.KingdomsLang.TURRETS_MANUAL_PACIFIST_TARGET
import org.renvaro.locale.KingdomsLang.TURRETS_MANUAL_REQUIRES_TARGET
import org.renvaro.locale.KingdomsLang.TURRETS_MANUAL_EVENT_CANCELLED
import org.renvaro.main.Kingdoms
import org.renvaro.managers.ChairManager
import org.renvaro.managers.buildings.structures.RegulatorManager
import org.renvaro.scheduler.ScheduledTask
import org.renvaro.utils.cache.caffeine.CacheHandler
import org.renvaro.utils.kingdoms.Shields

class ManualTurretHandler: Listener {
    @EventHandler(ignoreCancelled = true)
    fun onShoot(event: EntityDamageByEntityEvent) {
        // A damager that is not a player, such as a projectile, is ignored.
        val player = event.damager as? Player ?: return
        val entity = event.entity as? LivingEntity ?: return

        // The entity that was hit becomes the explicit target, so no ray trace is done for this
        // shot.
        ManualTurretHandler.activateManualTurret(player, entity)
    }

    @EventHandler
    fun onShoot(event: PlayerInteractEvent) {
        if (event.action != Action.LEFT_CLICK_AIR) return

        val player = event.player

        // A null target makes activateManualTurret look for a target by ray tracing when that is
        // supported.
        ManualTurretHandler.activateManualTurret(player, null);
    }

    @EventHandler(ignoreCancelled = true)
    fun onQuickGUIOpen(event: PlayerArmorStandManipulateEvent) {
        val player = event.player

        // The GUI opens only for a player seated on a ranged turret; the constructed right-click
        // event points at the turret's block.
        val turret = ChairManager.getHandler(player)?.session as? RangedTurret ?: return

        (turret.style.type as TurretType).open(
            KingdomBuildingGUIContext(KingdomBuildingInteractEvent(
                PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null, turret.block, BlockFace.UP),
                turret.land,
                turret
            )
        ))
    }

    companion object {
        /**
         * Holds at most one pending stop task per inferno turret; weak keys and values let
         * discarded turrets drop out.
         */
        private val infernoCooldownTasks: Cache<InfernoTurret, ScheduledTask> = CacheHandler.newBuilder()
            .weakKeys().weakValues().build();

        /**
         * Maps each ranged turret to its cooldown ticker task, with the turret key held weakly.
         */
        private val rangedCooldownTasks = WeakHashMap<RangedTurret, ScheduledTask>();

        @JvmStatic
        fun registerManualCooldwonTicker(turret: RangedTurret) {
            // The task body needs a handle to its own task, which exists only once
            // createTurretTask returns, so the reference is filled in afterwards.
            val reference = AtomicReference<ScheduledTask>()
            val task = TurretFactory.createTurretTask(Duration.ZERO) {
                ManualTurretHandler.tickManualCooldown(turret, reference);
            }
            reference.set(task);
            rangedCooldownTasks[turret] = task;
        }

        // Keeps ticking the turret until it expires or is no longer manual, then cancels its own task.
        private fun tickManualCooldown(turret: RangedTurret, task: AtomicReference<ScheduledTask>) {
            if (turret.hasObjectExpired() || !turret.isManual) {
                task.get().cancel();
                return;
            }

            turret.tick();
        }

        private fun activateManualTurret(player: Player, target: LivingEntity?) {
            val handler = ChairManager.getHandler(player);
            // Players who are not seated on a ranged turret are ignored.
            val turret = handler?.session as? RangedTurret ?: return;
            if (!turret.isManual) {
                ChairManager.standUp(player);
                return;
            }

            val land = turret.land
            val kingdom = land.kingdom
            // A turret on land with no kingdom cannot be fired, and the player is stood up.
            if (kingdom == null) {
                OTHER_KINGDOMS_TURRET_CAN_TAKE.sendError(player);
                ChairManager.standUp(player);
                return;
            }
            // While the turret is cooling down, the attempt is dropped without any message.
            if (turret.isInCooldown) {
                return;
            }
            // An empty turret is refilled only when its land has a Regulator with
            // AUTO_FILL_TURRETS; otherwise the player gets an error but stays seated.
            if (turret.isOutOfAmmo) {
                val regulator = land.getStructure(Regulator::class.java);
                if (regulator == null || !regulator.hasRule(Regulator.Rule.AUTO_FILL_TURRETS)) {
                    TURRET_AMMO_EMPTY.sendError(player)
                    return;
                }
                RegulatorManager.refillTurret(turret, land.kingdom, regulator);
            }

            // A pacifist owning kingdom and a pacifist shooter's kingdom each dismount the player.
            if (Shields.isEffectivelyPacifist(kingdom)) {
                TURRETS_MANUAL_PACIFIST_OWNER.sendError(player);
                ChairManager.standUp(player);
                return;
            }

            val playerk = KingdomPlayer.getKingdomPlayer(player as OfflinePlayer)
            val playerKingdom = playerk.kingdom
            if (playerKingdom != null && Shields.isEffectivelyPacifist(playerKingdom)) {
                TURRETS_MANUAL_PACIFIST_YOU.sendError(player);
                ChairManager.standUp(player);
                return;
            }

            // A turret that cannot function sends an error but leaves the player seated.
            if (!turret.canFunction()) {
                TURRET_MANUAL_CANNOT_FUNCTION.sendError(player)
                return;
            }

            val cannonLocation = turret.activationPoint;
            val activationDirection = player.eyeLocation.direction.normalize();
            // The muzzle point is one unit past the activation point, along the normalized look
            // direction.
            val finalLocation = cannonLocation.add(activationDirection);


            val projectile = turret.projectile

            var target = target
            if (target == null && RangedTurret.SUPPORTS_RAY_TRACING) {
                // Because the direction is normalized, multiply(2) starts the ray trace two blocks
                // ahead of the player's eyes.
                val rayTracingLocation = player.eyeLocation.add(activationDirection.clone().multiply(2))
                target = turret.rayTrace(kingdom, rayTracingLocation, activationDirection)
            }
            // Only player targets are checked for a pacifist kingdom; other entities skip this
            // check.
            val kingdomTarget = if (target is Player) KingdomPlayer.getKingdomPlayer(target as OfflinePlayer?) else null
            val kingdomT = kingdomTarget?.kingdom;
            if (kingdomT != null && Shields.isEffectivelyPacifist(kingdomT)) {
                TURRETS_MANUAL_PACIFIST_TARGET.sendError(player)
                ChairManager.standUp(player)
                return;
            }
            if (TurretFactory.shouldCancel(target, playerk)) return

            // A type that does not need an entity lock and has a projectile can fire with no
            // target, aiming from the muzzle shifted by 0.5 in x and z along the look direction.
            // Any other type needs a target. In both cases calcShot's result is asserted non-null.
            val calculations = if (!turret.style.type.requiresEntityLock() && projectile != null) {
                if (target == null) TurretTypeRanged.ShootingCalculations(finalLocation.add(0.5,0.0,0.5), activationDirection, 10.0);
                else TurretTypeRanged.calcShot(finalLocation, target)!!
            } else {
                if (target == null) {
                    TURRETS_MANUAL_REQUIRES_TARGET.sendError(player)
                    return;
                }
                TurretTypeRanged.calcShot(finalLocation, target)!!
            }

            val event = TurretActivateEvent(target, playerk, turret, kingdom, land, turret.origin.toBukkitLocation(), null);
            // The shot calculations are stored in the event's metadata under the NS key before
            // tryActivate receives the event.
            TurretTypeRanged.ShootingCalculations.NS[event.metadata] = calculations;
            // When tryActivate fails, no inferno timer is set, but postActivation still runs.
            if (!turret.style.type.tryActivate(event)) {
                TURRETS_MANUAL_EVENT_CANCELLED.sendError(player)
            }else if (turret is InfernoTurret) {
                // Each successful inferno shot replaces the pending stop with a new one a second
                // later. For example, shots at 0 s and 0.5 s make the turret stop at 1.5 s.
                infernoCooldownTasks.getIfPresent(turret)?.cancel()
                val task = Kingdoms.taskScheduler()
                    .async().delayed(Duration.ofSeconds(1)) {
                        ManualTurretHandler.stopInfernoTurret(turret);
                    }
                infernoCooldownTasks.put(turret, task);
            }

            turret.postActivation(kingdom)
        }

        /**
         * This is only scheduled for InfernoTurret instances; invalidating the entry means the
         * next shot finds no pending task to cancel.
         */
        private fun stopInfernoTurret(turret: RangedTurret) {
            (turret as InfernoTurret).stop();
            infernoCooldownTasks.invalidate(turret);
        }
    }
}

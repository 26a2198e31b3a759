/*
 * Turns a seated player's attacks into siege cannon shots and resolves what the cannon's
 * projectiles do when they land or strike someone. onShoot fires the cannon when a seated player's
 * melee damage event arrives. onCannonHit then checks the land, relations, pacifism and shield
 * state before taking time off the target kingdom's shield. onCannonDamage applies the cannon's
 * damage, armor wear and knockback to players it strikes. onQuickGUIOpen opens the cannon GUI
 * instead of moving the armor stand, and marks the player in syntheticInteractors so that onShoot
 * skips that player's next damage event.
 */
package org.renvaro.managers.buildings.structures

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.block.BlockFace.SELF
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.entity.Projectile
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.event.player.PlayerArmorStandManipulateEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute.BUILD
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute.CEASEFIRE
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute.INVADE
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.structures.objects.SiegeCannon
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.events.items.KingdomBuildingInteractEvent
import org.renvaro.events.items.structures.SiegeCannonHitEvent
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.messages.ActionBar
import org.renvaro.locale.KingdomsLang.LOCATIONS_CHUNK
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_FRIENDLY_FIRE
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_BUILD_ATTRIBUTE
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_DAMAGED_SHIELD
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_DAMAGED_SHIELD_NOTIFY
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_DESTROYED_SHIELD
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_NO_SHIELD
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_PACIFIST
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_PLAYERS_SHIELD
import org.renvaro.locale.KingdomsLang.SIEGE_CANNON_HIT_UNCLAIMED_LAND
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder
import org.renvaro.main.Kingdoms
import org.renvaro.managers.ChairManager
import org.renvaro.managers.land.protection.explosions.LandExplosionManager
import org.renvaro.utils.EventUtil
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.PlayerUtils
import org.renvaro.utils.cooldown.Cooldown
import org.renvaro.utils.hash.EntityHashSet
import org.renvaro.utils.hash.EntityWeakHashSet
import org.renvaro.utils.kingdoms.Shields
import kotlin.jvm.JvmField

class SiegeManager : Listener {
    /**
     * Handles a siege cannon projectile landing and damages the target kingdom's shield.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onCannonHit(event: ProjectileHitEvent) {
        val projectile : Projectile = event.entity
        // Projectiles not tied to a siege cannon are ignored; the returned pair holds the cannon
        // as key and the ammo used as value.
        val cannonData = SiegeCannon.getSiegeCannonFromProjectile(projectile) ?: return
        val cannon = cannonData.key
        val ammo = cannonData.value
        val hit = projectile.location
        cannon.displayParticle(hit, "hit")
        cannon.playSound(hit, "hit")

        // Nothing more to do without a player operating the cannon.
        val player = cannon.handler ?: return

        val chunkLocation = SimpleChunkLocation.of(hit)
        val land = chunkLocation.land

        // A blocking player loses their shield
        val e = event.hitEntity
        // Shield stripping happens before any land check, so it also applies on unclaimed land; if
        // the main hand does not hold a shield, the off-hand item is cleared.
        if (e is Player) {
            if (e.isBlocking) {
                val inv = e.inventory
                if (XMaterial.SHIELD.isSimilar(inv.itemInMainHand)) inv.setItemInMainHand(null)
                else inv.setItemInOffHand(null)
                SIEGE_CANNON_HIT_PLAYERS_SHIELD.sendMessage(player)
            }
        }

        // Build the hit event up front; every early exit below fires it as cancelled.
        val shieldDamage = cannon.getShieldDamage(ammo)
        val shieldHit = SiegeCannonHitEvent(cannon, event, shieldDamage)
        // The cannon records this event before the outcome is known, so the stored hit may later
        // end up cancelled.
        cannon.setLastHit(shieldHit)

        // Protect nearby entities other than players and armor stands from the hit.
        hit.world!!.getNearbyEntities(hit, 15.0, 15.0, 15.0).forEach { e ->
            if (e.type != EntityType.PLAYER && e.type != EntityType.ARMOR_STAND) {
                // Runs for every handled impact, before the land checks, so entities are protected
                // even when the shot is later rejected.
                LandExplosionManager.protectEntityFromExplosion(null, projectile, e)
            }
        }


        if (land == null) {
            // No kingdom at hit location
            SIEGE_CANNON_HIT_UNCLAIMED_LAND.sendError(player)
            // cancelAndCall still fires the hit event, as cancelled, so listeners see rejected
            // shots too.
            EventUtil.cancelAndCall(shieldHit)
            return
        }

        val kingdom = land.kingdom

        if (kingdom == null) {
            SIEGE_CANNON_HIT_UNCLAIMED_LAND.sendError(player)
            EventUtil.cancelAndCall(shieldHit)
            return
        }

        // Relation is checked against the kingdom owning the land the cannon stands on, not the
        // shooter's own kingdom.
        if (!INVADE.hasAttribute(kingdom, cannon.land?.kingdom)) {
            // cannot hit land of a group you cant invade
            SIEGE_CANNON_FRIENDLY_FIRE.sendError(player, "kingdom", kingdom.name)
            EventUtil.cancelAndCall(shieldHit)
            return
        }

        val context = MessagePlaceholderProvider().withContext(kingdom)

        if (Shields.isEffectivelyPacifist(kingdom)) {
            // Pacifist kingdoms can't be hit
            SIEGE_CANNON_HIT_PACIFIST.sendMessage(player, context)
            EventUtil.cancelAndCall(shieldHit)
            return
        }

        // The attacker-shield-damage option takes time off the attacking kingdom's own shield.
        cannon.style.getOption("attacker-shield-damage")?.apply {
            // The shooter is assumed to belong to a kingdom; the non-null assertion throws
            // otherwise. This cost is paid after the pacifist check but before the target's shield
            // is checked, so it applies even when the target has no active shield or a listener
            // later cancels the hit.
            val shooterKingdom = KingdomPlayer.getKingdomPlayer(player).kingdom!!
            val duration = getTime(PlaceholderContextBuilder().withContext(shooterKingdom))
            // A null or zero duration leaves the attacker's shield untouched.
            if (duration != null && !duration.isZero) {
                shooterKingdom.shield.subtractDuration(duration)
            }
        }

        val activeShield = Shields.getShieldToUse(kingdom)

        // Adding context even when the shield has expired, it affects messages below.
        context.withContext(activeShield)

        val attackerKingdom = KingdomPlayer.getKingdomPlayer(player).kingdom!!

        // With an expired shield nothing is subtracted; the build-attribute message is only added
        // when the target grants the attacker BUILD.
        if (activeShield.shield.hasExpired()) {
            // No shield in there, the kingdom is vulnerable then!
            SIEGE_CANNON_HIT_NO_SHIELD.sendMessage(player, context)

            if (BUILD.hasAttribute(kingdom, attackerKingdom))
                SIEGE_CANNON_HIT_BUILD_ATTRIBUTE.sendMessage(player, context)

            EventUtil.cancelAndCall(shieldHit)
            return
        }

        // Hit the kingdom's shield then!
        Bukkit.getPluginManager().callEvent(shieldHit)
        if (shieldHit.isCancelled) {
            return
        }
        // The purchase cooldown is recorded only for hits that pass the listeners, including those
        // that destroy the shield.
        SIEGE_LAST_ATTACK.add(kingdom.getKey(), KingdomsConfig.Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_SIEGE_CANNON_HIT.manager.timeMillis)

        val damage = shieldHit.shieldDamage
        // Example: with 10 minutes left, 10 minutes of damage deactivates the shield instead of
        // setting it to zero, while 4 minutes of damage leaves 6.
        if (damage >= activeShield.shield.timeLeft) {
            // Shield is destroyed, deactivate it
            SIEGE_CANNON_HIT_DESTROYED_SHIELD.sendMessage(player, context)
            activeShield.shield.deactivate()
            return
        }

        // Subtract damage
        activeShield.shield.setDuration(activeShield.shield.timeLeft.minus(damage))
        SIEGE_CANNON_HIT_DAMAGED_SHIELD.sendMessage(player, context)

        // Notify the attacked kingdom
        for (notify in kingdom.onlineMembers) {
            // Every online member of the attacked kingdom gets the attacker's name, their kingdom,
            // and both the hit chunk and the shooter's chunk.
            SIEGE_CANNON_HIT_DAMAGED_SHIELD_NOTIFY.sendMessage(notify,
                "attacker-kingdom", attackerKingdom.getName(),
                "attacker", player.name,
                "attacked-chunk", LOCATIONS_CHUNK.parse(*LocationUtils.getChunkEdits(chunkLocation)),
                "attackers-chunk", LOCATIONS_CHUNK.parse(*LocationUtils.getChunkEdits(SimpleChunkLocation.of(player.location)))
            )
        }
    }

    /**
     * Apply damage to players based on the types of siege cannons.
     */
    @EventHandler(ignoreCancelled = true)
    fun onCannonDamage(event: EntityDamageByEntityEvent) {
        // Making sure the hurt entity isn't a projectile fired by a siege cannon.
        val bullet = SiegeCannon.getSiegeCannonFromProjectile(event.getEntity())
        if (bullet != null) {
            // Damage dealt to a cannon projectile itself is cancelled, so the projectile cannot be
            // hurt.
            event.isCancelled = true
            return;
        }

        val cannonData = SiegeCannon.getSiegeCannonFromProjectile(event.damager) ?: return
        val cannon = cannonData.key
        val ammo = cannonData.value
        // Only players get cannon damage; for other entities the event continues unchanged.
        val player = event.entity as? Player ?: return
        val kingdom = KingdomPlayer.getKingdomPlayer(player).kingdom
        // The ceasefire test pairs the victim's kingdom with the kingdom owning the cannon's land.
        val target = cannon.land?.kingdom

        if (CEASEFIRE.hasAttribute(kingdom, target)) {
            event.isCancelled = true
            return
        }

        // Final damage
        event.damage = cannon.getDamage(ammo)

        // Player armor damage
        PlayerUtils.damageArmor(player, cannon.getArmorDamage(ammo).toInt())

        // Knockback from origin to entity hit
        val knockBack = cannon.getKnockBack(ammo)
        // Knockback is pushed from the cannon's origin toward the struck player.
        LocationUtils.knockback(cannon.origin.toVector(), player, knockBack, 0.0)
    }

    @EventHandler
    fun onShoot(event: EntityDamageByEntityEvent) {
        // This handler has no ignoreCancelled, so it also runs for damage events another plugin
        // already cancelled.
        val player = event.damager as? Player ?: return

        // remove returns true only for a marked player and clears the mark, so exactly one later
        // damage event is skipped.
        if (syntheticInteractors.remove(player)) return

        val cannon = ChairManager.getHandler(player)?.getSession<Any>() as? SiegeCannon ?: return
        // A seated cannon operator's swing never deals its normal damage; it becomes a shot
        // attempt instead.
        event.isCancelled = true

        val context = MessagePlaceholderProvider().withContext(player)

        // An unloaded cannon only shows the not-loaded action bar and plays the empty sound; no
        // shot is fired.
        if (!cannon.isLoaded) {
            val actionbar = cannon.style.getOption("actionbar", "not-loaded").string
            val message = MessageCompiler.compile(actionbar).buildPlain(context)
            ActionBar.sendActionBar(Kingdoms.get(), player, message)
            cannon.playSound("empty");
            return
        }

        // During the cooldown the only feedback is a sound, with no action bar message.
        if (cannon.isInCooldown) {
            // still shooting mate
            cannon.playSound("cooldown")
            return
        }

        val actionbar = cannon.style.getOption("actionbar", "fire").string
        val message = MessageCompiler.compile(actionbar).buildPlain(context)
        ActionBar.sendActionBar(Kingdoms.get(), player, message)
        cannon.shoot();
    }

    /**
     * Opens the siege cannon GUI for a seated player instead of
     * letting them manipulate the armor stand.
     */
    @EventHandler(ignoreCancelled = true)
    fun onQuickGUIOpen(event: PlayerArmorStandManipulateEvent) {
        val player = event.player
        val session = ChairManager.getHandler(player)?.getSession<Any>()
        // Only players seated at a siege cannon get the GUI; other armor stand use proceeds
        // normally.
        if (session !is SiegeCannon) return

        event.isCancelled = true
        // The mark makes onShoot ignore this player's next damage event.
        syntheticInteractors.add(player)
        // A synthetic right-click with no item or block is built only to wrap the cannon into a
        // KingdomBuildingInteractEvent for the GUI context.
        val fakeInteraction = PlayerInteractEvent(player, RIGHT_CLICK_BLOCK, null, null, SELF)
        val interactEvent = KingdomBuildingInteractEvent(fakeInteraction, Land.getLand(event.rightClicked.location), session)

        session.style.getType()
                .open(KingdomBuildingGUIContext(interactEvent))
    }


    companion object {
        /**
         * Players who just opened the cannon GUI; their next damage event
         * is ignored by [onShoot].
         */
        private val syntheticInteractors = EntityHashSet.weakBuilder(Player::class.java)
                .onDeath(::removeOnDeath)
                .onLeave(::removeOnLeave)
                .build()

        /**
         * Entries are dropped on death or leave so that a stale mark cannot swallow a later shot.
         */
        private fun removeOnDeath(set: EntityWeakHashSet<Player>, player: Player) { set.remove(player) }
        private fun removeOnLeave(set: EntityWeakHashSet<Player>, player: Player) { set.remove(player) }

        /**
         * Kingdoms recently hit by a siege cannon, used for the shield purchase cooldown.
         */
        @JvmField
        val SIEGE_LAST_ATTACK = Cooldown<UUID>()
    }
}

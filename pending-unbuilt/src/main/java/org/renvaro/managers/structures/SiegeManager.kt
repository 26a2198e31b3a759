/*
 * Handles siege cannon gameplay as a Bukkit listener. When a cannon projectile lands, it finds the
 * cannon and its ammo, checks the hit chunk's land and the relations between kingdoms, and then
 * either rejects the hit or cuts down the target's shield time. Cannon projectiles that hit
 * players deal ammo-based damage, armor wear and knockback. A seated player's attack becomes a
 * firing attempt, and manipulating an armor stand opens the cannon GUI. onQuickGUIOpen and onShoot
 * share ignoredEntityIds, so the GUI handler can make that player's next attack skip firing once.
 * SIEGE_LAST_ATTACK records which kingdoms had a shield hit.
 */
package org.renvaro.managers.structures

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.block.BlockFace
import org.bukkit.entity.EntityType.ARMOR_STAND
import org.bukkit.entity.EntityType.PLAYER
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.ProjectileHitEvent
import org.bukkit.event.player.PlayerArmorStandManipulateEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.Group
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.structures.objects.SiegeCannon
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.events.items.KingdomItemInteractEvent
import org.renvaro.events.items.structures.SiegeCannonHitEvent
import org.renvaro.libs.xseries.XMaterial.SHIELD
import org.renvaro.libs.xseries.messages.ActionBar
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.main.Kingdoms
import org.renvaro.managers.ChairManager
import org.renvaro.managers.land.protection.explosions.LandExplosionManager
import org.renvaro.utils.EventUtil.cancelAndCall
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.LocationUtils.getChunkEdits
import org.renvaro.utils.PlayerUtils
import org.renvaro.utils.cooldown.Cooldown
import org.renvaro.utils.internal.integer.IntHashSet

class SiegeManager : Listener {
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    fun onCannonHit(e: ProjectileHitEvent) {
        val projectile = e.entity
        val hit = SiegeCannon.getSiegeCannonFromProjectile(projectile) ?: return
        val cannon = hit.key
        val ammo = hit.value

        val location = projectile.location
        cannon.displayParticle(location, "hit")
        cannon.playSound(location, "hit")
        val playerSource = cannon.handler ?: return
        val protection = SimpleChunkLocation.of(location)
        val protectedLand = protection.land

        // Check for players cancelling shield blocks.
        val hit2 = e.hitEntity
        // A blocking player loses the shield. The main hand is cleared if it holds a shield,
        // otherwise the off hand is cleared, and only the shooter gets the message.
        if (hit2 is Player) {
            if (hit2.isBlocking) {
                val i = hit2.inventory
                if (SHIELD.isSimilar(i.itemInMainHand)) i.itemInMainHand = null
                else i.itemInOffHand = null
                KingdomsLang.SIEGE_CANNON_HIT_PLAYERS_SHIELD.sendMessage(playerSource)
            }
        }

        val shieldDamage = cannon.getShieldDamage(ammo)
        val cannonEvent = SiegeCannonHitEvent(cannon, e, shieldDamage)
        // lastHit is stored before the land and relation checks, so rejected hits are also
        // recorded on the cannon.
        cannon.lastHit = cannonEvent

        // Each entity within 15 blocks of the impact, except players and armor stands, goes to
        // protectEntityFromExplosion with the projectile as source.
        for (worldEntity in location.world!!.getNearbyEntities(location, 15.0, 15.0, 15.0)) {
            if (worldEntity.type == PLAYER || worldEntity.type == ARMOR_STAND) continue
            LandExplosionManager.protectEntityFromExplosion(null, projectile, worldEntity)
        }

        // Each rejection below tells the shooter, passes the event to cancelAndCall and returns
        // before the shield is touched.
        if (protectedLand == null) {
            KingdomsLang.SIEGE_CANNON_HIT_UNCLAIMED_LAND.sendError(playerSource)
            cancelAndCall(cannonEvent)
            return
        }

        val targetedKingdom = protectedLand.kingdom
        if (targetedKingdom == null) {
            KingdomsLang.SIEGE_CANNON_HIT_UNCLAIMED_LAND.sendError(playerSource)
            cancelAndCall(cannonEvent)
            return
        }

        // INVADE is checked from the targeted kingdom toward the cannon land's kingdom, which is
        // null when the cannon's land has no kingdom.
        if (!StandardRelationAttribute.INVADE.hasAttribute(targetedKingdom, cannon.land?.kingdom)) {
            KingdomsLang.SIEGE_CANNON_FRIENDLY_FIRE.sendError(playerSource, "kingdom", targetedKingdom.name)
            cancelAndCall(cannonEvent)
            return
        }

        val msgParser = MessagePlaceholderProvider().withContext(targetedKingdom)
        if (targetedKingdom.isPacifist) {
            KingdomsLang.SIEGE_CANNON_HIT_PACIFIST.sendMessage(playerSource, msgParser)
            cancelAndCall(cannonEvent)
            return
        }

        // With NATIONS_USE_SHIELD on and the kingdom in a nation, the nation's shield is the one
        // damaged, and msgParser also gets that group as context.
        val target: Group =
            if (targetedKingdom.hasNation() && KingdomsConfig.Invasions.NATIONS_USE_SHIELD.manager.boolean) targetedKingdom.nation!!
            else targetedKingdom

        msgParser.withContext(target)
        // The attacker is the shooter's kingdom, not the cannon land's, and the !! requires the
        // shooter to have a kingdom.
        val attackingKingdom = KingdomPlayer.getKingdomPlayer(playerSource).kingdom!!
        // With no shield left, the shooter is told, and also told about the BUILD relation if the
        // target grants it; nothing else changes.
        if (target.shieldTimeLeft <= 0) {
            KingdomsLang.SIEGE_CANNON_HIT_NO_SHIELD.sendMessage(playerSource, msgParser)
            if (StandardRelationAttribute.BUILD.hasAttribute(targetedKingdom, attackingKingdom)) {
                KingdomsLang.SIEGE_CANNON_HIT_BUILD_ATTRIBUTE.sendMessage(playerSource, msgParser)
            }
            cancelAndCall(cannonEvent)
            return
        }

        // Only here is the event called normally, so other listeners can cancel it or change
        // shieldDamage before it is applied.
        Bukkit.getPluginManager().callEvent(cannonEvent)
        if (cannonEvent.isCancelled) return

        // The cooldown is keyed by the targeted kingdom's dataKey even when the nation's shield is
        // hit, and lasts the configured milliseconds.
        KingdomsConfig.Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_SIEGE_CANNON_HIT.manager.timeMillis.let { time ->
            SIEGE_LAST_ATTACK.add(targetedKingdom.dataKey, time)
        }

        val cannonShieldDamage = cannonEvent.shieldDamage
        // Example: with 5000 shield time left, damage 8000 deactivates the shield. Damage 2000
        // takes 2000 off shieldTime and notifies every online member of the targeted kingdom with
        // both chunks.
        if (cannonShieldDamage >= target.shieldTimeLeft) {
            KingdomsLang.SIEGE_CANNON_HIT_DESTROYED_SHIELD.sendMessage(playerSource, msgParser)
            target.deactivateShield()
        } else {
            target.shieldTime -= cannonShieldDamage
            KingdomsLang.SIEGE_CANNON_HIT_DAMAGED_SHIELD.sendMessage(playerSource, msgParser)

            for (member in targetedKingdom.onlineMembers) {
                KingdomsLang.SIEGE_CANNON_HIT_DAMAGED_SHIELD_NOTIFY.sendMessage(
                    member,
                    "attacker-kingdom",
                    attackingKingdom.name,
                    "attacker",
                    playerSource.name,
                    "attacked-chunk",
                    KingdomsLang.LOCATIONS_CHUNK.parse(*getChunkEdits(protection)),
                    "attackers-chunk",
                    KingdomsLang.LOCATIONS_CHUNK.parse(*getChunkEdits(SimpleChunkLocation.of(playerSource.location)))
                )
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    fun onCannonDamage(e: EntityDamageByEntityEvent) {
        // A cannon projectile that is itself the victim is cancelled before its damager is
        // checked.
        if (SiegeCannon.getSiegeCannonFromProjectile(e.entity) != null) {
            // Cannon projectiles can't be damaged
            e.isCancelled = true
            return
        }

        val hit = SiegeCannon.getSiegeCannonFromProjectile(e.damager) ?: return
        val cannon = hit.key
        val ammo = hit.value

        val entity = e.entity
        // Only players get the ammo-based values; any other entity keeps the event's own damage.
        if (entity !is Player) return

        val kp = KingdomPlayer.getKingdomPlayer(entity)
        // Ceasefire cancels the hit, and no damage, armor wear or knockback is applied to the player.
        if (StandardRelationAttribute.CEASEFIRE.hasAttribute(kp.kingdom, cannon.land?.kingdom)) {
            e.isCancelled = true
            return
        }

        // The damage is replaced, armor wears by the integer part of the armor damage, and the
        // push starts from the cannon's location.
        e.damage = cannon.getDamage(ammo)
        PlayerUtils.damageArmor(entity, cannon.getArmorDamage(ammo).toInt())

        val knockBack = cannon.getKnockBack(ammo)
        LocationUtils.knockback(cannon.location.toVector(), entity, knockBack, 0.0)
    }

    @EventHandler
    fun onShoot(e: EntityDamageByEntityEvent) {
        val damager = e.damager
        if (damager !is Player) return

        // The id comes from onQuickGUIOpen; remove consumes it, so only one attack is skipped.
        if (ignoredEntityIds.remove(damager.entityId)) return
        // Don't shoot when opening the siege cannon GUI

        val cannon = ChairManager.getHandler(damager)?.session as? SiegeCannon ?: return
        e.isCancelled = true

        val msgParser = MessagePlaceholderProvider().withContext(damager)
        // A cannon whose land or kingdom is missing counts as not pacifist.
        if (cannon.land?.kingdom?.isPacifist ?: false) {
            KingdomsLang.SIEGE_CANNON_PACIFIST_CANT_USE.sendError(damager, msgParser)
            return
        }

        // The checks run in order: unloaded, then cooldown, then fire. The action-bar text comes
        // from the cannon style's options.
        if (!cannon.isLoaded) {
            val s = MessageCompiler.compile(cannon.style.getOption("actionbar", "not-loaded").string).buildPlain(msgParser)
            ActionBar.sendActionBar(Kingdoms.get().loader, damager, s)
            cannon.playSound("empty")
            return
        }

        if (cannon.isInCooldown) {
            cannon.playSound("cooldown")
            return
        }

        val s = MessageCompiler.compile(cannon.style.getOption("actionbar", "fire").string).buildPlain(msgParser)
        ActionBar.sendActionBar(Kingdoms.get().loader, damager, s)
        cannon.shoot()
    }

    @EventHandler(ignoreCancelled = true)
    fun onQuickGUIOpen(e: PlayerArmorStandManipulateEvent) {
        val player = e.player
        val item = ChairManager.getHandler(player)?.session as? SiegeCannon ?: return
        e.isCancelled = true
        ignoredEntityIds.add(player.entityId)

        // A synthetic right-click with no item or block is wrapped with the land at the stand's
        // location to build the GUI context.
        val interactEvent = PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, null, BlockFace.SELF)
        val event = KingdomItemInteractEvent(interactEvent, Land.getLand(e.rightClicked.location), item)

        item.style.type.open(KingdomItemGUIContext(event))
    }

    companion object {
        /**
         * Shared by all players and holds entity ids, not UUIDs.
         */
        private val ignoredEntityIds = IntHashSet()

        @JvmField
        val SIEGE_LAST_ATTACK = Cooldown<UUID>()
    }
}

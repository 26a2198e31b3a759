/*
 * Admin command that builds a ready-made kingdom for the sending player in one step. execute
 * rejects non-players and players already in a kingdom, then superCreate picks a free numeric
 * name. initSuperKingdom funds the kingdom, fills the player's inventory with turret and structure
 * items, claims a square of chunks around them, sets the home and places the nexus when it can.
 */
package org.renvaro.commands.admin.create

import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.commands.general.claims.claiming.CommandClaimSquare
import org.renvaro.commands.general.home.CommandSetHome
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.item.KingdomItemCreateSettings
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.structures.StructureRegistry
import org.renvaro.constants.land.turrets.TurretRegistry
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.events.lands.ClaimLandEvent
import org.renvaro.libs.xseries.XSound
import org.renvaro.locale.KingdomsLang
import org.renvaro.managers.land.claiming.ClaimProcessor
import org.renvaro.platform.bukkit.adapters.BukkitAdapter
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.MathUtils

class CommandAdminCreateSuper(command: KingdomsParentCommand) : KingdomsCommand("super", command) {
	override fun execute(context: CommandContext): CommandResult {
		// Runs first so the later player-only calls see a player sender.
		context.assertPlayer()

		if (context.kingdomPlayer.hasKingdom()) {
			context.sendError(KingdomsLang.COMMAND_CREATE_ALREADY_IN_KINGDOM)
			return CommandResult.FAILED
		}

		context.sendMessage(KingdomsLang.COMMAND_ADMIN_CREATE_SUPER_CREATING)
		superCreate(context.senderAsPlayer())

		return CommandResult.SUCCESS
	}

	companion object {
		fun superCreate(player: Player) {
			// Tries the names "0", "1" and so on and stops at the first unused one; with "0" and
			// "1" taken, the kingdom is named "2".
			var kingdomName = 0
			while (Kingdom.getKingdom(kingdomName.toString()) != null) kingdomName++
			return initSuperKingdom(player, Kingdom(player.uniqueId, kingdomName.toString()))
		}

		fun initSuperKingdom(player: Player, kingdom: Kingdom) {
			val kingdomPlayer = KingdomPlayer.getKingdomPlayer(player as OfflinePlayer)

			// Resource points and bank each get a separate random amount between 50000 and 100000.
			kingdom.resourcePoints.add(MathUtils.randInt(50000, 100000))
			kingdom.bank.add(MathUtils.randInt(50000, 100000))

			val createSettings = KingdomItemCreateSettings(kingdom, kingdomPlayer)

			TurretRegistry.get().styles.values
					.stream()
					.map { style -> style.buildItem(createSettings) }
					.forEach { item -> player.inventory.addItem(item.item) }

			StructureRegistry.get().styles.values
					.stream()
					.filter { style -> !style.type.isNexus }
					.map { style -> style.buildItem(createSettings) }
					.forEach { item -> player.inventory.addItem(item.item) }

			val chunk = SimpleChunkLocation.of(player.location)
			val square = CommandClaimSquare.getCenteredSquareCorners(chunk, 5)
			val processor = ClaimProcessor.build(chunk, KingdomPlayer.getKingdomPlayer(player as OfflinePlayer), kingdom)
			val builtSquare = CommandClaimSquare.squared(processor, square.key, square.value, false)
			// Only the chunks in the processor's processedClaims are claimed, each in the player's
			// current world with reason ADMIN.
			for (entry in builtSquare.processedClaims) {
				val bv2 = entry.key
				kingdom.claim(
						SimpleChunkLocation(player.world.name, bv2.x, bv2.z),
						kingdomPlayer,
						ClaimLandEvent.Reason.ADMIN
				)
			}

			// Create home
			val land = SimpleChunkLocation.of(player.location).land
			// The land was looked up after the claims above, so the isClaimed check below can see
			// them.
			CommandSetHome.setHome(kingdom, BukkitAdapter.adapt(player.location.add(0.0, 1.0, 0.0)), kingdomPlayer)
			// The nexus is placed only when the player's own chunk is claimed by the kingdom, the
			// location is within the build limit and an empty block is found from the player's
			// block; otherwise the kingdom gets a home but no nexus.
			if (land != null && kingdom.isClaimed(land.location) && !LocationUtils.exceedsBuildLimit(player.location)) {
				val emptyBlock = LocationUtils.findEmptyBlock(player.location.block)
				if (emptyBlock != null) {
					kingdom.placeOrMoveNexus(BukkitAdapter.adapt(emptyBlock.location)!!, KingdomPlayer.getKingdomPlayer(player as OfflinePlayer))
				}
			}

			// Play the kingdom creation sound
			XSound.play(KingdomsConfig.CREATION_KINGDOMS_SOUND.string) { soundPlayer -> soundPlayer.forPlayers(player) }
		}
	}
}

/*
 * Points the turret debugger at the turret the player is looking at. It ray-casts up to 10 blocks
 * and outlines the hit block with flame particles. It then resolves the land and the Turret
 * kingdom block at that spot and stores the turret's origin in TurretFactory.debugTarget.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.land.turrets.Turret
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.particles.ParticleDisplay
import org.renvaro.libs.xseries.particles.Particles
import org.renvaro.libs.xseries.particles.XParticle
import org.renvaro.locale.KingdomsLang
import org.renvaro.managers.buildings.turrets.TurretFactory
import org.renvaro.server.location.BlockVector3

class CommandAdminDebugTurret(command: KingdomsParentCommand) : KingdomsCommand("turret", command) {

    override fun execute(context: CommandContext): CommandResult {
        if (CommandAdminDebug.warnDebugNotEnabled(context)) return CommandResult.FAILED
        context.assertPlayer()
        val player = context.senderAsPlayer()
        // These are the materials the ray passes through. mapNotNull drops any that do not resolve
        // to a material on the running server.
        val passThrough = HashSet(listOf(
            XMaterial.AIR,
            XMaterial.CAVE_AIR,
            XMaterial.VOID_AIR,
            XMaterial.SHORT_GRASS,
            XMaterial.WATER,
            XMaterial.LAVA
        ).mapNotNull { it.get() })
        val block = player.getTargetBlock(passThrough, 10)
        val loc = block.location
        // The outline runs from the block corner to 1.1 blocks along x and z and 1 block up, in
        // 0.1 steps.
        Particles.cube(loc, loc.clone().add(1.1, 1.0, 1.1), 0.1, ParticleDisplay.of(XParticle.FLAME))
        val location = SimpleLocation.of(block)
        val land = location.toSimpleChunkLocation().land ?: return context.fail(KingdomsLang.COMMAND_ADMIN_DEBUG_TURRET_NOT_TURRET)
        // A chunk without land and a block that is not a Turret part both fail with the same
        // message. This lookup comes before the claim check, so an unclaimed spot without a turret
        // reports not-a-turret.
        val turret = land.getKingdomBlock(BlockVector3.of(location), Turret::class.java) ?: return context.fail(KingdomsLang.COMMAND_ADMIN_DEBUG_TURRET_NOT_TURRET)

        if (!land.isClaimed) return context.fail(KingdomsLang.COMMAND_ADMIN_DEBUG_TURRET_CANT_TARGET_UNCLAIMED)

        // This is one static field, so each successful call replaces the previous target.
        TurretFactory.debugTarget = turret.origin
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_DEBUG_TURRET_SWITCHED)
        return CommandResult.SUCCESS
    }
}

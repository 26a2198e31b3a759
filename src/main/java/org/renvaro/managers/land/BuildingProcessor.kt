/*
 * Decides whether a kingdom player may place or break a block at one location, returning a denial
 * message, or null when the action is allowed. A caller fills in the optional context fields
 * (affected block or entity, item being placed, triggering event), may call processBasicChecks,
 * then runs process, which reaches processIssue through the parent processor. processIssue walks
 * the rules in a fixed order: admin and world checks, existing kingdom blocks, permission bypass,
 * invasion rights, claimed-land rules, the claimed-only rules for unclaimed land with optional
 * costs, and finally nation zones. The companion handles breaking protection-signed blocks,
 * building support blocks and kingdom blocks directly against a cancellable event.
 */
package org.renvaro.managers.land

import java.util.concurrent.atomic.AtomicBoolean
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.OfflinePlayer
import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.inventory.ItemStack
import org.renvaro.abstraction.processor.AbstractKingdomsProcessor
import org.renvaro.config.KingdomsConfig
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_BREAK
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_MONEY
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_RESOURCE_POINTS
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_ENABLED
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_IN_RANGE
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_MONEY
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_RESOURCE_POINTS
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_PLACE
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_UNCLAIMED_BUILD_RADIUS
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_WHITELIST_BREAK
import org.renvaro.config.KingdomsConfig.Claims.BUILD_IN_CLAIMED_ONLY_WHITELIST_PLACE
import org.renvaro.config.KingdomsConfig.Invasions.ALLOW_BUILDING_ENABLED
import org.renvaro.config.KingdomsConfig.Invasions.ALLOW_BUILDING_OWN_ONLY
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute
import org.renvaro.constants.land.ProtectionSign
import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.land.structures.objects.Regulator
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.StandardKingdomPermission
import org.renvaro.libs.xseries.XBlock
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.XTag
import org.renvaro.locale.KingdomsLang.BUILDING_ALREADY_PLACED
import org.renvaro.locale.KingdomsLang.BUILDING_ALREADY_PLACED_CONSTRUCTION
import org.renvaro.locale.KingdomsLang.BUILDING_ALREADY_PLACED_CORRUPTED
import org.renvaro.locale.KingdomsLang.BUILDING_SUPPORT_BLOCK
import org.renvaro.locale.KingdomsLang.IN_CLAIM_ONLY_BREAKING_CHARGES
import org.renvaro.locale.KingdomsLang.IN_CLAIM_ONLY_BREAKING_GENERAL
import org.renvaro.locale.KingdomsLang.IN_CLAIM_ONLY_BREAKING_RADIUS
import org.renvaro.locale.KingdomsLang.IN_CLAIM_ONLY_PLACING_CHARGES
import org.renvaro.locale.KingdomsLang.IN_CLAIM_ONLY_PLACING_GENERAL
import org.renvaro.locale.KingdomsLang.IN_CLAIM_ONLY_PLACING_RADIUS
import org.renvaro.locale.KingdomsLang.LANDS_BUILD_OWN_ONLY
import org.renvaro.locale.KingdomsLang.LANDS_NATION_ZONE_BREAK
import org.renvaro.locale.KingdomsLang.LANDS_NATION_ZONE_PLACE
import org.renvaro.locale.KingdomsLang.OTHER_KINGDOMS_BREAK
import org.renvaro.locale.KingdomsLang.OTHER_KINGDOMS_PLACE
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.main.Kingdoms
import org.renvaro.managers.BlockLogManager
import org.renvaro.managers.fsck.HealthCheckupHandler
import org.renvaro.managers.land.block.KingdomsBlockBreakContext
import org.renvaro.managers.protectionsign.ProtectionSignManager
import org.renvaro.permissions.KingdomsDefaultPluginPermission
import org.renvaro.scheduler.TaskThreadType
import org.renvaro.services.ServiceVault
import org.renvaro.services.managers.ServiceHandler
import org.renvaro.utils.internal.functional.Fn
import org.renvaro.utils.internal.numbers.Numbers
import org.renvaro.utils.nms.EntityFactory
import org.renvaro.utils.time.TimeUtils

/**
 * placing selects between the place and break rules throughout; location is the exact block
 * position checked against the land's kingdom blocks.
 */
class BuildingProcessor(private val kingdomPlayer: KingdomPlayer, private val location: SimpleLocation, private val placing: Boolean) : AbstractKingdomsProcessor() {

    /**
     * Derived once from location; every land, invasion, radius and nation-zone lookup below uses
     * this chunk.
     */
    private val chunkLocation: SimpleChunkLocation = location.toSimpleChunkLocation()
    val player: OfflinePlayer = kingdomPlayer.offlinePlayer
    /**
     * Used only when breaking, to pick the material for the unclaimed-land whitelist; when it is
     * null, affectedEntity's material is used instead.
     */
    var affectedBlock: Block? = null
    var affectedEntity: Entity? = null
    /**
     * Used only when placing, for the unclaimed-land whitelist match; null means no whitelist
     * exemption applies.
     */
    var placingItem: ItemStack? = null
    /**
     * Only a BlockPlaceEvent here is inspected, to spot a registered kingdom block whose world
     * block has gone missing.
     */
    var cause: Event? = null
    /**
     * Set by processBasicChecks; when true, processIssue allows the action outright if land
     * protection is disabled or the player is in a disabled world.
     */
    private var basicChecksPassed = false
    fun processBasicChecks(): BuildingProcessor {
        basicChecksPassed = true
        return this
    }

    /**
     * Builds a fresh processor for the same player, location and mode, copying the item, block,
     * entity and the basic-checks flag. cause is not copied, so for an existing kingdom block the
     * copy returns BUILDING_ALREADY_PLACED without the missing-block handling.
     */
    public override fun reprocess(): BuildingProcessor {
        val processor = BuildingProcessor(kingdomPlayer, location, placing)
        processor.placingItem = placingItem
        processor.affectedBlock = affectedBlock
        processor.affectedEntity = affectedEntity
        if (basicChecksPassed) processor.processBasicChecks()
        return processor
    }

    public override fun process(): BuildingProcessor {
        super.process()
        return this
    }

    /**
     * Returns null when the action is allowed; the first rule that denies supplies the returned
     * message, so the order of the checks below decides which reason a player sees.
     */
    override fun processIssue(): Messenger? {
        if (kingdomPlayer.isAdmin) return null
        if (basicChecksPassed && !basicChecks(player)) return null
        val land = chunkLocation.land
        // The kingdom block registered at this exact block position, if the chunk has land data.
        val block = land?.kingdomBlocks?.get(location.toBlockVector())

        // Checking for existing Kingdom Blocks from the perspective of a building.
        if (land != null && block != null) {
            if (placing) {
                val cause = cause
                if (cause is BlockPlaceEvent) {
                    val state = cause.blockReplacedState
                    // A kingdom block is registered here but the replaced block was air, so the
                    // world block is gone while its data remains.
                    if (XBlock.isAir(state.type)) {
                        if (block is KingdomBuilding<*> && block.building.isUnderConstruction) {
                            return BUILDING_ALREADY_PLACED_CONSTRUCTION
                        }

                        // Fix that in the next tick.
                        HealthCheckupHandler.auto(
                            "&eA kingdom building at &6$location &ehas no block. This can be caused " +
                                "by an action you did that resulted in data corruption. " +
                                "The player can fix this placing the building again, but this " +
                                "block will be filled with a stone block now."
                        )
                        val corruptedBlock = location.block
                        // Runs one tick later on the sync scheduler bound to that block, so the
                        // stone is set after the current place event has finished rather than
                        // during it.
                        Kingdoms.minecraftTaskScheduler(TaskThreadType.SYNC).of(corruptedBlock).delayed(TimeUtils.fromTicks(1L)) {
                            replaceWithStone(
                                corruptedBlock
                            )
                        }
                        return BUILDING_ALREADY_PLACED_CORRUPTED
                    }
                }
                return BUILDING_ALREADY_PLACED
            } else { // Breaking calling errors
                // Kingdom-block breaks go through handleBreakingKingdomBlocks, which hands them to
                // the block's own handler; reaching this point for a break is treated as a
                // programming error.
                throw IllegalStateException("Building destroying called from BuildingProcessor for: " + land.kingdomBlocks[location.toBlockVector()])
            }
        }

        // Players with the general build permission bypass the land protection.
        if (!kingdomPlayer.isAdmin &&
            (if (placing) KingdomsDefaultPluginPermission.LAND_BUILD_PLACE else KingdomsDefaultPluginPermission.LAND_BUILD_BREAK).hasPermission(player, location.world, false)
        ) return null

        // Invaders may build in the chunks affected by their invasion.
        if (!kingdomPlayer.isAdmin
            && ALLOW_BUILDING_ENABLED.manager.boolean
            && kingdomPlayer.isInvading
        ) {
            // isInvading was checked just above, so the invasion is expected to be present.
            val invasion = kingdomPlayer.invasion!!
            if (invasion.isAffected(chunkLocation)) {
                // If restricted, only blocks placed by the player themselves.
                if (!ALLOW_BUILDING_OWN_ONLY.manager.boolean) return null
                // With own-only building on, an invader may change only blocks the block log
                // records as theirs; any other block falls through to the claimed-land checks
                // below.
                if (BlockLogManager.owns(player.player, location)) return null
            }
        }

        if (land != null && land.isClaimed) {
            val structure = land.getStructure(Regulator::class.java)
            val hasBuildAttribute = structure?.hasAttribute(player.uniqueId, Regulator.Attribute.BUILD)
            // When the land has a Regulator and it gives an answer for this player, that answer
            // alone decides, skipping kingdom permissions and relations.
            if (structure != null && hasBuildAttribute != null) {
                if (hasBuildAttribute) return null
                return if (placing) OTHER_KINGDOMS_PLACE else OTHER_KINGDOMS_BREAK
            }
            val kingdom = kingdomPlayer.kingdom
            if (kingdom != null) {
                // Nexus land needs the separate nexus permission. Without the needed permission,
                // BUILD_OWNED still allows building on land whose claimedBy matches the player's
                // id: a member holding only BUILD_OWNED may build on their own claim but gets
                // LANDS_BUILD_OWN_ONLY anywhere else.
                val permission = if (land.isNexusLand) StandardKingdomPermission.NEXUS_BUILD else StandardKingdomPermission.BUILD
                val messenger =
                    if (kingdomPlayer.hasPermission(permission)) null else {
                        if (kingdomPlayer.hasPermission(StandardKingdomPermission.BUILD_OWNED)) {
                            if (land.claimedBy == kingdomPlayer.id) null else LANDS_BUILD_OWN_ONLY
                        } else permission.deniedMessage
                    }
                if (messenger != null) return messenger
            }
            // Reached after the member permission checks pass, or when the player has no kingdom;
            // the relation between the player's kingdom and the land's kingdom must still grant
            // building.
            if (!StandardRelationAttribute.BUILD.hasAttribute(kingdom, land.kingdom)) return if (placing) OTHER_KINGDOMS_PLACE else OTHER_KINGDOMS_BREAK
            return null
        } else {
            // Building outside of claims
            val messenger = (l@{
                val claims = if (placing) BUILD_IN_CLAIMED_ONLY_PLACE else BUILD_IN_CLAIMED_ONLY_BREAK
                if (!claims.manager.boolean) return@l null
                val material: XMaterial?
                material = if (placing) {
                    placingItem?.let { XMaterial.matchXMaterial(it) }
                } else {
                    val affected = affectedBlock
                    if (affected != null) XMaterial.matchXMaterial(affected.type) else affectedEntity?.let { EntityFactory.getMaterialFromEntity(it) }
                }
                val whitelist =
                    if (placing) BUILD_IN_CLAIMED_ONLY_WHITELIST_PLACE.manager.stringList else BUILD_IN_CLAIMED_ONLY_WHITELIST_BREAK.manager.stringList
                // Whitelisted materials skip the claimed-only restriction entirely, including any
                // charges.
                if (material != null && XTag.anyMatch(material, XTag.stringMatcher(whitelist, null))) return@l null
                val chargesEnabled = BUILD_IN_CLAIMED_ONLY_CHARGES_ENABLED.manager.boolean
                val radius = BUILD_IN_CLAIMED_ONLY_UNCLAIMED_BUILD_RADIUS.manager.int
                // Set before any return so the radius is available to whichever message is
                // returned below.
                `var`("radius", radius)

                // Neither charges nor a nearby radius: building outside of claims is not allowed.
                if (!chargesEnabled && radius <= 0) {
                    return@l if (placing) IN_CLAIM_ONLY_PLACING_GENERAL else IN_CLAIM_ONLY_BREAKING_GENERAL
                }
                val kingdom = kingdomPlayer.kingdom
                // A radius of 0 or less means no nearby-claim allowance, so hasClaimInRadius stays
                // false.
                val hasClaimInRadius =
                    if (radius <= 0) false else {
                        // A player without a kingdom has no claims to build near.
                        kingdom ?: return@l if (placing) IN_CLAIM_ONLY_PLACING_GENERAL else IN_CLAIM_ONLY_BREAKING_GENERAL
                        // Whether any chunk within the radius is claimed by the player's kingdom.
                        chunkLocation.findFromSurroundingChunks<Boolean?>(
                            radius, false
                        ) { given -> if (kingdom.isClaimed(given)) true else null }!!
                    }
                // Without charges only the radius rule remains: building is allowed near the
                // kingdom's claims and denied elsewhere.
                if (!chargesEnabled) return@l if (!hasClaimInRadius) if (placing) IN_CLAIM_ONLY_PLACING_RADIUS else IN_CLAIM_ONLY_BREAKING_RADIUS else null
                val nearby = BUILD_IN_CLAIMED_ONLY_CHARGES_IN_RANGE.manager.boolean
                // Charges apply when the in-range setting matches whether a claim is nearby.
                // Traced: in-range on with a claim nearby charges; in-range on with none nearby
                // returns the radius message; in-range off with none nearby charges; in-range off
                // with a claim nearby is free.
                if (nearby == hasClaimInRadius) {
                    val rp = (if (placing) BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_RESOURCE_POINTS else BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_RESOURCE_POINTS).manager.long
                    val money =
                        (if (placing) BUILD_IN_CLAIMED_ONLY_CHARGES_PLACING_MONEY else BUILD_IN_CLAIMED_ONLY_CHARGES_BREAKING_MONEY).manager.double
                    `var`("rp", Numbers.toFancyNumber(rp))
                    `var`("money", Numbers.toFancyNumber(money))
                    // A positive resource-point cost can't be paid without a kingdom; a negative
                    // cost passes this check.
                    if (rp > 0 && kingdom == null) return@l getChargesMessage(this)
                    if (rp != 0L && kingdom != null && !kingdom.resourcePoints.has(rp)) return@l getChargesMessage(
                        this
                    )
                    // Money is only checked when a bank service is available; otherwise the money
                    // cost is ignored here and in chargeClaimBuild.
                    if (money != 0.0 && ServiceHandler.bankServiceAvailable() && !ServiceVault.hasMoney(player, money)) return@l getChargesMessage(
                        this
                    )
                    // Only affordability is checked above; the deduction itself is registered as a
                    // finalizer with the same rp, kingdom and money values.
                    addFinalizer { chargeClaimBuild(rp, kingdom, money, this) }
                    null
                } else if (!hasClaimInRadius) {
                    if (placing) IN_CLAIM_ONLY_PLACING_RADIUS else IN_CLAIM_ONLY_BREAKING_RADIUS
                } else null
            }).invoke()
            if (messenger != null) return messenger
        }

        // Nation Zone
        val group = LandProtectionManager.disallowedNationZone(kingdomPlayer, chunkLocation)
        if (group != null) {
            `var`("nation", group.name)
            return if (placing) LANDS_NATION_ZONE_PLACE else LANDS_NATION_ZONE_BREAK
        }
        return null
    }

    companion object {
        @JvmStatic
        fun basicChecks(player: OfflinePlayer?): Boolean {
            if (LandProtectionManager.DISABLED) return false
            // An OfflinePlayer that is not an online Player passes the world check; only the
            // global disabled flag fails it.
            return if (player is Player) !KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player) else true
        }

        @JvmStatic
        fun basicChecks(location: Location): Boolean {
            if (LandProtectionManager.DISABLED) return false
            return !KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(location.world)
        }

        @JvmStatic
        fun handleBreakingKingdomBlocks(cancellable: Cancellable, player: Player, block: Block): Boolean {
            val sign = ProtectionSign.getProtection(block).orElse(null)
            if (sign != null) {
                val ab = AtomicBoolean()
                // When ab is set, breaking is denied: the message is sent as an error
                // and the event is cancelled. Otherwise it is sent as a normal message.
                ProtectionSignManager.handleBreak(player, block, sign, ab).let { error -> if (ab.get()) error.sendError(player) else error.sendMessage(player) }
                if (ab.get()) cancellable.isCancelled = true
                return true
            }
            val location = SimpleLocation.of(block)
            // No land data for the chunk means no kingdom blocks can be involved.
            val land = location.toSimpleChunkLocation().land ?: return false

            // Blocks that support a kingdom building can't be broken.
            for (supportedBlock in SupportBlockFinder.getSupportedBlocks(block)) {
                val kingdomBlock = land.kingdomBlocks[SimpleLocation.of(supportedBlock).toBlockVector()]
                // Only kingdom buildings protect their supports; other kingdom block types resting
                // on this block do not stop the break.
                if (kingdomBlock is KingdomBuilding<*>) {
                    BUILDING_SUPPORT_BLOCK.sendError(player, MessagePlaceholderProvider().raw("building", kingdomBlock.getStyle().displayName))
                    cancellable.isCancelled = true
                    return true
                }
            }
            val locationKingdomBlock = land.kingdomBlocks[location.toBlockVector()]
            if (locationKingdomBlock != null) {
                // The block handler needs a BlockBreakEvent, so one is built for other cancellable
                // event types; since that built event is a separate object, the original is
                // cancelled separately below.
                val event = if (cancellable is BlockBreakEvent) cancellable else BlockBreakEvent(block, player)
                val kingdomPlayer = KingdomPlayer.getKingdomPlayer(player)
                val context = KingdomsBlockBreakContext(event, locationKingdomBlock, kingdomPlayer)
                val kingdomBlockHandler = locationKingdomBlock.kingdomBlockHandler
                val messenger = kingdomBlockHandler.onBreak(Fn.cast(context))
                if (messenger != null) {
                    messenger.sendError(player, context.messageContext)
                    cancellable.isCancelled = true
                }
                // Runs whether the handler allowed or denied the break.
                context.finalizeProcess()
                return true
            }
            return false
        }
    }

    private fun getChargesMessage(processor: BuildingProcessor): Messenger {
        return if (processor.placing) IN_CLAIM_ONLY_PLACING_CHARGES else IN_CLAIM_ONLY_BREAKING_CHARGES
    }

    /**
     * Applies the costs checked in processIssue. Resource points are taken only when a kingdom
     * exists, and money only when a bank service is available, mirroring the affordability checks.
     */
    private fun chargeClaimBuild(rPoints: Long, kingdom: Kingdom?, money: Double, processor: BuildingProcessor) {
        if (rPoints != 0L && kingdom != null) {
            // The check above returns early when a positive cost meets a player with no kingdom.
            // With a negative cost and no kingdom, no points are charged.
            kingdom.resourcePoints.minusAssign(rPoints)
        }
        if (money != 0.0 && ServiceHandler.bankServiceAvailable()) {
            ServiceVault.withdraw(processor.player, money)
        }
    }

    /**
     * Refills a kingdom block position whose world block went missing; called one tick after the
     * place event that detected it.
     */
    private fun replaceWithStone(block: Block) {
        block.type = Material.STONE
    }
}

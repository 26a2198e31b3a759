/*
 * Decides whether a player's right-click, dragon-egg click or physical trigger may go ahead on
 * managed land, and returns a message when the action is refused. processIssue runs its checks in
 * a fixed order: placing an item tied to a registered building handler, handing the click to a
 * kingdom block at that spot, nation zones and entity items, invasion block lists, and protection
 * signs. It then hands claimed land to others(), which checks a regulator, admin state and
 * relation and rank permissions. Sub-processes are merged with inherit, so their results and
 * messages become this processor's.
 */
package org.renvaro.managers.land

import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.renvaro.abstraction.processor.AbstractKingdomsProcess
import org.renvaro.abstraction.processor.AbstractKingdomsProcessor
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute
import org.renvaro.constants.item.KingdomItem
import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.land.KingdomBuildingHandler
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.ProtectionSign
import org.renvaro.constants.land.location.SimpleLocation
import org.renvaro.constants.land.structures.objects.Regulator
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.StandardKingdomPermission
import org.jetbrains.annotations.ApiStatus
import org.renvaro.libs.xseries.XBlock
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.XTag
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.messenger.Messenger
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.managers.buildings.turrets.TurretManager
import org.renvaro.managers.land.block.KingdomsBlockInteractContext
import org.renvaro.managers.land.block.KingdomsBlockPlaceContextItem
import org.renvaro.managers.protectionsign.ProtectionSignManager
import org.renvaro.nbt.tag.NBTTagType
import org.renvaro.permissions.KingdomsDefaultPluginPermission
import org.renvaro.platform.bukkit.item.ItemNBT
import org.renvaro.server.location.BlockVector3
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.debugging.KingdomsDebug
import org.renvaro.utils.internal.functional.Fn
import org.renvaro.utils.internal.string.StringMatcher

/**
 * Each processor wraps one interaction event, and every check reads its state straight from that
 * event.
 */
class InteractProcessor(private val event: PlayerInteractEvent) : AbstractKingdomsProcessor() {
    /**
     * Starts false and is set to true only in others(), just before the relation and rank checks
     * that refuse block use by denying it on the event.
     */
    @ApiStatus.Internal
    @get:JvmName("dontCancel")
    @set:JvmName("dontCancel")
    var dontCancel = false

    /**
     * Builds a fresh processor over the same event, so dontCancel and any earlier results start
     * over.
     */
    override fun reprocess(): InteractProcessor {
        return InteractProcessor(event)
    }

    /**
     * Runs the base processing and returns this processor typed as InteractProcessor, so callers
     * can chain without a cast.
     */
    override fun process(): InteractProcessor {
        super.process()
        return this
    }

    override fun processIssue(): Messenger? {
        val clickedBlock = event.clickedBlock
        // Any action on a dragon egg counts as a block click, left clicks included. Other left
        // clicks and clicks in the air leave without a check, while PHYSICAL triggers continue
        // with blockClick false.
        val blockClick = event.action == Action.RIGHT_CLICK_BLOCK || clickedBlock != null && clickedBlock.type == Material.DRAGON_EGG
        if (!blockClick && event.action != Action.PHYSICAL) return null
        val player = event.player

        // Only strict mode treats a click on an air block as suspicious: it logs it and ignores
        // the interaction.
        if (Kingdoms.isStrict()) {
            val block = clickedBlock!!
            if (XBlock.isAir(block.type)) {
                KLogger.debug(KingdomsDebug.HACK) { describeAirClick(this, block) }
                return null
            }
        }
        // Both a block click and a PHYSICAL trigger are expected to carry a clicked block here. A
        // null land means no further protection applies.
        val land = Land.getLand(clickedBlock!!)
        val item = event.item
        val inDisabledWorld = KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player)

        //region block place
        if (blockClick) {
            val blockVector = BlockVector3.of(clickedBlock.x, clickedBlock.y, clickedBlock.z)
            val exceedsBuildLimit = LocationUtils.exceedsBuildLimit(event)
            // The item placement path runs only when the player holds an item and the placement
            // stays within the build limit.
            if (!exceedsBuildLimit && (item != null)) {
                val kingdomItem = KingdomItem.getKingdomItem(item)
                var handler: KingdomBuildingHandler<*>? = null
                if (kingdomItem == null) {
                    // For an item the registry does not know, the raw "Kingdoms" NBT compound is
                    // read. A Namespace string resolves to a registered handler, and a bare
                    // "Structure" or "Turret" tag maps to TurretManager.
                    val tag = ItemNBT.getTag(item)!!
                    val kTag = tag.tryGetTag("Kingdoms", NBTTagType.COMPOUND)
                    if (kTag != null) {
                        val namespace = kTag.get("Namespace", NBTTagType.STRING)
                        val key = if (namespace != null) Namespace.fromString(namespace) else null
                        if (key != null) handler =
                            Kingdoms.get().kingdomsBlockRegistry.getRegistered<KingdomBuildingHandler<*>>(key)
                        else {
                            val oldStructure = kTag.get("Structure", NBTTagType.STRING)
                            if (oldStructure != null) {
                                handler = TurretManager
                            } else {
                                val oldTurret = kTag.get("Turret", NBTTagType.STRING)
                                if (oldTurret != null) handler = TurretManager
                            }
                        }
                    }
                } else {
                    // The handler is the first data key that resolves to a registered building
                    // handler. Keys with no registration are dropped, so the result is null if
                    // none match.
                    val kingdomKey = kingdomItem.data.keys
                        .mapNotNull { Kingdoms.get().kingdomsBlockRegistry.getRegistered<KingdomBuildingHandler<*>>(it) }
                        .firstOrNull()
                    handler = kingdomKey
                }
                // Placement runs only for a known kingdom item that has a handler, and it is
                // refused outright in a disabled world.
                if (kingdomItem != null && handler != null) {
                    if (inDisabledWorld) return KingdomsLang.STRUCTURES_DISABLED_WORLD
                    val block = event.clickedBlock
                    // The target is the block touching the clicked face, where the item would
                    // land. Its chunk's land is what the handler receives.
                    val relative = SimpleLocation.of(block!!.getRelative(event.blockFace))
                    val context = KingdomsBlockPlaceContextItem<KingdomBlock>(
                        event,
                        KingdomPlayer.getKingdomPlayer(player),
                        relative!!,
                        relative.toSimpleChunkLocation().land,
                        kingdomItem
                    )
                    // A message from onPlace turns the context into a failure. Messages are sent
                    // and the context finalized either way, and processing then continues instead
                    // of returning.
                    val message = handler.onPlace(Fn.cast(context))
                    if (message != null) context.fail(message)
                    context.sendMessages(player)
                    context.finalizeProcess()
                }
            }

            //endregion

            if (land == null) return null
            // The checks below apply only to a block click on managed land in an enabled world.
            if (inDisabledWorld) return null

            //region block interact
            val villagerStructure =
                if (event.hand == EquipmentSlot.HAND) land.kingdomBlocks[blockVector] else null
            if (villagerStructure != null) {
                val context: AbstractKingdomsProcess = KingdomsBlockInteractContext(
                    event,
                    Fn.cast(villagerStructure),
                    KingdomPlayer.getKingdomPlayer(player)
                )
                val handler = villagerStructure.kingdomBlockHandler
                if (handler != null) {
                    val message = handler.onInteract(
                        Fn.cast(context)
                    )
                    // The handler's context is merged into this processor. A returned message or
                    // an unsuccessful context ends the checks here, while a successful interaction
                    // still goes on to the protection checks below.
                    this.inherit(context)
                    if (message != null) fail(message)
                    if (message != null || !context.isSuccessful) return null
                }
            }
            //endregion

            //region block place
            if (LandProtectionManager.DISABLED) return null

            val kPlayer = KingdomPlayer.getKingdomPlayer(player)
            // Non-admins without the LAND_INTERACT permission are refused inside a nation zone
            // denied to them, with the nation's name filled into the message.
            if (!kPlayer.isAdmin && !KingdomsDefaultPluginPermission.LAND_INTERACT.hasPermission(player)) {
                val zone = LandProtectionManager.disallowedNationZone(kPlayer, land.location)
                if (zone != null) {
                    `var`("nation", zone.getName())
                    return KingdomsLang.LANDS_NATION_ZONE_INTERACT
                }
            }
            // Holding an item that counts as an entity is checked as a building placed at the
            // adjacent block. The result is inherited rather than returned, so the checks below
            // still run.
            if (!exceedsBuildLimit && (item != null) && LandProtectionManager.isItemEntity(
                    item
                )
            ) {
                val relative = SimpleLocation.of(clickedBlock.getRelative(event.blockFace))
                val processor = BuildingProcessor(kPlayer, relative!!, true)
                processor.placingItem = item
                inherit(processor.process())
            }
            //endregion
        }
        // These checks repeat here because the earlier returns only covered block clicks, and
        // PHYSICAL triggers arrive here directly.
        if (inDisabledWorld) return null
        if (land == null) return null

        // Interactable blocks allowed or disallowed while invading
        val kPlayer = KingdomPlayer.getKingdomPlayer(player)
        if (kPlayer.isInvading) {
            val whitelist = KingdomsConfig.Invasions.ALLOW_INTERACTABLE_WHITELIST.manager.boolean
            var matched = false
            for (pattern in KingdomsConfig.Invasions.ALLOW_INTERACTABLE_BLOCKS.manager.stringList) {
                // Patterns are parsed on every pass, and the first match stops the loop. The block
                // is compared through its XMaterial name.
                val matcher = StringMatcher.fromString(pattern)
                // In whitelist mode a matching block is allowed. In blacklist mode a block that
                // matches no pattern is allowed, and a listed block goes on to the later checks.
                if (matcher.matches(
                        XMaterial.matchXMaterial(
                            clickedBlock.type
                        ).name
                    )
                ) {
                    matched = true
                    break
                }
            }
            // Suppose the whitelist is on and the patterns match only chests: a chest returns
            // null, while a door goes on. With the whitelist off and the same patterns, a door
            // returns null and a chest goes on.
            if (whitelist == matched) return null
        }
        if (event.action == Action.RIGHT_CLICK_BLOCK) {
            // Protection signs are checked on right clicks before the claimed check, so they also
            // guard unclaimed land. When PROTECT_UNCLAIMED is off, a signed block on unclaimed
            // land gets a refusal message instead of being opened.
            val sign = ProtectionSign.getProtection(clickedBlock)
            if (sign.isPresent()) {
                return if (!land.isClaimed && !KingdomsConfig.ProtectionSigns.PROTECT_UNCLAIMED.manager.boolean) KingdomsLang.PROTECTED_SIGNS_UNCLAIMED_INTERACT else
                    ProtectionSignManager.handleProtectedBlockOpen(player, clickedBlock, event, sign.get(), this)
            }
        }
        // Unclaimed land with no sign has no further restrictions.
        if (!land.isClaimed) return null
        return others(land)
    }

    /**
     * Applies the claimed-land rules in order. A regulator answers first, and a null answer from
     * canInteract falls through. Because the regulator comes before the admin check, its refusal
     * also applies to admins.
     */
    fun others(land: Land): Messenger? {
        val block = event.clickedBlock!!
        val player = event.player
        val item = event.item
        val regulator = land.getStructure(
            Regulator::class.java
        )
        if (regulator != null) {
            val canInteract = regulator.canInteract(player.uniqueId, XMaterial.matchXMaterial(block.type))
            if (canInteract != null) {
                return if (canInteract) null else KingdomsLang.REGULATOR_INTERACTIONS_DISALLOWED
            }
        }
        val kPlayer = KingdomPlayer.getKingdomPlayer(player)

        // admin mode
        if (kPlayer.isAdmin || KingdomsDefaultPluginPermission.LAND_INTERACT.hasPermission(player)) return null

        // Internal state
        val faction = kPlayer.kingdom
        // Holding food, a shield, a bow or a crossbow suggests the click is about the item. Block
        // use can still be denied, but no message is returned.
        val eating = item != null && item.type.isEdible
        val blocking = !eating && (item != null) && XMaterial.matchXMaterial(
            item
        ).let { it == XMaterial.SHIELD || it == XMaterial.BOW || it == XMaterial.CROSSBOW }
        val material = XMaterial.matchXMaterial(block.type)
        val isPressurePlate =
            event.getAction() == Action.PHYSICAL && block.type.name
                .endsWith("_PLATE")
        val isButton = XTag.isInteractable(material) && !XTag.STAIRS.isTagged(material)
        // Messages are returned only for interactable blocks that are not stairs, outside the
        // silent cases above.
        val sendMessage = !isPressurePlate && !eating && !blocking && isButton

        // Rank interact blocks
        val allInteract = KingdomsConfig.Ranks.INTERACT_BLOCKS.manager.stringList
        dontCancel = true

        // Interactable blocks
        if (XTag.anyMatch(material, XTag.stringMatcher(allInteract, null))) {
            if (!StandardRelationAttribute.INTERACT.hasAttribute(faction, land.kingdom)) {
                // Denial only stops use of the clicked block, leaving item use unchanged, and it
                // stays silent when sendMessage is false.
                event.setUseInteractedBlock(Event.Result.DENY)
                if (sendMessage) return KingdomsLang.OTHER_KINGDOMS_INTERACT
            } else if ((faction != null) && !kPlayer.hasPermission(StandardKingdomPermission.INTERACT)) {
                event.setUseInteractedBlock(Event.Result.DENY)
                if (sendMessage) return StandardKingdomPermission.INTERACT.deniedMessage
            }
        } else {
            if (!StandardRelationAttribute.USE.hasAttribute(faction, land.kingdom)) {
                event.setUseInteractedBlock(Event.Result.DENY)
                if (sendMessage) return KingdomsLang.OTHER_KINGDOMS_USE
            } else if ((faction != null) && !kPlayer.hasPermission(StandardKingdomPermission.USE)) {
                event.setUseInteractedBlock(Event.Result.DENY)
                if (sendMessage) return StandardKingdomPermission.USE.deniedMessage
            }
        }
        return null
    }

    companion object {
        /**
         * Builds the debug text from the player's name, the action, the block type and a readable
         * location. It is supplied to the logger through a lambda rather than as a prebuilt
         * string.
         */
        private fun describeAirClick(processor: InteractProcessor, block: Block): String {
            return processor.event.player.name +
                    " might be using a hacked client, setting their nexus, or just lagging. They clicked an AIR block (which is not possible): " +
                    processor.event.action + " - " + block.type + " - " + LocationUtils.toReadableLocation(block.location)
        }
    }
}

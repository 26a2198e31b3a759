/*
 * Runs a consistency check over nations, kingdoms, lands, players and mails, collects each problem
 * it finds as a message with its placeholders, and repairs the data as it goes when fix is set.
 * handle loads every data manager, then runs the five passes in order, draining the main-thread
 * work queued by runOnMainThread after each pass before the next one starts. With
 * performChunkOperations, lands holding buildings are prepared in chunk batches, and each batch is
 * tracked by a RuntimeException token in pendingOperations; the report waits until the last token
 * is removed. The corruptions list is shared by every pass, batch and external handler, and
 * sendReport reads it once at the end.
 */
package org.renvaro.managers.fsck

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardOpenOption
import java.time.Duration
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.IdentityHashMap
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.function.BiConsumer
import java.util.function.Consumer
import java.util.function.Function
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.sign

import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.block.Block
import org.renvaro.commands.CommandResult
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.base.KeyedKingdomsObject
import org.renvaro.constants.economy.Balance
import org.renvaro.constants.group.Group
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.constants.group.model.relationships.KingdomRelation
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest
import org.renvaro.constants.group.upgradable.MiscUpgrade
import org.renvaro.constants.group.upgradable.Powerup
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade
import org.renvaro.constants.group.upgradable.champion.StandardChampionUpgrade
import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.ProtectionSign
import org.renvaro.constants.land.abstraction.KingdomBuilding
import org.renvaro.constants.land.building.BuildingConstruction
import org.renvaro.constants.land.building.BuildingConstructionState
import org.renvaro.constants.land.building.base.AbstractBuildingConstruction
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.structures.Structure
import org.renvaro.constants.land.turrets.Turret
import org.renvaro.constants.mails.Mail
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank
import org.renvaro.constants.player.RankMap
import org.renvaro.data.centers.KingdomsDataCenter
import org.renvaro.events.items.KingdomItemRemoveContext
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.XTag
import org.renvaro.locale.ContextualMessageSender
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.Language
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder
import org.renvaro.locale.placeholders.context.PlaceholderProvider
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.managers.TempKingdomsFolder
import org.renvaro.managers.mails.MailUserAgent
import org.renvaro.server.location.BlockVector3
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.PaperUtils
import org.renvaro.utils.compilers.MathCompiler
import org.renvaro.utils.fs.FSUtil
import org.renvaro.utils.internal.numbers.AnyNumber
import org.renvaro.utils.internal.numbers.FloatingPointNumber

/**
 * One instance serves a single run: construct it with the sender context and the two flags, then
 * call handle. Its fields hold that run's report, queued main-thread work and pending batches, and
 * handle does not reset any of them.
 */
class HealthCheckupProcessor(
    val context: ContextualMessageSender,
    val performChunkOperations: Boolean,
    val fix: Boolean,
) {
    companion object {
        @JvmField
        var RUNNING_SINCE: Long? = null

        @JvmStatic
        fun isRunning(): Boolean {
            return RUNNING_SINCE != null
        }

        private fun checkBuildingBlock(building: KingdomBuilding<*>): Boolean {
            // Only resolves the building's block, nothing is reported here.
            val block: Block = building.block
            return false
        }

        /**
         * Returns true only when a nexus problem was reported and fix is set, which lets the
         * caller's removeIf drop the structure. Every other structure falls through to
         * checkBuildingBlock and is kept. On a land with no kingdom, any nexus is reported as
         * unclaimed.
         */
        private fun checkStructure(processor: HealthCheckupProcessor, kingdom: Kingdom?, structure: Structure): Boolean {
            val type = structure.style.type
            // The labelled run lets the nexus checks bail out early with a value. A true result
            // means the structure was reported and, fixing, is removed from the land map through
            // removeIf.
            val handled: Boolean = run nexus@{
                // Only nexus structures are checked here; every other type leaves handled false.
                if (!type.isNexus) return@nexus false

                val entry: Messenger
                if (kingdom == null) {
                    entry = KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_NEXUS_UNCLAIMED
                } else {
                    // A kingdom in a nation gets no nexus check at all, whether the nexus is
                    // national or not.
                    if (kingdom.hasNation()) return@nexus false

                    if (!type.isNationalNexus) {
                        // Inside this branch the conditional resolves to the kingdom itself. So a
                        // level 3 kingdom holding a level 5 nexus is reported, and that case never
                        // counts as handled.
                        val group: Group = (if (type.isNationalNexus) kingdom.nation else kingdom) ?: return@nexus false
                        if (group.level != structure.level) {
                            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_NEXUS_LEVEL_MISMATCH) {
                                it.nexusLevelPlaceholders(structure, group)
                            }

                            if (processor.fix) {
                                // The group's level is changed to match the nexus, not the other
                                // way round. The structure is kept, so it stays in the land's map.
                                group.level = structure.level
                            }
                            return@nexus false
                        }
                        return@nexus false
                    }

                    // A national nexus in a nationless kingdom takes the same reporting and
                    // removal path as an unclaimed nexus.
                    entry = KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_NATIONAL_NEXUS_IN_NATIONLESS
                }

                processor.addEntry(entry) { it.structurePlaceholders(structure) }
                if (processor.fix) {
                    // The removal context suppresses drops, sound, data removal and the event, so
                    // only the placed structure goes away. The entry in the land's map is removed
                    // by the caller's removeIf when this run yields true.
                    val removeContext = KingdomItemRemoveContext()
                    removeContext.setDropsItem(false)
                    removeContext.setPlaySound(false)
                    removeContext.setRemoveData(false)
                    removeContext.dontCallEvent()
                    structure.remove(removeContext)
                }
                // Yields true only with fix set, so a report-only run never removes anything from
                // the map.
                processor.fix
            }

            if (!handled) {
                checkBuildingBlock(structure)
                return false
            }
            return true
        }

        /**
         * Turrets only go through the block resolution in checkBuildingBlock and take its result.
         */
        private fun checkTurret(processor: HealthCheckupProcessor, turret: Turret): Boolean {
            return checkBuildingBlock(turret)
        }

        /**
         * Reports a sign in two cases: its protected block is air, a fluid or not solid, or its
         * sign position no longer holds any sign material. Both materials are matched through
         * XMaterial before the tag tests. Returning fix lets the caller's removeIf drop the sign
         * from the land's protected blocks.
         */
        private fun checkProtectionSign(processor: HealthCheckupProcessor, sign: ProtectionSign): Boolean {
            val block = sign.block
            val signBlock = sign.sign.block
            return if (
                XTag.AIR.isTagged(XMaterial.matchXMaterial(block.type)) ||
                        XTag.FLUID.isTagged(XMaterial.matchXMaterial(block.type)) ||
                        !block.type.isSolid ||
                        !XTag.SIGNS.isTagged(XMaterial.matchXMaterial(signBlock.type))
            ) {
                processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_PROTECTION_SIGN) {
                    it.protectionSignPlaceholders(sign, block, signBlock)
                }
                processor.fix
            } else {
                false
            }
        }

        /**
         * Runs when PaperUtils.prepareChunks completes for one batch of up to 20 lands. For each
         * land it prunes the structures, turrets and protection signs whose check returns true,
         * then lets every chunk handler that asks for the land handle it. synchronizationPass is
         * the prepare future's value and is not read.
         */
        private fun processLandBatch(
            batchSection: List<Land>,
            chunkHandlers: List<ChunkHealthCheckupHandler>,
            processor: HealthCheckupProcessor,
            e: RuntimeException,
            synchronizationPass: Void?,
        ) {
            for (land in batchSection) {
                val k = land.kingdom

                // removeIf on the values view removes entries from the land's own map, so a true
                // result deletes the structure from the land.
                land.unsafeGetStructures().values.removeIf {
                    checkStructure(
                            processor,
                            k,
                            it
                    )
                }

                land.unsafeGetTurrets().values.removeIf {
                    checkTurret(
                            processor,
                            it
                    )
                }

                land.unsafeGetProtectedBlocks().values.removeIf {
                    checkProtectionSign(
                            processor,
                            it
                    )
                }

                // The chunk handler list is filtered again for each land, so needsToHandleLand is
                // asked here even though the batching loop in handle already asked it.
                val pass = chunkHandlers.filterTo(ArrayList()) { it.needsToHandleLand(processor, land) }
                for (handler in pass) {
                    handler.handle(processor, land)
                }
            }

            // Removing the batch token last may complete the whole run and trigger the report.
            // This line is not reached if a check throws; the thenAccept stage then fails and
            // handleBatchError removes the token instead.
            processor.removePendingOperation(e)
        }

        /**
         * Receives failures from both the chunk preparation and processLandBatch. Removing the
         * token keeps the pending count falling, so the run can still finish and report. It
         * returns null to fit the Void result that exceptionally expects.
         */
        private fun handleBatchError(
            processor: HealthCheckupProcessor,
            e: RuntimeException,
            err: Throwable,
        ): Void? {
            processor.removePendingOperation(e)
            processor.context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_ERROR)
            err.printStackTrace()
            return null
        }

        /**
         * getLocationEdits with an empty prefix adds the sign origin's coordinates. block and sign
         * carry the materials that failed the check.
         */
        private fun MessagePlaceholderProvider.protectionSignPlaceholders(
            sign: ProtectionSign,
            block: Block,
            signBlock: Block,
        ) {
            LocationUtils.getLocationEdits(this, sign.origin, "")
            this.raw("block", block.type)
                .raw("sign", signBlock.type)
        }

        private fun MessagePlaceholderProvider.balancePlaceholders(
            group: Group,
            balance: Balance,
        ) {
            // value is read inside addEntry before checkBalance resets the balance, so the report
            // shows the bad figure rather than 0.
            this.withContext(group).raw("kingdom_id", group.id).raw("value", balance.get())
        }

        private fun MessagePlaceholderProvider.kingdomPlaceholders(kingdom: Kingdom) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id)
        }

        private fun MessagePlaceholderProvider.kingdomNationPlaceholders(
            kingdom: Kingdom,
            nationId: UUID,
        ) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id).raw("nation_id", nationId)
        }

        private fun MessagePlaceholderProvider.chunkPlaceholders(
            kingdom: Kingdom,
            chunkLocation: SimpleChunkLocation,
        ) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id)
            LocationUtils.getChunkEdits(this, chunkLocation, "")
        }

        private fun MessagePlaceholderProvider.kingdomPlayerPlaceholders(
            kingdom: Kingdom,
            player: KingdomPlayer,
        ) {
            this.withContext(kingdom)
                .raw("kingdom_id", kingdom.id)
                .raw("player_id", player.id)
        }

        private fun MessagePlaceholderProvider.kingdomMailPlaceholders(
            kingdom: Kingdom,
            mail: Mail,
        ) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id).addAll(MailUserAgent.getEditsForMail(mail))
        }

        private fun MessagePlaceholderProvider.upgradePlaceholders(
            kingdom: Kingdom,
            upgrade: StandardKingdomUpgrade,
            level: Int,
        ) {
            this.withContext(kingdom)
                .raw("kingdom_id", kingdom.id)
                .raw("upgrade", upgrade.dataName)
                .raw("level", level)
        }

        private fun MessagePlaceholderProvider.upgradeMaxPlaceholders(
            kingdom: Kingdom,
            upgrade: StandardKingdomUpgrade,
            level: Int,
            maxLevel: Int,
        ) {
            this.withContext(kingdom)
                .raw("kingdom_id", kingdom.id)
                .raw("upgrade", upgrade.dataName)
                .raw("level", level)
                .raw("max_level", maxLevel)
        }

        private fun MessagePlaceholderProvider.upgradeDefaultPlaceholders(
            kingdom: Kingdom,
            upgrade: StandardKingdomUpgrade,
            level: Int,
            defaultLevel: Int,
        ) {
            this.withContext(kingdom)
                .raw("kingdom_id", kingdom.id)
                .raw("upgrade", upgrade.dataName)
                .raw("level", level)
                .raw("default_level", defaultLevel)
        }

        private fun MessagePlaceholderProvider.championPlaceholders(
            kingdom: Kingdom,
            champion: String,
        ) {
            this.withContext(kingdom)
                    .raw("kingdom_id", kingdom.id)
                    .raw("champion", champion)
        }

        private fun MessagePlaceholderProvider.kingdomOnlyPlaceholders(kingdom: Kingdom) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id)
        }

        private fun MessagePlaceholderProvider.kingdomMailIdPlaceholders(
            kingdom: Kingdom,
            mailId: UUID,
        ) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id).raw("mail_id", mailId)
        }

        private fun MessagePlaceholderProvider.kingPlaceholders(
            player: KingdomPlayer,
            kingdom: Kingdom,
        ) {
            // old_king_id is read from the kingdom when the entry is added, before any king change
            // queued afterwards, so it names the owner who is not a member.
            this.withContext(player.offlinePlayer).raw("kingdom_id", kingdom.id)
                .raw("old_king_id", kingdom.kingId)
                .raw("new_king_id", player.id)
        }

        private fun MessagePlaceholderProvider.rankPlaceholders(
            player: KingdomPlayer,
            kingdom: Kingdom,
        ) {
            // A player with no rank node shows the literal text null instead of an empty value.
            this.withContext(player.offlinePlayer).raw("kingdom_id", kingdom.id)
                    .raw("player_id", player.id).raw("rank", player.rankNode ?: "null")
        }

        private fun MessagePlaceholderProvider.groupPlaceholders(group: Group) {
            // ranks is the RankMap's string form, showing what the group held when it was found
            // with one rank or none.
            this.withContext(group).raw("name", group.name).raw("id", group.id).raw("ranks", group.ranks.toString())
        }

        private fun MessagePlaceholderProvider.priorityPlaceholders(
            group: Group,
            rank: Rank,
            encodedPriority: Int?,
            expectedPriority: Int,
        ) {
            // encoded_priority is the key the rank is stored under in the sorted map and may be
            // null. expected_priority is the running count kept by checkRanks, and mode marks this
            // as coming from the priority pass.
            this.withContext(group)
                .raw("name", group.name)
                .raw("id", group.id)
                .raw("node", rank.node)
                .raw("priority", rank.priority)
                .raw("encoded_priority", encodedPriority)
                .raw("expected_priority", expectedPriority)
                .raw("mode", "sorted")
        }

        private fun MessagePlaceholderProvider.nodedRankPlaceholders(
            group: Group,
            rank: Rank,
            encodedNode: String,
            otherRank: Ref.ObjectRef<Rank?>,
        ) {
            this.withContext(group)
                .raw("name", group.name)
                .raw("id", group.id)
                .raw("node", rank.node)
                .raw("priority", rank.priority)
                .raw("encoded_node", encodedNode)
                .raw("mode", "noded")

            // other_rank is present only when a rank was already found at this rank's priority. A
            // node-mismatch report is built before that lookup, so it carries none.
            val other = otherRank.element
            if (other != null) {
                this.raw("other_rank", other.toShortString())
            }
        }

        private fun MessagePlaceholderProvider.rankMaterialPlaceholders(group: Group, rank: Rank) {
            this.withContext(group)
                    .raw("rank", rank.toShortString())
                    .raw("material", rank.material.name)
        }

        private fun MessagePlaceholderProvider.playerRankPlaceholders(group: Group, player: OfflinePlayer, s: String) {
            this.withContext(group)
                    .raw("name", group.name)
                    .raw("id", group.id)
                    .raw("player", player.name)
                    .raw("player_id", player.uniqueId)
                    .raw("node", s)
        }

        /**
         * The players list is built as message text, with the {$e} and {$sep} markers around each
         * name and UUID. It goes through parse rather than raw.
         */
        private fun MessagePlaceholderProvider.nationNameMultipleKingsPlaceholders(group: Group, players: List<OfflinePlayer>) {
            this.withContext(group)
                .raw("name", group.name)
                .raw("id", group.id)
                .parse("players", players.joinToString(separator = "{\$sep}, ", transform = {
                    "{\$e}${it.name}{\$sep} {\$sep}(${it.uniqueId}{\$sep})"
                }))
        }

        private fun MessagePlaceholderProvider.relationPlaceholders(
            first: Kingdom,
            second: Kingdom,
            relation: KingdomRelation,
            relationRequest: KingdomRelation,
        ) {
            // first_relation is what the first kingdom holds. second_relation is whatever the
            // caller passes for the other side: its relation or its request.
            this.withContext(first).other(second)
                    .raw("kingdom_id", first.id)
                    .raw("other_kingdom_id", second.id)
                    .raw("first_relation", relation)
                    .raw("second_relation", relationRequest)
        }

        private fun addRelationEntry(
            processor: HealthCheckupProcessor,
            kingdom: Kingdom,
            entry: Messenger,
            second: Kingdom,
            relation: KingdomRelation,
            relationRequest: KingdomRelation,
        ) {
            processor.addEntry(entry) {
                it.relationPlaceholders(kingdom, second, relation, relationRequest)
            }
        }

        private fun MessagePlaceholderProvider.selfRelationPlaceholders(kingdom: Kingdom) {
            this.withContext(kingdom)
        }

        private fun MessagePlaceholderProvider.unknownRelationPlaceholders(
            kingdom: Kingdom,
            otherId: UUID,
        ) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id).raw("other_kingdom_id", otherId)
        }

        /**
         * Turns an agreed request into a relation and drops this kingdom's own request. It runs
         * from syncPass only after removeIf has finished, because it removes from the same request
         * map that removeIf iterates.
         */
        private fun applyRelationRequest(
            kingdom: Kingdom,
            otherKingdom: Kingdom,
            relation: KingdomRelation,
            otherKingdomId: UUID,
        ) {
            kingdom.setRelationShipWith(otherKingdom, relation)
            kingdom.relationshipRequests.remove(otherKingdomId)
        }

        /**
         * Decides whether removeIf should drop one of the kingdom's outgoing requests. A request
         * to a kingdom that no longer resolves is dropped when fix is set. If the target has also
         * requested a relation with this kingdom, both requests are reported together.
         */
        private fun checkRelationRequest(
            processor: HealthCheckupProcessor,
            kingdom: Kingdom,
            syncPass: MutableList<Runnable>,
            entry: MutableMap.MutableEntry<UUID, KingdomRelationshipRequest>,
        ): Boolean {
            val otherKingdomId = entry.key
            val relationRequest = entry.value
            val relation = relationRequest.relation
            val otherKingdom = Kingdom.getKingdom(otherKingdomId)
            if (otherKingdom == null) {
                processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_RELATIONSHIP_REQUEST) {
                    it.unknownRelationPlaceholders(kingdom, otherKingdomId)
                }

                return processor.fix
            }

            val otherRelationRequest = otherKingdom.relationshipRequests[kingdom.id]
            if (otherRelationRequest != null) {
                val otherRelation = otherRelationRequest.relation
                addRelationEntry(
                    processor,
                    kingdom,
                    KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_BOTH_REQUESTED,
                    otherKingdom,
                    relation,
                    otherRelation
                )

                // The two kingdoms requested different relations. With fix set, both requests go:
                // the other kingdom's here, and this one through the true result.
                if (otherRelationRequest.relation != relation) {
                    if (processor.fix) {
                        otherKingdom.relationshipRequests.remove(kingdom.id)
                        return true
                    }
                } else if (processor.fix) {
                    syncPass.add { applyRelationRequest(kingdom, otherKingdom, relation, otherKingdomId) }
                    otherKingdom.relationshipRequests.remove(kingdom.id)
                }
            }

            return false
        }

        private fun MessagePlaceholderProvider.unknownRelationTargetPlaceholders(
            kingdom: Kingdom,
            otherKingdomId: UUID,
        ) {
            this.withContext(kingdom).raw("kingdom_id", kingdom.id).raw("other_kingdom_id", otherKingdomId)
        }

        private fun MessagePlaceholderProvider.requestPlaceholders(
            kingdom: Kingdom,
            otherKingdom: Kingdom,
            relation: KingdomRelation,
            otherKingdomRequest: KingdomRelationshipRequest,
        ) {
            this.withContext(kingdom)
                    .other(otherKingdom)
                    .raw("kingdom_id", kingdom.id)
                    .raw("other_kingdom_id", otherKingdom.id)
                    .raw("relation", relation)
                    .raw("relation_request", otherKingdomRequest.relation)
        }

        private fun applyRelation(kingdom: Kingdom, otherKingdom: Kingdom, relation: KingdomRelation) {
            kingdom.setRelationShipWith(otherKingdom, relation)
        }

        /**
         * Checks one stored relation against the other kingdom's view. A relation to a kingdom
         * that no longer resolves is dropped when fix is set. If the other kingdom holds a
         * different relation, or none (shown as NEUTRAL), fix drops both sides' entries rather
         * than choosing one.
         */
        private fun checkRelation(
            processor: HealthCheckupProcessor,
            kingdom: Kingdom,
            syncPass: MutableList<Runnable>,
            entry: MutableMap.MutableEntry<UUID, KingdomRelation>,
        ): Boolean {
            val otherKingdomId = entry.key
            val relation = entry.value

            val otherKingdom = Kingdom.getKingdom(otherKingdomId)
            if (otherKingdom == null) {
                processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_RELATIONSHIP) {
                    it.unknownRelationTargetPlaceholders(kingdom, otherKingdomId)
                }

                return processor.fix
            }

            val otherKingdomRelation = otherKingdom.unsafeGetRelations()[kingdom.id]
            if (relation != otherKingdomRelation) {
                val newEntry = KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_MISMATCH

                addRelationEntry(
                    processor,
                    kingdom,
                    newEntry,
                    otherKingdom,
                    relation,
                    otherKingdomRelation ?: KingdomRelation.NEUTRAL
                )

                if (processor.fix) otherKingdom.unsafeGetRelations().remove(kingdom.id)
                return processor.fix
            }

            val otherKingdomRequest = otherKingdom.relationshipRequests[kingdom.id]
            // The relation already exists, yet the other kingdom still requests that same
            // relation. With fix set, the request and this entry are removed, and the queued
            // applyRelation sets the relation again once removeIf is done.
            if (otherKingdomRequest != null && otherKingdomRequest.relation == relation) {
                processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_BOTH_FORMS_EXIST) {
                    it.requestPlaceholders(kingdom, otherKingdom, relation, otherKingdomRequest)
                }

                if (processor.fix) {
                    syncPass.add { applyRelation(kingdom, otherKingdom, relation) }
                    otherKingdom.relationshipRequests.remove(kingdom.id)
                }

                return processor.fix
            }

            return false
        }

        private fun MessagePlaceholderProvider.mailPlaceholders(mail: Mail) {
            this.addAll(MailUserAgent.getEditsForMail(mail))
        }

        private fun MessagePlaceholderProvider.nationMemberPlaceholders(
            nation: Nation,
            memberId: UUID,
            kingdom: Kingdom?,
        ) {
            this.withContext(nation)
                .raw("nation_id", nation.id)
                .raw("kingdom_id", memberId)
                .raw("kingdom_name", kingdom?.name ?: KingdomsLang.UNKNOWN)
        }

        private fun addNationMemberEntry(processor: HealthCheckupProcessor, nation: Nation, memberId: UUID, kingdom: Kingdom?) {
            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_NATION_KINGDOM) {
                it.nationMemberPlaceholders(nation, memberId, kingdom)
            }
        }

        private fun MessagePlaceholderProvider.nationPlaceholders(nation: Nation) {
            this.withContext(nation).raw("nation_id", nation.id)
        }

        private fun MessagePlaceholderProvider.wrongCapitalPlaceholders(
            capital: Kingdom,
            nation: Nation,
            oldCapitalId: UUID,
        ) {
            this.withContext(capital)
                .raw("nation_id", nation.id)
                .raw("old_capital_id", oldCapitalId)
                .raw("new_capital_id", capital.id)
        }

        private fun MessagePlaceholderProvider.nationKingPlaceholders(
            player: KingdomPlayer,
            nation: Nation,
        ) {
            this.withContext(player.offlinePlayer).raw("nation_id", nation.id)
                    .raw("player_id", player.id).raw("rank", player.nationRankNode ?: "null")
        }

        private fun MessagePlaceholderProvider.nexusLevelPlaceholders(structure: Structure, group: Group) {
            LocationUtils.getLocationEdits(this, structure.origin, "")
            this.raw("group_level", group.level)
                .raw("nexus_level", structure.level)
        }

        private fun MessagePlaceholderProvider.structurePlaceholders(structure: Structure) {
            LocationUtils.getLocationEdits(this, structure.origin, "")
            this.raw("block", structure.block.type)
        }

    }

    /**
     * Completed with null by removePendingOperation when the last pending token goes. handle
     * attaches the deferred report to it.
     */
    private val completion = CompletableFuture<Void?>()

    val dataCenter: KingdomsDataCenter = Kingdoms.get().dataCenter

    /**
     * This is synchronized because processLandBatch adds entries from chunk-future threads while
     * other code may be adding at the same time.
     */
    val corruptions: MutableList<Pair<Messenger, MessagePlaceholderProvider>> = Collections.synchronizedList(ArrayList())

    /**
     * Taken at construction, so the reported time also counts any delay between constructing the
     * processor and calling handle.
     */
    val startMillis = System.currentTimeMillis()

    /**
     * Main-thread work queued by runOnMainThread when a pass runs off the main thread. It is a
     * plain list, drained and cleared by flushSyncedOperations on the sync scheduler after each
     * pass.
     */
    val syncedOperations: MutableList<Runnable> = ArrayList()

    /**
     * Tokens for outstanding work. Each token is a RuntimeException, so it is compared by identity
     * and carries the stack where it was registered, with its name as the message;
     * reportStuckOperations prints both.
     */
    val pendingOperations: MutableSet<RuntimeException> = ConcurrentHashMap.newKeySet()

    /**
     * Each returned token must be passed to removePendingOperation exactly once.
     */
    fun addPendingOperation(name: String): RuntimeException {
        val trace = RuntimeException(name)
        this.pendingOperations.add(trace)
        return trace
    }

    fun removePendingOperation(trace: RuntimeException) {
        // Removing a token twice, or one never added, throws, and the token is kept as the cause
        // so its registration trace survives.
        if (!this.pendingOperations.remove(trace)) {
            throw IllegalArgumentException("Task was not added before", trace)
        }

        // For example, the queueing token plus three batches make four tokens. Every removal but
        // the last sends progress with the remaining count, and the last one completes the run.
        if (this.pendingOperations.size <= 0) {
            this.completion.complete(null)
        } else {
            this.context.messageContext.raw("pending_tasks", this.pendingOperations.size)
            this.context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_PROGRESS)
        }
    }

    /**
     * Runs the placeholder lambda at once, so the placeholders capture values before any repair
     * that follows the call. The pair is then appended to the shared list that sendReport reads.
     */
    fun addEntry(entry: Messenger, placeholders: (MessagePlaceholderProvider) -> Unit) {
        val provider = MessagePlaceholderProvider()
        placeholders(provider)
        this.corruptions.add(entry to provider)
    }

    /**
     * The same as the overload above, for Java callers that pass a Consumer.
     */
    fun addEntry(entry: Messenger, placeholders: Consumer<MessagePlaceholderProvider>) {
        val provider = MessagePlaceholderProvider()
        placeholders.accept(provider)
        this.corruptions.add(entry to provider)
    }

    /**
     * A mail counts as unconnected when its sender group does not resolve as a kingdom and none of
     * its recipient ids do either. Such mails are reported and, with fix set, deleted only after
     * the loop ends, not while loadedData is being iterated. Expired and unconnected mails skip
     * the external handlers.
     */
    private fun checkMails() {
        val removals = ArrayList<Mail>()

        for (mail in this.dataCenter.mtg.loadedData) {
            if (ensureExpiration(mail)) {
                continue
            }

            val kingdomId = mail.fromGroupId
            if (Kingdom.getKingdom(kingdomId) == null) {
                // Reached only when the sender is gone. A single recipient that still resolves is
                // enough to keep the mail.
                val kingdoms = mail.recipients.keys.mapNotNull { Kingdom.getKingdom(it) }

                if (kingdoms.isEmpty()) {
                    if (fix) {
                        removals.add(mail)
                    }
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_MAIL_NO_CONNECTION) {
                        it.mailPlaceholders(mail)
                    }
                    continue
                }
            }

            notifyPredefinedHandlers(Mail::class.java, mail)
        }

        for (mail in removals) {
            dataCenter.mtg.delete(mail)
        }
    }

    /**
     * Looks up each external handler's callback under the class the caller passes, not obj's
     * runtime class, and skips handlers that have none for it. The unchecked cast assumes
     * predefinedHandlers stores each callback under the type it accepts.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> notifyPredefinedHandlers(c: Class<T>, obj: T) {
        for (handler in HealthCheckupHandler.EXTERNAL_HANDLERS) {
            val fn: BiConsumer<T, HealthCheckupProcessor>? =
                handler.predefinedHandlers[c] as BiConsumer<T, HealthCheckupProcessor>?
            fn?.accept(obj, this)
        }
    }

    /**
     * For each nation, it drops members whose kingdom is missing or points to another nation,
     * checks the ranks, reports empty nations, and repairs the capital and the capital king's
     * national rank. Disbanding is queued to the main thread after the loop.
     */
    private fun checkNations() {
        val removalRequests = ArrayList<Nation>()

        for (nation in this.dataCenter.nationManager.loadedData) {
            if (ensureExpiration(nation)) {
                continue
            }

            // Iterates a snapshot of the member set, so fix mode can remove from the live set
            // mid-loop.
            nation.unsafeGetMembers().toTypedArray().forEach {
                val kingdom = Kingdom.getKingdom(it)
                if (kingdom == null) {
                    if (fix) {
                        nation.unsafeGetMembers().remove(it)
                    }

                    addNationMemberEntry(this, nation, it, kingdom)
                } else if (kingdom.nationId != nation.id) {
                    if (fix) {
                        nation.unsafeGetMembers().remove(it)
                        // With fix set, the kingdom's nation is also cleared, whichever nation it
                        // named.
                        kingdom.setNation(null)
                    }

                    addNationMemberEntry(this, nation, it, kingdom)
                }
            }

            checkRanks(nation)

            // An empty nation is reported and skips the capital and king checks and the external
            // handlers.
            if (nation.members.isEmpty()) {
                if (fix) {
                    removalRequests.add(nation)
                }

                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_NATION_NO_MEMBERS) {
                    it.nationPlaceholders(nation)
                }

                continue
            }

            val oldCapitalId = nation.capitalId
            val currentCapital = Kingdom.getKingdom(oldCapitalId)
            if (currentCapital == null || currentCapital.nationId != nation.id) {
                // The first remaining member that still belongs to the nation becomes the new
                // capital. Without fix, there may be none.
                val capital = nation.members.mapNotNull { Kingdom.getKingdom(it) }.firstOrNull { it.nationId == nation.id }
                if (fix && capital != null) {
                    nation.capital = capital
                    // The new capital's king gets the node of the nation's highest rank.
                    capital.getKing()?.unsafeSetNationalRank(nation.ranks.highestRank.node)
                }

                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_NATION_WRONG_CAPITAL) {
                    if (capital != null) it.wrongCapitalPlaceholders(capital, nation, oldCapitalId)
                    else it.nationPlaceholders(nation)
                }
            }

            // The capital's king must hold the highest national rank node. For example, a king
            // holding a lower national rank is reported and, with fix set, given the highest rank.
            val king = Kingdom.getKingdom(nation.capitalId)?.getKing()
            if (king != null) {
                val rank = nation.ranks.highestRank
                if (king.nationRankNode != rank.node) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_NATION_KING) {
                        it.nationKingPlaceholders(king, nation)
                    }

                    if (fix) {
                        king.unsafeSetNationalRank(rank.node)
                    }
                }
            }

            notifyPredefinedHandlers(Nation::class.java, nation)
        }

        // Queued even when the list is empty. Disbanding happens on the main thread, either right
        // away or when the pass's queue is flushed.
        runOnMainThread {
            for (nation in removalRequests) {
                nation.disband(null)
            }
        }
    }

    /**
     * Anything that AnyNumber.of does not return as a finite FloatingPointNumber is reported, and
     * with fix set the balance becomes 0.0. The placeholder captures the bad value before the
     * reset.
     */
    private fun checkBalance(
        group: Group,
        balance: Balance,
        entry: Messenger,
    ) {
        val value = balance.get()
        val orInfinite = AnyNumber.of(value)
        if (orInfinite !is FloatingPointNumber || orInfinite.isInfinite() || orInfinite.isNaN()) {
            addEntry(entry) { it.balancePlaceholders(group, balance) }
            if (fix) {
                balance.set(0.0)
            }
        }
    }

    /**
     * Checks each kingdom in turn: balances, pacifism, nation link, claims, members, ranks,
     * relations, upgrades, champion type, mail ids, and finally membership and king. Kingdoms to
     * disband are collected and disbanded on the main thread after the loop.
     */
    private fun checkKingdoms() {
        val removalRequests = ArrayList<Kingdom>()

        for (kingdom in this.dataCenter.kingdomManager.loadedData) {
            if (ensureExpiration(kingdom)) {
                continue
            }

            // A kingdom with no owner counts as loosable. It may have no members without being
            // reported, and the owner-membership check is skipped for it.
            val loosable = !kingdom.hasOwner()
            checkBalance(
                kingdom,
                kingdom.resourcePoints,
                KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_NONFINITE_RESOURCE_POINTS
            )
            checkBalance(kingdom, kingdom.bank, KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_NONFINITE_BANK)

            // Pacifism left on while the config disables it is reported, and with fix set it is
            // switched off through the main thread.
            if (kingdom.isPacifist && !KingdomsConfig.Invasions.PACIFISM_ENABLED.manager.boolean) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_PACIFISM) {
                    it.kingdomPlaceholders(kingdom)
                }

                if (fix) {
                    runOnMainThread { kingdom.isPacifist = false }
                }
            }


            // The kingdom names a nation that either no longer resolves or does not list the
            // kingdom as a member. With fix set, the kingdom's nation link is cleared.
            if (kingdom.hasNation()) {
                val nationId = kingdom.nationId!!
                val nation = Nation.getNation(nationId)
                if (nation == null || !nation.members.contains(kingdom.id)) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_NATION) {
                        it.kingdomNationPlaceholders(kingdom, nationId)
                    }

                    if (fix) {
                        kingdom.setNation(null)
                    }
                }
            }

            // Iterates a snapshot of the claim set, so fix mode can remove from it during the
            // loop.
            kingdom.unsafeGetLandLocations().toTypedArray().forEach { location ->
                val land = location.land
                // A land that another (or a missing) kingdom holds is no claim of this one either.
                if (land == null || !land.isClaimed || land.kingdomId != kingdom.id) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_CLAIM) {
                        it.chunkPlaceholders(kingdom, location)
                    }

                    if (fix) {
                        kingdom.unsafeGetLandLocations().remove(location)
                    }
                }
            }

            kingdom.unsafeGetMembers().toTypedArray().forEach { memberId ->
                val player = KingdomPlayer.getKingdomPlayer(memberId)
                // A member is reported when its player record names a different kingdom or none.
                // With fix set, the id is removed from the snapshot's source set.
                if (kingdom.id != player.kingdomId) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_PLAYER) {
                        it.kingdomPlayerPlaceholders(kingdom, player)
                    }

                    if (fix) {
                        kingdom.unsafeGetMembers().remove(memberId)
                    }
                }
            }

            checkRanks(kingdom)

            val syncPass = ArrayList<Runnable>()

            if (kingdom.relations.containsKey(kingdom.id)) {
                kingdom.relations.remove(kingdom.id)
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_SELF) {
                    it.selfRelationPlaceholders(kingdom)
                }
            }

            kingdom.getRelationshipRequests().entries.removeIf {
                checkRelationRequest(
                    this,
                    kingdom,
                    syncPass,
                    it
                )
            }

            // Applies the agreed requests queued by checkRelationRequest, then clears the list so
            // the relations pass can reuse it.
            syncPass.forEach { it.run() }
            syncPass.clear()

            kingdom.unsafeGetRelations().entries.removeIf {
                checkRelation(
                    this,
                    kingdom,
                    syncPass,
                    it
                )
            }

            syncPass.forEach { it.run() }

            // Stored keys that no longer resolve in the registry are reported and skipped.
            val miscs = kingdom.miscUpgrades.entries.mapNotNull { e -> MiscUpgrade.getRegistry().getRegistered(e.key)?.let { it to e.value } ?: run { reportUnknownUpgrade(kingdom, e.key); null } }.toMap()
            // checkUpgrades returns only corrections, and only when fix is set. A corrected level
            // of 0 removes the key; any other level overwrites it under the upgrade's namespace.
            for ((key, value) in checkUpgrades(kingdom, miscs)) {
                if (value == null || value != 0) kingdom.miscUpgrades[key.namespace] = value
                else kingdom.miscUpgrades.remove(key.namespace)
            }

            val powerups = kingdom.powerups.entries.mapNotNull { e -> Powerup.getRegistry().getRegistered(e.key)?.let { it to e.value } ?: run { reportUnknownUpgrade(kingdom, e.key); null } }.toMap()
            // The same correction step for powerups, keyed by namespace.
            for ((key, value) in checkUpgrades(kingdom, powerups)) {
                if (value == null || value != 0) kingdom.powerups[key.namespace] = value
                else kingdom.powerups.remove(key.namespace)
            }

            val upgrades = kingdom.championUpgrades.entries.mapNotNull { e -> StandardChampionUpgrade.getRegistry().getRegistered(e.key)?.let { it to e.value } ?: run { reportUnknownUpgrade(kingdom, e.key); null } }.toMap()
            // The same correction step for champion upgrades.
            for ((key, value) in checkUpgrades(kingdom, upgrades)) {
                if (value == null || value != 0) kingdom.championUpgrades[key.namespace] = value
                else kingdom.championUpgrades.remove(key.namespace)
            }

            // A champion type with no section under champions is reported. With fix set, it is
            // switched to the type named by the default key, but only when that type's section
            // also exists.
            val championType = kingdom.unsafeGetChampionType()
            val championsAccessor = KingdomsConfig.CHAMPION_UPGRADES.accessor().noDefault()
            val champions = championsAccessor.gotoSection("champions")

            if(champions == null){
                KLogger.error("Champion upgrades config section is broken (broken champion-upgrades.yml)")
            } else {
                val champion = champions.gotoSection(championType)

                if (champion == null) {
                    val defaultChampion = champions.getString("default")

                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_CHAMPION_TYPE) {
                        it.championPlaceholders(kingdom, championType)
                    }

                    // A missing or blank default only logs an error; the kingdom keeps its current
                    // champion type.
                    if (defaultChampion == null || defaultChampion.isBlank()) {
                        KLogger.error("No default champion type set: $defaultChampion")
                    } else {
                        val defaultChampionSection = champions.gotoSection(defaultChampion)
                        if (defaultChampionSection == null) {
                            KLogger.error("No default champion type set: $defaultChampion")

                        } else {
                            if (fix) {
                                kingdom.setChampionType(defaultChampion)
                            }

                        }

                    }
                }
            }

            // Removes mail ids that do not resolve or do not involve this kingdom, following
            // checkMailReference's result.
            kingdom.getMailIds().removeIf {
                checkMailReference(
                    kingdom,
                    this,
                    it
                )
            }

            // Empty kingdoms have still gone through every check above. continue skips the
            // external handlers for them.
            if (kingdom.members.isEmpty()) {
                if (!loosable) {
                    if (fix) {
                        removalRequests.add(kingdom)
                    }

                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_NO_MEMBERS) {
                        it.kingdomOnlyPlaceholders(kingdom)
                    }
                }
                continue
            } else {
                if (!loosable) {
                    // The owner must be a member. Otherwise the first member in the set's
                    // iteration order is reported and, with fix set, made king on the main thread.
                    val kingOfKingdom = KingdomPlayer.getKingdomPlayer(kingdom.ownerId!!)

                    if (kingOfKingdom.kingdomId != kingdom.id) {
                        val mainKingdom = KingdomPlayer.getKingdomPlayer(kingdom.members.first())
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_KING_NOT_MEMBER) {
                            it.kingPlaceholders(mainKingdom, kingdom)
                        }

                        if (fix) {
                            runOnMainThread { kingdom.setKing(mainKingdom, null) }
                        }
                    }
                }

                val king = kingdom.king
                // The king must hold the node of the kingdom's highest rank. A mismatch is
                // reported and, with fix set, written straight onto the player.
                if (king != null) {
                    val rank = kingdom.ranks.highestRank
                    if (king.rankNode != rank.node) {
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_KINGDOM_KING) {
                            it.rankPlaceholders(king, kingdom)
                        }

                        if (fix) {
                            king.unsafeSetRank(rank.node)
                        }
                    }
                }
            }


            notifyPredefinedHandlers(Kingdom::class.java, kingdom)
        }


        runOnMainThread {
            for (kingdom in removalRequests) {
                kingdom.disband(null)
            }
        }
    }

    /**
     * Uses a literal StaticMessenger rather than a language entry, printing the key exactly as it
     * was stored.
     */
    private fun reportUnknownUpgrade(kingdom: Kingdom, key: Any?) {
        addEntry(StaticMessenger("&cUnknown upgrade $key in kingdom ${kingdom.id}")) { it.kingdomPlaceholders(kingdom) }
    }

    /**
     * Returns the corrected levels to apply. Disabled upgrades go to 0. Levels beyond the max are
     * clamped to it with their sign kept, and then skip the default check. Levels below the
     * default are raised to it. Entries are added only when fix is set.
     */
    private fun checkUpgrades(kingdom: Kingdom, values: Map<out StandardKingdomUpgrade, Int>): List<org.renvaro.data.Pair<StandardKingdomUpgrade, Int>> {
        val results = ArrayList<org.renvaro.data.Pair<StandardKingdomUpgrade, Int>>()
        val provider = PlaceholderContextBuilder().withContext(kingdom)

        for ((upgrade, level) in values) {
            if (!upgrade.isEnabled) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_UPGRADE_DISABLED) {
                    it.upgradePlaceholders(kingdom, upgrade, level)
                }

                if (fix) results.add(org.renvaro.data.Pair.of(upgrade, 0))
            } else {
                try {
                    // The max level is evaluated without kingdom placeholders, while the default
                    // below uses the kingdom's context.
                    val maxLevel = upgrade.getMaxLevel(PlaceholderProvider.EMPTY)
                    // abs means negative levels are capped too. For example, level -7 with max 5
                    // gives maxLevel times the sign of the level, which is -5.
                    if (abs(level) > maxLevel) {
                        try {
                            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_UPGRADE_MAX_LEVEL_EXCEEDED) {
                                it.upgradeMaxPlaceholders(kingdom, upgrade, level, maxLevel)
                            }

                            if (fix) results.add(org.renvaro.data.Pair.of(upgrade, maxLevel * level.sign))
                            continue
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            continue
                        }
                    }
                } catch (e: MathCompiler.MathEvaluateException) {
                    context.sendMessage(StaticMessenger("&cSkipped upgarde $upgrade due to equation issues: $e"))
                }

                val defaultLevel = upgrade.getDefaultLevel(provider)
                // A level below the default is reported under the disabled-upgrade message and,
                // with fix set, raised to the default. For example, level 0 with default 1 becomes
                // 1.
                if (level < defaultLevel) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_UPGRADE_DISABLED) {
                        it.upgradeDefaultPlaceholders(kingdom, upgrade, level, defaultLevel)
                    }

                    if (fix) results.add(org.renvaro.data.Pair.of(upgrade, defaultLevel))
                }
            }
        }

        return results
    }

    /**
     * The node is recorded as flagged even when this rank was already reported, so the noded pass
     * skips it. Only the first issue of a rank adds an entry, and any issue marks the group for
     * rebuilding.
     */
    private fun reportPriorityIssue(
        rankNodes: MutableSet<String>,
        rank: Rank,
        reported: Ref.BooleanRef,
        priorityMisorder: Ref.BooleanRef,
        processor: HealthCheckupProcessor,
        group: Group,
        encodedPriority: Int?,
        expectedPriority: Int,
        issue: KingdomsLang,
    ) {
        rankNodes.add(rank.node)
        if (reported.element) return
        reported.element = true
        priorityMisorder.element = true
        processor.addEntry(issue) { it.priorityPlaceholders(group, rank, encodedPriority, expectedPriority) }
    }

    /**
     * Like reportPriorityIssue but for the node-keyed pass. It records no node, because that pass
     * only visits ranks not already flagged.
     */
    private fun reportNodeIssue(
        reported: Ref.BooleanRef,
        priorityMisorder: Ref.BooleanRef,
        processor: HealthCheckupProcessor,
        group: Group,
        rank: Rank,
        encodedNode: String,
        otherRank: Ref.ObjectRef<Rank?>,
        other: KingdomsLang,
    ) {
        if (reported.element) return
        reported.element = true
        priorityMisorder.element = true
        processor.addEntry(other) { it.nodedRankPlaceholders(group, rank, encodedNode, otherRank) }
    }

    /**
     * Walks the ranks by priority, then by node, reporting gaps, key mismatches and instances that
     * differ between the two maps. If anything was found and fix is set, the group gets the
     * rebuilt map. It then checks rank materials, each player's rank node, and that at most one
     * player holds a king rank.
     */
    private fun checkRanks(group: Group) {
        val priorityMisorder = Ref.BooleanRef()
        var prevPriority = 0

        val rankNodes = HashSet<String>()

        val newRanks: RankMap

        // A group with one rank or none gets a fresh copy of the default ranks, which is
        // installed when fixing.
        if (group.ranks.size() <= 1) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MISSING) {
                it.groupPlaceholders(group)
            }
            priorityMisorder.element = true

            newRanks = Rank.copyDefaults(group)
        } else {
            newRanks = RankMap()

            for ((priorityKey, rank) in group.ranks.sortedRanks) {
                // Once any rank has been flagged, every later rank in priority order is flagged
                // too, so the noded pass skips all of them.
                if (rankNodes.isNotEmpty()) rankNodes.add(rank.node)

                val expectedPriority = prevPriority
                val reported = Ref.BooleanRef()
                // Worked trace for priorities 0, 2, 3. Rank 0 matches and the count becomes 1.
                // Rank 2 differs from 1, so it is reported, and the count jumps to 2 and then to
                // 3. Rank 3 matches.
                if (rank.priority != prevPriority) {
                    reportPriorityIssue(
                        rankNodes,
                        rank,
                        reported,
                        priorityMisorder,
                        this,
                        group,
                        priorityKey,
                        expectedPriority,
                        KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_PRIORITY_MISORDER
                    )

                    // Jumping to the found priority means only the first rank after a gap is
                    // reported, not every rank after it.
                    prevPriority = rank.priority
                }

                if (priorityKey == null || priorityKey != rank.priority) {
                    reportPriorityIssue(
                        rankNodes,
                        rank,
                        reported,
                        priorityMisorder,
                        this,
                        group,
                        priorityKey,
                        expectedPriority,
                        KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_PRIORITY_MISTMATCH
                    )
                }

                val cachedRank = group.ranks[rank.node]
                if (cachedRank == null) {
                    reportPriorityIssue(
                        rankNodes,
                        rank,
                        reported,
                        priorityMisorder,
                        this,
                        group,
                        priorityKey,
                        expectedPriority,
                        KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MISSING_PAIR
                    )
                }

                // Compared with != so equals decides, unlike the identity checks in
                // checkBuildingMappings. A missing cached rank fails this test too, but reported
                // stops a second entry.
                if (cachedRank != rank) {
                    reportPriorityIssue(
                        rankNodes,
                        rank,
                        reported,
                        priorityMisorder,
                        this,
                        group,
                        priorityKey,
                        expectedPriority,
                        KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_DIFFERENT_INSTANCE
                    )
                }

                if (fix) {
                    // Renumbers each rank to its position in the new map, so priorities 0, 2, 3
                    // become 0, 1, 2. This changes the rank objects themselves.
                    RankMap.changePriority(rank, newRanks.size())
                }

                prevPriority += 1

                if (fix) {
                    newRanks.add(rank)
                }
            }

            val rankMap = group.ranks.nodedRanks
            // Checks the node-keyed map for ranks not already flagged by the priority pass.
            for ((priorityKey, rank) in rankMap.entries) {
                if (!rankNodes.contains(rank.node)) {
                    val reported = Ref.BooleanRef()
                    val otherRank = Ref.ObjectRef<Rank?>()

                    if (priorityKey != rank.node) {
                        reportNodeIssue(
                            reported,
                            priorityMisorder,
                            this,
                            group,
                            rank,
                            priorityKey,
                            otherRank,
                            KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_NODE_MISMATCH
                        )
                    }

                    // Finds the rank stored at this rank's priority in the priority map, which is
                    // its pair.
                    otherRank.element = group.ranks[rank.priority]
                    if (otherRank.element == null) {
                        reportNodeIssue(
                            reported,
                            priorityMisorder,
                            this,
                            group,
                            rank,
                            priorityKey,
                            otherRank,
                            KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MISSING_PAIR
                        )
                    }

                    // When no rank sits at that priority, only the missing-pair report applies.
                    val other = otherRank.element
                    if (other != null && other != rank && !rankNodes.contains(other.node)) {
                        reportNodeIssue(
                            reported,
                            priorityMisorder,
                            this,
                            group,
                            rank,
                            priorityKey,
                            otherRank,
                            KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_DIFFERENT_INSTANCE
                        )
                    }
                }
            }
        }

        // Installs the rebuilt map, or the default copy for a group that had one rank or none.
        if (fix && priorityMisorder.element) {
            group.ranks = newRanks
        }

        for (rank in group.ranks) {
            if (!rank.material.isSupported) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_UNSUPPORTED_MATERIAL) {
                    it.rankMaterialPlaceholders(group, rank)
                }

                if (fix) {
                    // Ranks with an unsupported material fall back to dirt.
                    rank.material = XMaterial.DIRT
                }
            }
        }

        val kings = ArrayList<OfflinePlayer>()
        // A nation's players are the members of those member kingdoms that still resolve. Other
        // group types have none.
        val players: List<OfflinePlayer> = when (group) {
            is Kingdom -> group.members.map { Bukkit.getOfflinePlayer(it) }
            is Nation -> group.members.mapNotNull { Kingdom.getKingdom(it) }
                    .flatMap { kingdom -> kingdom.members.map { Bukkit.getOfflinePlayer(it) } }
            else -> listOf()
        }

        for (p in players) {
            val player = KingdomPlayer.getKingdomPlayer(p)
            val s = when (group) {
                is Kingdom -> player.rankNode ?: continue
                is Nation -> player.nationRankNode ?: continue
                else -> continue
            }

            val rank = group.ranks[s]
            if (rank == null) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_UNKNOWN) { it.playerRankPlaceholders(group, p, s) }

                if (fix) {
                    if (group is Kingdom) {
                        player.unsafeSetRank(null)
                    } else if (group is Nation) {
                        player.unsafeSetNationalRank(null)
                    }
                }
            } else if (rank.isKing) {
                // King ranks held by more than one player produce a single report for the group
                // that lists all of them.
                kings.add(p)
            }
        }

        if (kings.size > 1) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MULTIPLE_KINGS) {
                it.nationNameMultipleKingsPlaceholders(group, kings)
            }

            if (fix) {
                // For a nation, king-ranked players of the capital kingdom keep their rank. For a
                // kingdom, every king-ranked player loses it.
                val players = kings.map { KingdomPlayer.getKingdomPlayer(it) }.let {
                    if (group is Nation) it.filter { it.kingdomId != group.capitalId }
                    else it
                }

                for (kp in players) {
                    if (group is Kingdom) {
                        kp.unsafeSetRank(null)
                    } else if (group is Nation) {
                        kp.unsafeSetNationalRank(null)
                    }
                }
            }
        }
    }

    /**
     * Runs the work at once on the main thread. Otherwise it is queued for flushSyncedOperations,
     * so it does not take effect until that pass's flush.
     */
    private fun runOnMainThread(runnable: Runnable) {
        if (Kingdoms.getServerX().isMainThread) {
            runnable.run()
        } else {
            this.syncedOperations.add(runnable)
        }
    }

    /**
     * Returns a completed future when nothing is queued. Otherwise it runs the queue in order on
     * the sync scheduler and completes once the queue is cleared. The local completion is separate
     * from the field of the same name.
     */
    private fun flushSyncedOperations(): CompletableFuture<Void?> {
        if (this.syncedOperations.isEmpty()) return CompletableFuture.completedFuture(null)

        val completion = CompletableFuture<Void?>()
        Kingdoms.taskScheduler().sync().execute {
            for (operation in this.syncedOperations) {
                operation.run()
            }

            this.syncedOperations.clear()
            completion.complete(null)
        }

        return completion
    }

    /**
     * A construction still waiting for continuation is reported. With fix set, it is marked
     * finished.
     */
    private fun checkBuildingState(building: KingdomBuilding<*>) {
        val kb = building.building
        if (kb is BuildingConstruction && kb.lastState == BuildingConstructionState.AWAITING_CONTINUATION) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_INVALID_BUILDING_STATE) {
                it.buildingPlaceholders(building)
            }

            // Only AbstractBuildingConstruction has its state written here; any other construction
            // is reported without change.
            if (fix && kb is AbstractBuildingConstruction) {
                kb.lastState = BuildingConstructionState.FINISHED
            }
        }
    }

    private fun MessagePlaceholderProvider.buildingPlaceholders(
        building: KingdomBuilding<*>,
    ) {
        this.raw("type", building.style.displayName)
        LocationUtils.getLocationEdits(this, building.origin, "")
    }

    /**
     * Checks one kind of land building against the land's block index. It collects, per building,
     * owned blocks outside the chunk, owned blocks the index maps to something else, and extra map
     * keys holding the same instance. Each group is then reported and, with fix set, repaired.
     */
    private fun <T : KingdomBlock> checkBuildingMappings(
        land: Land,
        blocks: MutableMap<BlockVector3, T>,
        blockExtractor: Function<T, Set<BlockVector3>>,
    ) {
        val globalMappings: MutableMap<BlockVector3, KingdomBlock> = land.unsafeGetKingdomBlocks()
        // Identity sets and maps are used throughout, so two equal but distinct building objects
        // count separately, matching the !== test against the index.
        val offendingBlocks: MutableSet<KingdomBlock> = Collections.newSetFromMap(IdentityHashMap())
        val duplications: IdentityHashMap<T, MutableList<BlockVector3>> = IdentityHashMap();

        val mappingMismatches: IdentityHashMap<T, MutableList<Pair<KingdomBlock?, BlockVector3>>> = IdentityHashMap()
        val landMismatches: IdentityHashMap<T, MutableList<BlockVector3>> = IdentityHashMap();

        fun <T : KingdomBlock> newOriginListFor(block: T): MutableList<BlockVector3> {
            return ArrayList()
        }
        fun <T : KingdomBlock> newMappingListFor(block: T): MutableList<Pair<KingdomBlock?, BlockVector3>> {
            return ArrayList()
        }

        mappingMismatches.clear()
        for ((origin, building) in blocks) {
            val ownedBlocks = blockExtractor.apply(building)
            for (block in ownedBlocks) {
                // Protection signs are exempt from the chunk bounds check.
                if (building !is ProtectionSign && !land.location.isInChunk(block)) {
                    landMismatches.computeIfAbsent(building) { newOriginListFor(it) }.add(block)
                } else {
                    // The index must point at this exact instance for every block the building
                    // owns. For example, a turret owning three blocks, one of them indexed to a
                    // structure, records that structure with that block.
                    val mappedBuilding = globalMappings[block]
                    if (mappedBuilding !== building) {
                        mappingMismatches.computeIfAbsent(building) { newMappingListFor(it) }.add(mappedBuilding to block)
                    }
                }
            }

            // The same instance under two keys is caught on its second key, so only the second and
            // later keys go into duplications.
            if (!offendingBlocks.add(building)) {
                duplications.computeIfAbsent(building) { newOriginListFor(it) }.add(origin)
            }
        }

        for ((building, blockLocations) in duplications) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_BUILDING_ORIGIN_DUPLICATES) {
                it.originDuplicatePlaceholders(land, building, blockLocations)
            }

            if (fix) {
                // Drops every duplicate key, then files the building under its own origin, which
                // may be the key that was already kept.
                for (loc in blockLocations) blocks.remove(loc)
                blocks[building.origin.toBlockVector()] = building
            }
        }

        for ((building, mismatchedLocations) in mappingMismatches) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_BUILDING_BLOCK_MAPPING_MISMATCH) {
                it.mappingMismatchPlaceholders(land, building, mismatchedLocations)
            }

            if (fix) {
                if (building is ProtectionSign) {
                    for ((kb, location) in mismatchedLocations) {
                        // Two protection signs sharing a sign position are merged. The one with
                        // more blocks absorbs the other's blocks, and on a tie the one already in
                        // the index wins.
                        if (kb is ProtectionSign && building.sign == kb.sign) {
                            var first: ProtectionSign
                            var second: ProtectionSign
                            if (building.blocks.size > kb.blocks.size) {
                                first = building
                                second = kb
                            } else {
                                first = kb
                                second = building
                            }

                            val blocks = first.unsafeGetBlocks()
                            blocks.addAll(second.blocks)

                            globalMappings[first.sign.toBlockVector()] = first
                            first.blocks.forEach { globalMappings[it] = first }

                            // Remove old protection sign from land holder.
                            land.unsafeGetProtectedBlocks().remove(second.origin.toBlockVector())
                            land.unsafeGetProtectedBlocks().remove(second.sign.toBlockVector())
                            second.removeProtection(false)
                        } else if (kb == null) {
                            globalMappings[location] = building
                        } else {
                            building.unsafeGetBlocks().remove(location)
                            globalMappings.remove(location)
                        }
                    }
                } else {
                    // Non-sign buildings take back all their blocks, overwriting whatever the
                    // index held there.
                    blockExtractor.apply(building).forEach { globalMappings[it] = building }
                }
            }
        }

        for ((building, invalidLocations) in landMismatches) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_BUILDING_BLOCK_LAND_MISTMATCH) {
                it.landMismatchPlaceholders(land, building, invalidLocations)
            }

            if (fix) {
                // Only the index entries are removed; the building's own block set keeps the
                // positions outside the chunk.
                for (blockLocation in invalidLocations) {
                    globalMappings.remove(blockLocation)
                }
            }
        }
    }

    private fun MessagePlaceholderProvider.landMismatchPlaceholders(
        land: Land,
        building: KingdomBlock,
        invalidLocations: List<BlockVector3?>,
    ) {
        this.raw("land_location", land.location)
            .raw("building", building)
            .raw("blocks", invalidLocations)
    }

    private fun MessagePlaceholderProvider.mappingMismatchPlaceholders(
        land: Land,
        building: KingdomBlock,
        invalidLocations: List<Pair<KingdomBlock?, BlockVector3>>,
    ) {
        this.raw("land_location", land.location)
            .raw("building", building)
            .raw("blocks", invalidLocations)
    }

    private fun MessagePlaceholderProvider.originDuplicatePlaceholders(
        land: Land,
        building: KingdomBlock,
        invalidLocations: List<BlockVector3?>,
    ) {
        this.raw("land_location", land.location)
            .raw("building", building)
            .raw("blocks", invalidLocations)
    }

    /**
     * For each land: a claimed land must belong to a kingdom that still resolves and that lists
     * it; the world must exist; then the block mappings and construction states of its buildings
     * are checked. Each failed check skips the rest for that land.
     */
    private fun checkLands() {
        for (land in this.dataCenter.landManager.loadedData) {
            if (ensureExpiration(land)) {
                continue
            }

            if (land.isClaimed) {
                val kingdomId = land.kingdomId!!
                val kingdom = Kingdom.getKingdom(kingdomId)
                if (kingdom == null) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_UNKNOWN_KINGDOM) {
                        it.landPlaceholders(land)
                    }

                    if (fix) {
                        runOnMainThread { land.silentUnclaim(false) }
                    }

                    continue
                } else {
                    // A claimed land that its kingdom does not list is added back to the kingdom
                    // rather than unclaimed. Its buildings are not checked in this run.
                    if (!kingdom.isClaimed(land.location)) {
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_KINGDOM_DOESNT_INCLUDE) {
                            it.landWorldPlaceholders(land)
                        }

                        if (fix) {
                            runOnMainThread { kingdom.unsafeGetLandLocations().add(land.location) }
                        }

                        continue
                    }
                }
            }

            val worldName = land.location.world
            // Bukkit.getWorld returns null for a world that is not loaded. Such lands are
            // unclaimed on the main thread when fix is set.
            val world = Bukkit.getWorld(worldName)
            if (world == null) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_UNKNOWN_WORLD) {
                    it.worldPlaceholders(land)
                }

                if (fix) {
                    runOnMainThread { land.silentUnclaim(false) }
                }

                continue
            }

            // Turrets and structures are mapped by their building's region, protection signs by
            // their own region.
            checkBuildingMappings(land, land.unsafeGetTurrets(), Function<Turret, Set<BlockVector3>> { it.building.region.blocks })
            checkBuildingMappings(land, land.unsafeGetStructures(), Function<Structure, Set<BlockVector3>> { it.building.region.blocks })
            checkBuildingMappings(land, land.unsafeGetProtectedBlocks(), Function<ProtectionSign, Set<BlockVector3>> { it.region.blocks })

            for (turret in land.getTurrets().values) {
                checkBuildingState(turret)
            }

            for (structure in land.getStructures().values) {
                checkBuildingState(structure)
            }

            notifyPredefinedHandlers(Land::class.java, land)
        }
    }

    private fun MessagePlaceholderProvider.worldPlaceholders(
        land: Land,
    ) {
        LocationUtils.getChunkEdits(this, land.location, "")
    }

    private fun MessagePlaceholderProvider.landWorldPlaceholders(land: Land) {
        this.raw("kingdom_id", land.kingdomId)
        LocationUtils.getChunkEdits(this, land.location, "")
    }

    private fun MessagePlaceholderProvider.landPlaceholders(land: Land) {
        this.raw("kingdom_id", land.kingdomId)
        LocationUtils.getChunkEdits(this, land.location, "")
    }

    /**
     * Each player must have a name, and their kingdom must resolve and list them. Claims outside
     * that kingdom's land are then pruned. Players that fail the name or kingdom check skip the
     * external handlers.
     */
    private fun checkPlayers() {
        for (kp in this.dataCenter.kingdomPlayerManager.loadedData) {
            if (ensureExpiration(kp)) {
                continue
            }

            val offlinePlayer = kp.offlinePlayer
            val name = offlinePlayer.name
            // A record whose OfflinePlayer has no name is treated as unknown. With fix set, the
            // player leaves the kingdom quietly and the record is deleted.
            if (name == null || name.isBlank()) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_PLAYER_UNKNOWN) {
                    it.playerPlaceholders(offlinePlayer, kp)
                }

                if (fix) {
                    kp.silentlyLeaveKingdom()
                    this.dataCenter.kingdomPlayerManager.delete(kp)
                }

                continue
            }

            val kingdomId = kp.kingdomId
            if (kingdomId != null) {
                val kingdom = Kingdom.getKingdom(kingdomId)
                if (kingdom == null || !kingdom.isMember(kp.id)) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_PLAYER_KINGDOM_UNKNOWN) {
                        it.playerUuidPlaceholders(offlinePlayer, kingdomId)
                    }

                    if (fix) {
                        kp.silentlyLeaveKingdom()
                    }

                    continue
                } else {
                    // Claims the kingdom does not hold are removed only when fix is set, following
                    // checkPlayerClaim's result.
                    kp.getClaims().removeIf { checkPlayerClaim(kingdom, this, offlinePlayer, it) }
                }
            }

            notifyPredefinedHandlers(KingdomPlayer::class.java, kp)
        }
    }

    private fun MessagePlaceholderProvider.playerPlaceholders(
        offlinePlayer: OfflinePlayer,
        kp: KingdomPlayer,
    ) {
        this.withContext(offlinePlayer)
            .raw("player_uuid", kp.id)
            .raw("player_name", offlinePlayer.name ?: "~NULL")
            .raw("hasPlayedBefore", offlinePlayer.hasPlayedBefore())
    }

    private fun MessagePlaceholderProvider.playerUuidPlaceholders(
        offlinePlayer: OfflinePlayer,
        kingdomId: UUID,
    ) {
        this.withContext(offlinePlayer).raw("uuid", kingdomId)
    }

    /**
     * Returns true, so removeIf drops the id, only when fix is set and the mail either no longer
     * resolves or names this kingdom as neither sender nor recipient.
     */
    private fun checkMailReference(kingdom: Kingdom, processor: HealthCheckupProcessor, id: UUID): Boolean {
        val mail = Mail.getMail(id)
        if (mail != null) {
            if (kingdom.id != mail.fromGroupId && !mail.recipients.containsKey(kingdom.id)) {
                processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_MAIL_NOT_RELATED) {
                    it.kingdomMailPlaceholders(kingdom, mail)
                }

                if (processor.fix) {
                    return true
                }
            }
        } else {
            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_MAIL_UNKNOWN) {
                it.kingdomMailIdPlaceholders(kingdom, id)
            }

            if (processor.fix) {
                return true
            }
        }
        return false
    }

    /**
     * Reports a claim the kingdom does not hold, and asks for its removal only when fix is set.
     */
    private fun checkPlayerClaim(
        kingdom: Kingdom,
        processor: HealthCheckupProcessor,
        player: OfflinePlayer,
        chunk: SimpleChunkLocation,
    ): Boolean {
        val invalid = !kingdom.isClaimed(chunk)
        if (invalid) {
            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_PLAYER_CLAIM_UNKNOWN) {
                it.playerClaimPlaceholders(player, kingdom, chunk)
            }
        }

        return invalid && processor.fix
    }

    private fun MessagePlaceholderProvider.playerClaimPlaceholders(
        player: OfflinePlayer,
        kingdom: Kingdom,
        chunk: SimpleChunkLocation,
    ) {
        this.withContext(player)
            .raw("kingdom_id", kingdom.id)
            .raw("kingdom_name", kingdom.name)
        LocationUtils.getChunkEdits(this, chunk, "")
    }

    /**
     * Expired objects are reported but not removed here. Callers skip every other check and the
     * external handlers for them.
     */
    fun ensureExpiration(target: KeyedKingdomsObject<*>): Boolean {
        if (target.hasObjectExpired()) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_EXPIRED_DATA) {
                it.objectPlaceholders(target)
            }

            return true
        }

        return false
    }

    private fun MessagePlaceholderProvider.objectPlaceholders(target: KeyedKingdomsObject<*>) {
        raw("object", target.toString())
    }

    /**
     * Called by the two-minute timer. Each printed trace shows where that batch was registered,
     * and its message lists the chunks involved.
     */
    private fun reportStuckOperations() {
        if (this.pendingOperations.isEmpty()) return

        context.messageContext.raw("pending_tasks", pendingOperations.size)
        context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_HANGING)

        KLogger.warn("The following tasks are stuck from /k admin fsck:")
        this.pendingOperations.forEach { it.printStackTrace() }
    }

    /**
     * Adds the count, the entries and the elapsed milliseconds as placeholders, then sends either
     * a clean message or the list of corruptions with a closing message that depends on fix.
     */
    private fun sendReport() {
        val end = System.currentTimeMillis()
        context.`var`("corrupted", corruptions.size)
        context.messageContext.raw("corruptions", corruptions)
        context.`var`("time", (end - startMillis))

        if (corruptions.isEmpty()) {
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_NO_CORRUPTION)
        } else {
            context.messageContext.raw("options", "fix" + (if (this.performChunkOperations) " chunkOperations" else ""))

            // Above 30 entries the list goes to a numbered file in the FSCK temp folder instead of
            // chat. For example, 31 entries are written to the file, while 30 are sent one by one.
            if (corruptions.size > 30) {
                val tmp = TempKingdomsFolder.getOrCreateFolder("FSCK")
                val path = FSUtil.findSlotForCounterFile(tmp, "fsck", "txt")

                context.messageContext.raw("file", path.toString())
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_TOO_MANY)

                BufferedWriter(OutputStreamWriter(Files.newOutputStream(
                        path,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.WRITE
                ), StandardCharsets.UTF_8)).use {
                    for ((entry, placeholders) in corruptions) {
                        // Each line is built as plain text in the default language, with colours
                        // stripped.
                        it.write(entry.getMessageObject(Language.default)!!.buildPlain(placeholders.ignoreColors()))
                        it.newLine()
                    }
                }
            } else {
                for ((entry, placeholders) in corruptions) {
                    entry.sendMessage(context.messageReceiver, placeholders)
                }
            }

            if (fix) {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_CORRUPTED_FIXED)
            } else {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_CORRUPTED)
            }
        }
    }

    /**
     * Blocks the caller until every pass, the batch queueing and the external handlers are done.
     * The report is sent then, or later once the last chunk batch finishes. It returns FAILED only
     * when that synchronous part throws.
     */
    fun handle(): CommandResult {
        RUNNING_SINCE = System.currentTimeMillis()

        // After two minutes this prints whichever batches are still pending. It is cancelled once
        // the report is sent, or on the error return path.
        val flashTimeout = Kingdoms.taskScheduler().async().delayed(Duration.ofMinutes(2)) { this.reportStuckOperations() }
        try {
            for (dataManager in this.dataCenter.getAllDataManagers()) {
                // Every manager loads all its data first, because each pass iterates only
                // loadedData.
                dataManager.loadAllData(true)
            }

            var totalDatas = 0
            for(dataManager in this.dataCenter.getAllDataManagers()) {
                totalDatas += dataManager.loadedCount()
            }

            // For example, 8,000 objects spread over 1,200 lands trigger the warning because of
            // the land count alone.
            if (totalDatas > 10000 || this.dataCenter.landManager.loadedCount() > 1000) {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_MAY_TAKE_AWHILE)
            }

            val processor = this
            var stage: CompletableFuture<Void?> = CompletableFuture.completedFuture(null)
            val passes = arrayOf(
                    Runnable { checkNations() },
                    Runnable { checkKingdoms() },
                    Runnable { checkLands() },
                    Runnable { checkPlayers() },
                    Runnable { checkMails() },
            )

            for (pass in passes) {
                // Each pass runs inside thenCompose on the previous stage, so the next pass starts
                // only after this pass's flushed main-thread work has completed.
                stage = stage.thenCompose {
                    pass.run()
                    processor.flushSyncedOperations()
                }
            }

            // Blocks until all five passes and their flushes are done. Any failure there is caught
            // below.
            stage.get()

            if (this.performChunkOperations) {
                // This token is held while batches are queued, so an early batch cannot complete the run.
                val queueing = this.addPendingOperation("Queueing land batches")
                val lands = this.dataCenter.landManager.loadedData.iterator()
                // Only external handlers that are chunk handlers take part in the batches.
                val chunkHandlers = HealthCheckupHandler.EXTERNAL_HANDLERS.mapNotNull { it as? ChunkHealthCheckupHandler }
                while (lands.hasNext()) {
                    val structuresToCheck = ArrayList<Land>(20)
                    // Lands with no structures, turrets or signs, and no interested handler, are
                    // skipped without taking a slot. Each batch therefore holds up to 20 lands
                    // that need work; for example, 45 such lands give batches of 20, 20 and 5.
                    while (lands.hasNext() && structuresToCheck.size < 20) {
                        val land = lands.next()

                        val structures = land.structures
                        val turrets = land.turrets
                        val protectedBlocks = land.protectedBlocks
                        if (structures.isEmpty() && turrets.isEmpty() && protectedBlocks.isEmpty() &&
                            chunkHandlers.none { it.needsToHandleLand(processor, land) }) {
                            continue
                        }

                        structuresToCheck.add(land)
                    }

                    if (structuresToCheck.isNotEmpty()) {
                        val chunks: MutableList<SimpleChunkLocation> = structuresToCheck.mapTo(ArrayList(structuresToCheck.size)) { it.location }
                        // The token's name lists the batch's chunks, which is what
                        // reportStuckOperations shows if the batch hangs.
                        val e = this.addPendingOperation("Processing lands $chunks")

                        // Batches are started without waiting. processLandBatch runs whenever the
                        // chunks are ready, on whichever thread completes the future.
                        PaperUtils.prepareChunks(chunks)
                            .thenAccept { processLandBatch(structuresToCheck, chunkHandlers, processor, e, it) }
                            .exceptionally { handleBatchError(processor, e, it) }
                    }
                }
                this.removePendingOperation(queueing)
            }

            // External handlers run after the batches are queued, possibly while batches are still
            // being processed.
            for (handler in HealthCheckupHandler.EXTERNAL_HANDLERS) {
                handler.handle(processor)
            }

            // Drains main-thread work queued by the external handlers and waits for it.
            processor.flushSyncedOperations().get()
        } catch (ex: Throwable) {
            ex.printStackTrace()
            context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_ERROR)
            flashTimeout.cancel()
            RUNNING_SINCE = null
            return CommandResult.FAILED
        }

        // With no pending batches the report is sent right away. Otherwise sendReport runs when
        // completion fires, on the thread that removed the last token.
        if (this.pendingOperations.isEmpty()) {
            flashTimeout.cancel()
            sendReport()
        } else {
            this.completion.whenComplete { _, ex ->
                flashTimeout.cancel()
                if (ex != null) {
                    context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_ERROR)
                    ex.printStackTrace()
                }
                sendReport()
            }
        }

        // Cleared as soon as handle returns, even while a deferred report is still waiting on
        // completion.
        RUNNING_SINCE = null
        return CommandResult.SUCCESS
    }
}

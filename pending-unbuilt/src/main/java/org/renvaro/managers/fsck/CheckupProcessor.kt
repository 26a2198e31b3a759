/*
 * Checks every loaded nation, kingdom, land, player and mail for inconsistent references, ranks,
 * relations, upgrades and blocks. Each problem is recorded as a message with its placeholders.
 * When the fix flag is set, the problem is also repaired in place or through tasks queued on the
 * main thread. handle() drives everything: it loads all data, walks each data type in a fixed
 * order and can split claimed chunks into batches that finish asynchronously. Those batches are
 * tracked in pendingOperations, and emptying that set completes a future that triggers
 * reportResults, while a two-minute watchdog reports any work still pending.
 */
package org.renvaro.managers.fsck

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardOpenOption
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.function.BiConsumer
import java.util.function.Consumer
import kotlin.jvm.internal.Ref
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.scheduler.BukkitTask
import org.renvaro.commands.CommandResult
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.Group
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.constants.group.model.relationships.KingdomRelation
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest
import org.renvaro.constants.group.upgradable.MiscUpgrade
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade
import org.renvaro.constants.land.Land
import org.renvaro.constants.land.ProtectionSign
import org.renvaro.constants.land.abstraction.KingdomItem
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.land.structures.Structure
import org.renvaro.constants.land.turrets.Turret
import org.renvaro.constants.mails.Mail
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank
import org.renvaro.constants.player.RankMap
import org.renvaro.data.Pair as DataPair
import org.renvaro.events.items.KingdomItemRemoveContext
import org.renvaro.libs.xseries.XBlock
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.XTag
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.SimpleMessenger
import org.renvaro.locale.SupportedLanguage
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.main.KLogger
import org.renvaro.main.Kingdoms
import org.renvaro.managers.mails.MailUserAgent
import org.renvaro.utils.fs.FSUtil
import org.renvaro.utils.KingdomsBukkitExtensions
import org.renvaro.utils.KingdomsBukkitExtensions.asKingdom
import org.renvaro.utils.KingdomsBukkitExtensions.asKingdomPlayer
import org.renvaro.utils.KingdomsBukkitExtensions.asNation
import org.renvaro.utils.LocationUtils
import org.renvaro.utils.PaperUtils
import org.renvaro.utils.internal.functional.Fn

/**
 * context receives progress, errors and the final report. performChunkOperations enables the
 * batched block checks on lands. fix turns each reported problem into a repair, and the check
 * helpers return it so that removeIf drops the bad entry.
 */
class CheckupProcessor(val context: SimpleMessenger, val performChunkOperations: Boolean, val fix: Boolean) {
    /**
     * Completed by removePendingOperation when the last token leaves the set. handle only attaches
     * finishCheckup to it when tokens are still pending after the synchronous phase.
     */
    private val completion = CompletableFuture<Void>()
    val dataCenter = Kingdoms.get().dataCenter

    /**
     * Problems in the order they were found, each a message paired with the placeholders filled
     * for it. Its size chooses between the no-corruption message, sending messages directly and
     * writing a file.
     */
    val corruptions: MutableList<Pair<Messenger, MessagePlaceholderProvider>> = mutableListOf()
    /**
     * Taken at construction, so the reported time runs from creating the processor, not from
     * calling handle.
     */
    val startMillis = System.currentTimeMillis()
    /**
     * Each token is a RuntimeException so that it carries the stack trace of the place that
     * registered it, which the watchdog prints. Exceptions compare by identity, so two tokens with
     * the same text remain separate entries.
     */
    val pendingOperations: MutableSet<RuntimeException> = ConcurrentHashMap.newKeySet<RuntimeException>()

    /**
     * The returned token must be passed to removePendingOperation exactly once, after the
     * described work has ended.
     */
    fun addPendingOperation(operation: String): RuntimeException {
        val task = RuntimeException(operation)
        pendingOperations.add(task)
        return task
    }

    fun removePendingOperation(task: RuntimeException) {
        // Removing a token that was never added, or was already removed, throws, with the token as
        // cause so its creation trace shows.
        if (!pendingOperations.remove(task)) throw IllegalArgumentException("Task was not added before", task)
        // Example: the scheduling token plus batches A and B make three tokens. A finishing leaves
        // 2 and sends progress. Releasing the scheduling token leaves 1 and sends progress again.
        // B finishing leaves 0 and completes the future.
        if(pendingOperations.size <= 0) completion.complete(null)
        else {
            context.settings.raw("pending_tasks", pendingOperations.size)
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_PROGRESS)
        }
    }

    /**
     * Two overloads, one for Kotlin receiver lambdas and one for Java Consumers. Both fill a fresh
     * provider and append it with the message.
     */
    fun addEntry(message: Messenger, function: MessagePlaceholderProvider.() -> Unit) {
        val builder = MessagePlaceholderProvider()
        function(builder)
        corruptions.add(message to builder)
    }
    fun addEntry(message: Messenger, consumer: Consumer<MessagePlaceholderProvider>) {
        val builder = MessagePlaceholderProvider()
        consumer.accept(builder)
        corruptions.add(message to builder)
    }

    /**
     * Runs, for each external handler, the consumer registered under exactly this class; handlers
     * without one are skipped. The unchecked cast assumes the registered consumer accepts T.
     */
    private fun <T : Any> runPredefinedHandlers(type: Class<T>, obj: T) {
        for (external in CheckupHandler.EXTERNAL_HANDLERS) {
            @Suppress("UNCHECKED_CAST")
            val consumer = external.predefinedHandlers[type] as BiConsumer<T, CheckupProcessor>? ?: continue
            consumer.accept(obj, this)
        }
    }

    /**
     * Returns true when the item should be dropped from its land's map. A block that became air is
     * reported, its holograms are removed, and the item is dropped only in fix mode. A block of
     * the wrong material is reported and, in fix mode, reset to the expected material; the item is
     * always kept. A matching block returns false with no entry.
     */
    private fun validateItemBlock(item: KingdomItem<*>): Boolean {
        val block = item.block
        val type = item.style.getBlockMaterial(item.level)
        var result = fix
        val issue: Messenger
        if(XBlock.isAir(block.type)) {
            issue = KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_ITEM_WRONG_BLOCK_REMOVING
            item.removeHolograms()
        } else if(XMaterial.matchXMaterial(block.type) != type && !XBlock.isType(block, type)) {
            issue = KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_ITEM_WRONG_BLOCK_UPDATING
            if(fix) XBlock.setType(block, type)
            result = false
        } else return false
        // Both cases record the expected material for the item's level alongside what is actually
        // there.
        addEntry(issue) {
            raw("expected_block", type)
            raw("found_block", block.type)
        }
        // Predefined handlers only see items that stay in the map: the wrong-material case, or the
        // air case when fix is off.
        if(!result) runPredefinedHandlers(KingdomItem::class.java, item)
        return result
    }

    /**
     * Returns the level changes to apply, which stay empty unless fix is set. A level of 0 tells
     * callers to delete the entry. Disabled upgrades map to 0, and levels below the default are
     * raised to it; for example, default 2 and stored 1 give (upgrade, 2). Levels at or above the
     * default are left alone.
     */
    private fun checkUpgradeLevels(
            kingdom: Kingdom,
            levels: Map<StandardKingdomUpgrade, Int>
    ): List<DataPair<StandardKingdomUpgrade, Int>> {
        val changes = mutableListOf<DataPair<StandardKingdomUpgrade, Int>>()
        // One placeholder context is built per call and reused for every getDefaultLevel lookup.
        val context = PlaceholderContextBuilder().withContext(kingdom)

        for (entry in levels) {
            val upgrade = entry.key
            val level = entry.value

            if(!upgrade.isEnabled) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_DISABLED_UPGRADE) {
                    withContext(kingdom)
                    raw("upgrade", upgrade)
                    raw("level", level)
                }
                if(fix) changes.add(DataPair.of(upgrade, 0))
                continue
            }

            // The default level can depend on the kingdom, which is why the context is passed.
            val defaultLevel = upgrade.getDefaultLevel(context)
            if(level < defaultLevel) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_DISABLED_UPGRADE) {
                    withContext(kingdom)
                    raw("upgrade", upgrade)
                    raw("level", level)
                    raw("default_level", defaultLevel)
                }
                if(fix) changes.add(DataPair.of(upgrade, defaultLevel))
            }
        }
        return changes
    }

    /**
     * Works in three steps. First it checks the rank map, and rebuilds it in fix mode, when there
     * are fewer than two ranks or when priorities, nodes or instances disagree. Then it replaces
     * rank materials this server does not support. Finally it checks that each member's rank
     * exists and that only one member holds the king rank.
     */
    private fun checkRanks(group: Group) {
        // Set by either report helper or by the missing-ranks case. Together with fix, it decides
        // whether group.ranks is replaced.
        val corrected = Ref.BooleanRef()
        // The priority expected for the next rank in sorted order.
        var priority = 0
        val supported = HashSet<String>()
        // With zero or one rank the map is treated as lost and replaced by a copy of the default
        // ranks.
        val ranks = if (group.ranks.size <= 1) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MISSING) {
                withContext(group)
            }
            corrected.element = true
            Rank.copyDefaults()
        } else {//Let's fix ranks
            val ranks = RankMap()
            // Walks ranks by their sorted-map key, and the new map receives them in that same
            // order.
            for ((encodedPriority, rank) in group.ranks.sortedRanks) {
                // This should only work for newly added ranks, but not all. We'll just leave it.
                // There's an extra check down the under
                if (supported.isNotEmpty()) supported.add(rank.node)

                // Priority this rank should have had, reported in every issue below
                val expectedPriority = priority
                //Invalid priority order
                val reported = Ref.BooleanRef()
                // On a misorder the counter jumps to the rank's own priority, so later ranks are
                // compared from there. Example: priorities 0,1,3,4 report the rank at 3 (expected
                // 2); the counter becomes 3, then 4, so the last rank matches.
                if(rank.priority != priority) {
                    reportRankIssue(supported, rank, reported, corrected, this, group, encodedPriority, expectedPriority, KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_PRIORITY_MISORDER)
                    priority = rank.priority
                }
                //Invalid internal priority
                if (rank.priority != encodedPriority) {
                    // The key the rank is sorted under differs from the priority stored on the
                    // rank.
                    reportRankIssue(supported, rank, reported, corrected, this, group, encodedPriority, expectedPriority, KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_PRIORITY_MISTMATCH)
                }

                //Invalid internal map
                val actual = group.ranks.get(rank.node)
                // The sorted map has a rank whose node is not in the node lookup.
                if (actual == null) {
                    reportRankIssue(supported, rank, reported, corrected, this, group, encodedPriority, expectedPriority, KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MISSING_PAIR)
                }
                // A null lookup also differs from the rank, but the per-rank reported flag keeps
                // it to one entry.
                if (actual != rank) {
                    reportRankIssue(supported, rank, reported, corrected, this, group, encodedPriority, expectedPriority, KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_DIFFERENT_INSTANCE)
                }

                // Renumbers in fix mode: each rank gets its position in the new map as priority,
                // taken before add, so the first rank gets 0 and the rest follow without gaps.
                if (fix) RankMap.changePriority(rank, ranks.size)
                priority++

                if (fix) ranks.add(rank)
            }


            //Invalid rank objects
            for ((encodedNode, rank) in group.ranks.nodedRanks) {
                // Only ranks whose node was not already reported in the sorted pass are checked
                // here; reportRankIssue adds every reported node to supported.
                if (!supported.contains(rank.node)) {
                    val reported = Ref.BooleanRef()
                    val mapped = Ref.ObjectRef<Rank?>()

                    if (encodedNode != rank.node) {
                        reportNodedRankIssue(
                            reported,
                            corrected,
                            this,
                            group,
                            rank,
                            encodedNode,
                            mapped,
                            KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_NODE_MISMATCH
                        )
                    }

                    // Holds the rank found under this rank's priority, so later checks and the
                    // report can name it.
                    mapped.element = group.ranks.get(rank.priority)
                    if (mapped.element == null) {
                        reportNodedRankIssue(
                            reported,
                            corrected,
                            this,
                            group,
                            rank,
                            encodedNode,
                            mapped,
                            KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MISSING_PAIR
                        )

                    }
                    // Another rank sits at this priority and was not itself reported in the sorted
                    // pass.
                    if(mapped.element != null && mapped.element != rank && !supported.contains(mapped.element!!.node)) {
                        reportNodedRankIssue(
                            reported,
                            corrected,
                            this,
                            group,
                            rank,
                            encodedNode,
                            mapped,
                            KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_DIFFERENT_INSTANCE
                        )
                    }
                }
            }
            // In fix mode this map contains every rank from the sorted pass, renumbered; otherwise
            // it stays empty and is never used.
            ranks
        }
        // Replaces the map only in fix mode and only if some rank problem was recorded, including
        // the missing-ranks case.
        if (fix && corrected.element) {
            group.ranks = ranks
        }


        // Runs over the ranks now assigned, so in fix mode it also checks a freshly rebuilt or
        // default map.
        for(rank in group.ranks) {
            // Replace rank materials that are not supported on this server version
            if(!rank.material.isSupported) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_UNSUPPORTED_MATERIAL) {
                    withContext(group)
                    raw("node", rank.node)
                    raw("material", rank.material)
                }
                // DIRT is used as the replacement material.
                if(fix) rank.material = XMaterial.DIRT
            }
        }

        val kings = ArrayList<OfflinePlayer>()
        // For a nation, the members are kingdom ids. Ids that do not resolve are skipped, and the
        // players of the rest are checked. Other group types have no members to check.
        for(member in (when (group) {
            is Kingdom -> group.members.map { Bukkit.getOfflinePlayer(it) }
            is Nation -> group.members.mapNotNull { KingdomsBukkitExtensions.asKingdom(it) }.flatMap { it.members.map { Bukkit.getOfflinePlayer(it) } }
            else -> ArrayList<OfflinePlayer>()
        })) {
            val profile = KingdomPlayer.getKingdomPlayer(member)
            // Members without a rank node for this kind of group are skipped.
            val rankNode = when(group) {
                is Kingdom -> profile.rankNode
                is Nation -> profile.nationRankNode
                else -> null
            } ?: continue
            val rank = group.ranks.get(rankNode)
            if(rank == null) {
                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_UNKNOWN) {
                    withContext(member)
                    raw("group", group.name)
                    raw("rank_node", rankNode)
                }
                if(fix) {
                    // An unknown rank node is cleared to null in fix mode.
                    if(group is Kingdom) profile.unsafeSetRank(null)
                    else if(group is Nation) profile.unsafeSetNationalRank(null)
                }
            } else if(rank.isKing) kings.add(member)
        }

        // More than one member resolving to a king rank is reported, with all their names.
        if(kings.size > 1) {
            addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_MULTIPLE_KINGS) {
                withContext(group)
                raw("kings", kings.map { it.name })
            }
            if(fix) {
                // For a nation, kings belonging to the capital kingdom keep their rank and all
                // others are cleared. For a kingdom, every collected king is cleared; handle's
                // later owner check then gives the owner the highest rank again.
                var actualKings: Collection<KingdomPlayer> = kings.map { KingdomsBukkitExtensions.asKingdomPlayer(it) }
                if(group is Nation) {
                    actualKings = actualKings.filter { it.kingdomId != group.capitalId }
                }
                for(king in actualKings) {
                    if(group is Kingdom) king.unsafeSetRank(null)
                    else if(group is Nation) king.unsafeSetNationalRank(null)
                }
            }
        }
    }

    /**
     * Queues the runnable on the plugin's main-thread scheduler. It is used for disbanding,
     * unclaiming and changing kings.
     */
    private fun runSync(runnable: Runnable) {
        Kingdoms.taskScheduler().sync().execute(runnable)
    }

    /**
     * Fills the corrupted, corruptions, time and options placeholders on context, then sends the
     * summary that matches fix and the count.
     */
    private fun reportResults() {
        val endTime = System.currentTimeMillis()

        context.`var`("corrupted", corruptions.size)
        context.settings.raw("corruptions", corruptions)
        context.`var`("time", endTime - startMillis)

        if (corruptions.isEmpty()) {
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_NO_CORRUPTION)
            return
        }

        context.settings.raw(
            "options",
            buildString {
                append("fix")
                if (performChunkOperations) append(" chunkOperations")
            }
        )
        if (fix) context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_CORRUPTED_FIXED)
        else context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_CORRUPTED)
        // Above 30 entries the list goes to a new counter-numbered fsck text file in the plugin
        // folder instead of chat. Each entry is rendered in English, without colours, one per
        // line.
        if (corruptions.size > 30) {
            val path = FSUtil.findSlotForCounterFile(Kingdoms.getFolder(), "fsck", "txt")
            context.settings.raw("file", path.toString())
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_DONE_TOO_MANY)

            Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE)
                .bufferedWriter(StandardCharsets.UTF_8).use { write ->
                    for ((message, builder) in corruptions) {
                        write.write(message.getMessageObject(SupportedLanguage.EN).buildPlain(builder.ignoreColors()))
                        write.newLine()
                    }
                }
        } else {
            // With 30 or fewer entries, each message is sent to the sender with its own
            // placeholders.
            for ((message, builder) in corruptions) message.sendMessage(context.sender, builder)
        }
    }

    /**
     * The order matters: nations are checked before kingdoms, then lands, players, mail and chunk
     * batches, and external handlers run last. Returns FAILED only when the synchronous phase
     * throws. Otherwise it returns SUCCESS at once, even while chunk batches are still running.
     */
    fun handle(): CommandResult {
        // 2400 ticks is two minutes at 20 ticks per second. The task runs asynchronously and only
        // reports and prints the stuck tokens; it does not end the checkup.
        val checkupDeadlineExceeded = object : BukkitRunnable() {
            override fun run() {
                if (pendingOperations.isEmpty()) return
                context.settings.raw("pending_tasks", pendingOperations.size)
                context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_HANGING)
                KLogger.warn("The following tasks are stuck from /k admin fsck:")
                for (task in pendingOperations) task.printStackTrace()
            }
        }.runTaskLaterAsynchronously(Kingdoms.get(), 2400L) ///2 minutes
        try {
            //LOAD ALL DATA
            for(manager in dataCenter.allDataManagers) manager.loadAllData(true)
            var entries = 0
            for(manager in dataCenter.allDataManagers) entries += manager.size()

            // Warns when there are more than 10000 entries across managers or more than 1000
            // lands.
            if ((entries > 10000 || dataCenter.landManager.size() > 1000)) {
                context.sendMessage(KingdomsLang.COMMAND_ADMIN_FSCK_MAY_TAKE_AWHILE)
            }

            // Empty nations are gathered here and disbanded in one main-thread task after the
            // nation loop.
            val disbandedNations = ArrayList<Nation>()

            //CHECK LOGIC
            for(nation in dataCenter.nationManager.loadedData) {
                // Copied to an array so members can be removed from the live set during the loop.
                for(kingdomId in nation.unsafeGetMembers().toTypedArray()) {
                    val kingdom = asKingdom(kingdomId)
                    if(kingdom == null) {
                        if(fix) nation.unsafeGetMembers().remove(kingdomId)
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_NATION_KINGDOM) {
                            withContext(nation)
                            raw("nation_id", nation.id)
                            raw("kingdom_id", kingdomId)
                            raw("kingdom_name", kingdom?.name ?: KingdomsLang.UNKNOWN)
                        }
                    } else if(kingdom.nationId != nation.id) {
                        if(fix) {
                            nation.unsafeGetMembers().remove(kingdomId)
                            kingdom.setNation(null)
                        }
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_NATION_KINGDOM) {
                            withContext(nation)
                            raw("nation_id", nation.id)
                            raw("kingdom_id", kingdomId)
                            raw("kingdom_name", kingdom?.name ?: KingdomsLang.UNKNOWN)
                        }
                    }
                }

                // Ranks are checked before the empty-member test, so a nation about to be
                // disbanded is still reported for rank problems.
                this.checkRanks(nation)

                if(nation.members.isEmpty()) {
                    if(fix) disbandedNations.add(nation)
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_NATION_NO_MEMBERS) {
                        withContext(nation)
                    }
                }
                else {
                    val kingdom = asKingdom(nation.capitalId)
                    // The capital is wrong when it no longer exists or points at another nation.
                    // The first remaining member of the nation takes over, and its king gets the
                    // highest nation rank.
                    if(kingdom?.nationId != nation.id) {
                        val oldCapital = nation.capitalId
                        // Takes the first member that resolves and points back to this nation. If
                        // none does, the entry is still recorded, but without a new-capital
                        // context, and nothing changes.
                        val `new` = nation.members.mapNotNull { asKingdom(it) }.firstOrNull { it.nationId == nation.id }
                        if (fix && `new` != null) {
                            nation.setCapital(`new`)
                            `new`.king?.unsafeSetNationalRank(nation.ranks.getHighestRank().node)
                        }
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_NATION_WRONG_CAPITAL) {
                            if (`new` != null) withContext(`new`)
                            withContext(nation)
                            raw("old_capital", oldCapital)
                        }
                    }

                    // Read after any capital change above, so in fix mode the new capital's king
                    // is the one checked.
                    val king = nation.capital.king!!
                    val highestRankNode = nation.ranks.getHighestRank().node
                    if(king.nationRankNode != highestRankNode) {
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_NATION_KING) {
                            withContext(king.offlinePlayer)
                            withContext(nation)
                        }
                        if(fix) {
                            king.unsafeSetNationalRank(highestRankNode)
                        }
                    }
                    runPredefinedHandlers(Nation::class.java, nation)
                }
            }
            // Queued here so nations marked empty are disbanded before the queued kingdom tasks
            // run.
            runSync { disbandNations(disbandedNations) }

            //KINGDOMS
            val disbadedKingdoms = ArrayList<Kingdom>()
            for(kingdom in dataCenter.kingdomManager.loadedData) {
                // A pacifist kingdom is inconsistent when pacifism is disabled in the config.
                if(kingdom.isPacifist && !KingdomsConfig.Invasions.PACIFISM_ENABLED.manager.boolean) {
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_PACIFISM) {
                        withContext(kingdom)
                    }
                    if(fix) kingdom.setPacifist(false)
                }

                // The nation must exist and list this kingdom as a member; otherwise the kingdom
                // leaves it in fix mode.
                if(kingdom.hasNation()) {
                    val targetId = kingdom.getNationId()!!
                    val target = asNation(targetId)
                    if(target == null || !target.members.contains(kingdom.id)) {
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_NATION) {
                            withContext(kingdom)
                            raw("nation_id", targetId)
                        }
                        if(fix) kingdom.setNation(null)
                    }
                }

                // Copied to an array because claims without a claimed land are removed from the
                // live set.
                for(location in kingdom.landLocations.toTypedArray()) {
                    val land = location.land
                    if(land == null || !land.isClaimed) {
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_CLAIM) {
                            withContext(kingdom)
                            LocationUtils.getChunkEdits(this, location, "")
                        }
                        if(fix) kingdom.unsafeGetLandLocations().remove(location)
                    }
                }

                // A member whose profile points to another kingdom, or to none, is removed from
                // this kingdom.
                for(member in kingdom.members.toTypedArray()) {
                    val kingdomPlayer = asKingdomPlayer(member)
                    if(kingdom.id != kingdomPlayer.kingdomId) {
                        if(fix) kingdom.unsafeGetMembers().remove(member)
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_PLAYER) {
                            withContext(kingdom)
                            raw("player_id", kingdomPlayer.id)
                        }
                    }
                }

                checkRanks(kingdom)

                // Relation changes touch the maps that removeIf is walking, so they are queued
                // here and run after each pass ends.
                val delayedActions = ArrayList<Runnable>()

                kingdom.relationshipRequests.entries.removeIf { checkRelationRequest(this, kingdom, delayedActions, it) }
                // Cleared between the passes so the request actions are not run again after the
                // relation pass.
                delayedActions.forEach { it.run() }; delayedActions.clear()

                kingdom.unsafeGetRelations().entries.removeIf { checkRelation(this, kingdom, delayedActions, it) }
                delayedActions.forEach { it.run() }

                // Misc upgrades are stored by namespace. They are mapped to registered upgrade
                // objects for the check, and each change is written back under the upgrade's
                // namespace; level 0 deletes the entry.
                kingdom.miscUpgrades.entries.associate { MiscUpgrade.getRegistry().getRegistered(it.key) to it.value }.let { Fn.cast<Map<StandardKingdomUpgrade, Int>>(it) }.let { checkUpgradeLevels(kingdom, it) }.forEach {
                    val upgrade = it.key as MiscUpgrade; val newLevel = it.value; val ns = upgrade.namespace
                    if(newLevel == 0) kingdom.miscUpgrades.remove(ns)
                    else kingdom.miscUpgrades[ns] = newLevel
                }
                // Powerups and champion upgrades are checked the same way. A change of 0 removes
                // the key, and any other value is stored under it.
                Fn.cast<Map<StandardKingdomUpgrade, Int>>(kingdom.powerups).let { checkUpgradeLevels(kingdom, it) }.forEach {
                    @Suppress("UNCHECKED_CAST")
                    if(it.value == 0) (kingdom.powerups as MutableMap<StandardKingdomUpgrade, Int>).remove(it.key)
                    else kingdom.powerups[Fn.cast(it.key)] = it.value
                }
                Fn.cast<Map<StandardKingdomUpgrade, Int>>(kingdom.championUpgrades).let { checkUpgradeLevels(kingdom, it) }.forEach {
                    @Suppress("UNCHECKED_CAST")
                    if(it.value == 0) (kingdom.championUpgrades as MutableMap<StandardKingdomUpgrade, Int>).remove(it.key)
                    else kingdom.championUpgrades[Fn.cast(it.key)] = it.value
                }

                // Mail ids are dropped from the kingdom when checkMail returns true, which happens
                // only in fix mode.
                kingdom.mailIds.removeIf { checkMail(kingdom, this, it) }

                if(kingdom.members.isEmpty()) {
                    if(fix) disbadedKingdoms.add(kingdom)
                    addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_NO_MEMBERS) {
                        withContext(kingdom)
                    }
                }
                else {
                    val king = kingdom.ownerId
                    // The owner's profile points to another kingdom. In fix mode the first member
                    // is made king in a main-thread task.
                    if(asKingdomPlayer(king).kingdomId != kingdom.id) {
                        val new = asKingdomPlayer(kingdom.members.first())
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_NO_MEMBERS) {
                            withContext(kingdom)
                            raw("new_king_id", new.id)
                        }
                        if(fix) runSync { assignKing(kingdom, new) }
                    }

                    // The king profile is read now, while the assignKing task above is still
                    // queued.
                    val profile = kingdom.king!!
                    val highestRankNode = kingdom.ranks.getHighestRank().node
                    if(profile.rankNode != highestRankNode) {
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_RANKS_KINGDOM_KING) {
                            withContext(profile.offlinePlayer)
                            withContext(kingdom)
                        }
                        if(fix) {
                            profile.unsafeSetRank(highestRankNode)
                        }
                    }

                    runPredefinedHandlers(Kingdom::class.java, kingdom)
                }
            }

            // Kingdoms with no members are disbanded together in one main-thread task.
            runSync { disbandKingdoms(disbadedKingdoms) }

            //LAND
            for(land in dataCenter.landManager.loadedData) {
                // Lands that are unclaimed, or whose kingdom exists, only get the world check; a
                // claimed land whose kingdom is gone falls through to the unknown-kingdom entry
                // below.
                if(!land.isClaimed || asKingdom(land.kingdomId!!) != null) {
                    val world = land.location.world
                    // The land's world is not loaded on this server.
                    if(Bukkit.getWorld(world) == null) {
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_UNKNOWN_WORLD) {
                            LocationUtils.getChunkEdits(this, land.location, "")
                        }
                        if(fix) runSync { unclaimLandInMissingWorld(land) }
                    }
                    else runPredefinedHandlers(Land::class.java, land)
                    continue
                }

                addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_UNKNOWN_KINGDOM) {
                    LocationUtils.getChunkEdits(this, land.location, "")
                }
                if(fix) runSync { unclaimLandOfMissingKingdom(land) }
            }

            //PLAYERS
            for(player in dataCenter.kingdomPlayerManager.loadedData) {
                // A player counts as belonging to a kingdom only if that kingdom exists and lists
                // the player as a member.
                if(player.kingdomId != null) {
                    val kingdom = asKingdom(player.kingdomId)
                    if(kingdom == null || !kingdom.isMember(player.id)) {
                        val kingdomId = player.kingdomId!!
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_PLAYER_KINGDOM_UNKNOWN) {
                            withContext(player.offlinePlayer)
                            raw("kingdom_id", kingdomId)
                        }
                        // In fix mode the player leaves without further effects. continue skips
                        // their claims and predefined handlers.
                        if(fix) player.silentlyLeaveKingdom()
                        continue
                    }
                    // Claims the player recorded but the kingdom does not hold are dropped in fix
                    // mode.
                    player.claims.removeIf { checkPlayerClaim(kingdom, this, player, it) }
                }
                runPredefinedHandlers(KingdomPlayer::class.java, player)
            }

            //MTG
            val removeUnrelatedMails = ArrayList<Mail>()
            for(mail in dataCenter.mtg.loadedData) {
                // Mail is unrelated only when neither the sending kingdom nor any recipient
                // kingdom still exists.
                if(asKingdom(mail.fromGroup) == null) {
                    val targets = mail.recipients.keys.mapNotNull { KingdomsBukkitExtensions.asKingdom(it) }
                    if(targets.isEmpty()) {
                        if(fix) removeUnrelatedMails.add(mail)
                        addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_MAIL_NO_CONNECTION) {
                            addAll(MailUserAgent.getEditsForMail(mail))
                        }
                        continue
                    }
                }
                runPredefinedHandlers(Mail::class.java, mail)
            }
            // Deleted after the loop so the mail collection is not changed while it is walked.
            removeUnrelatedMails.forEach {
                dataCenter.mtg.delete(it.id)
            }

            if(performChunkOperations) {
                // Only external handlers that also edit chunks take part in the batch filter and
                // in processLands.
                val externals = CheckupHandler.EXTERNAL_HANDLERS.filterIsInstance<ChunkEditingHandler>()
                val lands = dataCenter.landManager.loadedData.iterator()
                // Held until every batch is registered, so a batch finishing early can't complete
                // the checkup while later batches are still being added.
                val scheduling = addPendingOperation("Scheduling land batches")

                // Groups lands into batches of up to 20 that have structures, turrets, protected
                // blocks, or that an external chunk handler wants. Other lands are skipped without
                // filling a slot.
                while (lands.hasNext()) {
                    val landsToAnalyze = ArrayList<Land>(20)

                    while (lands.hasNext() && landsToAnalyze.size < 20) {
                        val land = lands.next()

                        if(land.structures.isEmpty() && land.turrets.isEmpty() && land.protectedBlocks.isEmpty() && !externals.any {it.needsToHandleLand(this, land)}) {
                            continue
                        }
                        landsToAnalyze.add(land)
                    }
                    // A pass that found no qualifying land before the iterator ran out schedules
                    // nothing.
                    if(landsToAnalyze.isEmpty()) continue

                    // One token per batch. prepareChunks loads the chunks, processLands runs when
                    // the future completes, and handlePendingError releases the token if it fails.
                    val pending = addPendingOperation("Processing lands " + landsToAnalyze.map { it.location })
                    PaperUtils.prepareChunks(landsToAnalyze.map { it.location })
                        .thenAccept { processLands(landsToAnalyze, externals, this, pending, it) }
                        .exceptionally { handlePendingError(this, pending, it) }
                }
                removePendingOperation(scheduling)
            }

            // External handlers run right after the batches are scheduled, without waiting for
            // them to finish.
            for(handler in CheckupHandler.EXTERNAL_HANDLERS) {
                handler.handle(this)
            }
        } catch(error: Throwable) {
            error.printStackTrace()
            context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_ERROR)
            return CommandResult.FAILED
        }
        // With nothing pending, the results are reported now and the watchdog is cancelled;
        // otherwise finishCheckup does this when completion fires.
        if(pendingOperations.size <= 0) {
            checkupDeadlineExceeded.cancel()
            reportResults()
        } else completion.whenComplete { _, error -> finishCheckup(checkupDeadlineExceeded, this, error) }
        return CommandResult.SUCCESS
    }

    private fun disbandNations(nations: MutableList<Nation>) {
        for (nation in nations) nation.disband(null)
    }

    /**
     * A nexus on unclaimed land, or a national nexus on a kingdom without a nation, is reported;
     * in fix mode it is removed without drops, sound, data removal or event. Returns true to drop
     * the structure from the land's map. If it was removed, the block check is skipped.
     */
    private fun checkStructure(processor: CheckupProcessor, kingdom: Kingdom?, structure: Structure): Boolean {
        var corruption: Messenger? = null
        if(structure.style.type.isNexus) {
            // The final else keeps corruption null, so a valid nexus only gets the block check.
            corruption = if (kingdom == null) KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_NEXUS_UNCLAIMED
            else if(!kingdom.hasNation() && structure.style.type.isNationalNexus) KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_NATIONAL_NEXUS_IN_NATIONLESS
            else corruption

            if(corruption != null) {
                addEntry(corruption) {
                    raw("structure", structure.style.type)
                }
                if (fix) {
                    val ctx = KingdomItemRemoveContext()
                    ctx.setDropsItem(false)
                    ctx.setPlaySound(false)
                    ctx.setRemoveData(false)
                    ctx.dontCallEvent()
                    structure.remove(ctx)
                }
            }
        }
        return (fix && corruption != null) || processor.validateItemBlock(structure)
    }
    private fun checkTurret(processor: CheckupProcessor, turret: Turret) = processor.validateItemBlock(turret)
    /**
     * A sign is valid when the protected block is not air and its sign block is tagged as a sign.
     * Otherwise it is reported, and the return of fix decides whether it is dropped.
     */
    private fun checkProtectionSign(processor: CheckupProcessor, sign: ProtectionSign): Boolean {
        val block = sign.block
        val signBlock = sign.sign.block
        return if (!XTag.AIR.isTagged(XMaterial.matchXMaterial(block.type)) && XTag.SIGNS.isTagged(
                XMaterial.matchXMaterial(
                    signBlock.type
                )
            )
        ) false
        else {
            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_LAND_PROTECTION_SIGN) {
                raw("block", block.type)
                raw("sign_block", signBlock.type)
            }
            processor.fix
        }
    }

    /**
     * Runs on whichever thread completes the chunk future; the Void argument is unused. Each
     * land's structures, turrets and protected blocks are filtered, then matching external
     * handlers run.
     */
    private fun processLands(
        landsToAnalyze: List<Land>,
        externals: List<ChunkEditingHandler>,
        processor: CheckupProcessor,
        pending: RuntimeException,
        ignored: Void?
    ) {
        for (land in landsToAnalyze) {
            val kingdom = land.kingdom
            land.structures.values.removeIf { checkStructure(processor, kingdom, it) }
            land.turrets.values.removeIf { checkTurret(processor, it) }
            land.protectedBlocks.values.removeIf { checkProtectionSign(processor, it) }
            for (external in externals.filter { it.needsToHandleLand(processor, land) }) {
                external.handle(processor, land)
            }
        }
        // The batch token is released only after every land in the batch has been processed.
        processor.removePendingOperation(pending)
    }

    /**
     * Returns null to satisfy exceptionally. The token is released before anything else so that
     * the rest of the checkup can still complete.
     */
    private fun handlePendingError(
        processor: CheckupProcessor,
        pending: RuntimeException,
        ex: Throwable
    ): Void? {
        processor.removePendingOperation(pending)

        processor.context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_ERROR)
        ex.printStackTrace()
        return null
    }

    /**
     * Returns true, only in fix mode, when the mail id does not resolve or the kingdom is neither
     * its sender nor a recipient.
     */
    private fun checkMail(kingdom: Kingdom, processor: CheckupProcessor, mailId: UUID): Boolean {
        val mail = Mail.getMail(mailId)
        if(mail == null) {
            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_MAIL_UNKNOWN) {
                withContext(kingdom)
                raw("kingdom_id", kingdom.id)
                raw("mail_id", mailId)
            }
            return processor.fix
        }
        if(kingdom.id != mail.fromGroup && !mail.recipients.containsKey(kingdom.id)) {
            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_MAIL_NOT_RELATED) {
                withContext(kingdom)
                raw("kingdom_id", kingdom.id)
                addAll(MailUserAgent.getEditsForMail(mail))
            }
            return processor.fix
        }
        return false
    }

    /**
     * setKing is called with a null second argument.
     */
    private fun assignKing(kingdom: Kingdom, player: KingdomPlayer) {
        kingdom.setKing(player, null)
    }

    private fun disbandKingdoms(disbadedKingdoms: MutableList<Kingdom>) {
        for (kingdom in disbadedKingdoms) kingdom.disband(null)
    }


    /**
     * Always adds the rank's node to supported, so the noded pass skips it. Records at most one
     * entry per rank through reported, and sets corrected so the rebuilt map is applied. The
     * "sorted" mode tells the two passes apart in the message.
     */
    private fun reportRankIssue(
        supported: MutableSet<String>,
        rank: Rank, reported: Ref.BooleanRef, corrected: Ref.BooleanRef,
        processor: CheckupProcessor, group: Group, encodedPriority: Int?, priority: Int,
        message: KingdomsLang
    ) {
        supported.add(rank.node)
        if (reported.element) return
        reported.element = true
        corrected.element = true
        processor.addEntry(message) {
            withContext(group)
            raw("name", group.name)
            raw("id", group.id)
            raw("node", rank.node)
            raw("priority", rank.priority)
            raw("encoded_priority", encodedPriority)
            raw("expected_priority", priority)
            raw("mode", "sorted")
        }
    }

    /**
     * Records at most one entry per rank through reported and sets corrected. It does not add to
     * supported. other_rank is only filled when a rank was found at this rank's priority.
     */
    private fun reportNodedRankIssue(
        reported: Ref.BooleanRef, corrected: Ref.BooleanRef, processor: CheckupProcessor,
        group: Group, rank: Rank, encodedNode: String, mapped: Ref.ObjectRef<Rank?>,
        message: KingdomsLang
    ) {
        if (reported.element) return
        reported.element = true
        corrected.element = true

        processor.addEntry(message) {
            withContext(group)
            raw("name", group.name)
            raw("id", group.id)
            raw("node", rank.node)
            raw("priority", rank.priority)
            raw("encoded_node", encodedNode)
            raw("mode", "noded")
            if (mapped.element != null) {
                raw("other_rank", mapped.element!!.toShortString())
            }
        }
    }

    /**
     * first_relation is this kingdom's side and second_relation is the one read from the other
     * kingdom.
     */
    private fun reportRelationIssue(
            processor: CheckupProcessor,
            kingdom: Kingdom,
            messenger: Messenger,
            savedAgainst: Kingdom,
            memory: KingdomRelation,
            infer: KingdomRelation
    ) {
        processor.addEntry(messenger) {
            withContext(kingdom)
            other(savedAgainst)

            raw("kingdom_id", kingdom.id)
            raw("other_kingdom_id", savedAgainst.id)
            raw("first_relation", memory)
            raw("second_relation", infer)
        }
    }

    private fun removeRelationRequest(first: Kingdom, second: UUID) {
        first.relationshipRequests.remove(second)
    }
    private fun applyRelationRequest(first: Kingdom, second: Kingdom, memory: KingdomRelation, key: UUID) {
        first.setRelationShipWith(second, memory)
        first.relationshipRequests.remove(key)
    }
    /**
     * Returns true to remove this request from the kingdom's map. A missing target is removed in
     * fix mode. If the target already has a relation with this kingdom, the request is redundant
     * and is removed. If both sides requested different relations, both requests go. If they
     * requested the same relation, it is applied after the pass and the target's request is
     * removed.
     */
    private fun checkRelationRequest(
            processor: CheckupProcessor,
            kingdom: Kingdom,
            delayedActions: MutableList<Runnable>,
            it: MutableMap.MutableEntry<UUID, KingdomRelationshipRequest>
    ): Boolean {
        val key = it.key
        val value = it.value
        val memory = value.relation

        val savedAgainst = asKingdom(key)
        if(savedAgainst == null) {
            processor.addEntry(
                    KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_RELATIONSHIP_REQUEST
            ) {
                withContext(kingdom)

                raw("kingdom_id", kingdom.id)
                raw("other_kingdom_id", key)
            }
            return processor.fix
        }

        val relation = savedAgainst.unsafeGetRelations()[kingdom.id]
        if(relation != null) {
            reportRelationIssue(
                    processor,
                    kingdom,
                    KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_BOTH_FORMS_EXIST,
                    savedAgainst,
                    memory,
                    relation
            )
            // The same key is also removed through removeIf when fix is set, so the queued removal
            // finds nothing left.
            if(processor.fix) delayedActions.add(Runnable { removeRelationRequest(kingdom, key) })
            return processor.fix
        }

        val inference = savedAgainst.relationshipRequests[kingdom.id]
        if(inference != null) {
            val inferenceRelation = inference.relation

            reportRelationIssue(
                    processor,
                    kingdom,
                    KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_BOTH_REQUESTED,
                    savedAgainst,
                    memory,
                    inferenceRelation
            )

            // Different relations: the target's request is removed now and this one through
            // removeIf.
            if(inference.relation !== memory) {
                if(processor.fix) {
                    savedAgainst.relationshipRequests.remove(kingdom.id)
                    return true
                }
            } else {
                if(processor.fix) {
                    // Same relation: applied after the pass, which also removes this kingdom's
                    // request, so removeIf keeps it for now.
                    delayedActions.add(Runnable { applyRelationRequest(kingdom, savedAgainst, memory, key) })
                    savedAgainst.relationshipRequests.remove(kingdom.id)
                }
            }
        }
        return false
    }

    private fun applyRelation(first: Kingdom, second: Kingdom, memory: KingdomRelation) {
        first.setRelationShipWith(second, memory)
    }

    /**
     * Returns true to remove this relation from the kingdom's map. A missing kingdom is removed in
     * fix mode. When both sides store the same relation, it is only reported if the other side
     * also has a pending request; that request is removed and the relation is set again after the
     * pass. Any other mismatch removes the relation on both sides.
     */
    private fun checkRelation(
            processor: CheckupProcessor,
            kingdom: Kingdom,
            delayedActions: MutableList<Runnable>,
            it: MutableMap.MutableEntry<UUID, KingdomRelation>
    ): Boolean {
        val key = it.key
        val value = it.value

        val savedAgainst = asKingdom(key)
        if(savedAgainst == null) {
            processor.addEntry(
                    KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_UNKNOWN_RELATIONSHIP
            ) {
                withContext(kingdom)

                raw("kingdom_id", kingdom.id)
                raw("other_kingdom_id", key)
            }
            return processor.fix
        }

        val inference = savedAgainst.unsafeGetRelations()[kingdom.id]

        // Identity comparison: both sides hold the same relation constant, or both are null.
        if(value === inference) {
            val inferenceRelation = savedAgainst.relationshipRequests[kingdom.id]

            if(inferenceRelation != null) {
                val relation = inferenceRelation.relation
                reportRelationIssue(
                        processor,
                        kingdom,
                        KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_BOTH_FORMS_EXIST,
                        savedAgainst,
                        value,
                        relation
                )

                if(processor.fix) {
                    delayedActions.add(Runnable { applyRelation(kingdom, savedAgainst, value) })
                    savedAgainst.relationshipRequests.remove(kingdom.id)
                    return true
                }
            }
            return false
        }

        // A missing entry on the other side is shown as NEUTRAL. Example: this kingdom stores ALLY
        // and the other stores nothing, so the report shows ALLY against NEUTRAL.
        val relation = inference ?: KingdomRelation.NEUTRAL
        reportRelationIssue(
                processor,
                kingdom,
                KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_KINGDOM_RELATIONSHIP_MISMATCH,
                savedAgainst,
                value,
                relation
        )

        if(processor.fix) {
            savedAgainst.unsafeGetRelations().remove(kingdom.id)
        }
        return processor.fix
    }

    /**
     * Runs on the main thread via runSync.
     */
    private fun unclaimLandOfMissingKingdom(land: Land) {
        land.silentUnclaim()
    }

    private fun unclaimLandInMissingWorld(land: Land) {
        land.silentUnclaim()
    }

    /**
     * Returns true, only in fix mode, when the kingdom does not hold the claimed chunk.
     */
    private fun checkPlayerClaim(
            kingdom: Kingdom,
            processor: CheckupProcessor,
            player: KingdomPlayer,
            claim: SimpleChunkLocation
    ): Boolean {
        val unknown = !kingdom.isClaimed(claim)
        if(unknown) {
            processor.addEntry(KingdomsLang.COMMAND_ADMIN_FSCK_CORRUPTION_PLAYER_CLAIM_UNKNOWN) {
                withContext(player.offlinePlayer)
                LocationUtils.getChunkEdits(this, claim, "")
            }
        }
        return unknown && processor.fix
    }

    /**
     * Called when completion fires. It cancels the watchdog, reports any error, and sends the
     * results either way.
     */
    private fun finishCheckup(checkupDeadlineExceeded: BukkitTask, processor: CheckupProcessor, error: Throwable?) {
        checkupDeadlineExceeded.cancel()
        if (error != null) {
            processor.context.sendError(KingdomsLang.COMMAND_ADMIN_FSCK_ERROR)
            error.printStackTrace()
        }
        processor.reportResults()
    }
}

/*
 * Saves and loads a Kingdom keyed by its UUID. Fields common to groups are delegated to
 * DataHandlerGroup, whose loaded result supplies most constructor arguments. Kingdom-only scalars,
 * collections and maps are written under named keys through the companion's per-element callbacks,
 * and load reads the same keys back. After construction, DataHandlerKingdomsObject.load reads
 * further state from the same getter into the new Kingdom, while Statistics starts fresh on each
 * load.
 */
package org.renvaro.data.handlers

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.UUID

import org.bukkit.inventory.ItemStack
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.BookChapter
import org.renvaro.constants.group.model.InviteCode
import org.renvaro.constants.land.location.SimpleChunkLocation
import org.renvaro.constants.namespace.Namespace
import org.renvaro.constants.namespace.NamespacedMap
import org.renvaro.constants.stats.Statistics
import org.renvaro.data.database.dataprovider.DataGetter
import org.renvaro.data.database.dataprovider.MappedIdSetter
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.data.database.dataprovider.StdIdDataType
import org.renvaro.data.handlers.abstraction.KeyedDataHandler
import org.renvaro.utils.internal.arrays.ArrayUtils
import org.renvaro.utils.nms.JsonItemStack

/**
 * The SQL properties merge the column names for the home location, the simple nexus location, flag
 * and banner into one array, spread as the vararg of SQLDataHandlerProperties.
 */
class DataHandlerKingdom(
) : KeyedDataHandler<UUID, Kingdom>(
    StdIdDataType.UUID,
    SQLDataHandlerProperties(
        *ArrayUtils.mergeObjects(
            SQLDataHandlerProperties.ofLocation("home"),
            SQLDataHandlerProperties.ofSimpleLocation("nexus"),
            "flag",
            "banner"
        )
    )
) {
    companion object {
        @JvmField
        val INSTANCE = DataHandlerKingdom()

        private fun writeChunkLocation(setter: SectionCreatableDataSetter, location: SimpleChunkLocation) {
            setter.setSimpleChunkLocation(location)
        }

        private fun writeUuid(setter: SectionCreatableDataSetter, uuid: UUID) {
            setter.setUUID(uuid)
        }


        /**
         * Map-entry writer for all three upgrade maps: the key is stored as the namespace's
         * normalized string, which the read callbacks parse back with Namespace.fromString, and
         * the !! calls throw on a null key or level.
         */
        private fun writeUpgradeLevel(
            namespace: Namespace?,
            setter: MappedIdSetter,
            integer: Int?
        ) {
            setter.setString(namespace!!.asNormalizedString())
            setter.valueProvider.setInt(integer!!)
        }

        /**
         * Stores one nexus chest slot as slot index to item JSON; save only passes slots whose
         * item is non-null.
         */
        private fun writeChestSlot(
            index: Int,
            setter: MappedIdSetter,
            stack: ItemStack
        ) {
            setter.setInt(index)
            setter.valueProvider.setString(JsonItemStack.serialize(stack))
        }

        private fun writeString(setter: SectionCreatableDataSetter, string: String) {
            setter.setString(string)
        }

        /**
         * Each chapter becomes a nested section holding its pages under pages; the chapter name is
         * only the map key, so readBookChapterMap rebuilds BookChapter from that key.
         */
        private fun writeBookChapter(
            name: String,
            setter: MappedIdSetter,
            chapter: BookChapter
        ) {
            setter.setString(name)
            val chapterSetter = setter.valueProvider.createSection()
            chapterSetter.get("pages").setCollection(chapter.pages, Companion::writeString)
        }

        private fun writeMailId(setter: SectionCreatableDataSetter, id: UUID) {
            setter.setUUID(id)
        }

        /**
         * Writer for the challenges map; the !! throws if a value is null.
         */
        private fun writeUuidLongEntry(
            key: UUID,
            setter: MappedIdSetter,
            value: Long?
        ) {
            setter.setUUID(key)
            setter.valueProvider.setLong(value!!)
        }

        private fun writeUsedBy(setter: SectionCreatableDataSetter, uuid: UUID) {
            setter.setUUID(uuid)
        }

        /**
         * Each invite code gets a nested section, with the code string itself kept only as the map
         * key; readInviteCodeMap reads createdBy, createdAt, expiration, uses and usedBy back
         * under the same names.
         */
        private fun writeInviteCode(code: String, setter: MappedIdSetter, inviteCode: InviteCode) {
            setter.setString(code)
            val codeSetter = setter.valueProvider.createSection()
            codeSetter.setUUID("createdBy", inviteCode.createdBy)
            codeSetter.setLong("createdAt", inviteCode.createdAt)
            codeSetter.setLong("expiration", inviteCode.expiration)
            codeSetter.setInt("uses", inviteCode.uses)
            codeSetter.get("usedBy").setCollection(inviteCode.usedBy, Companion::writeUsedBy)
        }

        /**
         * Read from the champion upgrades config and passed as the supplier to asString when
         * loading championType.
         */
        private fun getDefaultChampionType(): String =
            KingdomsConfig.ChampionUpgrades.CHAMPIONS_DEFAULT.manager.string

        private fun readUuidIntoSet(set: HashSet<UUID>, getter: SectionableDataGetter) {
            set.add(getter.asUUID()!!)
        }

        private fun readChunkLocationIntoSet(set: HashSet<SimpleChunkLocation>, getter: SectionableDataGetter) {
            set.add(getter.asSimpleChunkLocation())
        }

        /**
         * readPowerupMap and readChampionMap have identical bodies; all three invert
         * writeUpgradeLevel by parsing the stored string key with Namespace.fromString.
         */
        private fun readUpgradeLevelMap(
            map: NamespacedMap<Int>,
            key: DataGetter,
            value: SectionableDataGetter
        ) {
            map[Namespace.fromString(key.asString()!!)] = value.asInt()
        }

        private fun readPowerupMap(
            map: NamespacedMap<Int>,
            key: DataGetter,
            value: SectionableDataGetter
        ) {
            map[Namespace.fromString(key.asString()!!)] = value.asInt()
        }

        private fun readChampionMap(
            map: NamespacedMap<Int>,
            key: DataGetter,
            value: SectionableDataGetter
        ) {
            map[Namespace.fromString(key.asString()!!)] = value.asInt()
        }

        /**
         * Rebuilds the sparse slot map written by save: if slots 0 and 2 held items and slot 1 was
         * empty, the stored map has keys 0 and 2 only, and this yields {0: item, 2: item} with
         * slot 1 absent.
         */
        private fun readChestSlotMap(
            map: HashMap<Int, ItemStack?>,
            key: DataGetter,
            value: SectionableDataGetter
        ) {
            map[key.asInt()] = JsonItemStack.deserialize(value.asString())
        }

        private fun readStringList(list: ArrayList<String>, value: SectionableDataGetter) {
            list.add(value.asString())
        }

        /**
         * The chapter name comes from the map key, matching writeBookChapter, and pages are
         * appended in the order the getter yields them.
         */
        private fun readBookChapterMap(
            map: HashMap<String, BookChapter>,
            key: DataGetter,
            value: SectionableDataGetter
        ) {
            val name = key.asString()!!
            map[name] = BookChapter(
                name,
                value.get("pages").asCollection(ArrayList(), Companion::readStringList)
            )
        }

        private fun readMailIdSet(set: HashSet<UUID>, getter: SectionableDataGetter) {
            set.add(getter.asUUID()!!)
        }

        private fun readUuidLongMap(
            map: HashMap<UUID, Long>,
            key: DataGetter,
            value: SectionableDataGetter
        ) {
            map[key.asUUID()!!] = value.asLong()
        }

        private fun readUsedBySet(set: HashSet<UUID>, getter: SectionableDataGetter) {
            set.add(getter.asUUID()!!)
        }

        private fun readInviteCodeMap(
            map: HashMap<String, InviteCode>,
            key: DataGetter, value: SectionableDataGetter
        ) {
            val name = key.asString()!!
            val createdAt = value.getLong("createdAt")
            val createdBy = value.get("createdBy").asUUID()!!
            val expiration = value.getLong("expiration")
            val uses = value.getInt("uses")
            val usedBy = value.get("usedBy").asCollection(HashSet(), Companion::readUsedBySet)

            // Constructor order differs from read order (name, createdAt, expiration, createdBy,
            // usedBy, uses), so any change to InviteCode's parameters must be matched here.
            map[name] = InviteCode(name, createdAt, expiration, createdBy, usedBy, uses)
        }
    }

    override fun save(setter: SectionableDataSetter, kingdom: Kingdom) {
        // Shared group fields are written first into the same setter, and load reads them back
        // with DataHandlerGroup.load before the kingdom keys.
        DataHandlerGroup.save(setter, kingdom)
        setter.setUUID("king", kingdom.kingId)
        setter.setUUID("nation", kingdom.nationId)
        setter.setString("lore", kingdom.lore)
        // Read back in load with getDefaultChampionType passed to asString.
        setter.setString("championType", kingdom.unsafeGetChampionType())
        setter.setInt("maxLandsModifier", kingdom.maxLandsModifier)
        setter.setLong("lastInvasion", kingdom.lastInvasion)
        setter.get("lands").setCollection(kingdom.landLocations, Companion::writeChunkLocation)
        setter.get("members").setCollection(kingdom.members, Companion::writeUuid)

        // The three upgrade maps share one writer and sit under separate keys of this section,
        // which load opens with asSection. The nexus chest below is saved sparsely: contents [A,
        // null, B] become {0: A, 2: B}, and the cast to non-null values relies on that filter.
        val upgrades = setter.createSection("upgrades")
        arrayOf(
            "misc" to kingdom.miscUpgrades,
            "powerups" to kingdom.powerups,
            "champions" to kingdom.championUpgrades,
        ).forEach { (path, map) ->
            upgrades.get(path).setMap(map, Companion::writeUpgradeLevel)
        }

        // Only occupied slots are stored, keyed by their slot index.
        setter.get("nexusChest").setMap(
            kingdom.nexusChest.original.contents
                .mapIndexed { i, item -> i to item }
                .toMap()
                .filterValues { it != null } as Map<Int, ItemStack>,
            Companion::writeChestSlot
        )

        setter.get("book").setMap(kingdom.book, Companion::writeBookChapter)
        // Only the mail ids are stored, not the values of kingdom.mails; load hands the Kingdom a
        // set of these ids.
        setter.get("mails").setCollection(kingdom.mails.keys, Companion::writeMailId)
        setter.get("challenges").setMap(kingdom.challenges, Companion::writeUuidLongEntry)
        setter.get("inviteCodes").setMap(kingdom.inviteCodes, Companion::writeInviteCode)

    }

    override fun load(getter: SectionableDataGetter, key: UUID): Kingdom {

        // The false argument is passed through unchanged; most constructor arguments below come
        // from this group result rather than from kingdom keys.
        val group = DataHandlerGroup.load(getter, false)
        val kingId = getter.get("king").asUUID()
        val nationId = getter.get("nation").asUUID()
        val gid = group.name
        val tag = group.tag
        val lore = getter.getString("lore")
        val taxes = group.taxes
        val flag = group.flag
        val colors = group.colors
        val automaticChampionType = getter.get("championType").asString(Companion::getDefaultChampionType)
        val maxLandsModifier = getter.getInt("maxLandsModifier")
        val balance = group.bank
        val resourcePoints = group.resourcePoints
        val lastInvasion = getter.getLong("lastInvasion")
        val since = group.since
        val home = group.home
        val nexus = group.nexus
        val ranks = group.ranks
        val flags = group.flags
        val attributes = group.attributes
        val relationshipRequests = group.relationshipRequests
        val relations = group.relations
        // Members and lands are stored as plain collections and read into new HashSets, so
        // duplicate entries collapse.
        val members = getter.get("members").asCollection(HashSet(), Companion::readUuidIntoSet)
        val lands =
                getter.get("lands").asCollection(HashSet(), Companion::readChunkLocationIntoSet)
        val upgrades = getter.get("upgrades").asSection()
        val miscUpgrades = upgrades.get("misc").asMap(NamespacedMap(), Companion::readUpgradeLevelMap)
        val powerups = upgrades.get("powerups").asMap(NamespacedMap(), Companion::readPowerupMap)
        val championUpgrades = upgrades.get("champions").asMap(NamespacedMap(), Companion::readChampionMap)
        val nexusChestItems = getter.get("nexusChest").asMap(HashMap(), Companion::readChestSlotMap)
        val book = getter.get("book").asMap(HashMap(), Companion::readBookChapterMap)
        val mails = getter.get("mails").asCollection(HashSet(), Companion::readMailIdSet)
        val challenges = getter.get("challenges").asMap(HashMap(), Companion::readUuidLongMap)
        val inviteCodes = getter.get("inviteCodes").asMap(HashMap(), Companion::readInviteCodeMap)
        // Arguments are positional, and the group values checked with !! throw if the group load
        // returned null for them.
        return Kingdom(
            key,
            relationshipRequests!!,
            mails,
            challenges,
            inviteCodes,
            miscUpgrades,
            powerups,
            championUpgrades,
            lands,
            ranks!!,
            relations!!,
            members,
            lore,
            automaticChampionType!!,
            kingId,
            nationId,
            gid,
            tag,
            group.level,
            taxes,
            nexus,
            home,
            book,
            nexusChestItems,
            flag,
            group.banner,
            colors,
            resourcePoints,
            maxLandsModifier,
            balance,
            flags!!,
            Statistics(),
            lastInvasion,
            since,
            group.shield,
            attributes!!
        ).also {
            // Runs only after construction because it reads further data from the same getter into
            // the built Kingdom.
            DataHandlerKingdomsObject.load(getter, it)
        }
    }
}

/*
 * Stores and restores nations keyed by UUID. Save writes the capital id and the member kingdom
 * ids, then passes the shared group fields to DataHandlerGroup. Load reads the same fields back
 * and builds the Nation. Only after that does DataHandlerKingdomsObject fill in statistics, logs
 * and metadata.
 */
package org.renvaro.data.handlers

import java.util.HashSet
import java.util.UUID

import org.renvaro.constants.group.Nation
import org.renvaro.constants.stats.Statistics
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.data.database.dataprovider.StdIdDataType
import org.renvaro.data.handlers.abstraction.KeyedDataHandler
import org.renvaro.utils.internal.arrays.ArrayUtils

/**
 * The SQL property list merges the plain field names with home, added through ofLocation, and
 * nexus, added through ofSimpleLocation.
 */
class DataHandlerNation : KeyedDataHandler<UUID, Nation>(StdIdDataType.UUID, SQLDataHandlerProperties(
    *ArrayUtils.mergeObjects(
        "flag",
        "banner",
        "kingdoms",
        "capital",
        SQLDataHandlerProperties.ofLocation("home"),
        SQLDataHandlerProperties.ofSimpleLocation("nexus")
    )
)) {
    companion object {
        /**
         * Shared handler instance that callers can use without constructing their own.
         */
        @JvmField
        val INSTANCE = DataHandlerNation()
    }

    override fun save(setter: SectionableDataSetter, nation: Nation) {
        setter.setUUID("capital", nation.capitalId)
        setter["kingdoms"].setCollection(nation.members, this::saveMember)
        DataHandlerGroup.save(setter, nation)
    }

    override fun load(getter: SectionableDataGetter, id: UUID): Nation {
        val capital = getter["capital"].asUUID()
        // Member ids are collected into a HashSet, so a duplicate id in storage becomes a single
        // member.
        val members = getter["kingdoms"].asCollection(HashSet(), this::loadMember)
        val data = DataHandlerGroup.load(getter, true)
        val nation = Nation(
            id,
            data.relationshipRequests,
            data.ranks,
            data.relations,
            members,
            capital,
            data.name,
            data.level,
            data.taxes,
            data.nexus,
            data.home,
            data.flag,
            data.banner,
            data.colors,
            data.resourcePoints,
            data.bank,
            data.flags,
            Statistics(),
            data.since,
            data.shield,
            data.attributes
        )
        // This must run after construction because it assigns statistics, logs and metadata onto
        // the finished nation. For VERSION_0 data the empty Statistics passed to the constructor
        // is kept.
        DataHandlerKingdomsObject.load(getter, nation)
        return nation
    }

    private fun saveMember(setter: SectionCreatableDataSetter, kingdom: UUID) {
        // Each member is written as a bare UUID value, which loadMember reads back with
        // getter.asUUID.
        setter.setUUID(kingdom)
    }

    private fun loadMember(set: HashSet<UUID>, getter: SectionableDataGetter) {
        val kingdom = getter.asUUID()
        set.add(kingdom)
    }
}

/*
 * Base audit log that records a player and a rank. The rank is stored in a "rank" section written
 * by DataHandlerRank, with the rank's node added under "node". deserialize rebuilds the Rank from
 * that section, and addEdits exposes the rank's placeholders through RankEditor.
 */
package org.renvaro.constants.group.model.logs.misc.ranks

import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.constants.player.Rank
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.data.handlers.DataHandlerRank
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.managers.buildings.structures.RankEditor

abstract class LogRankExistence : LogPlayerOperator {
    private var rank: Rank? = null

    protected constructor()
    constructor(player: KingdomPlayer, rank: Rank) : super(player.id) {
        this.rank = rank
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        super.deserialize(context)
        context.dataProvider["rank"].asSection().let {
            // The node is read from inside the same section and passed in together with the
            // section, so deserializeRank receives both.
            rank = DataHandlerRank.deserializeRank(it["node"].asString(), it)
        }
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        context.dataProvider.createSection("rank").let {
            DataHandlerRank.serializeRank(rank, it)
            // The node is written into the section after serializeRank, and deserialize reads it
            // back from there.
            it.setString("node", rank!!.node)
        }
    }

    override fun addEdits(provider: MessagePlaceholderProvider) {
        super.addEdits(provider)
        val edits = RankEditor.getRankEdits(rank)
        provider.inheritPlaceholders(edits)
    }
}

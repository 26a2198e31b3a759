/*
 * Base audit log for a kingdom challenge that stores the kingdom's UUID and a start time alongside
 * the player kept by LogPlayerOperator. serialize and deserialize handle these two fields under
 * "kingdom" and "startTime", after the parent's data. addEdits picks the placeholder context from
 * the log's subtype and from the player's current kingdom.
 */
package org.renvaro.constants.group.model.logs.misc.challenge

import java.util.UUID

import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.time.TimeUtils

abstract class LogKingdomChallenge : LogPlayerOperator {
    private lateinit var kingdomId: UUID
    private var startTime: Long = 0

    /**
     * Leaves kingdomId unset, so deserialize must run before serialize or addEdits read this
     * lateinit field.
     */
    protected constructor()
    constructor(kingdom: Kingdom, player: KingdomPlayer, startTime: Long) : super(player.id) {
        this.kingdomId = kingdom.key
        this.startTime = startTime
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        super.deserialize(context)
        val dataProvider = context.dataProvider
        // The !! makes a missing or unreadable "kingdom" entry throw here, during deserialization.
        kingdomId = dataProvider["kingdom"].asUUID()!!
        startTime = dataProvider["startTime"].asLong()
    }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        val setter = context.dataProvider
        setter.setUUID("kingdom", kingdomId)
        setter.setLong("startTime", startTime)
    }

    override fun addEdits(provider: MessagePlaceholderProvider) {
        super.addEdits(provider)
        provider.raw("start_time", TimeUtils.getDateAndTime(startTime))

        val offlinePlayer = this.player.offlinePlayer
        val player = KingdomPlayer.getKingdomPlayer(offlinePlayer)

        // The challenger log shows the opposing kingdom; otherwise the context depends on the player's current kingdom.
        if (this is LogKingdomChallenger) {
            val kingdom = Kingdom.getKingdom(kingdomId)
            provider.withContext(offlinePlayer).other(kingdom)
        } else {
            // If the player is no longer in the stored kingdom, the message is rendered in that
            // stored kingdom's context. The player's name is then supplied as a raw placeholder,
            // and the method returns early.
            val kingdomId = player.kingdomId
            if (kingdomId != this.kingdomId) {
                provider.withContext(Kingdom.getKingdom(this.kingdomId))
                    .raw("player", offlinePlayer.name)
                return
            }
            provider.withContext(offlinePlayer)
        }
    }
}

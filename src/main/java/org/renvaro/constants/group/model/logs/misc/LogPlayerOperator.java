/*
 * Base for audit logs tied to one acting player, holding that player's UUID for subclasses. Its
 * serialize and deserialize add the "player" key after the AuditLog parent's data, and subclasses
 * call them first before their own keys. addEdits makes the player the message context when one is
 * set.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A log of something a player did.
 */
public abstract class LogPlayerOperator extends AuditLog {
    /**
     * Protected so subclasses can read it directly; getPlayer and addEdits both check it for null.
     */
    protected UUID playerId;

    protected LogPlayerOperator() {}

    protected LogPlayerOperator(UUID playerId) {
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    /** The player who did it, or null if no player did. */
    public KingdomPlayer getPlayer() {
        return playerId == null ? null : KingdomPlayer.getKingdomPlayer(playerId);
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setUUID("player", playerId);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        playerId = context.getDataProvider().get("player").asUUID();
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // Skipped when playerId is null, so no player lookup or context is made for entries
        // without a player.
        if (playerId != null) provider.withContext(KingdomPlayer.getKingdomPlayer(playerId).getOfflinePlayer());
    }
}

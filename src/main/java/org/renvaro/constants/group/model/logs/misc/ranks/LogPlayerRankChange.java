/*
 * Records one player changing another member's rank, keeping the member's UUID and the rank before
 * and after. The changer is the UUID passed to LogPlayerOperator, so the inherited player is the
 * actor and member is the target. DataHandlerRank writes each non-null rank into its own section
 * together with its node, and rebuilds it from that section on load. addEdits shows the member by
 * name and both ranks by their names.
 */
package org.renvaro.constants.group.model.logs.misc.ranks;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.data.handlers.DataHandlerRank;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player (the log's player) changed the rank of a member.
 */
public class LogPlayerRankChange extends LogPlayerOperator {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("PLAYER_RANK_CHANGE"), LogPlayerRankChange::new);

    private UUID member;
    private Rank oldRank, newRank;

    protected LogPlayerRankChange() {}

    /**
     * @param member the member whose rank changed.
     * @param by     the player who changed it.
     */
    public LogPlayerRankChange(KingdomPlayer member, Rank oldRank, Rank newRank, UUID by) {
        super(by);
        // Only the member's id is kept; member must not be null, as getId is called on it
        // directly.
        this.member = member.getId();
        this.oldRank = oldRank;
        this.newRank = newRank;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public UUID getMember() {
        return member;
    }

    public Rank getOldRank() {
        return oldRank;
    }

    public Rank getNewRank() {
        return newRank;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setUUID("member", member);
        writeRank(setter, "oldRank", oldRank);
        writeRank(setter, "newRank", newRank);
    }

    /**
     * A null rank writes nothing under its key, so the entry then has no section for that rank.
     */
    private static void writeRank(SectionableDataSetter setter, String key, Rank rank) {
        if (rank == null) return;
        SectionableDataSetter section = setter.createSection(key);
        DataHandlerRank.serializeRank(rank, section);
        // The node is saved next to the DataHandlerRank output because deserializeRank takes it as
        // a separate argument.
        section.setString("node", rank.getNode());
    }

    private static Rank readRank(SectionableDataGetter getter, String key) {
        SectionableDataGetter section = getter.get(key).asSection();
        String node = section.getString("node");
        // A section without a "node" string reads back as a null rank.
        return node == null ? null : DataHandlerRank.deserializeRank(node, section);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        member = getter.get("member").asUUID();
        oldRank = readRank(getter, "oldRank");
        newRank = readRank(getter, "newRank");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("member", member == null ? null : Bukkit.getOfflinePlayer(member).getName());
        // Placeholder keys use snake case, unlike the "oldRank" and "newRank" storage keys; the
        // two sets are independent of each other.
        provider.raw("old_rank", oldRank == null ? null : oldRank.getName());
        provider.raw("new_rank", newRank == null ? null : newRank.getName());
    }
}

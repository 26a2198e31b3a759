/*
 * Records a change of the kingdom's king with the old and new king's UUIDs and the reason from
 * KingdomKingChangeEvent. Unlike most logs here it extends AuditLog directly, so it stores no
 * "player" key and only the two kings name anyone. The reason enum is stored by its constant name
 * and parsed back on load. addEdits converts both UUIDs to player names and the reason to its
 * name.
 */
package org.renvaro.constants.group.model.logs.misc;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.general.KingdomKingChangeEvent;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.string.Strings;

/**
 * The kingdom's king changed.
 */
public class LogKingdomKingChange extends AuditLog {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_KING_CHANGE"), LogKingdomKingChange::new);

    private UUID oldKing;
    private UUID newKing;
    /**
     * May be null; serialize, deserialize and addEdits each map a null reason to a null string and
     * back.
     */
    private KingdomKingChangeEvent.Reason reason;

    protected LogKingdomKingChange() {}

    public LogKingdomKingChange(UUID oldKing, UUID newKing, KingdomKingChangeEvent.Reason reason) {
        this.oldKing = oldKing;
        this.newKing = newKing;
        this.reason = reason;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public UUID getOldKing() {
        return oldKing;
    }

    public UUID getNewKing() {
        return newKing;
    }

    public KingdomKingChangeEvent.Reason getReason() {
        return reason;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        setter.setUUID("old_king", oldKing);
        setter.setUUID("new_king", newKing);
        // Storing name() ties saved entries to the enum's constant names, so renaming a constant
        // breaks reading entries saved under the old name.
        setter.setString("reason", reason == null ? null : reason.name());
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        oldKing = getter.get("old_king").asUUID();
        newKing = getter.get("new_king").asUUID();
        // A null or empty stored string gives null. Any other text must match a constant name
        // exactly, because valueOf throws IllegalArgumentException otherwise and the whole
        // deserialize call fails.
        reason = Strings.isNullOrEmpty(getter.getString("reason")) ? null : KingdomKingChangeEvent.Reason.valueOf(getter.getString("reason"));
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        provider.raw("old_king", oldKing == null ? null : Bukkit.getOfflinePlayer(oldKing).getName());
        provider.raw("new_king", newKing == null ? null : Bukkit.getOfflinePlayer(newKing).getName());
        provider.raw("reason", reason == null ? null : reason.name());
    }
}

package org.renvaro.constants.group.model.logs;

import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.time.TimeUtils;

/**
 * An entry of a group's audit log: what happened and when. Each kind has a provider, registered in
 * {@code Kingdoms.getAuditLogRegistry()}, that builds an empty entry for the saved data to be read into.
 */
public abstract class AuditLog {
    private long time;

    protected AuditLog() {
        // Entries built empty by a provider get the current time, which deserialize then replaces
        // with the saved one.
        this.time = System.currentTimeMillis();
    }

    public abstract AuditLogProvider getProvider();

    /** When it happened. */
    public long getTime() {
        return time;
    }

    public void serialize(SerializationContext<SectionableDataSetter> context) {
        // Subclasses call super first, so every kind keeps its time under the same key.
        context.getDataProvider().setLong("time", time);
    }

    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        time = context.getDataProvider().getLong("time");
    }

    /**
     * Adds what the log's message shows.
     */
    public void addEdits(MessagePlaceholderProvider provider) {
        provider.raw("time", TimeUtils.getDateAndTime(time));
        provider.raw("time_raw", time);
    }

    /**
     * The placeholders of the log's message.
     */
    public MessagePlaceholderProvider getMessageContext() {
        MessagePlaceholderProvider provider = new MessagePlaceholderProvider();
        // addEdits is overridden by kinds, so their placeholders are added on top of the time
        // ones.
        addEdits(provider);
        return provider;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '[' + TimeUtils.getDateAndTime(time) + ']';
    }
}

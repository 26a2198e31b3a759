/*
 * Writes a mail, keyed by its UUID, into a data section and rebuilds it from one. Recipients are
 * stored as a map from kingdom UUID to read time, and the message as an ordered list of page
 * strings. load reads every field before calling the Mail constructor, then hands the mail to
 * DataHandlerKingdomsObject for the shared fields.
 */
package org.renvaro.data.handlers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.renvaro.constants.mails.Mail;
import org.renvaro.data.database.dataprovider.SQLDataHandlerProperties;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.data.database.dataprovider.StdIdDataType;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;

/**
 * Saves and loads mails.
 */
public final class DataHandlerMail extends KeyedDataHandler<UUID, Mail> {
    public static final DataHandlerMail INSTANCE = new DataHandlerMail();

    private DataHandlerMail() {
        super(StdIdDataType.UUID, new SQLDataHandlerProperties());
    }

    @Override
    public void save(SectionableDataSetter setter, Mail mail) {
        setter.setUUID("from", mail.getFromGroupId());
        setter.setUUID("sender", mail.getSender());
        // Each recipient entry is written with the kingdom's UUID as the key and its read time as
        // a long value.
        setter.get("recipients").setMap(mail.getRecipients(), (kingdom, id, readAt) -> {
            id.setUUID(kingdom);
            id.getValueProvider().setLong(readAt);
        });
        setter.setString("subject", mail.getSubject());
        // Each page becomes one string element, in the message's order.
        setter.get("message").setCollection(mail.getMessage(), (element, page) -> element.setString(page));
        setter.setLong("sent", mail.getSent());
        setter.setUUID("inReplyTo", mail.getInReplyTo());
        DataHandlerKingdomsObject.save(setter, mail);
    }

    @Override
    public Mail load(SectionableDataGetter getter, UUID id) {
        // A LinkedHashMap keeps recipients in the order they are read, and an ArrayList keeps the
        // pages in their stored order.
        Mail mail = new Mail(id, getter.get("from").asUUID(), getter.get("sender").asUUID(),
                getter.get("recipients").asMap(new LinkedHashMap<UUID, Long>(), (map, key, value) -> map.put(key.asUUID(), value.asLong())),
                getter.getString("subject"),
                getter.get("message").asCollection(new ArrayList<String>(), (list, page) -> list.add(page.asString())),
                getter.getLong("sent"), getter.get("inReplyTo").asUUID());
        DataHandlerKingdomsObject.load(getter, mail);
        return mail;
    }
}

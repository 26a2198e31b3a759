package org.renvaro.data.handlers;

import java.util.HashMap;
import java.util.Map;

import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.metadata.KingdomMetadata;
import org.renvaro.constants.metadata.StandardKingdomMetadata;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;

/**
 * Saves the metadata of an object under {@code metadata}, each value under its namespace.
 */
public final class DataHandlerMetadata {
    private DataHandlerMetadata() {}

    public static void serializeMetadata(SectionableDataSetter setter, KeyedKingdomsObject<?> object) {
        // Only values whose shouldSave accepts this object are written.
        Map<Namespace, KingdomMetadata> saved = new HashMap<>();
        for (Map.Entry<Namespace, KingdomMetadata> entry : object.getMetadata().entrySet())
            if (entry.getValue().shouldSave(object)) saved.put(entry.getKey(), entry.getValue());
        // With nothing to save, no "metadata" key is written at all; load then has nothing to
        // read.
        if (saved.isEmpty()) return;

        setter.get("metadata").setMap(saved, (namespace, idSetter, metadata) -> {
            // The namespace is written in the normalized form that Namespace.fromString reads back
            // on load.
            idSetter.setString(namespace.asNormalizedString());
            metadata.serialize(object, new SerializationContext<>(idSetter.getValueProvider()));
        });
    }

    /**
     * Reads each saved value into the object's metadata as a {@link StandardKingdomMetadata}, unless the object
     * already has a value of that namespace.
     */
    public static void deserializeMetadata(SectionableDataGetter getter, KeyedKingdomsObject<?> object) {
        // Values are read straight into the object's own metadata map.
        getter.get("metadata").asMap(object.getMetadata(), (metadata, key, value) -> {
            Namespace namespace = Namespace.fromString(key.asString());
            String text = value.asString();
            // A value with no text is skipped. putIfAbsent keeps whatever the object already holds
            // for that namespace.
            if (text != null) metadata.putIfAbsent(namespace, new StandardKingdomMetadata(text));
        });
    }
}

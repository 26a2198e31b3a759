package org.renvaro.data.database.dataprovider;

import java.util.Objects;
import java.util.function.Function;

/**
 * Turns the key of stored objects into the text the stores keep it as (a file name, an SQL or a MongoDB id), and
 * back.
 */
public final class IdDataTypeHandler<K> {
    private final Class<K> type;
    private final Function<K, String> toText;
    private final Function<String, K> fromText;

    public IdDataTypeHandler(Class<K> type, Function<K, String> toText, Function<String, K> fromText) {
        this.type = Objects.requireNonNull(type);
        this.toText = Objects.requireNonNull(toText);
        this.fromText = Objects.requireNonNull(fromText);
    }

    public Class<K> getType() {
        return type;
    }

    public String toText(K key) {
        // Null keys are refused here, so neither conversion function ever sees null.
        return toText.apply(Objects.requireNonNull(key, "Data key cannot be null"));
    }

    public K fromText(String text) {
        // The text goes to the function as it is, and malformed text fails however that function
        // fails.
        return fromText.apply(text);
    }
}

package org.renvaro.constants.metadata;

import java.util.Objects;

import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter;

/**
 * A metadata value as it was read from the saved data, in its text form (sections and lists as JSON), so that
 * metadata of a part that isn't loaded is saved again unchanged.
 */
public class StandardKingdomMetadata implements KingdomMetadata {
    private Object value;

    public StandardKingdomMetadata(Object value) {
        // Null is rejected here and in setValue, since serialize calls toString on the value.
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public boolean shouldSave(KeyedKingdomsObject<?> object) {
        // Always true: a value kept only to be written back must not be dropped, even when empty.
        return true;
    }

    @Override
    public void serialize(KeyedKingdomsObject<?> object, SerializationContext<SectionCreatableDataSetter> context) {
        // Any value is stored as its toString text, so a non-string set later is saved in that
        // form.
        context.getDataProvider().setString(value.toString());
    }
}

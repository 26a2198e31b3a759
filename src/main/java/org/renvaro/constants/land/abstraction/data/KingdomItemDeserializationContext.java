/*
 * Collects data callbacks while a building's JSON is read, then creates the building in one step.
 * withData rejects null and returns this for chaining; build creates the instance through the
 * style's type and hands it to each registered consumer.
 */
package org.renvaro.constants.land.abstraction.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.function.Consumer;

import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.abstraction.KingdomBuildingType;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.utils.internal.arrays.UnsafeArrayList;

public final class KingdomItemDeserializationContext<I extends KingdomBuilding<S>, S extends KingdomBuildingStyle<I, S, T>, T extends KingdomBuildingType<I, S, T>> {
    private final JsonObject json;
    private final JsonDeserializationContext context;
    private final UnsafeArrayList<Consumer<I>> consumers = UnsafeArrayList.withSize(new Consumer[5]);

    public KingdomItemDeserializationContext(JsonObject json, JsonDeserializationContext context) {
        this.json = json;
        this.context = context;
    }

    public final KingdomItemDeserializationContext<I, S, T> withData(Consumer<I> data) {
        Objects.requireNonNull(data, "Data handler cannot be null");
        consumers.add(data);
        return this;
    }

    public final JsonObject getJson() {
        return json;
    }

    public final JsonDeserializationContext getContext() {
        return context;
    }

    public final I build(S style, SimpleLocation location) {
        KingdomItemBuilder<I, S, T> descriptor = new KingdomItemBuilder<>(style, location);
        I customStuff = style.getType().build(descriptor);
        // Consumers run in registration order on the freshly built instance, so a later one sees
        // and can overwrite what earlier ones set.
        for (Consumer<I> consumer : consumers) consumer.accept(customStuff);
        return customStuff;
    }
}

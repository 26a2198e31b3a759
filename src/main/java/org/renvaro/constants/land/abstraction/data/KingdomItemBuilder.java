/*
 * Immutable carrier of the style, location and optional placer that a type's build method needs to
 * create a building instance. KingdomBuildingStyle.buildItem fills it with the requesting player,
 * while KingdomItemDeserializationContext.build uses the two-argument form.
 */
package org.renvaro.constants.land.abstraction.data;

import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.abstraction.KingdomBuildingType;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class KingdomItemBuilder<B extends KingdomBuilding<S>, S extends KingdomBuildingStyle<B, S, T>, T extends KingdomBuildingType<B, S, T>> {
    private final @NonNull S style;
    private final @NonNull SimpleLocation location;
    /**
     * May be null; the two-argument constructor always leaves it null.
     */
    private final @Nullable KingdomPlayer placedBy;

    public KingdomItemBuilder(
            @NonNull S style,
            @NonNull SimpleLocation location,
            @Nullable KingdomPlayer placedBy
    ) {
        this.style = style;
        this.location = location;
        this.placedBy = placedBy;
    }

    public KingdomItemBuilder(
            @NonNull S style,
            @NonNull SimpleLocation location
    ) {
        // Delegates with no placer.
        this(style, location, null);
    }

    public final @Nullable KingdomPlayer getPlacedBy() {
        return placedBy;
    }

    public final @NonNull S getStyle() {
        return style;
    }

    public final @NonNull SimpleLocation getLocation() {
        return location;
    }
}

package org.renvaro.utils.kingdoms;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.data.centers.KingdomsDataCenter;

/**
 * The zone around the lands of a nation's kingdoms: the chunks within the configured radius of one of their lands
 * ({@code invasions.nations.nation-zone} in config.yml).
 */
public final class NationZone {
    private final @NonNull Nation nation;
    private final @NonNull Kingdom kingdom;

    public NationZone(@NonNull Nation nation, @NonNull Kingdom kingdom) {
        this.nation = Objects.requireNonNull(nation);
        this.kingdom = Objects.requireNonNull(kingdom);
    }

    /**
     * The zone the chunk is in: of the first nation found with a kingdom that has land within the radius of it.
     *
     * @return null if nation zones are off or the chunk is in none.
     */
    public static @Nullable NationZone of(@NonNull SimpleChunkLocation chunk) {
        if (!KingdomsConfig.Invasions.NATIONS_NATION_ZONE_ENABLED.getManager().getBoolean()) return null;
        int radius = KingdomsConfig.Invasions.NATIONS_NATION_ZONE_RADIUS.getManager().getInt();

        // The first match wins, in the order the nation manager lists nations, so a chunk near two
        // nations belongs to only one.
        for (Nation nation : KingdomsDataCenter.get().getNationManager().getNations()) {
            for (Kingdom kingdom : nation.getKingdoms()) {
                for (SimpleChunkLocation land : kingdom.getLandLocations()) {
                    // Land in another world never counts, whatever its coordinates.
                    if (!land.getWorld().equals(chunk.getWorld())) continue;
                    // The zone is a square, not a circle: both the X and the Z distance must be
                    // within the radius. For example, radius 2 around land at chunk (10, 10)
                    // covers X and Z from 8 to 12, which is 25 chunks.
                    if (Math.abs(land.getX() - chunk.getX()) <= radius && Math.abs(land.getZ() - chunk.getZ()) <= radius)
                        return new NationZone(nation, kingdom);
                }
            }
        }
        return null;
    }

    public @NonNull Nation getNation() {
        return nation;
    }

    /** The kingdom whose land puts the chunk in the zone. */
    public @NonNull Kingdom getKingdom() {
        return kingdom;
    }

    /** The nation's name. */
    public @NonNull String getName() {
        return nation.getName();
    }
}

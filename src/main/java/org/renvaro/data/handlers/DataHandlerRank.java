/*
 * Static helpers that write a rank's fields into a section and read them back. The rank's node is
 * not written into the section, so the caller must pass it to deserializeRank. Permissions are
 * stored as their enum names, and the material as its XMaterial name or null.
 */
package org.renvaro.data.handlers;

import java.util.EnumSet;
import java.util.Set;

import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.data.database.dataprovider.SectionCreatableDataSetter;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.utils.string.Strings;

/**
 * Writes and reads a rank as a section; its node is the key it's kept under.
 */
public final class DataHandlerRank {
    private DataHandlerRank() {}

    /**
     * Writes nothing for a null rank.
     */
    public static void serializeRank(Rank rank, SectionableDataSetter setter) {
        if (rank == null) return;
        setter.setString("name", rank.getName());
        setter.setString("color", rank.getColor());
        setter.setString("symbol", rank.getSymbol());
        // A rank without a material stores null; on load a null or empty name leaves the material
        // null.
        setter.setString("material", rank.getMaterial() == null ? null : rank.getMaterial().name());
        setter.setInt("priority", rank.getPriority());
        setter.setInt("maxClaims", rank.getMaxClaims());
        // Each permission becomes one string element holding its enum name.
        setter.get("permissions").setCollection(rank.getPermissions(), DataHandlerRank::writePermission);
    }

    private static void writePermission(SectionCreatableDataSetter setter, StandardKingdomPermission permission) {
        setter.setString(permission.name());
    }

    /**
     * Reads a rank written by {@link #serializeRank(Rank, SectionableDataSetter)}. Unknown permissions and materials
     * are left out.
     */
    public static Rank deserializeRank(String node, SectionableDataGetter getter) {
        // Collecting into an EnumSet drops duplicate names, and readPermission skips any name that
        // matches no constant.
        Set<StandardKingdomPermission> permissions = getter.get("permissions").asCollection(
                EnumSet.noneOf(StandardKingdomPermission.class), DataHandlerRank::readPermission);

        XMaterial material = null;
        String materialName = getter.getString("material");
        if (!Strings.isNullOrEmpty(materialName)) {
            try {
                // valueOf throws IllegalArgumentException for a name with no constant; that is
                // caught, leaving the material null.
                material = XMaterial.valueOf(materialName);
            } catch (IllegalArgumentException ignored) {
                // a material of another version: the rank shows the default one
            }
        }

        // The node comes from the caller rather than from the section.
        return new Rank(node, getter.getString("name"), getter.getString("color"), getter.getString("symbol"), material,
                getter.getInt("priority"), getter.getInt("maxClaims"), permissions);
    }

    private static void readPermission(Set<StandardKingdomPermission> permissions, SectionableDataGetter getter) {
        String name = getter.asString();
        // A linear scan means an unknown name adds nothing instead of throwing, as valueOf would.
        for (StandardKingdomPermission permission : StandardKingdomPermission.values())
            if (permission.name().equals(name)) permissions.add(permission);
    }
}

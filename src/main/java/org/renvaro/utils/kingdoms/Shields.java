package org.renvaro.utils.kingdoms;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.namespaces.DefaultDataFlags;

/**
 * What protects a kingdom from attacks: its pacifism and its shield, or those of its nation.
 */
public final class Shields {
    private Shields() {}

    /**
     * Whether the kingdom is pacifist, itself or through its nation.
     */
    public static boolean isEffectivelyPacifist(@NonNull Kingdom kingdom) {
        if (kingdom.isPacifist()) return true;
        Nation nation = kingdom.getNation();
        // The nation's pacifist flag covers each of its kingdoms, even one that isn't pacifist
        // itself. A kingdom without a nation counts only its own pacifism.
        return nation != null && nation.getFlags().get(DefaultDataFlags.Groups.PACIFIST);
    }

    /**
     * The group whose shield protects the kingdom: its nation if the nation's shield is up, else the kingdom itself.
     */
    public static @NonNull Group getShieldToUse(@NonNull Kingdom kingdom) {
        Nation nation = kingdom.getNation();
        // A nation's shield that is up takes priority. Otherwise the kingdom is returned whether
        // or not its own shield is up.
        if (nation != null && nation.getShield().hasShield()) return nation;
        return kingdom;
    }
}

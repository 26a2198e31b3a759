// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): applies player-head
// profiles to heads. The stand-in server's head items and their meta keep no profile, so applying to
// them changes nothing, and applying to anything else fails as the library does for targets that are not heads.
package org.renvaro.libs.xseries.profiles.builder;

import java.util.Objects;

import org.renvaro.libs.xseries.profiles.objects.Profileable;

public final class XSkull {
    private XSkull() {}

    public static <T> Instruction<T> of(T target) {
        return new Instruction<>(Objects.requireNonNull(target));
    }

    /** For a new player-head item. */
    public static Instruction<org.bukkit.inventory.ItemStack> createItem() {
        return of(new org.bukkit.inventory.ItemStack(org.bukkit.Material.PLAYER_HEAD));
    }

    public static final class Instruction<T> {
        private final T target;
        private Profileable profile;

        private Instruction(T target) {this.target = target;}

        public Instruction<T> profile(Profileable profile) {
            this.profile = profile;
            return this;
        }

        /** The profile to apply, or null if none was given. */
        public Profileable getProfile() {
            return profile;
        }

        public T apply() {
            Objects.requireNonNull(profile, "No profile to apply");
            // A head item or its meta takes the profile (the stand-in doesn't keep it); blocks hold no profile here.
            if (target instanceof org.bukkit.inventory.meta.SkullMeta || target instanceof org.bukkit.inventory.ItemStack
                    && ((org.bukkit.inventory.ItemStack) target).getType() == org.bukkit.Material.PLAYER_HEAD) return target;
            throw new IllegalArgumentException("Not a player head: " + target);
        }
    }
}

/*
 * Wraps a banner item as a group's flag and keeps its own clone of it, so the stack it holds is a
 * different object from the one passed in or handed out. The nested Provider builds a banner in
 * two ways: from the item in the player's main hand when prompted, or from the JSON string that
 * serialize writes under "item". The banner and its Provider report the same PROVIDER namespace.
 */
package org.renvaro.constants.group.flag;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.utils.nms.JsonItemStack;

/**
 * A banner of the game, with its colors and patterns (kept as the banner item).
 */
public class MinecraftBannerGroupBanner implements GroupBanner {
    public static final Namespace PROVIDER = Namespace.kingdoms("MINECRAFT_BANNER");

    private final ItemStack banner;

    public MinecraftBannerGroupBanner(ItemStack banner) {
        // Cloning on the way in means later changes to the caller's stack, such as the one still
        // in the player's hand, don't reach the stored banner. A null item fails at once with a
        // NullPointerException.
        this.banner = Objects.requireNonNull(banner, "Banner item cannot be null").clone();
    }

    public ItemStack getBanner() {
        // Hands out a copy, so changing the result never alters the stored banner.
        return banner.clone();
    }

    @Override
    public Namespace getType() {
        return PROVIDER;
    }

    @Override
    public String description() {
        // Example: a RED_BANNER item gives "red banner". Locale.ENGLISH keeps the lowercasing the
        // same whatever the server's default locale is.
        return banner.getType().name().toLowerCase(Locale.ENGLISH).replace('_', ' ');
    }

    @Override
    public void serialize(SectionableDataSetter section) {
        // The key "item" must match the one Provider.deserialize reads.
        section.setString("item", JsonItemStack.serialize(banner));
    }

    @Override
    public String toString() {
        return "MinecraftBannerGroupBanner[" + banner + ']';
    }

    static boolean isBanner(ItemStack item) {
        // Goes by the material name's suffix, so every colored banner material (WHITE_BANNER,
        // BLUE_BANNER, ...) counts. A null item or an empty hand gives false.
        return item != null && item.getType().name().endsWith("_BANNER");
    }

    static final class Provider implements GroupBannerProvider {
        @Override
        public Namespace getNamespace() {
            return PROVIDER;
        }

        @Override
        public GroupBanner deserialize(SectionableDataGetter section) {
            String item = section.getString("item");
            // A missing "item" key gives null instead of an exception.
            return item == null ? null : new MinecraftBannerGroupBanner(JsonItemStack.deserialize(item));
        }

        /**
         * Takes the banner the player holds in their main hand; none if they hold no banner.
         */
        @Override
        public CompletableFuture<GroupBanner> prompt(Player player) {
            ItemStack held = player.getInventory().getItemInMainHand();
            // The future is already complete here, unlike the chat-based URL prompt. The
            // constructor clones the held stack, and anything that isn't a banner completes the
            // future with null.
            return CompletableFuture.completedFuture(isBanner(held) ? new MinecraftBannerGroupBanner(held) : null);
        }
    }
}

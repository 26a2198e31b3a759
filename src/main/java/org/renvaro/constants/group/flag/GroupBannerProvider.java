package org.renvaro.constants.group.flag;

import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.renvaro.constants.namespace.Namespaced;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;

/**
 * A kind of banner: reads saved banners of its kind and asks a player for a new one.
 */
public interface GroupBannerProvider extends Namespaced {
    /**
     * Reads a banner of this kind back from the section its serialize wrote into.
     */
    GroupBanner deserialize(SectionableDataGetter section);

    /**
     * Asks the player for a banner of this kind.
     *
     * @return the banner, or null if the player gave none.
     */
    CompletableFuture<GroupBanner> prompt(Player player);
}

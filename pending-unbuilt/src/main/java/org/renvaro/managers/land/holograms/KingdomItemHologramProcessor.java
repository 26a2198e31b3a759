/*
 * Collects groups of turrets and structures per land, then spawns their holograms for a given set
 * of players. Call add for each land before process. Each group keeps the land's chunk location,
 * so process can limit viewers to players in that land's world when worldOnly is set. For each
 * item, process may first clear old holograms and narrow the viewers when the item's style hides
 * holograms, then passes the remaining players and the owning kingdom to spawnHolograms.
 */
package org.renvaro.managers.land.holograms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.utils.internal.functional.Fn;

public final class KingdomItemHologramProcessor {
    /**
     * Each entry pairs a land's chunk location with one of its item collections, so every added
     * land contributes two entries.
     */
    private final ArrayList<Pair<SimpleChunkLocation, Collection<? extends KingdomItem>>> pairs = new ArrayList<>(10);
    private final boolean worldOnly;
    private final boolean refreshHolograms;
    private final boolean skipExistingHolograms;

    public KingdomItemHologramProcessor(boolean worldOnly, boolean refreshHolograms, boolean skipExistingHolograms) {
        this.worldOnly = worldOnly;
        this.refreshHolograms = refreshHolograms;
        this.skipExistingHolograms = skipExistingHolograms;
    }

    public void add(Land land) {
        pairs.add(Fn.cast(Pair.of(land.getLocation(), land.getTurrets().values())));
        pairs.add(Fn.cast(Pair.of(land.getLocation(), land.getStructures().values())));
    }

    public void process(Collection<? extends Player> players) {
        for (Pair<SimpleChunkLocation, Collection<? extends KingdomItem>> pair : pairs) {
            Collection<? extends Player> inWorld = players;
            if (worldOnly) {
                List<Player> worldPlayers = new ArrayList<>(inWorld.size());
                for (Player p : inWorld) {
                    // The world filter compares the player's world name with the world stored in
                    // the chunk location, and it is rebuilt for every pair, so once per
                    // collection.
                    if (p.getWorld().getName().equals(pair.getKey().getWorld()))
                        worldPlayers.add(p);
                }
                inWorld = worldPlayers;
            }

            for (KingdomItem item : pair.getValue()) {
                if (refreshHolograms) {
                    // During a refresh, items whose style sets dont-update-holograms are skipped
                    // entirely, so their existing holograms are neither removed nor spawned again.
                    if (item.getStyle().getOption("dont-update-holograms").getBoolean()) continue;
                    item.removeHolograms();
                }

                Kingdom kingdom = item.getLand().getKingdom();
                Collection<? extends Player> finalPlayers = inWorld;
                // When the style hides holograms, a player sees them only if isAdmin is true, they
                // hold the see-others permission, or their kingdom has the SHOW_HOLOGRAMS relation
                // attribute toward the item's kingdom; skipExistingHolograms only takes effect
                // inside this branch.
                if (item.getStyle().hideHolograms()) {
                    finalPlayers =
                            finalPlayers.stream()
                                    // Skip players that already see this item's holograms.
                                    .filter(player -> !skipExistingHolograms || !item.getHolograms().containsKey(player.getEntityId()))
                                    .filter(player -> {
                                        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
                                        Kingdom pk = kp.getKingdom();

                                        return kp.isAdmin()
                                                || KingdomsDefaultPluginPermission.SEE_OTHERS_HOLOGRAMS.hasPermission(player, false)
                                                || StandardRelationAttribute.SHOW_HOLOGRAMS.hasAttribute(pk, kingdom);
                                    }).collect(Collectors.toList());
                }

                item.spawnHolograms(kingdom, finalPlayers);
            }
        }
    }
}

/*
 * Cancels piston extend and retract events that would move protected blocks. Both handlers pass a
 * list of blocks to cancelProtectedPushes, which looks up the land of each block's chunk. A
 * kingdom block anywhere in the list cancels the event. When the anti-trample upgrade is enabled,
 * a block in another chunk also cancels it if that chunk's kingdom holds the upgrade above level 1
 * and does not give the piston's kingdom the build attribute.
 */
package org.renvaro.managers.land.protection;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;

/**
 * A manager that handles all pistons pushed near a land. It is the listener
 * for the events to cancel the pushes.
 *
 **/
public final class LandPistonManager implements Listener {
    private static void cancelProtectedPushes(BlockPistonEvent event, List<Block> blocks) {
        if (KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(event.getBlock())) return;

        // True when the anti-trample upgrade is switched off, so the cross-chunk check below runs
        // only while it is false.
        boolean disabled = !MiscUpgrade.ANTI_TRAMPLE.isEnabled();
        SimpleChunkLocation pistonChunk = SimpleChunkLocation.of(event.getBlock());
        Land pistonLand = pistonChunk.getLand();
        // An unclaimed piston chunk gives a null kingdom, which is still passed to the
        // build-attribute check.
        Kingdom pistonKingdom = pistonLand == null ? null : pistonLand.getKingdom();

        for (var pushed : blocks) {
            var pushLoc = SimpleLocation.of(pushed);
            var pushChunk = pushLoc.toSimpleChunkLocation();
            Land pushLand = Land.getLand(pushChunk);

            if (pushLand != null) {
                // Kingdom blocks can never be pushed.
                if (pushLand.isKingdomBlock(pushLoc.toBlockVector())) {
                    event.setCancelled(true);
                    return;
                }

                // If anti trample is enabled.
                if (!disabled && !pistonChunk.equalsIgnoreWorld(pushChunk)) {
                    Kingdom pushKingdom = pushLand.getKingdom();
                    if (pushKingdom != null && !StandardRelationAttribute.BUILD.hasAttribute(pistonKingdom, pushKingdom)) {
                        // Level 1 is not enough here; only level 2 or higher cancels.
                        if (pushKingdom.getUpgradeLevel(MiscUpgrade.ANTI_TRAMPLE) > 1) {
                            event.setCancelled(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public final void onPistonRetract(BlockPistonRetractEvent event) {
        cancelProtectedPushes(event, event.getBlocks());
    }

    @EventHandler(ignoreCancelled = true)
    public final void onPistonExtend(BlockPistonExtendEvent event) {
        var pushedBlocks = new ArrayList<>(event.getBlocks());
        // Check where the pushed block may go to.
        pushedBlocks.add(event.getBlock().getRelative(event.getDirection(), pushedBlocks.size() + 1));
        cancelProtectedPushes(event, pushedBlocks);
    }
}

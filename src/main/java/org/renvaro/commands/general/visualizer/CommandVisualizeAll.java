/*
 * Shows a player how each chunk near them relates to their kingdom, using a multi-chunk block
 * indicator that is registered as the player's active visualizer. Unless the player is in the
 * permanent-visualizer set, a delayed task on the main thread is scheduled first and handed to the
 * indicator. When it fires, it removes and ends whatever visualizer is then registered for the
 * player. The chunk scan runs asynchronously and sends the count message itself, while
 * registration happens right away on the calling thread.
 */
package org.renvaro.commands.general.visualizer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.land.indicator.LandIndicator;
import org.renvaro.managers.land.indicator.LandVisualizer;
import org.renvaro.managers.land.indicator.MultiLandBlockIndicator;
import org.renvaro.scheduler.DelayedTask;

public class CommandVisualizeAll extends KingdomsCommand {
    public CommandVisualizeAll(KingdomsParentCommand parent) {
        super("all", parent);
    }

    @Override
    public CommandResult execute(CommandContext cmd) {
        cmd.assertPlayer();
        Player player = cmd.senderAsPlayer();
        KingdomPlayer kingdomPlayer = cmd.getKingdomPlayer();
        Kingdom kingdom = kingdomPlayer.getKingdom();
        SimpleChunkLocation chunk = SimpleChunkLocation.of(player.getLocation());

        // Counted from the async scan, which sends the message once every chunk is counted.
        AtomicInteger toldChunks = new AtomicInteger();
        // Stays null for players in the permanent set, so their indicator is built without any
        // scheduled removal.
        DelayedTask removeTask = null;
        if (!LandVisualizer.getPermanent().contains(player.getUniqueId())) {
            // The configured stay is taken as whole seconds, so a value of 10 removes the
            // visualizer ten seconds after the command runs.
            int seconds = KingdomsConfig.Claims.INDICATOR_VISUALIZER_ALL_STAY.getManager().getInt();
            removeTask = Kingdoms.taskScheduler().sync().delayed(Duration.ofSeconds(seconds),
                    () -> {
                        LandIndicator indicator = LandVisualizer.getVisualizer().remove(player);
                        if (indicator != null) indicator.end();
                    });
        }

        MultiLandBlockIndicator indicator = new MultiLandBlockIndicator(player, removeTask);
        // The player's existing visualizers are dropped before the new indicator is put into the
        // visualizer map below.
        LandVisualizer.removeVisualizers(player, true);
        Kingdoms.taskScheduler().async().execute(() -> {
            // Each chunk from the radius-3 lookup is appended with its relation to the sender's
            // kingdom, and the counter grows by one per chunk.
            for (SimpleChunkLocation loc : chunk.getChunksAround(3, true)) {
                Land land = loc.getLand();
                // A chunk with no Land record passes a null kingdom to the relation lookup.
                Kingdom chunkKingdom = land == null ? null : land.getKingdom();
                indicator.append(loc, LandVisualizer.getRelationOf(loc, chunkKingdom, kingdom));
                toldChunks.incrementAndGet();
            }
            cmd.sendMessage(KingdomsLang.COMMAND_VISUALIZE_ALL_SHOWING, "chunks", toldChunks.get());
        });
        // This runs without waiting for the async scan, so the indicator can be registered while
        // chunks are still being appended.
        LandVisualizer.getVisualizer().put(player, indicator);
        return CommandResult.SUCCESS;
    }
}

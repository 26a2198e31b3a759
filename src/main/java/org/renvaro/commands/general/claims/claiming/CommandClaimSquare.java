package org.renvaro.commands.general.claims.claiming;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.land.claiming.AbstractClaimProcessor;
import org.renvaro.managers.land.claiming.ClaimProcessor;
import org.renvaro.server.location.BlockVector2;

/**
 * Claims a square of lands, {@code size} lands wide, centred on the land the sender stands in:
 * {@code /k claim square <size>}. Every land the kingdom doesn't own yet must pass the claim checks.
 */
public class CommandClaimSquare extends KingdomsCommand {
    public CommandClaimSquare(KingdomsParentCommand parent) {
        super("square", parent);
    }

    /**
     * The lands of a square processed one by one, from the centre outwards.
     */
    public static final class SquareClaim {
        private final Map<BlockVector2, AbstractClaimProcessor> processedClaims = new LinkedHashMap<>();
        private final Map<BlockVector2, AbstractClaimProcessor> failedClaims = new LinkedHashMap<>();

        /** The lands that passed the checks, with their processors, in the order processed. */
        public Map<BlockVector2, AbstractClaimProcessor> getProcessedClaims() {
            return processedClaims;
        }

        /** The lands that failed the checks, with the processors holding the reason. */
        public Map<BlockVector2, AbstractClaimProcessor> getFailedClaims() {
            return failedClaims;
        }
    }

    /**
     * The lowest and the highest corner of a square of lands {@code size} wide around the chunk (an even size
     * reaches one land further towards the lowest corner).
     */
    public static Pair<BlockVector2, BlockVector2> getCenteredSquareCorners(SimpleChunkLocation chunk, int size) {
        // For size 3 at chunk (10, 4): low = high = 1, giving (9, 3) to (11, 5). For size 4: low
        // 2, high 1, giving (8, 2) to (11, 5). Size 1 gives the chunk itself.
        int low = size / 2, high = (size - 1) / 2;
        return Pair.of(BlockVector2.of(chunk.getX() - low, chunk.getZ() - low), BlockVector2.of(chunk.getX() + high, chunk.getZ() + high));
    }

    /**
     * Processes the claim of each land of the square between the corners (in the world of the processor's
     * chunk) with a copy of the processor, nearest to the processor's chunk first. The lands that passed
     * count as claimed for the lands after them, so a square only needs to touch the kingdom's land once.
     *
     * @param checkConnections whether each land must touch the kingdom's land (or a land passed before).
     */
    public static SquareClaim squared(AbstractClaimProcessor processor, BlockVector2 from, BlockVector2 to, boolean checkConnections) {
        SimpleChunkLocation center = processor.getChunk();
        List<SimpleChunkLocation> chunks = new java.util.ArrayList<>();
        for (int x = from.getX(); x <= to.getX(); x++) {
            // Both corners are inclusive, so a square of size n yields n² chunks: at most 100 for
            // the command's limit of 10.
            for (int z = from.getZ(); z <= to.getZ(); z++) chunks.add(new SimpleChunkLocation(center.getWorld(), x, z));
        }
        // By the steps from the centre: each land after the first then has a land beside it processed before.
        chunks.sort(java.util.Comparator.comparingInt(c -> Math.abs(c.getX() - center.getX()) + Math.abs(c.getZ() - center.getZ())));

        SquareClaim result = new SquareClaim();
        Map<SimpleChunkLocation, AbstractClaimProcessor.ChunkHandling> passed = new HashMap<>();
        for (SimpleChunkLocation chunk : chunks) {
            // Each land gets its own copy, so one land's result and message variables don't leak
            // into another's.
            AbstractClaimProcessor copy = processor.clone();
            copy.setChunk(chunk);
            // Every copy is told its chunk was given explicitly, rather than taken from where the
            // sender stands.
            copy.hasSpecifiedCoordinates(true);
            // Every copy shares this one map, so a land checked later sees the lands that passed
            // before it.
            copy.specialHandling(passed);
            // Only a ClaimProcessor can skip the connection check. Other processor types always
            // check.
            if (!checkConnections && copy instanceof ClaimProcessor) ((ClaimProcessor) copy).dontCheckConnections();
            copy.process();

            // The key drops the world, which is safe because every chunk of the square is in the
            // centre's world.
            BlockVector2 key = BlockVector2.of(chunk.getX(), chunk.getZ());
            if (copy.isSuccessful()) {
                result.processedClaims.put(key, copy);
                // Only passed lands count as claimed. A failed land doesn't connect the lands
                // beyond it.
                passed.put(chunk, AbstractClaimProcessor.ChunkHandling.CLAIMED);
            } else result.failedClaims.put(key, copy);
        }
        return result;
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);
        Player player = context.senderAsPlayer();
        int size;
        try {
            // Anything that isn't a whole number, including an out-of-int-range value, is reported
            // back as given.
            size = Integer.parseInt(context.arg(0));
        } catch (NumberFormatException ex) {
            return context.var("arg", context.arg(0)).fail(KingdomsLang.INVALID_NUMBER);
        }
        // Sizes are limited to 1–10, so at most 100 lands are claimed in one command.
        if (size < 1 || size > 10) return context.var("max", 10).fail(KingdomsLang.COMMAND_CLAIM_SQUARE_SIZE);

        KingdomPlayer kp = context.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();
        SimpleChunkLocation chunk = SimpleChunkLocation.of(player.getLocation());
        Pair<BlockVector2, BlockVector2> corners = getCenteredSquareCorners(chunk, size);
        // Connections are checked, so the square must reach the kingdom's land through lands that
        // passed.
        SquareClaim square = squared(ClaimProcessor.build(chunk, kp, kingdom), corners.getKey(), corners.getValue(), true);

        // The lands the kingdom owns already are left out; for the others it is all or nothing: the first land
        // that failed tells why.
        AbstractClaimProcessor owned = null;
        // The map keeps processing order, so the first failure found is the one nearest the
        // centre.
        for (AbstractClaimProcessor failed : square.failedClaims.values()) {
            if (failed.getIssue() == KingdomsLang.COMMAND_CLAIM_ALREADY_OWNED) {
                owned = failed;
                continue;
            }
            // The processors' x and z are the centre's: the message names the land that failed.
            failed.var("x", failed.getChunk().getX());
            failed.var("z", failed.getChunk().getZ());
            failed.getIssue().sendError(player, failed.getMessageContext());
            return CommandResult.FAILED;
        }
        // Reaching this point means every failure was "already owned". The square holds at least
        // one land, so an empty processed map means owned is set.
        if (square.processedClaims.isEmpty()) {
            owned.getIssue().sendError(player, owned.getMessageContext());
            return CommandResult.FAILED;
        }

        // These are the lands that passed, in the world of the centre chunk.
        java.util.Set<SimpleChunkLocation> lands = new java.util.HashSet<>();
        for (AbstractClaimProcessor processor : square.processedClaims.values()) lands.add(processor.getChunk());
        // Each passed land's processor is charged after the single claim of all of them.
        return CommandClaim.claim(context, kingdom, kp, lands, square.processedClaims.values().toArray(new AbstractClaimProcessor[0]));
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.isAtArg(0) ? context.tabComplete("<size>") : context.emptyTab();
    }
}

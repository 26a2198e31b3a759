package org.renvaro.managers.land.claiming;

import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.utils.MathUtils;

/**
 * Checks whether a kingdom may claim a land, and what it costs. Processing does not claim: a
 * successful processor's {@link #finalizeProcess()} charges the kingdom, and the caller claims.
 */
public class ClaimProcessor extends AbstractClaimProcessor {
    private boolean checkConnections = true;

    protected ClaimProcessor(SimpleChunkLocation chunk, KingdomPlayer player, Kingdom kingdom) {
        super(chunk, player, kingdom);
    }

    public static ClaimProcessor build(SimpleChunkLocation chunk, KingdomPlayer player, Kingdom kingdom) {
        return new ClaimProcessor(chunk, player, kingdom);
    }

    /**
     * Lets the land be claimed even if it does not touch the kingdom's lands.
     */
    public ClaimProcessor dontCheckConnections() {
        this.checkConnections = false;
        return this;
    }

    @Override
    public ClaimProcessor clone() {
        // Only settings are copied, not costs or messages, so a reprocess starts from nothing.
        ClaimProcessor processor = new ClaimProcessor(chunk, kp, kingdom);
        processor.checkConnections = checkConnections;
        processor.specialChunks = specialChunks;
        processor.specifiedCoordinates = specifiedCoordinates;
        processor.ignoreAdmin = ignoreAdmin;
        processor.auto = auto;
        return processor;
    }

    @Override
    public ClaimProcessor reprocess() {
        return clone().process();
    }

    @Override
    public ClaimProcessor process() {
        Messenger issue = processIssue();
        if (issue != null) fail(issue);
        return this;
    }

    /** The lands of a square that passed before this one: they count as the kingdom's and the player's claims. */
    private int passedLands() {
        // In a 3×3 square claimed land by land, the fifth land sees 4 passed.
        return specialChunks == null ? 0 : Collections.frequency(specialChunks.values(), ChunkHandling.CLAIMED);
    }

    @Override
    public Messenger checkWorldAndPermission() {
        World world = Bukkit.getWorld(chunk.getWorld());
        // A world that is not loaded skips the disabled-world check.
        if (world != null && KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(world)) return KingdomsLang.COMMAND_CLAIM_DISABLED_WORLD;
        // Admin mode skips the rank limit, but not disabled worlds.
        if (isAdminMode()) return null;

        int rankMax = kp.getRank().getMaxClaims();
        // A negative maximum means no limit. The check is >= because this land would be one more
        // claim.
        if (rankMax >= 0 && kp.getClaims().size() + passedLands() >= rankMax) {
            var("max_claims", rankMax);
            return KingdomsLang.COMMAND_CLAIM_RANK_MAX_CLAIMS;
        }
        return null;
    }

    /**
     * In order: world and rank, the land's owner (a special chunk counts as its handling says),
     * the kingdom's maximum lands, the connection to its lands, and the cost.
     */
    @Override
    public Messenger processIssue() {
        Messenger initial = initialChecks();
        if (initial != null) return initial;
        Messenger permission = checkWorldAndPermission();
        if (permission != null) return permission;

        ChunkHandling handling = getSpecialHandling(chunk);
        // A chunk handled as UNCLAIMED counts as free, whatever its land says.
        if (handling != ChunkHandling.UNCLAIMED) {
            Land land = getLand();
            if (handling == ChunkHandling.CLAIMED) return KingdomsLang.COMMAND_CLAIM_ALREADY_OWNED;
            if (land != null && land.isClaimed()) {
                // Claiming a land the kingdom already owns is refused as already owned, not as
                // occupied.
                if (kingdom.getId().equals(land.getKingdomId())) return KingdomsLang.COMMAND_CLAIM_ALREADY_OWNED;
                var("kingdom", land.getKingdom().getName());
                return KingdomsLang.COMMAND_CLAIM_OCCUPIED_LAND;
            }
        }

        int lands = kingdom.getLandLocations().size() + passedLands();
        if (!isAdminMode()) {
            int max = kingdom.getMaxClaims(chunk.getWorld());
            if (lands >= max) {
                var("max_claims", max);
                return KingdomsLang.COMMAND_CLAIM_MAX_CLAIMS;
            }
        }

        // The first land of a kingdom never needs to touch another.
        if (checkConnections && lands != 0 && KingdomsConfig.Claiming.CONNECTED.getManager().getBoolean() && !isConnected()) {
            return KingdomsLang.COMMAND_CLAIM_NOT_CONNECTED;
        }

        // The passed lands of a square cost what they would one after another, and the kingdom needs them all.
        long rpCost = 0, rpTotal = 0;
        double moneyCost = 0, moneyTotal = 0;
        // Runs passedLands() + 1 times. With 10 lands and 2 passed, lands is 12 and the costs for
        // 10, 11 and 12 are added; rpCost and moneyCost end as the cost at 12 alone.
        for (int before = lands - passedLands(); before <= lands; before++) {
            PlaceholderContextBuilder costContext = new PlaceholderContextBuilder().withContext(kingdom).raw("lands", before);
            // Resource points are whole numbers; a fractional cost is truncated.
            rpTotal += rpCost = (long) MathUtils.eval(KingdomsConfig.Claiming.COST_RESOURCE_POINTS.getManager().getMathExpression(), costContext);
            moneyTotal += moneyCost = MathUtils.eval(KingdomsConfig.Claiming.COST_MONEY.getManager().getMathExpression(), costContext);
        }
        var("rp", rpTotal);
        var("money", moneyTotal);
        if (!isAdminMode()) {
            // The kingdom must afford the whole square so far, though only this land's cost is
            // taken from it.
            if (rpCost > 0 && !kingdom.getResourcePoints().has(rpTotal)) return KingdomsLang.COMMAND_CLAIM_NOT_ENOUGH_RESOURCEPOINTS;
            if (moneyCost > 0 && !kingdom.getBank().has(moneyTotal)) return KingdomsLang.COMMAND_CLAIM_NOT_ENOUGH_MONEY;
        }
        // Taken from the kingdom when the process is finalized.
        this.rp = -rpCost;
        this.money = -moneyCost;
        return null;
    }

    /**
     * Whether one of the four chunks beside this one is the kingdom's, or is treated as claimed.
     */
    private boolean isConnected() {
        // Only the four sides count; a chunk touching at a corner does not connect.
        for (int[] side : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            SimpleChunkLocation beside = chunk.getRelative(side[0], side[1]);
            ChunkHandling handling = getSpecialHandling(beside);
            if (handling == ChunkHandling.CLAIMED) return true;
            // A side handled as UNCLAIMED does not connect, even if the kingdom owns it.
            if (handling == ChunkHandling.UNCLAIMED) continue;
            if (kingdom.getLandLocations().contains(beside)) return true;
        }
        return false;
    }
}

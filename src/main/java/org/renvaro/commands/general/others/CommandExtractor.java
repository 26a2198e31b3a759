/*
 * Loops over every structure of the sender's kingdom and collects from each Extractor on behalf of
 * the sender. What the collect calls return is summed into one total and reported with the count
 * of extractors. The STRUCTURES kingdom permission is checked before any of this.
 */
package org.renvaro.commands.general.others;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.Extractor;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.internal.numbers.Numbers;

/**
 * Collects, at once, the resource points that all the kingdom's extractors have gathered.
 */
public class CommandExtractor extends KingdomsCommand {
    public CommandExtractor() {
        super("extractor", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        // Extractors are counted apart from the total, since a kingdom whose extractors hold
        // nothing still succeeds with an amount of 0, while one with no extractors at all fails.
        int extractors = 0;
        double collected = 0;
        for (Structure structure : kingdom.getAllStructures()) {
            if (!(structure instanceof Extractor)) continue;
            extractors++;
            // Each collection goes to the kingdom's resource points, as a click on the extractor does.
            collected += ((Extractor) structure).collect(kingdomPlayer);
        }
        if (extractors == 0) return context.fail(KingdomsLang.COMMAND_EXTRACTOR_NONE);

        // toFancyNumber formats the summed double for display; the extractor count goes in as a
        // plain int.
        context.sendMessage(KingdomsLang.COMMAND_EXTRACTOR_COLLECTED, "amount", Numbers.toFancyNumber(collected), "extractors", extractors);
        return CommandResult.SUCCESS;
    }
}

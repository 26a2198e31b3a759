/*
 * Finds a kingdom, either through the general selector when an argument is given or as the
 * sender's own. It then sends one message that fills every placeholder of the info entry from that
 * kingdom. Each value that can be missing (king, tag, color, nation and lore) is replaced by the
 * NONE entry.
 */
package org.renvaro.commands.general.others;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.themes.MainTheme;
import org.renvaro.locale.KingdomsLang;

/**
 * Shows a kingdom's details: the sender's own, or the one named (a kingdom's name or one of its members').
 */
public class CommandShow extends KingdomsCommand {
    public CommandShow() {
        super("show", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Kingdom kingdom;
        if (context.hasArgs(1)) {
            // The selector's result is cast to Kingdom; a null result ends the command as failed.
            if ((kingdom = (Kingdom) context.generalSelector(false)) == null) return CommandResult.FAILED;
        } else {
            // Only without an argument does the sender need a kingdom, so anyone may look up
            // another kingdom by name.
            context.assertHasKingdom();
            kingdom = context.getKingdom();
        }

        KingdomPlayer king = kingdom.getKing();
        Nation nation = kingdom.getNation();
        String lore = kingdom.getLore();
        // The main theme color, the entry the color command sets.
        java.awt.Color color = kingdom.getColors().get(MainTheme.INSTANCE.getNamespace());
        // The color is shown as #RRGGBB with the alpha masked off, the same format the color
        // command reports.
        context.sendMessage(KingdomsLang.COMMAND_SHOW_INFO,
                "kingdom", kingdom.getName(),
                "king", king == null ? KingdomsLang.NONE : king.getName(),
                "tag", kingdom.getTag() == null ? KingdomsLang.NONE : kingdom.getTag(),
                "color", color == null ? KingdomsLang.NONE : String.format("#%06X", color.getRGB() & 0xFFFFFF),
                "members", kingdom.getMembers().size(),
                "max_members", kingdom.getMaxMembers(),
                "online", kingdom.getOnlineMembers().size(),
                "lands", kingdom.getLandLocations().size(),
                "resource_points", kingdom.getResourcePoints().get(),
                "bank", kingdom.getBank().get(),
                "nation", nation == null ? KingdomsLang.NONE : nation.getName(),
                "lore", lore == null ? KingdomsLang.NONE : lore);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.tabCompleteGeneralSelector(false, true, name -> true);
    }
}

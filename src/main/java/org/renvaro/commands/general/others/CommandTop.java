/*
 * Copies the loaded kingdoms, sorts the copy by the manager's stored top position, and sends one
 * page of ten with each kingdom's place and member count.
 */
package org.renvaro.commands.general.others;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.managers.KingdomManager;
import org.renvaro.locale.KingdomsLang;

/**
 * Lists the kingdoms in the order of the ranking (updated by {@code /k admin updateTop}), a page of ten at a time.
 */
public class CommandTop extends KingdomsCommand {
    private static final int PAGE_SIZE = 10;

    public CommandTop() {
        super("top", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        KingdomManager manager = KingdomsDataCenter.get().getKingdomManager();
        // A copy, so sorting leaves the manager's collection as it was.
        List<Kingdom> kingdoms = new ArrayList<>(manager.getLoadedData());
        if (kingdoms.isEmpty()) return context.fail(KingdomsLang.COMMAND_TOP_NONE);
        kingdoms.sort(Comparator.comparingInt(manager::getTopPosition));

        // Never 0 here, since the empty case returned above: 25 kingdoms give (25 + 9) / 10 = 3
        // pages.
        int pages = (kingdoms.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = 1;
        if (context.hasArgs(1)) {
            Double number = context.getDouble(0);
            if (number == null) return CommandResult.FAILED;
            page = number.intValue();
        }
        if (page < 1 || page > pages) {
            context.var("page", page).var("pages", pages);
            // Reuses the help command's no-page message, with the same page and pages variables.
            return context.fail(KingdomsLang.COMMAND_HELP_NO_PAGE);
        }

        context.sendMessage(KingdomsLang.COMMAND_TOP_HEADER, "page", page, "pages", pages);
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, kingdoms.size()); i++) {
            Kingdom kingdom = kingdoms.get(i);
            // The position shown is the index in the sorted list plus one, not the stored top
            // position: page 2 starts at index 10 and shows places 11 to 20.
            context.sendMessage(KingdomsLang.COMMAND_TOP_ENTRY, "position", i + 1, "kingdom", kingdom.getName(), "members", kingdom.getMembers().size());
        }
        return CommandResult.SUCCESS;
    }
}

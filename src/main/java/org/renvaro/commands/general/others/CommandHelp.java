/*
 * Filters the registered commands of the sender's language down to those the sender has permission
 * for, sorts them by display name, and sends one page of them under a header. listCommands takes
 * any collection of commands, so it is not tied to the full command set that execute passes to it.
 */
package org.renvaro.commands.general.others;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsCommandHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.StaticMessenger;

/**
 * Lists the commands the sender may use, a page at a time; also what {@code /k} alone runs.
 */
public class CommandHelp extends KingdomsCommand {
    private static final int PAGE_SIZE = 10;

    public CommandHelp() {
        super("help", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        int page = 1;
        if (context.hasArgs(1)) {
            if (!context.isNumber(0)) return context.var("arg", context.arg(0)).fail(KingdomsLang.INVALID_NUMBER);
            // The number is truncated, so "2.7" asks for page 2.
            page = context.getDouble(0).intValue();
        }
        return listCommands(context, KingdomsCommandHandler.getCommands(context.getLanguage()).values(), page);
    }

    /**
     * Sends the given page of the commands, among the given ones, whose permission the sender has, sorted
     * by name, each with its {@code command-<path>-description} message.
     */
    public static CommandResult listCommands(CommandContext context, Collection<KingdomsCommand> commands, int page) {
        List<KingdomsCommand> usable = new ArrayList<>();
        for (KingdomsCommand command : commands) {
            if (command.hasPermission(context.getMessageReceiver())) usable.add(command);
        }
        usable.sort(Comparator.comparing(KingdomsCommand::getDisplayName));

        // Ceiling division with a floor of 1: 21 commands give (21 + 9) / 10 = 3 pages, and no
        // usable commands still give page 1, which shows the header alone.
        int pages = Math.max(1, (usable.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        if (page < 1 || page > pages) {
            context.var("page", page).var("pages", pages);
            return context.fail(KingdomsLang.COMMAND_HELP_NO_PAGE);
        }

        context.sendMessage(KingdomsLang.COMMAND_HELP_HEADER, "page", page, "pages", pages);
        // Page 3 of 21 commands takes indices 20 up to min(21, 30) = 21, so one entry.
        for (KingdomsCommand command : usable.subList((page - 1) * PAGE_SIZE, Math.min(usable.size(), page * PAGE_SIZE))) {
            // A path such as "admin.updateTop" looks up "command-admin-updatetop-description"; a
            // command with no such entry gets an empty description.
            String description = new LanguageEntryMessenger("command-" + command.getPath().replace('.', '-').toLowerCase(Locale.ENGLISH) + "-description")
                    .or(() -> new StaticMessenger("")).parse(context.getMessageContext());
            context.sendMessage(KingdomsLang.COMMAND_HELP_ENTRY, "main", KingdomsCommandHandler.getMainDisplayName(),
                    "cmd", command.getDisplayName(), "description", description);
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        if (context.isAtArg(0)) return context.tabComplete("[page]");
        return context.emptyTab();
    }
}

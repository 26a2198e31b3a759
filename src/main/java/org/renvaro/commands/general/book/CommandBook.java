/*
 * Reads and edits the sender's kingdom book, a map from chapter name to a chapter holding a list
 * of pages. The number of arguments chooses the action: none lists the chapter names, one prints
 * every page of that chapter, and two or more edit it after a lore permission check. Adding a page
 * to an unknown chapter creates the chapter.
 */
package org.renvaro.commands.general.book;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.BookChapter;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;

/**
 * The kingdom's book: {@code /k book} lists its chapters, {@code /k book <chapter>} reads one,
 * {@code /k book <chapter> add <text>} adds a page and {@code /k book <chapter> remove} removes the chapter
 * (both with the lore permission).
 */
public class CommandBook extends KingdomsCommand {
    public CommandBook() {
        super("book", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        Kingdom kingdom = context.getKingdom();

        if (!context.hasArgs(1)) {
            // An empty book fails instead of listing nothing.
            if (kingdom.getBook().isEmpty()) return context.fail(KingdomsLang.COMMAND_BOOK_NO_CHAPTERS);
            context.sendMessage(KingdomsLang.COMMAND_BOOK_CHAPTERS, "chapters", String.join(", ", kingdom.getBook().keySet()));
            return CommandResult.SUCCESS;
        }

        String name = context.arg(0);
        context.var("chapter", name);
        // Looked up once; the add branch reuses it and creates the chapter when it is null.
        BookChapter chapter = kingdom.getBook().get(name);
        if (!context.hasArgs(2)) {
            if (chapter == null) return context.fail(KingdomsLang.COMMAND_BOOK_UNKNOWN_CHAPTER);
            List<String> pages = chapter.getPages();
            // Pages are numbered from 1: the first element of the list is sent as page 1.
            for (int i = 0; i < pages.size(); i++) context.sendMessage(KingdomsLang.COMMAND_BOOK_PAGE, "page", i + 1, "content", pages.get(i));
            return CommandResult.SUCCESS;
        }

        // Reading needs no permission, but add and remove do; the check comes before the action is
        // read, so a player without the permission gets the denial whatever the second argument
        // is.
        if (!context.getKingdomPlayer().hasPermission(StandardKingdomPermission.LORE)) {
            StandardKingdomPermission.LORE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }
        if (context.argEquals(1, "remove")) {
            // remove returns the chapter it took out, so null means there was no such chapter.
            if (kingdom.getBook().remove(name) == null) return context.fail(KingdomsLang.COMMAND_BOOK_UNKNOWN_CHAPTER);
            context.sendMessage(KingdomsLang.COMMAND_BOOK_REMOVED);
        } else if (context.argEquals(1, "add") && context.hasArgs(3)) {
            // The new chapter is put into the book before the page is added, so the page lands in
            // the stored chapter.
            if (chapter == null) kingdom.getBook().put(name, chapter = new BookChapter(name, new ArrayList<>()));
            // The page is every argument from the third on, joined with spaces: "/k book laws add
            // no pvp" adds the page "no pvp" to laws. The reported page number is the new size,
            // which is the number of the page just added.
            chapter.getPages().add(context.joinArgs(" ", 2));
            context.sendMessage(KingdomsLang.COMMAND_BOOK_ADDED, "page", chapter.getPages().size());
        } else context.wrongUsage();
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        Kingdom kingdom = context.getKingdom();
        // With no kingdom there is no book to suggest from.
        if (kingdom == null) return context.emptyTab();
        if (context.isAtArg(0)) return context.suggest(0, kingdom.getBook().keySet());
        if (context.isAtArg(1)) return context.suggest(1, java.util.Arrays.asList("add", "remove"));
        return context.emptyTab();
    }
}

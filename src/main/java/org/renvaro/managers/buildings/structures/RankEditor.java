package org.renvaro.managers.buildings.structures;

import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.OptionHandler;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * The ranks menu of a kingdom's or a nation's nexus: the list of the group's ranks, and for each
 * rank an editor of its name, colour, symbol and max claims.
 */
public final class RankEditor {
    private RankEditor() {}

    /**
     * The placeholders of a rank: {@code rank_node}, {@code rank_name}, {@code rank_color},
     * {@code rank_symbol}, {@code rank_priority}, {@code rank_max_claims} and
     * {@code rank_material}.
     */
    public static MessagePlaceholderProvider getRankEdits(Rank rank) {
        return new MessagePlaceholderProvider()
                .raw("rank_node", rank.getNode())
                .raw("rank_name", rank.getName())
                .raw("rank_color", rank.getColor())
                .raw("rank_symbol", rank.getSymbol())
                .raw("rank_priority", rank.getPriority())
                .raw("rank_max_claims", rank.getMaxClaims())
                .raw("rank_material", rank.getMaterial() == null ? null : rank.getMaterial().name());
    }

    /**
     * Opens the list of the group's ranks (the "ranks" option, one element per rank, highest
     * first). A rank below the viewer's, or any rank for an admin, opens its editor on click.
     *
     * @param then called with the GUI before it opens, e.g. to add a "back" action.
     */
    public static InteractiveGUI openRanks(KingdomsGUI guiType, Player viewer, KingdomPlayer kingdomPlayer, Group group,
                                           Consumer<InteractiveGUI> then) {
        InteractiveGUI gui = GUIAccessor.prepare(viewer, guiType, new MessagePlaceholderProvider().withContext(group));
        if (gui == null) return null;
        // The GUI layout must declare a reusable "ranks" option. Without it, opening fails with
        // this message.
        ReusableOptionHandler ranks = Objects.requireNonNull(gui.getReusableOption("ranks"), "Missing 'ranks' option from ranks GUI");

        for (Rank rank : group.getRanks().getSortedRanks().values()) {
            ranks.setSettings(getRankEdits(rank));
            // Ranks the viewer may not edit get no click action, so clicking them does nothing.
            if (canEdit(kingdomPlayer, group, rank)) {
                // The back action reopens the list with the same callback, so the list's own
                // actions are added again on return.
                ranks.onNormalClicks(() -> openRank(guiType, viewer, kingdomPlayer, group, rank,
                        editor -> editor.push("back", () -> openRanks(guiType, viewer, kingdomPlayer, group, then))));
            }
            ranks.done();
        }

        then.accept(gui);
        gui.open();
        return gui;
    }

    /**
     * Admins edit any rank; others only ranks below their own in their own group.
     */
    private static boolean canEdit(KingdomPlayer player, Group group, Rank rank) {
        if (player.isAdmin()) return true;
        // A nation's members are kingdoms: the player is a member through theirs.
        if (group instanceof Nation ? !((Nation) group).isMember(player) : !group.isMember(player.getId())) return false;
        Rank own = player.getRank(group);
        // A member with no rank in the group may edit nothing.
        return own != null && own.isHigherThan(rank);
    }

    private static KingdomsGUI editorOf(KingdomsGUI ranksGui, Rank rank) {
        // Only the nation ranks GUI leads to nation editors. Any other ranks GUI gets the kingdom
        // editors.
        boolean nation = ranksGui == KingdomsGUI.STRUCTURES_NEXUS_NATION_RANKS_RANKS;
        // The king rank has its own editor layout in both kingdoms and nations.
        if (rank.isKing()) return nation ? KingdomsGUI.STRUCTURES_NEXUS_NATION_RANKS_KING$RANK$EDITOR : KingdomsGUI.STRUCTURES_NEXUS_RANKS_KING$RANK$EDITOR;
        return nation ? KingdomsGUI.STRUCTURES_NEXUS_NATION_RANKS_RANK$EDITOR : KingdomsGUI.STRUCTURES_NEXUS_RANKS_RANK$EDITOR;
    }

    /**
     * The editor of one rank: "name", "color", "symbol" and "max-claims" ask for the new value in
     * chat, then open the editor again.
     */
    private static InteractiveGUI openRank(KingdomsGUI ranksGui, Player viewer, KingdomPlayer kingdomPlayer, Group group, Rank rank,
                                           Consumer<InteractiveGUI> then) {
        InteractiveGUI gui = GUIAccessor.prepare(viewer, editorOf(ranksGui, rank),
                getRankEdits(rank).withContext(group));
        if (gui == null) return null;
        // Reopening passes the same callback, so the back action is added again every time the
        // editor reopens.
        Runnable reopen = () -> openRank(ranksGui, viewer, kingdomPlayer, group, rank, then);

        editText(gui, "name", viewer, rank::setName, reopen);
        editText(gui, "color", viewer, rank::setColor, reopen);
        editText(gui, "symbol", viewer, rank::setSymbol, reopen);
        gui.option("max-claims").onNormalClicks(option -> {
            KingdomsLang.NEXUS_RANK_EDITOR_ENTER_VALUE.sendMessage(viewer);
            option.converse(line -> {
                int maxClaims;
                try {
                    // Surrounding spaces are ignored, so " 12 " gives 12. Zero and negative
                    // numbers are accepted.
                    maxClaims = Integer.parseInt(line.trim());
                } catch (NumberFormatException ex) {
                    KingdomsLang.NEXUS_RANK_EDITOR_ENTER_VALUE.sendError(viewer);
                    // The conversation stays open, so the player's next chat line is parsed again.
                    return;
                }
                rank.setMaxClaims(maxClaims);
                option.endConversation();
                reopen.run();
            });
        }).done();

        then.accept(gui);
        gui.open();
        return gui;
    }

    private static void editText(InteractiveGUI gui, String option, Player viewer, Consumer<String> setter, Runnable reopen) {
        OptionHandler handler = gui.option(option);
        handler.onNormalClicks(clicked -> {
            KingdomsLang.NEXUS_RANK_EDITOR_ENTER_VALUE.sendMessage(viewer);
            clicked.converse(line -> {
                // The text is stored exactly as typed, without trimming.
                setter.accept(line);
                clicked.endConversation();
                reopen.run();
            });
        }).done();
    }
}

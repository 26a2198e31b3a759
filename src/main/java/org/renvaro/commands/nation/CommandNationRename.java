/*
 * Lets a nation be renamed, by an admin or by the king of the capital kingdom. checkName tests
 * that the name is free among nations and then applies the kingdom-name rules from CommandRename.
 * execute checks rights and the new name, renames through the nation, and tells each online
 * member.
 */
package org.renvaro.commands.nation;

import java.util.List;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.text.CommandRename;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.string.Strings;

/**
 * The king of the capital renames the nation.
 */
public class CommandNationRename extends KingdomsCommand {
    public CommandNationRename(KingdomsParentCommand parent) {
        super("rename", parent);
    }

    /**
     * Whether the name is free among nations and passes the name rules of {@link CommandRename}; the player is
     * told why not.
     */
    public static boolean checkName(String name, Player player) {
        // This runs first, so a taken name is reported before any length or character rule.
        if (Nation.getNation(name) != null) {
            KingdomsLang.COMMAND_NATION_RENAME_TAKEN.sendError(player, "name", name);
            return false;
        }
        // Nation names use the kingdom-name options for length, English letters, symbols and the
        // blacklist.
        return CommandRename.checkName(name, player);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasNation();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        Kingdom kingdom = kingdomPlayer.getKingdom();
        Nation nation = kingdom.getNation();
        // Non-admins pass only when their kingdom is the nation's capital and their rank is king;
        // admins skip both checks.
        if (!kingdomPlayer.isAdmin() && (!nation.getCapitalId().equals(kingdom.getId()) || !kingdomPlayer.getRank().isKing()))
            return context.fail(KingdomsLang.COMMAND_NATION_RENAME_KING_ONLY);

        // The arguments are joined with a space only if spaces are allowed; "Iron" and "Crown"
        // become "Iron Crown" or "IronCrown".
        String name = Strings.buildArguments(context.args, KingdomsConfig.NATION_NAME_ALLOW_SPACES.getBoolean() ? " " : "");
        // The comparison is exact, so a new casing of the same name counts as a change.
        if (name.equals(nation.getName())) return context.fail(KingdomsLang.COMMAND_NATION_RENAME_SAME);
        // Admins skip the taken check and the name rules.
        if (!kingdomPlayer.isAdmin() && !checkName(name, player)) return CommandResult.FAILED;

        // Read before rename so the message can show the previous name.
        String oldName = nation.getName();
        // If the rename is cancelled, nothing is sent to the members.
        if (nation.rename(name, kingdomPlayer).isCancelled()) return CommandResult.FAILED;

        context.var("old", oldName).var("nation", name).var("player", player.getName());
        for (Player member : nation.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_NATION_RENAME_CHANGED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.isAtArg(0) ? context.tabComplete("<name>") : context.emptyTab();
    }
}

/*
 * Sends one player's message to every online member of their nation and also to every online
 * player flagged as a spy. The sender must be a player in a kingdom that has a nation, and must
 * hold the nation BROADCAST permission. All arguments are joined into the message text. A single
 * placeholder provider, built from the nation, the message and the sender, is reused for every
 * receiver.
 */
package org.renvaro.commands.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

public class CommandNationBroadcast extends KingdomsCommand {

    public CommandNationBroadcast(KingdomsParentCommand parent) {
        super("broadcast", parent);
    }

    @Override
    public CommandResult execute(CommandContext cmd) {
        cmd.assertPlayer();
        cmd.requireArgs(1);

        Player player = cmd.senderAsPlayer();
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        if (!kp.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return CommandResult.FAILED;
        }
        Kingdom kingdom = kp.getKingdom();
        if (!kingdom.hasNation()) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return CommandResult.FAILED;
        }
        if (!kp.hasNationPermission(StandardKingdomPermission.BROADCAST)) {
            StandardKingdomPermission.BROADCAST.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Nation nation = kingdom.getNation();
        // requireArgs(1) above ensures at least one word is joined here.
        String message = cmd.joinArgs();

        // The nation context is set before the message is parsed as the "message" placeholder, and
        // the sender's context is added after that.
        MessagePlaceholderProvider placeholderProvider = new MessagePlaceholderProvider()
                .withContext(nation).parse("message", message)
                .withContext(player);

        // Ensures spies are notified.
        @NonNull List<Player> players = nation.getOnlineMembers();
        // Spies are appended to the same list returned for online members, so they receive the
        // same formatted broadcast.
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> KingdomPlayer.getKingdomPlayer(p).isSpy())
                .forEach(players::add);

        for (Player msgReceiver : players) KingdomsLang.COMMAND_BROADCAST_FORMAT.sendMessage(msgReceiver, placeholderProvider);
        return CommandResult.SUCCESS;
    }

    @Override
    public @Nullable @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {

        // Only the first argument gets a hint, even though the message can span many arguments.
        if (context.isAtArg(0)) return Collections.singletonList("<message>");
        return new ArrayList<>();
    }
}

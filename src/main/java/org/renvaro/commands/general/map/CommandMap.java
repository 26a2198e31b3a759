/*
 * Shows the land map to the player who runs the command and registers a settings subcommand under
 * it. Only players may use it, and when the config restricts the map to kingdom members, players
 * without a kingdom are refused.
 */
package org.renvaro.commands.general.map;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;

public class CommandMap extends KingdomsParentCommand {
    public CommandMap() {
        super("map", true);

        new CommandMapSettings(this);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.assertPlayer()) return CommandResult.FAILED;
        final Player player = context.senderAsPlayer();
        final KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);

        // The kingdom requirement applies only while this config flag is on; otherwise players
        // without a kingdom see the map too.
        if (KingdomsConfig.Map.KINGDOM_PLAYER_ONLY.getManager().getBoolean() && !kingdomPlayer.hasKingdom()) {
            KingdomsLang.COMMAND_MAP_KINGDOM_PLAYER_ONLY.sendMessage(player);
            return CommandResult.FAILED;
        }

        kingdomPlayer.buildMap().display();
        return CommandResult.SUCCESS;
    }
}

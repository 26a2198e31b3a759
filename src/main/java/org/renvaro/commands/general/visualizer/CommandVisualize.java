package org.renvaro.commands.general.visualizer;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.land.indicator.LandVisualizer;

/**
 * Shows the borders of lands: {@code /k visualize all} shows the lands around the sender for a while;
 * {@code /k visualize} alone makes the shown lands stay until it is used again.
 */
public class CommandVisualize extends KingdomsParentCommand {
    public CommandVisualize() {
        super("visualize", true);
        // A disabled command registers no subcommand.
        if (isDisabled()) return;
        new CommandVisualizeAll(this);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Any argument goes to the subcommands, such as all.
        if (context.args.length != 0) return super.execute(context);
        context.assertPlayer();
        Player player = context.senderAsPlayer();
        UUID id = player.getUniqueId();
        // remove tells whether the player was among the permanent ones, so one call both tests and
        // turns the mode off.
        if (LandVisualizer.getPermanent().remove(id)) {
            LandVisualizer.removeVisualizers(player, true);
            context.sendMessage(KingdomsLang.COMMAND_VISUALIZE_PERMANENT_OFF);
        } else {
            LandVisualizer.getPermanent().add(id);
            context.sendMessage(KingdomsLang.COMMAND_VISUALIZE_PERMANENT_ON);
        }
        return CommandResult.SUCCESS;
    }
}

package org.renvaro.commands.general.invasions;

import java.util.Collection;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.gui.pagination.GUIMultiPagination;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.invasions.Invasion;

public class CommandSurrender extends KingdomsCommand {

    public CommandSurrender() {
        super("surrender", true);
    }

    @Override
    public CommandResult execute(CommandContext commandContext) {
        commandContext.assertPlayer();
        if (commandContext.assertHasKingdom()) return CommandResult.FAILED;

        Player player = commandContext.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.INVADE)) {
            commandContext.sendError(KingdomsLang.COMMAND_SURRENDER_DEFENDER_PERMISSION);
            return CommandResult.FAILED;
        }

        if (kingdomPlayer.isInvading()) {
            Invasion invasion = kingdomPlayer.getInvasion();
            invasion.end(Invasion.Result.ATTACKER_SURRENDERED);
        } else {
            openSurrenderGUI(player, 0);
        }

        return CommandResult.SUCCESS;
    }

    public static InteractiveGUI openSurrenderGUI(Player player, int page) {
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = kingdomPlayer.getKingdom();

        InteractiveGUI gui;
        if ((gui = GUIAccessor.prepare(player, KingdomsGUI.SURRENDER)) == null) return null;
        GUIMultiPagination pagination = new GUIMultiPagination<>(gui, page, newPage -> openSurrenderGUI(player, newPage));

        gui.option("invasion")
                .onNormalClicks(handler -> {
                    Invasion invasion;
                    if ((invasion = kingdomPlayer.getInvasion()) == null || invasion.hasEnded()) {
                        handler.sendError(KingdomsLang.COMMAND_SURRENDER_ALREADY_ENDED);
                        return;
                    }

                    invasion.end(Invasion.Result.ATTACKER_SURRENDERED);
                }).done();

        // Paginate surrender options
        pagination.paginate("attacking", kingdom.getInvasions().values(), Invasion.Result.ATTACKER_SURRENDERED);
        pagination.paginate("defending", kingdom.getLands().stream()
                .filter(Land::isBeingInvaded)
                .flatMap(land -> land.getInvasions().values().stream())
                .collect(Collectors.toList()), Invasion.Result.DEFENDER_SURRENDERED);

        for (GUIMultiPagination.MappedOption mappedOption : (Collection<GUIMultiPagination.MappedOption>) pagination.paginate()) {
            GUIMultiPagination.MappedOption mapped;
            ReusableOptionHandler reusable = (mapped = mappedOption).getOption();
            for (Invasion invasion : (Collection<Invasion>) mapped.getCollection()) {
                reusable.setSettings(invasion.getMessageContext());
                reusable.onNormalClicks(clicked -> invasion.end(((Invasion.Result) mapped.getSpecial())));
                mapped.done();
            }
        }

        gui.open();

        return gui;
    }
}

/*
 * Starts an invasion of the land the sender stands in. The plain command passes plunder as false;
 * callers of the static execute can pass true, and both go through the same checks. Those checks
 * are the INVADE permission, then InvasionFactory.canInvade, whose refusal refusalMessage turns
 * into a message. The attacking and defending kingdoms' online members are told only when
 * InvasionFactory.invade returns an invasion.
 */
package org.renvaro.commands.general.invasions;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.managers.invasions.InvasionFactory;

/**
 * Invades the land the sender stands in: the defenders' champion appears there and must be killed.
 */
public class CommandInvade extends KingdomsCommand {
    public CommandInvade() {
        super("invade", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        return execute(context, false);
    }

    /**
     * Invades the sender's land, as a plunder (ransack) or as a plain invasion.
     */
    public static CommandResult execute(CommandContext context, boolean plunder) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        KingdomPlayer kp = context.getKingdomPlayer();
        if (!kp.hasPermission(StandardKingdomPermission.INVADE)) {
            StandardKingdomPermission.INVADE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        Land land = Land.getLand(player.getLocation());
        Kingdom defender = land == null ? null : land.getKingdom();
        // This variable is set before the refusal check, so refusal messages can name the
        // defending kingdom. On land without a kingdom it is left unset.
        if (defender != null) context.var("kingdom", defender.getName());
        InvasionFactory.Refusal refusal = InvasionFactory.canInvade(kp, land);
        if (refusal != null) return context.fail(refusalMessage(refusal));

        // A null invasion fails without any message from this command.
        Invasion invasion = InvasionFactory.invade(kp, player, land, plunder);
        if (invasion == null) return CommandResult.FAILED;

        Kingdom attacker = kp.getKingdom();
        context.var("attacker", attacker.getName()).var("invader", player.getName());
        for (Player member : attacker.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_INVADE_STARTED);
        // defender is dereferenced without a null check here. This relies on a null Refusal
        // meaning the land has a kingdom.
        for (Player member : defender.getOnlineMembers()) context.sendMessage(member, KingdomsLang.COMMAND_INVADE_DEFEND);
        return CommandResult.SUCCESS;
    }

    /**
     * Maps each Refusal to its message. A constant without a case reaches the default and throws
     * AssertionError, so every new Refusal value needs a case here.
     */
    private static KingdomsLang refusalMessage(InvasionFactory.Refusal refusal) {
        switch (refusal) {
            case NO_KINGDOM: return KingdomsLang.NO_KINGDOM_DEFAULT;
            case NOT_CLAIMED: return KingdomsLang.COMMAND_INVADE_NOT_CLAIMED;
            case OWN_LAND: return KingdomsLang.COMMAND_INVADE_OWN_LAND;
            case PACIFIST: return KingdomsLang.COMMAND_INVADE_PACIFIST;
            case TARGET_PACIFIST: return KingdomsLang.COMMAND_INVADE_TARGET_PACIFIST;
            case SHIELDED: return KingdomsLang.COMMAND_INVADE_SHIELDED;
            case RELATION: return KingdomsLang.COMMAND_INVADE_RELATION;
            case ALREADY_INVADING: return KingdomsLang.COMMAND_INVADE_ALREADY_INVADING;
            case ALREADY_BEING_INVADED: return KingdomsLang.COMMAND_INVADE_ALREADY_BEING_INVADED;
            default: throw new AssertionError(refusal);
        }
    }
}

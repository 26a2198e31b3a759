package org.renvaro.commands.general.invitations;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.KingdomRequest;
import org.renvaro.constants.player.KingdomInvite;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.KingdomInviteEvent;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.locale.placeholders.target.PlaceholderTarget;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.time.TimeUtils;

public class CommandInvite extends KingdomsCommand implements Listener {

    public CommandInvite() {
        super("invite", true);
    }

    @Override
    public CommandResult execute(CommandContext commandContext) {
        commandContext.assertPlayer();
        commandContext.requireArgs(1);

        Player player = commandContext.senderAsPlayer();
        OfflinePlayer invited;
        if ((invited = commandContext.getOfflinePlayer(0)) == null) return CommandResult.FAILED;
        if (!KingdomsConfig.INVITATIONS_ALLOW_OFFLINE_INVITES.getManager().getBoolean() && !invited.isOnline())
            return commandContext.fail(KingdomsLang.COMMAND_INVITE_CANNOT_INVITE_OFFLINE_PLAYER);
        if (invited.getUniqueId().equals(player.getUniqueId())) {
            KingdomsLang.COMMAND_INVITE_SELF.sendError(player);
            return CommandResult.FAILED;
        }

        KingdomPlayer inviter = KingdomPlayer.getKingdomPlayer(player);
        if (!inviter.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendError(player);
            return CommandResult.FAILED;
        }
        if (!inviter.hasPermission(StandardKingdomPermission.INVITE)) {
            StandardKingdomPermission.INVITE.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        KingdomPlayer invitedKingdomPlayer = KingdomPlayer.getKingdomPlayer(invited);
        if (invitedKingdomPlayer.hasKingdom()) {
            if (invitedKingdomPlayer.getKingdomId().equals(inviter.getKingdomId())) {
                KingdomsLang.COMMAND_INVITE_ALREADY_JOINED.sendMessage(player, "invited", invited.getName());
                return CommandResult.FAILED;
            }
            if (!KingdomsConfig.INVITATIONS_ALLOW_FROM_OTHER_KINGDOMS.getBoolean()) {
                KingdomsLang.COMMAND_INVITE_ALREADY_IN_KINGDOM.sendMessage(player, "invited", invited.getName());
                return CommandResult.FAILED;
            }
        }

        KingdomRequest request;
        if ((request = invitedKingdomPlayer.getInvites().get(inviter.getKingdomId())) != null) {
            KingdomsLang.COMMAND_INVITE_ALREADY_INVITED.sendMessage(player, "inviter", request.getKingdomPlayer().getOfflinePlayer().getName());
            return CommandResult.FAILED;
        }

        if (!KingdomsConfig.INVITATIONS_ALLOW_MULTIPLE_INVITES.getManager().getBoolean() && !invitedKingdomPlayer.getInvites().isEmpty())
            return commandContext.fail(KingdomsLang.COMMAND_INVITE_ALREADY_INVITED_BY_OTHER_KINGDOM);

        Messenger messenger;
        if ((messenger = ConditionProcessor.mapConditions(KingdomsConfig.INVITATIONS_ALLOW_OTHER_CONDITIONS.getManager().getSection().getSection(), false)
                .evaluate(new PlaceholderContextBuilder().withContext(player).other(PlaceholderTarget.of(invited)), true)) != null)
            return commandContext.fail(messenger);

        Kingdom kingdom = inviter.getKingdom();

        Long expireTime = null;
        if (commandContext.hasArgs(2)) expireTime = TimeUtils.parseTime(commandContext.arg(1));
        if (expireTime == null)
            expireTime = TimeUtils.parseTime(KingdomsConfig.INVITATIONS_EXPIRATION_DEFAULT_EXPIRE.getString());

        KingdomInviteEvent event = new KingdomInviteEvent(kingdom, invitedKingdomPlayer, inviter, expireTime);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return CommandResult.FAILED;

        expireTime = event.getAcceptTime();

        final KingdomInvite invite = new KingdomInvite(inviter.getId(), expireTime);
        invitedKingdomPlayer.getInvites().put(kingdom.getId(), invite);

        final Object[] placeholders = {"inviter", player.getName(), "invited", invited.getName(), "kingdom", kingdom.getName()};
        if (expireTime < TimeUnit.MILLISECONDS.convert(1L, TimeUnit.HOURS)) {
            Kingdoms.taskScheduler()
                    .async()
                    .delayed(Duration.ofMillis(expireTime), () -> {
                        KingdomInvite current;
                        if ((current = invitedKingdomPlayer.getInvites().get(kingdom.getId())) == invite) {
                            invitedKingdomPlayer.getInvites().remove(kingdom.getId());
                            // Tell inviter + invited that the invite has expired
                            if (invited.isOnline())
                                KingdomsLang.COMMAND_INVITE_EXPIRED.sendMessage(invited.getPlayer(), placeholders);
                            if (player.isOnline())
                                KingdomsLang.COMMAND_INVITE_EXPIRED_NOTIFY.sendMessage(player, placeholders);
                        }
                    });

        }

        if (KingdomsConfig.INVITATIONS_ANNOUNCE.getBoolean())
            for (Player member : kingdom.getOnlineMembers())
                KingdomsLang.COMMAND_INVITE_ANNOUNCE
                        .sendMessage(member, placeholders);
        if (invited.isOnline())
            KingdomsLang.COMMAND_INVITE_INVITED
                    .sendMessage(invited.getPlayer(), placeholders);

        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (context.isPlayer()) {
            if (context.isAtArg(0)) {
                Kingdom kingdom;
                if ((kingdom = context.getKingdom()) == null) return context.tabComplete(KingdomsLang.NO_KINGDOM_DEFAULT);
                return context.getPlayers(0, player -> !kingdom.isMember(player));
            } else if (context.isAtArg(1)) {
                return context.tabComplete(KingdomsLang.COMMAND_INVITE_TAB_EXPIRATION);
            }
        }

        return context.emptyTab();
    }
}

/*
 * Validates a mail-related subcommand and resolves the mail it names, so the reply and open
 * subcommands can share one checking path. The parent constructor registers both subcommands
 * unless the command is disabled, and each child is expected to call handleCommons to get a Mail
 * or null. handleCommons checks the sender, argument count, kingdom, permission, UUID syntax, mail
 * existence and recipient membership in that order, sending errors and returning null at the first
 * failure.
 */
package org.renvaro.commands.general.mails;

import java.util.UUID;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.mails.Mail;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.mails.MailUserAgent;
import org.renvaro.utils.internal.uuid.FastUUID;

public class CommandMail extends KingdomsParentCommand {

    public CommandMail() {
        super("mail", true);
        // When disabled, the reply and open subcommands are never created, so the parent has no
        // children.
        if (isDisabled()) return;
        new CommandMailReply(this);
        new CommandMailOpen(this);
    }

    /**
     * Returns the mail only when every check passes; each failing path has already sent its own
     * error, so callers should just stop on null. Many failures also send
     * COMMAND_NOT_INTENDED_FOR_DIRECT_USE, since the single id argument is normally produced by
     * the plugin and not typed by hand.
     */
    protected static Mail handleCommons(CommandContext context) {
        if (context.assertPlayer()) return null;
        if (!context.argsLengthEquals(1)) {
            context.wrongUsage();
            context.sendError(KingdomsLang.COMMAND_NOT_INTENDED_FOR_DIRECT_USE);
            return null;
        }
        if (context.assertHasKingdom()) return null;

        final KingdomPlayer kingdomPlayer;
        if (!(kingdomPlayer = context.getKingdomPlayer()).hasPermission(StandardKingdomPermission.MANAGE_MAILS)) {
            StandardKingdomPermission.MANAGE_MAILS.sendDeniedMessage(context.senderAsPlayer());
            return null;
        }

        String id = context.arg(0);
        // The raw id is stored as a message variable before parsing, so the invalid-id and
        // not-found errors can show what was given.
        context.var("id", id);

        UUID uuid;
        try {
            // Malformed input can raise StringIndexOutOfBoundsException as well as
            // IllegalArgumentException, so both are caught and reported as an invalid id.
            uuid = FastUUID.fromString(id);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            context.sendError(KingdomsLang.COMMAND_MAIL_INVALID_ID);
            context.sendError(KingdomsLang.COMMAND_NOT_INTENDED_FOR_DIRECT_USE);
            return null;
        }

        Mail mail;
        if ((mail = Mail.getMail(uuid)) == null) {
            context.sendError(KingdomsLang.COMMAND_MAIL_NOT_FOUND);
            context.sendError(KingdomsLang.COMMAND_NOT_INTENDED_FOR_DIRECT_USE);
            return null;
        }
        // Mail placeholders are added before the ownership check, so the not-yours error can
        // already refer to the mail.
        context.getMessageContext().addAll(
                MailUserAgent.getEditsForMail(mail).getPlaceholders()
        );

        final Group kingdom = kingdomPlayer.getKingdom();
        // Recipients are keyed by kingdom id, so any member of a recipient kingdom who has
        // MANAGE_MAILS passes, not just one player.
        if (!mail.getRecipients().containsKey(kingdom.getId())) {
            context.sendError(KingdomsLang.COMMAND_MAIL_NOT_YOURS);
            context.sendError(KingdomsLang.COMMAND_NOT_INTENDED_FOR_DIRECT_USE);
            return null;
        }
        return mail;
    }
}

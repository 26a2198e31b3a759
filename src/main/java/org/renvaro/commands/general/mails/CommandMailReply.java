package org.renvaro.commands.general.mails;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.mails.Mail;
import org.renvaro.managers.mails.MailUserAgent;

/**
 * Starts a reply to a mail sent to the sender's kingdom, by its id ({@code /k mail reply <id>}, from the
 * links in mail notifications).
 */
public class CommandMailReply extends KingdomsCommand {
    public CommandMailReply(KingdomsParentCommand parent) {
        super("reply", parent);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Mail mail = CommandMail.handleCommons(context);
        // A null mail ends the command as failed, and this class sends no message of its own in
        // that case.
        if (mail == null) return CommandResult.FAILED;
        // The reply is started in the context of the sender's kingdom.
        MailUserAgent.reply(context.senderAsPlayer(), context.getKingdom(), mail);
        return CommandResult.SUCCESS;
    }
}

package org.renvaro.managers.mails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.mails.Mail;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.Pair;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIPagination;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.OptionHandler;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.managers.chat.ChatInputManager;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.time.TimeUtils;

/**
 * What a kingdom's members see of its mails.
 */
public final class MailUserAgent {
    private MailUserAgent() {}

    /**
     * The placeholders of a mail: its id, subject, sender, the kingdom that sent it, when, and to whom.
     */
    public static MessagePlaceholderProvider getEditsForMail(Mail mail) {
        MessagePlaceholderProvider provider = new MessagePlaceholderProvider();
        Kingdom from = mail.getFromGroup();
        OfflinePlayer sender = mail.getSender() == null ? null : Bukkit.getOfflinePlayer(mail.getSender());
        List<String> recipients = new ArrayList<>();
        for (UUID id : mail.getRecipients().keySet()) {
            Kingdom recipient = Kingdom.getKingdom(id);
            recipients.add(recipient == null ? id.toString() : recipient.getName());
        }
        return provider.raws(
                "mail_id", mail.getId(),
                "mail_subject", mail.getSubject(),
                "mail_sender", sender == null ? null : sender.getName(),
                "mail_from", from == null ? mail.getFromGroupId() : from.getName(),
                "mail_sent", TimeUtils.getDateAndTime(mail.getSent()),
                "mail_recipients", String.join(", ", recipients),
                "mail_pages", mail.getMessage().size()
        );
    }

    /**
     * The kingdom's mailbox for the player: its mails, the newest first; a click on one marks it read for the
     * kingdom.
     *
     * @param initializer runs with the GUI once its mails are in.
     * @return null if the mailbox GUI can't be prepared.
     */
    public static InteractiveGUI getMailbox(Player player, Kingdom kingdom, Consumer<InteractiveGUI> initializer) {
        return getMailbox(player, kingdom, initializer, 0);
    }

    private static InteractiveGUI getMailbox(Player player, Kingdom kingdom, Consumer<InteractiveGUI> initializer, int page) {
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.MAILS_MAILBOX, new MessagePlaceholderProvider().withContext(kingdom));
        if (gui == null) return null;

        List<Mail> mails = new ArrayList<>(kingdom.getMails().values());
        mails.sort(Comparator.comparingLong(Mail::getSent).reversed());
        Pair<ReusableOptionHandler, Collection<Mail>> pair = GUIPagination.paginate(gui, mails, "mails", page, newPage -> {
            InteractiveGUI next = getMailbox(player, kingdom, initializer, newPage);
            if (next != null) next.open();
        });

        for (Mail mail : pair.getValue()) {
            boolean read = mail.getRecipients().getOrDefault(kingdom.getId(), 0L) != 0L || mail.getFromGroupId().equals(kingdom.getId());
            OptionHandler handler = pair.getKey().setSettings(getEditsForMail(mail).raw("mail_read", read));
            handler.onNormalClicks(() -> {
                if (mail.getRecipients().containsKey(kingdom.getId()) && mail.getRecipients().get(kingdom.getId()) == 0L)
                    mail.getRecipients().put(kingdom.getId(), System.currentTimeMillis());
                InteractiveGUI reopened = getMailbox(player, kingdom, initializer, page);
                if (reopened != null) reopened.open();
            });
            handler.done();
        }

        initializer.accept(gui);
        return gui;
    }

    /**
     * Shows the mail to the player in chat, its subject and then its pages, and marks it read for the kingdom.
     */
    public static void open(Player player, Kingdom kingdom, Mail mail) {
        if (mail.getRecipients().getOrDefault(kingdom.getId(), -1L) == 0L)
            mail.getRecipients().put(kingdom.getId(), System.currentTimeMillis());
        MessagePlaceholderProvider edits = getEditsForMail(mail);
        KingdomsLang.COMMAND_MAIL_OPEN_HEADER.sendMessage(player, edits);
        for (String page : mail.getMessage()) new StaticMessenger(page).sendMessage(player, edits);
    }

    /**
     * Asks the player for a reply in chat and sends it, from the kingdom, to the kingdom that sent the mail.
     */
    public static void reply(Player player, Kingdom kingdom, Mail mail) {
        MessagePlaceholderProvider edits = getEditsForMail(mail);
        KingdomsLang.COMMAND_MAIL_REPLY_ENTER.sendMessage(player, edits);
        ChatInputManager.startConversation(player, text -> {
            Mail reply = new Mail(UUID.randomUUID(), kingdom.getId(), player.getUniqueId(), Map.of(mail.getFromGroupId(), 0L),
                    "Re: " + mail.getSubject(), List.of(text), System.currentTimeMillis(), mail.getId());
            KingdomsDataCenter.get().getMtg().cache(reply, true);
            kingdom.getMailIds().add(reply.getId());
            Kingdom to = mail.getFromGroup();
            if (to != null) to.getMailIds().add(reply.getId());
            KingdomsLang.COMMAND_MAIL_REPLY_SENT.sendMessage(player, edits);
        });
    }
}

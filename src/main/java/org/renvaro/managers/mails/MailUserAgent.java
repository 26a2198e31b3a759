package org.renvaro.managers.mails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.mails.Mail;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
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
        // A mail with no sender gets no sender name.
        OfflinePlayer sender = mail.getSender() == null ? null : Bukkit.getOfflinePlayer(mail.getSender());
        return provider.raws(
                "mail_id", mail.getId(),
                "mail_subject", mail.getSubject(),
                "mail_sender", sender == null ? null : sender.getName(),
                "mail_from", from == null ? mail.getFromGroupId() : from.getName(),
                "mail_sent", TimeUtils.getDateAndTime(mail.getSent()),
                "mail_recipients", recipientNames(mail.getRecipients().keySet()),
                "mail_pages", mail.getMessage().size()
        );
    }

    /** The names of the kingdoms, by their ids; the id of one that no longer exists. */
    private static String recipientNames(Collection<UUID> ids) {
        // Names follow the iteration order of the ids.
        List<String> names = new ArrayList<>();
        for (UUID id : ids) {
            Kingdom recipient = Kingdom.getKingdom(id);
            names.add(recipient == null ? id.toString() : recipient.getName());
        }
        return String.join(", ", names);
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

        // This is a copy, so sorting leaves the kingdom's own mail map untouched.
        List<Mail> mails = new ArrayList<>(kingdom.getMails().values());
        // Newest first. The sort is stable, so mails sent at the same moment keep the map's order.
        mails.sort(Comparator.comparingLong(Mail::getSent).reversed());
        // Every page change builds a new GUI. If it can't be prepared, the current one stays.
        Pair<ReusableOptionHandler, Collection<Mail>> pair = GUIPagination.paginate(gui, mails, "mails", page, newPage -> {
            InteractiveGUI next = getMailbox(player, kingdom, initializer, newPage);
            if (next != null) next.open();
        });

        for (Mail mail : pair.getValue()) {
            // A recipient's value is 0 while unread and the read time afterwards. The kingdom that
            // sent the mail always sees it as read.
            boolean read = mail.getRecipients().getOrDefault(kingdom.getId(), 0L) != 0L || mail.getFromGroupId().equals(kingdom.getId());
            OptionHandler handler = pair.getKey().setSettings(getEditsForMail(mail).raw("mail_read", read));
            handler.onNormalClicks(() -> {
                // Only the first click stamps the time, and only when the kingdom is a recipient.
                // A sending kingdom is therefore never added as a recipient.
                if (mail.getRecipients().containsKey(kingdom.getId()) && mail.getRecipients().get(kingdom.getId()) == 0L)
                    mail.getRecipients().put(kingdom.getId(), System.currentTimeMillis());
                // Reopens on the same page so the new read state shows.
                InteractiveGUI reopened = getMailbox(player, kingdom, initializer, page);
                if (reopened != null) reopened.open();
            });
            handler.done();
        }
        // Back from the editor reopens the mailbox on this page.
        gui.push("compose", () -> compose(player, kingdom, () -> {
            InteractiveGUI reopened = getMailbox(player, kingdom, initializer, page);
            if (reopened != null) reopened.open();
        }));

        // Runs after the mails and compose option are set, so the caller can add or override
        // options.
        initializer.accept(gui);
        return gui;
    }

    /**
     * Shows the mail to the player in chat, its subject and then its pages, and marks it read for the kingdom.
     */
    public static void open(Player player, Kingdom kingdom, Mail mail) {
        // The default of -1 never equals 0, so only a recipient whose mail is still unread is
        // stamped. Any other kingdom is not added.
        if (mail.getRecipients().getOrDefault(kingdom.getId(), -1L) == 0L)
            mail.getRecipients().put(kingdom.getId(), System.currentTimeMillis());
        MessagePlaceholderProvider edits = getEditsForMail(mail);
        KingdomsLang.COMMAND_MAIL_OPEN_HEADER.sendMessage(player, edits);
        // Each page is a separate chat message with the mail's placeholders.
        for (String page : mail.getMessage()) new StaticMessenger(page).sendMessage(player, edits);
    }

    /**
     * Asks the player for a reply in chat and sends it, from the kingdom, to the kingdom that sent the mail.
     */
    public static void reply(Player player, Kingdom kingdom, Mail mail) {
        MessagePlaceholderProvider edits = getEditsForMail(mail);
        KingdomsLang.COMMAND_MAIL_REPLY_ENTER.sendMessage(player, edits);
        ChatInputManager.startConversation(player, text -> {
            // The conversation ends at the first line typed, so a reply always has exactly one
            // page.
            ChatInputManager.endConversation(player);
            // A reply goes only to the kingdom that sent the mail, marked unread. The last
            // argument is the id of the mail replied to.
            send(new Mail(UUID.randomUUID(), kingdom.getId(), player.getUniqueId(), Map.of(mail.getFromGroupId(), 0L),
                    "Re: " + mail.getSubject(), List.of(text), System.currentTimeMillis(), mail.getId()));
            KingdomsLang.COMMAND_MAIL_REPLY_SENT.sendMessage(player, edits);
        });
    }

    /**
     * Keeps the mail, puts it in the mailboxes of the kingdom that sent it and of its recipients, and tells the
     * recipients' online members.
     */
    private static void send(Mail mail) {
        // The mail is cached before any mailbox refers to its id.
        KingdomsDataCenter.get().getMtg().cache(mail, true);
        Kingdom from = mail.getFromGroup();
        // The sending kingdom keeps the mail in its own mailbox too, if that kingdom still exists.
        if (from != null) from.getMailIds().add(mail.getId());
        MessagePlaceholderProvider edits = getEditsForMail(mail);
        for (UUID id : mail.getRecipients().keySet()) {
            Kingdom to = Kingdom.getKingdom(id);
            // Recipients that no longer exist are skipped but stay in the mail's map.
            if (to == null) continue;
            to.getMailIds().add(mail.getId());
            // Only members online now are told. Nobody else is notified later.
            for (Player member : to.getOnlineMembers()) KingdomsLang.MAILS_RECEIVED.sendMessage(member, edits);
        }
    }

    /** A mail being written in the editor. */
    private static final class Draft {
        /**
         * Stays null until the player types a subject; sending is refused while it is null.
         */
        private String subject;
        private final List<String> pages = new ArrayList<>();
        /**
         * The linked set keeps the order recipients were picked in and holds each kingdom once.
         */
        private final Set<UUID> recipients = new LinkedHashSet<>();
    }

    /**
     * The mail editor (the mailbox's compose option): the player types the subject and the pages in chat, picks
     * the recipient kingdoms and sends the mail from the kingdom.
     *
     * @param back what the editor's back option does.
     */
    private static void compose(Player player, Kingdom kingdom, Runnable back) {
        // MANAGE_MAILS is checked only when the editor is opened from the mailbox, not again on
        // send.
        if (!KingdomPlayer.getKingdomPlayer(player).hasPermission(StandardKingdomPermission.MANAGE_MAILS)) {
            StandardKingdomPermission.MANAGE_MAILS.sendDeniedMessage(player);
            return;
        }
        // Each compose starts an empty draft. It lives only as long as the editor's options hold
        // it.
        openEditor(player, kingdom, new Draft(), back);
    }

    private static void openEditor(Player player, Kingdom kingdom, Draft draft, Runnable back) {
        // An unset subject is shown as empty.
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.MAILS_EDITOR, new MessagePlaceholderProvider().withContext(kingdom).raws(
                "mail_subject", draft.subject == null ? "" : draft.subject,
                "mail_pages", draft.pages.size(),
                "mail_recipients", recipientNames(draft.recipients)));
        if (gui == null) return;

        gui.push("subject", () -> {
            KingdomsLang.MAILS_EDITOR_SUBJECT_ENTER.sendMessage(player);
            gui.startConversation("subject");
        }, subject -> {
            draft.subject = subject;
            gui.endConversation();
            // Reopens with the same draft, so the placeholders show the new subject.
            openEditor(player, kingdom, draft, back);
        });
        gui.push("page", () -> {
            KingdomsLang.MAILS_EDITOR_PAGE_ENTER.sendMessage(player);
            gui.startConversation("page");
        }, page -> {
            // Each line typed adds one more page. Pages can't be removed here.
            draft.pages.add(page);
            gui.endConversation();
            openEditor(player, kingdom, draft, back);
        });
        gui.push("recipients", () -> openRecipients(player, kingdom, draft, back, 0));
        gui.push("send", () -> {
            // A subject, at least one page and at least one recipient are all required.
            if (draft.subject == null || draft.pages.isEmpty() || draft.recipients.isEmpty()) {
                KingdomsLang.MAILS_EDITOR_INCOMPLETE.sendMessage(player);
                return;
            }
            // Every recipient starts unread (0), in the order they were picked.
            Map<UUID, Long> unread = new LinkedHashMap<>();
            for (UUID id : draft.recipients) unread.put(id, 0L);
            Mail mail = new Mail(UUID.randomUUID(), kingdom.getId(), player.getUniqueId(), unread, draft.subject, draft.pages,
                    System.currentTimeMillis(), null);
            send(mail);
            KingdomsLang.MAILS_EDITOR_SENT.sendMessage(player, getEditsForMail(mail));
            // After sending, the editor hands over to back, which reopens the mailbox.
            back.run();
        });
        gui.push("back", back);
        gui.open();
    }

    /** The kingdoms a mail may go to, all but the sender's; a click adds or removes one. */
    private static void openRecipients(Player player, Kingdom kingdom, Draft draft, Runnable back, int page) {
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.MAILS_RECIPIENTS, new MessagePlaceholderProvider().withContext(kingdom));
        if (gui == null) return;

        List<Kingdom> kingdoms = new ArrayList<>(KingdomsDataCenter.get().getKingdomManager().getKingdoms());
        // The sender's own kingdom is never offered as a recipient.
        kingdoms.remove(kingdom);
        // Case-insensitive name order keeps each kingdom on the same page across reopenings.
        kingdoms.sort(Comparator.comparing(Kingdom::getName, String.CASE_INSENSITIVE_ORDER));
        Pair<ReusableOptionHandler, Collection<Kingdom>> pair = GUIPagination.paginate(gui, kingdoms, "kingdoms", page,
                newPage -> openRecipients(player, kingdom, draft, back, newPage));
        for (Kingdom recipient : pair.getValue()) {
            OptionHandler handler = pair.getKey().setSettings(new MessagePlaceholderProvider().withContext(recipient)
                    .raw("mail_recipient", draft.recipients.contains(recipient.getId())));
            handler.onNormalClicks(() -> {
                // A click toggles the kingdom: it is removed if picked and added if not.
                if (!draft.recipients.remove(recipient.getId())) draft.recipients.add(recipient.getId());
                openRecipients(player, kingdom, draft, back, page);
            });
            handler.done();
        }
        // Back returns to the editor with the same draft, so the picks are kept.
        gui.push("back", () -> openEditor(player, kingdom, draft, back));
        gui.open();
    }
}

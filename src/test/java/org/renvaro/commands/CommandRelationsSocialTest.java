/*
 * Covers relations, invitations, chat channels, the mail GUI and homes through one StandInServer
 * per class. The config is edited to set the home teleport delay to 0 and to change the value
 * written as kingdoms: '10' to '2', which gives the invite test a kingdom that is full at two
 * members. The join helper moves each player far along x, so each kingdom claims its own land.
 * Chat is driven by firing AsyncPlayerChatEvent directly, and GUI steps by clicking slots of the
 * open inventory.
 */
package org.renvaro.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.mails.Mail;

import standin.server.StandInServer;

/** Relations, invitations, chat, mail, teleports and homes, through the handler. */
class CommandRelationsSocialTest {
    @TempDir
    static Path folder;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        BundledConfig.write(folder, config -> config.replace("\nhome:\n", "\nhome:\n  teleport-delay: 0\n").replace("  kingdoms: '10'", "  kingdoms: '2'"));
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
    }

    @AfterAll
    static void stop() {
        server.shutdown();
    }

    /** Players who join at a place of their own, so that each one's kingdom claims its own land. */
    private static void join(String... players) {
        for (String name : players) {
            Player player = server.join(name);
            Location spawn = player.getLocation();
            // Math.abs is needed because % keeps the sign of a negative hash; a remainder of 37
            // puts the player 7400 blocks east of spawn.
            player.teleport(new Location(spawn.getWorld(), spawn.getX() + 200 * Math.abs(name.hashCode() % 100), spawn.getY(), spawn.getZ()));
        }
    }

    private static String run(String player, String line) {
        // Joining here makes run work for any name.
        server.join(player);
        out.reset();
        server.dispatchCommand(server.getPlayer(player), line);
        return out.toString();
    }

    private static Kingdom kingdom(String name) {
        return Kingdom.getKingdom(name);
    }

    @Test
    void relationsAreRequestedAcceptedAndDeclared() {
        join("alex", "bob");
        run("alex", "k create Rome");
        run("bob", "k create Carthage");
        // A kingdom asking itself for an alliance is refused.
        assertTrue(run("alex", "k ally Rome").contains("can't have a relation with itself"));
        run("alex", "k ally Carthage");
        // A request from one side alone leaves the relation NEUTRAL.
        assertSame(KingdomRelation.NEUTRAL, kingdom("Rome").getRelationWith(kingdom("Carthage")));
        run("bob", "k ally Rome");
        // The matching request from the other side makes them allies.
        assertSame(KingdomRelation.ALLY, kingdom("Carthage").getRelationWith(kingdom("Rome")));
        run("bob", "k enemy Rome");
        // Declaring enemies needs only one side, and the change shows from Rome's side too.
        assertSame(KingdomRelation.ENEMY, kingdom("Rome").getRelationWith(kingdom("Carthage")));
    }

    @Test
    void anInviteIsAcceptedUnlessExpiredOrTheKingdomIsFull() throws Exception {
        join("cleo", "ptol", "mark");
        run("cleo", "k create Egypt");
        // The invite lasts 1 s and the wait is 1.5 s, so the accept comes after it expired.
        run("cleo", "k invite ptol 1s");
        Thread.sleep(1500);
        run("ptol", "k accept Egypt");
        assertFalse(kingdom("Egypt").isMember(server.getPlayer("ptol")));

        run("cleo", "k invite mark");
        // ptol is invited again; this invite does not expire, but the kingdom fills first.
        run("cleo", "k invite ptol");
        // cleo and mark make two members, which is the limit set in start.
        run("mark", "k accept Egypt");
        assertTrue(kingdom("Egypt").isMember(server.getPlayer("mark")));
        assertTrue(run("ptol", "k accept Egypt").contains("Egypt is full (2 members)"));
    }

    @Test
    void aChatLineReachesOnlyItsChannelAndNotFromAMutedPlayer() {
        join("dido", "elis", "zeno");
        run("dido", "k create Tyre");
        run("dido", "k invite elis");
        run("elis", "k accept Tyre");
        run("elis", "k chat kingdom");
        // The event is built as asynchronous but callEvent runs the listeners on this thread, so
        // the recipients are final when it returns.
        AsyncPlayerChatEvent line = new AsyncPlayerChatEvent(true, server.getPlayer("elis"), "hello");
        Bukkit.getPluginManager().callEvent(line);
        // Only the two Tyre members, dido and elis, receive the kingdom-channel line.
        assertEquals(2, line.getRecipients().size());
        assertFalse(line.getRecipients().contains(server.getPlayer("zeno")));

        run("dido", "k mute elis");
        AsyncPlayerChatEvent muted = new AsyncPlayerChatEvent(true, server.getPlayer("elis"), "hello");
        Bukkit.getPluginManager().callEvent(muted);
        // Once elis is muted, her chat event is cancelled.
        assertTrue(muted.isCancelled());
    }

    private static void click(String player, int slot) {
        server.click(server.getPlayer(player), slot, ClickType.LEFT);
    }

    /**
     * Waits 200 ms after each line so that what the line sets is in place before the next click or
     * assertion.
     */
    private static void chat(String player, String line) throws Exception {
        Bukkit.getPluginManager().callEvent(new AsyncPlayerChatEvent(true, server.getPlayer(player), line));
        Thread.sleep(200);
    }

    @Test
    void aMailIsWrittenSentReadAndAnsweredWithAReply() throws Exception {
        join("nero", "otho");
        run("nero", "k create Latium");
        run("otho", "k create Etruria");
        Kingdom from = kingdom("Etruria"), to = kingdom("Latium");
        // The slots below follow the mailbox GUI's layout: slot 0 and a chat line set the subject,
        // slot 2 and a line set the page, and slot 4 opens the recipient list.
        run("otho", "k gui mails/mailbox");
        click("otho", 4);
        // Sending the empty draft is expected to be refused with the message checked next.
        click("otho", 6);
        assertTrue(out.toString().contains("A mail needs a subject, a page and a recipient."));
        click("otho", 0);
        chat("otho", "Peace");
        click("otho", 2);
        chat("otho", "Shall we talk?");
        click("otho", 4);
        Inventory recipients = server.getPlayer("otho").getOpenInventory().getTopInventory();
        int slot = 0;
        while (!recipients.getItem(slot).getItemMeta().getDisplayName().contains("Latium")) slot++;
        click("otho", slot);
        // Slot 49 and then slot 6 send the mail, as the new-mail message confirms.
        click("otho", 49);
        out.reset();
        click("otho", 6);
        // Latium has exactly this one mail, so the first value is it.
        Mail mail = to.getMails().values().iterator().next();
        assertTrue(out.toString().contains("New mail from Etruria"));
        assertEquals(List.of("Shall we talk?"), mail.getMessage());
        // The sending kingdom keeps the same mail under the same id.
        assertTrue(from.getMails().containsKey(mail.getId()));

        assertTrue(run("nero", "k mail open " + mail.getId()).contains("Shall we talk?"));
        // Once Latium has opened the mail, the value stored for Latium is above zero.
        assertTrue(mail.getRecipients().get(to.getId()) > 0);
        // Etruria sent the mail but is not a recipient, so otho cannot open it.
        assertTrue(run("otho", "k mail open " + mail.getId()).contains("This mail was not sent to your kingdom."));
        run("nero", "k mail reply " + mail.getId());
        chat("nero", "Yes.");
        // The second line must not make a second reply; only the first line's text is sent.
        chat("nero", "Only one reply is sent.");
        assertEquals(1, from.getMails().values().stream().filter(reply -> mail.getId().equals(reply.getInReplyTo())).count());
        assertTrue(from.getMails().values().stream().anyMatch(reply -> reply.getMessage().equals(List.of("Yes."))));
    }

    @Test
    void aHomeIsSetAndUsedAndATeleportRequestToOneselfIsRefused() throws Exception {
        join("hanno");
        run("hanno", "k create Utica");
        run("hanno", "k sethome");
        // The home is the player's place when sethome ran.
        Location home = server.getPlayer("hanno").getLocation();
        server.getPlayer("hanno").teleport(new Location(home.getWorld(), home.getX() + 500, home.getY(), home.getZ()));
        run("hanno", "k home");
        // Although the delay is 0, the teleport is polled for up to 20 × 50 ms; distanceSquared ≤
        // 4 means within 2 blocks.
        for (int i = 0; i < 20 && server.getPlayer("hanno").getLocation().distanceSquared(home) > 4; i++) Thread.sleep(50);
        assertTrue(server.getPlayer("hanno").getLocation().distanceSquared(home) <= 4);

        assertTrue(run("hanno", "k tpa hanno").contains("You can't ask to teleport to yourself."));
        // After unsethome the kingdom has no home.
        run("hanno", "k unsethome");
        assertNull(kingdom("Utica").getHome());
    }
}

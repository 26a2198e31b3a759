package org.renvaro.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.mails.Mail;
import org.renvaro.data.centers.KingdomsDataCenter;

import standin.server.StandInServer;

/** Relations, invitations, chat, mail, teleports and homes, through the handler. */
class CommandRelationsSocialTest {
    @TempDir
    static Path folder;
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        Path config = folder.resolve("plugins/Kingdoms/config.yml");
        Files.createDirectories(config.getParent());
        try (InputStream in = CommandRelationsSocialTest.class.getResourceAsStream("/config.yml")) {
            String bundled = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(config, bundled.replace("\nhome:\n", "\nhome:\n  teleport-delay: 0\n").replace("  kingdoms: '10'", "  kingdoms: '2'"));
        }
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
            player.teleport(new Location(spawn.getWorld(), spawn.getX() + 200 * Math.abs(name.hashCode() % 100), spawn.getY(), spawn.getZ()));
        }
    }

    private static String run(String player, String line) {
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
        assertTrue(run("alex", "k ally Rome").contains("can't have a relation with itself"));
        run("alex", "k ally Carthage");
        assertSame(KingdomRelation.NEUTRAL, kingdom("Rome").getRelationWith(kingdom("Carthage")));
        run("bob", "k ally Rome");
        assertSame(KingdomRelation.ALLY, kingdom("Carthage").getRelationWith(kingdom("Rome")));
        run("bob", "k enemy Rome");
        assertSame(KingdomRelation.ENEMY, kingdom("Rome").getRelationWith(kingdom("Carthage")));
    }

    @Test
    void anInviteIsAcceptedUnlessExpiredOrTheKingdomIsFull() throws Exception {
        join("cleo", "ptol", "mark");
        run("cleo", "k create Egypt");
        run("cleo", "k invite ptol 1s");
        Thread.sleep(1500);
        run("ptol", "k accept Egypt");
        assertFalse(kingdom("Egypt").isMember(server.getPlayer("ptol")));

        run("cleo", "k invite mark");
        run("cleo", "k invite ptol");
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
        AsyncPlayerChatEvent line = new AsyncPlayerChatEvent(true, server.getPlayer("elis"), "hello");
        Bukkit.getPluginManager().callEvent(line);
        assertEquals(2, line.getRecipients().size());
        assertFalse(line.getRecipients().contains(server.getPlayer("zeno")));

        run("dido", "k mute elis");
        AsyncPlayerChatEvent muted = new AsyncPlayerChatEvent(true, server.getPlayer("elis"), "hello");
        Bukkit.getPluginManager().callEvent(muted);
        assertTrue(muted.isCancelled());
    }

    @Test
    void aMailIsReadAndAnsweredWithAReply() throws Exception {
        join("nero", "otho");
        run("nero", "k create Latium");
        run("otho", "k create Etruria");
        Kingdom from = kingdom("Etruria"), to = kingdom("Latium");
        Mail mail = new Mail(UUID.randomUUID(), from.getId(), server.getPlayer("otho").getUniqueId(), new java.util.HashMap<>(Map.of(to.getId(), 0L)),
                "Peace", List.of("Shall we talk?"), System.currentTimeMillis(), null);
        KingdomsDataCenter.get().getMtg().cache(mail, true);
        from.getMailIds().add(mail.getId());
        to.getMailIds().add(mail.getId());

        assertTrue(run("nero", "k mail open " + mail.getId()).contains("Shall we talk?"));
        assertTrue(mail.getRecipients().get(to.getId()) > 0);
        run("nero", "k mail reply " + mail.getId());
        Bukkit.getPluginManager().callEvent(new AsyncPlayerChatEvent(true, server.getPlayer("nero"), "Yes."));
        Thread.sleep(200);
        assertTrue(from.getMails().values().stream().anyMatch(reply -> reply.getMessage().equals(List.of("Yes."))));
    }

    @Test
    void aHomeIsSetAndUsedAndATeleportRequestToOneselfIsRefused() throws Exception {
        join("hanno");
        run("hanno", "k create Utica");
        run("hanno", "k sethome");
        Location home = server.getPlayer("hanno").getLocation();
        server.getPlayer("hanno").teleport(new Location(home.getWorld(), home.getX() + 500, home.getY(), home.getZ()));
        run("hanno", "k home");
        for (int i = 0; i < 20 && server.getPlayer("hanno").getLocation().distanceSquared(home) > 4; i++) Thread.sleep(50);
        assertTrue(server.getPlayer("hanno").getLocation().distanceSquared(home) <= 4);

        assertTrue(run("hanno", "k tpa hanno").contains("You can't ask to teleport to yourself."));
        run("hanno", "k unsethome");
        assertNull(kingdom("Utica").getHome());
    }
}

package org.renvaro.managers.daily;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.managers.daily.elections.Elections;

import standin.server.StandInServer;

class ElectionTest {
    private StandInServer server;

    /** The player votes, in the candidates GUI, for the candidate in the slot. */
    private void vote(Player voter, int slot) throws InterruptedException {
        server.dispatchCommand(voter, "k election vote");
        for (int i = 0; i < 100 && !voter.getOpenInventory().getTitle().contains("Candidates"); i++) Thread.sleep(20);
        server.click(voter, slot, ClickType.LEFT);
    }

    private void register(Player candidate, String statement) {
        server.dispatchCommand(candidate, "k election register " + statement);
        server.dispatchCommand(candidate, "k session yes");
    }

    @Test
    void anElectionWithTwoCandidatesEndsWithTheMostVotedOne(@TempDir Path folder) throws Exception {
        BundledConfig.write(folder, config -> config.replace("  kingdoms:\n    enabled: false", "  kingdoms:\n    enabled: true")
                .replace("voting-age: 1d", "voting-age: 0").replace("member-for: 1d", "member-for: 0"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        try {
            Player alex = server.join("alex"), bob = server.join("bob"), carl = server.join("carl");
            // Subcommands' permissions are not registered with the server yet, so only operators hold them.
            for (Player player : new Player[] {alex, bob, carl}) player.setOp(true);
            server.dispatchCommand(alex, "k create Rome");
            Kingdom rome = Kingdom.getKingdom("Rome");
            KingdomPlayer.getKingdomPlayer(bob).joinKingdom(rome);
            KingdomPlayer.getKingdomPlayer(carl).joinKingdom(rome);

            Elections.KINGDOMS.tick();
            register(bob, "Peace");
            register(carl, "Bread");
            assertEquals(2, Elections.KINGDOMS.getCandidates().size(), out.toString());
            // The most voted come first, then who registered first: Bob is in slot 10 until Carl leads.
            vote(alex, 11);
            vote(carl, 10);
            vote(bob, 11);
            assertEquals(2, Elections.KINGDOMS.getCandidate(carl.getUniqueId()).getVotes(), out.toString());

            Elections.KINGDOMS.end();
            assertEquals(carl.getUniqueId(), rome.getKingId());
            assertFalse(Elections.KINGDOMS.isAcceptingVotes());
        } finally {
            server.shutdown();
        }
    }
}

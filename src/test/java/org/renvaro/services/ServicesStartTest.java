/*
 * Starts servers with extra plugins named in the standin.plugins system property, then checks the
 * integrations: placeholders from both placeholder APIs, MythicMobs relation conditions and money
 * taken through Vault's Economy. The property is JVM-wide and each test sets it before building
 * its server. Each server shuts down in finally.
 */
package org.renvaro.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;

import standin.server.StandInServer;

/**
 * With the PlaceholderAPI, MVdWPlaceholderAPI, Vault and MythicMobs stand-ins on the server, the {@code %kingdoms_…%}
 * placeholders answer for a player, a command that costs money takes it from the player's balance, and MythicMobs
 * gets the relation conditions.
 */
class ServicesStartTest {
    @Test
    void placeholdersMoneyAndMythicMobsConditions(@TempDir Path folder) throws Exception {
        // Set before the constructor; only these plugins are loaded with the server.
        System.setProperty("standin.plugins", "PlaceholderAPI,MVdWPlaceholderAPI,Vault,MythicMobs");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        try {
            Player alex = server.join("alex"), bob = server.join("bob"), carl = server.join("carl");
            alex.setOp(true);
            server.dispatchCommand(alex, "k create Rome");
            server.dispatchCommand(alex, "k nation create Empire");
            server.dispatchCommand(bob, "k create Carthage");

            // Alex created Rome and Empire, so he ranks King, and Rome has 1 member.
            assertEquals("Rome Empire King 1", PlaceholderAPI.setPlaceholders(alex,
                    "%kingdoms_name% %kingdoms_nation_name% %kingdoms_player_rank_name% %kingdoms_members%"));
            // Bob's Carthage has no relation set with Rome (NEUTRAL), while Alex with himself is
            // SELF.
            assertEquals("NEUTRAL SELF", PlaceholderAPI.setRelationalPlaceholders(alex, bob, "%rel_kingdoms_relation_name%")
                    + " " + PlaceholderAPI.setRelationalPlaceholders(alex, alex, "%rel_kingdoms_relation_name%"));
            // The other placeholder API uses braces instead of percent signs and gives the same
            // kingdom name.
            assertEquals("Rome", be.maximvdw.placeholderapi.PlaceholderAPI.replacePlaceholders(alex, "{kingdoms_name}"));
            // An unknown kingdoms placeholder is replaced by an error text, while Carl, who has no
            // kingdom, gets his placeholder back unchanged.
            assertEquals("Kingdoms{Unknown placeholder nothing}", PlaceholderAPI.setPlaceholders(alex, "%kingdoms_nothing%"));
            assertEquals("%kingdoms_name%", PlaceholderAPI.setPlaceholders(carl, "%kingdoms_name%"));

            MythicConditionLoadEvent load = new MythicConditionLoadEvent("relation_self");
            // Firing the load event with a condition name lets the plug-in attach its condition,
            // which is then used as an entity comparison.
            Bukkit.getPluginManager().callEvent(load);
            IEntityComparisonCondition self = (IEntityComparisonCondition) load.getCondition();
            // check takes suppliers of the two entities: Alex with himself passes, Alex with Bob
            // fails.
            assertTrue(self.check(() -> alex, () -> alex));
            assertFalse(self.check(() -> alex, () -> bob));

            Economy economy = Bukkit.getServicesManager().load(Economy.class);
            economy.depositPlayer(alex, 100);
            // 100 − 30 = 70 stays with Alex, and the kingdom bank shows 30.0.
            server.dispatchCommand(alex, "k bank deposit 30");
            assertEquals(70, economy.getBalance(alex));
            assertEquals("30.0", PlaceholderAPI.setPlaceholders(alex, "%kingdoms_bank%"));
            // Clears the output so the message check sees only the next command's output.
            out.reset();
            // 500 is more than Alex's 70, so the deposit is refused and the balance stays the
            // same.
            server.dispatchCommand(alex, "k bank deposit 500");
            assertEquals(70, economy.getBalance(alex));
            assertTrue(out.toString().contains("You don't have $500.0."), out.toString());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void aPaidCreationAsksFirstAndTakesTheMoneyOnceOnTheRepeat(@TempDir Path folder) throws Exception {
        System.setProperty("standin.plugins", "Vault");
        // Adds a costs block right after the create-confirmation line: creating a kingdom costs
        // 50.
        BundledConfig.write(folder, config -> config.replace("  create-confirmation: 10s\n",
                "  create-confirmation: 10s\n  costs:\n    create:\n      kingdom: 50\n"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        try {
            Player alex = server.join("alex");
            Economy economy = Bukkit.getServicesManager().load(Economy.class);
            economy.depositPlayer(alex, 120);
            // The first run only asks for confirmation: no kingdom yet and the balance is still
            // 120.
            server.dispatchCommand(alex, "k create Rome");
            assertTrue(out.toString().contains("This costs $50.0. Run the command again to confirm."), out.toString());
            assertNull(Kingdom.getKingdom("Rome"));
            assertEquals(120, economy.getBalance(alex));
            // The same command again confirms: Rome exists and 120 − 50 = 70 is left.
            server.dispatchCommand(alex, "k create Rome");
            assertNotNull(Kingdom.getKingdom("Rome"), out::toString);
            assertEquals(70, economy.getBalance(alex));
        } finally {
            server.shutdown();
        }
    }
}

/*
 * Checks TaxManager.collectTaxes against configs that set fixed taxes. Each test writes its own
 * config to a fresh folder, starts its own server, creates kingdoms and a nation by command, funds
 * banks directly, collects once and then checks balances, bankruptcy counts and messages. Shutdown
 * sits in finally, so the server also stops after a failed assertion.
 */
package org.renvaro.managers.daily;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.BundledConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;

import standin.server.StandInServer;

class TaxDayTest {
    /** The bundled config.yml with taxes of 100 a kingdom and 50 a nation, which is disbanded if it can't pay. */
    private static void writeConfig(Path folder) throws Exception {
        // "scaling: '0'" appears twice in the bundled text: the first edit is anchored by the
        // pacifism-factor key that follows it and the third by "enabled: false" before it, so each
        // edit changes one spot only.
        BundledConfig.write(folder, config -> config.replace("    scaling: '0'\n    pacifism-factor", "    scaling: '100'\n    pacifism-factor")
                .replace("age: 3", "age: ''")
                .replace("    enabled: false\n    scaling: '0'", "    enabled: true\n    scaling: '50'")
                .replace("disband-if-cant-pay: false", "disband-if-cant-pay: true"));
    }

    @Test
    void aTaxDayTakesEachTaxAndOneThatCantPayTakesItsPath(@TempDir Path folder) throws Exception {
        writeConfig(folder);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        try {
            server.dispatchCommand(server.join("alex"), "k create Rome");
            server.dispatchCommand(server.join("bob"), "k create Sparta");
            server.dispatchCommand(server.join("carl"), "k create Carthage");
            // Subcommands' permissions are not registered with the server yet, so only operators hold them.
            server.getPlayer("carl").setOp(true);
            server.dispatchCommand(server.getPlayer("carl"), "k nation create Empire");
            Kingdom rome = Kingdom.getKingdom("Rome"), sparta = Kingdom.getKingdom("Sparta"), carthage = Kingdom.getKingdom("Carthage");
            assertNotNull(Nation.getNation("Empire"), out.toString());
            // Rome is left with an empty bank, while Sparta and Carthage get 500 each.
            sparta.getBank().add(500);
            carthage.getBank().add(500);

            TaxManager.collectTaxes();

            // Sparta: 500 − 100 = 400 and no bankruptcy; Rome has 0, cannot pay 100, keeps 0 and
            // its bankruptcy count goes to 1.
            assertEquals(400, sparta.getBank().get(), 0.001);
            assertEquals(0, sparta.getBankruptcy());
            assertEquals(0, rome.getBank().get(), 0.001);
            assertEquals(1, rome.getBankruptcy());
            assertTrue(out.toString().contains("[to alex] Your kingdom couldn't pay 100 in taxes."), out.toString());
            // A kingdom of a nation pays its nation's tax instead of the server's.
            assertEquals(500, carthage.getBank().get(), 0.001);
            // The nation can't pay its 50 and is disbanded on the main thread.
            for (int i = 0; i < 100 && Nation.getNation("Empire") != null; i++) Thread.sleep(20);
            assertNull(Nation.getNation("Empire"));
            assertNull(carthage.getNation());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void aNationOverItsBankLimitTakesNoTaxFromItsKingdoms(@TempDir Path folder) throws Exception {
        // Lowers the nations' bank limit to 100 and sets the nations' default tax to 50.
        BundledConfig.write(folder, config -> config.replace("age: 3", "age: ''").replace("    nations: 1000000000", "    nations: 100")
                .replace("      default-equation: '0'\n      # Collects", "      default-equation: '50'\n      # Collects"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = new StandInServer(folder.toFile(), new PrintStream(out, true));
        server.start();
        try {
            server.dispatchCommand(server.join("carl"), "k create Carthage");
            server.getPlayer("carl").setOp(true);
            server.dispatchCommand(server.getPlayer("carl"), "k nation create Empire");
            Kingdom carthage = Kingdom.getKingdom("Carthage");
            Nation empire = Nation.getNation("Empire");
            assertNotNull(empire, out.toString());
            carthage.getBank().add(500);
            // Empire holds 300, above the limit of 100 set above, so collecting leaves both banks
            // as they were.
            empire.getBank().add(300);

            TaxManager.collectTaxes();

            assertEquals(500, carthage.getBank().get(), 0.001);
            assertEquals(300, empire.getBank().get(), 0.001);
        } finally {
            server.shutdown();
        }
    }
}

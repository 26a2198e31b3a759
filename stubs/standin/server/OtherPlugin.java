// Stand-in for the other plug-ins a server may have beside this one, by their names: PlaceholderAPI (with
// "/papi parse <player> <text>" and "/papi parserel <player> <other> <text>"), MVdWPlaceholderAPI, Vault (with
// an economy kept in memory, "/eco give|take <player> <amount>" and "/balance <player>") and MythicMobs (as a
// version 5, whose skills have conditions).
// StandInServer enables those named in the system property standin.plugins (comma-separated) before the plug-in.
package standin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import standin.vault.MemoryEconomy;

public final class OtherPlugin extends JavaPlugin {
    static final List<String> NAMES = List.of("PlaceholderAPI", "MVdWPlaceholderAPI", "Vault", "MythicMobs");

    /** The stand-ins named in standin.plugins (Vault when it is not set), loaded (not enabled yet). */
    static List<OtherPlugin> fromSystemProperty(StandInServer server, File pluginsFolder) {
        List<OtherPlugin> plugins = new ArrayList<>();
        for (String name : System.getProperty("standin.plugins", "Vault").split(",")) {
            name = name.trim();
            if (name.isEmpty()) continue;
            if (!NAMES.contains(name)) throw new IllegalArgumentException("No stand-in for the plug-in " + name + "; there are " + NAMES);
            OtherPlugin plugin = new OtherPlugin();
            plugin.init(server, new PluginDescriptionFile(Map.of("name", name, "main", OtherPlugin.class.getName(), "version", name.equals("MythicMobs") ? "5.6.0" : "1.0.0")),
                    new File(pluginsFolder, name), null);
            plugins.add(plugin);
        }
        return plugins;
    }

    @Override
    public void onEnable() {
        StandInServer server = (StandInServer) getServer();
        try {
            // MVdWPlaceholderAPI and MythicMobs get no commands or services here; only their
            // names, and the MythicMobs version, exist, where the real plug-ins register their
            // own.
            if (getName().equals("PlaceholderAPI")) {
                server.registerCommand(this, "papi", Collections.emptyList(), "Replaces the placeholders of a text for players.")
                        .setExecutor((sender, command, label, args) -> papi(server, sender, args));
            } else if (getName().equals("Vault")) {
                MemoryEconomy economy = new MemoryEconomy();
                server.getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
                server.registerCommand(this, "eco", Collections.emptyList(), "Gives or takes a player's money.")
                        .setExecutor((sender, command, label, args) -> eco(server, economy, sender, args));
                server.registerCommand(this, "balance", Collections.emptyList(), "Shows a player's money.")
                        .setExecutor((sender, command, label, args) -> {
                            if (args.length != 1) return false;
                            sender.sendMessage(args[0] + " has " + economy.getBalance(server.join(args[0])));
                            return true;
                        });
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static boolean papi(StandInServer server, CommandSender sender, String[] args) {
        if (args.length >= 3 && args[0].equals("parse")) {
            sender.sendMessage(PlaceholderAPI.setPlaceholders(server.join(args[1]), String.join(" ", List.of(args).subList(2, args.length))));
            return true;
        }
        if (args.length >= 4 && args[0].equals("parserel")) {
            Player one = server.join(args[1]), two = server.join(args[2]);
            sender.sendMessage(PlaceholderAPI.setRelationalPlaceholders(one, two, String.join(" ", List.of(args).subList(3, args.length))));
            return true;
        }
        return false;
    }

    private static boolean eco(StandInServer server, MemoryEconomy economy, CommandSender sender, String[] args) {
        if (args.length != 3) return false;
        OfflinePlayer player = server.join(args[1]);
        double amount = Double.parseDouble(args[2]);
        if (args[0].equals("give")) economy.depositPlayer(player, amount);
        else if (args[0].equals("take")) economy.withdrawPlayer(player, amount);
        else return false;
        sender.sendMessage(args[1] + " has " + economy.getBalance(player));
        return true;
    }
}

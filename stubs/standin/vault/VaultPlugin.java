// Stand-in for the Vault plug-in with an economy plug-in behind it: once enabled, it serves a MemoryEconomy
// through the services manager, and its command "eco give|take <player> <amount>" changes a player's balance.
package standin.vault;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import standin.server.StandInServer;

public final class VaultPlugin extends JavaPlugin {
    private final MemoryEconomy economy = new MemoryEconomy();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
        try {
            PluginCommand command = ((StandInServer) getServer()).registerCommand(this, "eco", List.of(), "Changes a player's balance.");
            command.setExecutor((sender, cmd, label, args) -> {
                if (args.length != 3) {
                    sender.sendMessage("Usage: /eco give|take <player> <amount>");
                    return false;
                }
                OfflinePlayer player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    sender.sendMessage("No player named " + args[1] + " is online.");
                    return false;
                }
                double amount = Double.parseDouble(args[2]);
                EconomyResponse response = args[0].equalsIgnoreCase("take") ? economy.withdrawPlayer(player, amount) : economy.depositPlayer(player, amount);
                sender.sendMessage(response.transactionSuccess() ? player.getName() + " has $" + economy.getBalance(player) : "Failed: " + response.errorMessage);
                return response.transactionSuccess();
            });
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}

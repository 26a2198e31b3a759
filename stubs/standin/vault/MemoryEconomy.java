// Stand-in for an economy plug-in behind Vault: keeps the players' balances in memory; a withdrawal larger
// than the balance is refused.
package standin.vault;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;

/**
 * Balances are keyed by player UUID, an unknown player reads as zero, negative amounts fail, and
 * deposits and withdrawals lock this object so their read-then-write steps never interleave.
 */
public final class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override public boolean isEnabled() {return true;}
    @Override public String getName() {return "MemoryEconomy";}
    @Override public double getBalance(OfflinePlayer player) {return balances.getOrDefault(player.getUniqueId(), 0d);}
    @Override public boolean has(OfflinePlayer player, double amount) {return getBalance(player) >= amount;}

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot withdraw negative funds");
        double balance = getBalance(player);
        if (balance < amount) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
        double balance = getBalance(player) + amount;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }
}

package org.renvaro.services;

import org.bukkit.OfflinePlayer;

/**
 * Players' money through Vault.
 */
public final class ServiceVault {
    /** The parts of Vault that a caller may need. */
    public enum Component {
        ECO
    }

    private ServiceVault() {
    }

    public static boolean isAvailable(Component component) {
        switch (component) {
            case ECO:
                return VaultEconomy.INSTANCE.isAvailable();
            default:
                // Reached only if a component is added to the enum without a case here.
                throw new AssertionError("Unknown Vault component: " + component);
        }
    }

    public static VaultBalance getBalance(OfflinePlayer player) {
        // The balance is read each time it is used, not now.
        return new VaultBalance(VaultEconomy.INSTANCE.getEconomy(), player);
    }

    public static double getMoney(OfflinePlayer player) {
        // Each call fetches the economy anew; nothing is kept between calls.
        return VaultEconomy.INSTANCE.getEconomy().getBalance(player);
    }

    public static boolean hasMoney(OfflinePlayer player, double amount) {
        return VaultEconomy.INSTANCE.getEconomy().has(player, amount);
    }

    /**
     * @return whether the money was taken; nothing is taken when the player has less.
     */
    public static boolean withdraw(OfflinePlayer player, double amount) {
        return VaultEconomy.INSTANCE.getEconomy().withdrawPlayer(player, amount).transactionSuccess();
    }

    public static boolean deposit(OfflinePlayer player, double amount) {
        return VaultEconomy.INSTANCE.getEconomy().depositPlayer(player, amount).transactionSuccess();
    }
}

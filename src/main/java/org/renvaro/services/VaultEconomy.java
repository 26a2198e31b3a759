package org.renvaro.services;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.renvaro.main.KLogger;
import org.renvaro.services.managers.SoftService;

/**
 * The economy that Vault gives access to: the economy plug-in registered with the server's services manager.
 */
public enum VaultEconomy implements Service {
    INSTANCE;

    private Economy economy;

    /** Looks up the economy that a plug-in registered for Vault. */
    @Override
    public void enable() {
        economy = Bukkit.getServicesManager().load(Economy.class);
        if (economy == null) KLogger.warn("Vault was found, but no economy plug-in is registered for it.");
        else KLogger.info("Using the economy " + economy.getName() + " through Vault.");
    }

    /** Whether Vault is there and an enabled economy is registered for it. */
    public boolean isAvailable() {
        // Vault is checked first, before the services manager is asked for the Economy class.
        if (!SoftService.VAULT.isAvailable()) return false;
        // If nothing was found at enable, the lookup runs again, so an economy registered later is
        // still used.
        if (economy == null) economy = Bukkit.getServicesManager().load(Economy.class);
        return economy != null && economy.isEnabled();
    }

    /**
     * @throws IllegalStateException when no economy is available.
     */
    public Economy getEconomy() {
        // Past this check the returned economy is never null.
        if (!isAvailable()) throw new IllegalStateException("No economy is available through Vault");
        return economy;
    }
}

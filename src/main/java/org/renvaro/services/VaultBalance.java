package org.renvaro.services;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;

/**
 * A player's money in the economy, read each time it's used; being a {@link Number}, it can be a
 * formula's variable.
 */
public final class VaultBalance extends Number {
    /**
     * Transient keeps them out of the serialized form that Number's Serializable brings.
     */
    private final transient Economy economy;
    private final transient OfflinePlayer player;

    VaultBalance(Economy economy, OfflinePlayer player) {
        this.economy = economy;
        this.player = player;
    }

    public OfflinePlayer getPlayer() {
        return player;
    }

    public double get() {
        return economy.getBalance(player);
    }

    public boolean has(double amount) {
        return economy.has(player, amount);
    }

    /**
     * @return whether the money was taken; nothing is taken when the player has less.
     */
    public boolean subtract(double amount) {
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public boolean add(double amount) {
        return economy.depositPlayer(player, amount).transactionSuccess();
    }

    /**
     * Each conversion reads the balance again, so two calls may disagree; intValue and longValue
     * drop the fraction, e.g. 12.75 gives 12.
     */
    @Override public int intValue() {return (int) get();}
    @Override public long longValue() {return (long) get();}
    @Override public float floatValue() {return (float) get();}
    @Override public double doubleValue() {return get();}

    @Override
    public String toString() {
        // Reads the current balance as well.
        return String.valueOf(get());
    }
}

package org.renvaro.constants;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.renvaro.data.history.DataVersion;
import org.renvaro.main.PluginState;

/**
 * What the plugin keeps about its own runs: the data version, when and in what state it last started and stopped,
 * on which versions, the add-ons installed and the stocks.
 */
public class KingdomsGlobals {
    private DataVersion version;
    private PluginState state;
    private long lastStart, lastDisable;
    private String lastServerVersion, lastKingdomsVersion;
    private final HashMap<String, String> installedAddons;
    /**
     * Stocks sit in a concurrent map, so they can be read and changed from several threads; the
     * add-ons map is a plain HashMap.
     */
    private final ConcurrentHashMap<String, Long> stocks;

    /**
     * @param state           the state the plugin was in when they were saved.
     * @param installedAddons the installed add-ons' versions by name.
     * @param stocks          the stock values by name.
     */
    public KingdomsGlobals(DataVersion version, PluginState state, long lastStart, long lastDisable, String lastServerVersion,
                           String lastKingdomsVersion, HashMap<String, String> installedAddons, ConcurrentHashMap<String, Long> stocks) {
        // The data version must never be null, here or through setVersion; the state and the
        // version strings may be null.
        this.version = Objects.requireNonNull(version, "Data version cannot be null");
        this.state = state;
        this.lastStart = lastStart;
        this.lastDisable = lastDisable;
        this.lastServerVersion = lastServerVersion;
        this.lastKingdomsVersion = lastKingdomsVersion;
        // Both maps are kept as given, not copied, so a change made through the caller's reference
        // shows here too.
        this.installedAddons = Objects.requireNonNull(installedAddons);
        this.stocks = Objects.requireNonNull(stocks);
    }

    public DataVersion getVersion() {
        return version;
    }

    public void setVersion(DataVersion version) {
        this.version = Objects.requireNonNull(version, "Data version cannot be null");
    }

    public PluginState getState() {
        return state;
    }

    public void setState(PluginState state) {
        this.state = state;
    }

    public long getLastStart() {
        return lastStart;
    }

    public void setLastStart(long lastStart) {
        this.lastStart = lastStart;
    }

    public long getLastDisable() {
        return lastDisable;
    }

    public void setLastDisable(long lastDisable) {
        this.lastDisable = lastDisable;
    }

    public String getLastServerVersion() {
        return lastServerVersion;
    }

    public void setLastServerVersion(String lastServerVersion) {
        this.lastServerVersion = lastServerVersion;
    }

    public String getLastKingdomsVersion() {
        return lastKingdomsVersion;
    }

    public void setLastKingdomsVersion(String lastKingdomsVersion) {
        this.lastKingdomsVersion = lastKingdomsVersion;
    }

    /**
     * The live map: changing it changes these globals.
     */
    public HashMap<String, String> getInstalledAddons() {
        return installedAddons;
    }

    /**
     * The live map: changing it changes these globals.
     */
    public ConcurrentHashMap<String, Long> getStocks() {
        return stocks;
    }
}

package org.renvaro.constants.player;

import java.util.Locale;

/**
 * Where a player's chat messages go: to everyone, or only to their kingdom, their nation, or the kingdoms their
 * kingdom has a relation with.
 */
public enum KingdomsChatChannel {
    GLOBAL("Global", "G", "&f"),
    KINGDOM("Kingdom", "K", "&2"),
    NATION("Nation", "N", "&6"),
    ALLY("Ally", "A", "&d"),
    TRUCE("Truce", "T", "&e");

    private final String displayName, shortName, color;

    KingdomsChatChannel(String displayName, String shortName, String color) {
        this.displayName = displayName;
        this.shortName = shortName;
        this.color = color;
    }

    /**
     * The channel of the id (its name, in any case), or null if there's none.
     */
    public static KingdomsChatChannel fromId(String id) {
        if (id == null) return null;
        for (KingdomsChatChannel channel : values())
            if (channel.getId().equals(id.toLowerCase(Locale.ENGLISH))) return channel;
        return null;
    }

    public String getId() {
        // Taken from the constant's name, so renaming a constant changes the id fromId accepts.
        return name().toLowerCase(Locale.ENGLISH);
    }

    public String getName() {
        return displayName;
    }

    public String getShortName() {
        return shortName;
    }

    /** The color code of its messages. */
    public String getColor() {
        return color;
    }
}

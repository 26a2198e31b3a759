package org.renvaro.managers.land;

import java.util.Objects;

import org.bukkit.entity.Player;
import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * The element of {@link KingdomsMap#clipboardMode()}: every chunk but the viewer's own shows the map's
 * "clipboard" element, whose action writes the chunk's coordinates in the viewer's chat box to be copied.
 */
public class ClipboardKingdomsMapElement implements KingdomsMapElement {
    private final Player viewer;

    public ClipboardKingdomsMapElement(Player viewer) {
        // KingdomsMap.clipboardMode passes its viewer, which is null until forPlayer runs, so
        // calling clipboardMode first throws here.
        this.viewer = Objects.requireNonNull(viewer, "Clipboard mode needs the viewer: call forPlayer first");
    }

    @Override
    public String getElement(KingdomsMap map) {
        // Compares with where the viewer stands now, world included. Null leaves that chunk to the
        // map's later rules.
        return map.getChunk().equals(SimpleChunkLocation.of(viewer.getLocation())) ? null : "clipboard";
    }
}

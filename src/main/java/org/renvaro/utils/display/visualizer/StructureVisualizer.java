package org.renvaro.utils.display.visualizer;

import java.awt.Color;
import java.time.Duration;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedMap;
import org.renvaro.main.Kingdoms;
import org.renvaro.scheduler.DelayedTask;
import org.renvaro.server.location.BlockVector3;

/**
 * Shows one player where the blocks of a building go: each block, in the player's world, is shown
 * as stained glass of its colour (the nearest dye colour) for a while, then the real blocks are
 * shown again. A player has at most one visualizer per namespace; starting another replaces it.
 */
public final class StructureVisualizer {
    /**
     * Keyed by player id, then by namespace. Each player has at most one visualizer per namespace.
     */
    private static final Map<UUID, Map<Namespace, StructureVisualizer>> ACTIVE = new ConcurrentHashMap<>();

    private final Namespace namespace;
    private final Player player;
    private final Set<BlockVector3> blocks;
    private final Duration duration;
    private final Map<BlockVector3, PreviewBlockInfo> previews = new LinkedHashMap<>();
    private final NamespacedMap<Object> metadata = new NamespacedMap<>();
    private Color color = Color.WHITE;
    private boolean displayBlocks, crossMarkers;
    private DelayedTask stopTask;

    public StructureVisualizer(Namespace namespace, Player player, Collection<BlockVector3> blocks, Duration duration) {
        this.namespace = Objects.requireNonNull(namespace);
        this.player = Objects.requireNonNull(player);
        // A linked set keeps the given order and drops duplicate positions.
        this.blocks = new LinkedHashSet<>(blocks);
        this.duration = Objects.requireNonNull(duration);
    }

    public NamespacedMap<Object> getMetadata() {
        return metadata;
    }

    /**
     * The colour of the blocks that have no preview of their own.
     */
    public void setColor(Color color) {
        this.color = Objects.requireNonNull(color);
    }

    /**
     * Shows each previewed block in its own colour rather than the visualizer's.
     */
    public void displayBlocks() {
        this.displayBlocks = true;
    }

    /**
     * Marks the blocks with their colour even where a block already stands (by default only the
     * empty blocks are shown).
     */
    public void crossBlockMarkers() {
        this.crossMarkers = true;
    }

    public void add(BlockVector3 block, PreviewBlockInfo preview) {
        blocks.add(block);
        previews.put(block, preview);
    }

    private org.bukkit.Location at(BlockVector3 block) {
        return player.getWorld().getBlockAt(block.getX(), block.getY(), block.getZ()).getLocation();
    }

    public void start() {
        Map<Namespace, StructureVisualizer> own = ACTIVE.computeIfAbsent(player.getUniqueId(), k -> new ConcurrentHashMap<>());
        // The previous visualizer ends before any glass is sent, so its restore cannot overwrite
        // the new glass.
        StructureVisualizer previous = own.put(namespace, this);
        if (previous != null) previous.end();

        for (BlockVector3 block : blocks) {
            org.bukkit.Location location = at(block);
            // Occupied blocks are skipped unless cross markers are on.
            if (!crossMarkers && !location.getBlock().getType().isAir()) continue;
            PreviewBlockInfo preview = previews.get(block);
            // A block gets its own colour only when displayBlocks is on and it has a preview.
            // Otherwise it gets the visualizer's colour.
            Color shown = displayBlocks && preview != null ? preview.getColor() : color;
            // For example, LIGHT_BLUE gives LIGHT_BLUE_STAINED_GLASS. A name with no material is
            // skipped.
            Material glass = Material.getMaterial(nearestDye(shown) + "_STAINED_GLASS");
            if (glass == null) continue;
            // Only this player's client sees the glass; the world itself is unchanged.
            player.sendBlockChange(location, glass.createBlockData());
        }
        // The expiry passes this visualizer, so if it fires after a replacement it does not end
        // the new one.
        stopTask = Kingdoms.taskScheduler().sync().delayed(duration, () -> stop(player, namespace, this));
    }

    /**
     * Ends the player's visualizer of the namespace, if one is shown.
     */
    public static void stop(Player player, Namespace namespace) {
        Map<Namespace, StructureVisualizer> own = ACTIVE.get(player.getUniqueId());
        if (own == null) return;
        StructureVisualizer visualizer = own.remove(namespace);
        if (visualizer != null) visualizer.end();
    }

    private static void stop(Player player, Namespace namespace, StructureVisualizer expected) {
        Map<Namespace, StructureVisualizer> own = ACTIVE.get(player.getUniqueId());
        // Removes the entry only while this exact visualizer is still mapped.
        if (own != null && own.remove(namespace, expected)) expected.end();
    }

    /**
     * Shows the real blocks again.
     */
    private void end() {
        // Cancelled so that an early end is not followed by the expiry.
        if (stopTask != null) stopTask.cancel();
        for (BlockVector3 block : blocks) {
            org.bukkit.Location location = at(block);
            // Sends the block the world holds now, which undoes the glass for this player.
            player.sendBlockChange(location, location.getBlock().getBlockData());
        }
    }

    /**
     * The dye colours, by the name their stained glass starts with.
     */
    private static final Map<String, Color> DYES = new LinkedHashMap<>();

    static {
        int[] rgb = {0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA, 0xFED83D, 0x80C71F, 0xF38BAA, 0x474F52,
                0x9D9D97, 0x169C9C, 0x8932B8, 0x3C44AA, 0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21};
        String[] names = {"WHITE", "ORANGE", "MAGENTA", "LIGHT_BLUE", "YELLOW", "LIME", "PINK", "GRAY",
                "LIGHT_GRAY", "CYAN", "PURPLE", "BLUE", "BROWN", "GREEN", "RED", "BLACK"};
        // Each rgb value pairs with the name at the same index. The insertion order also decides
        // ties.
        for (int i = 0; i < names.length; i++) DYES.put(names[i], new Color(rgb[i]));
    }

    private static String nearestDye(Color color) {
        // Every colour has a finite distance, so the loop always replaces this start value.
        String best = "WHITE";
        long bestDistance = Long.MAX_VALUE;
        for (Map.Entry<String, Color> dye : DYES.entrySet()) {
            Color c = dye.getValue();
            long dr = c.getRed() - color.getRed(), dg = c.getGreen() - color.getGreen(), db = c.getBlue() - color.getBlue();
            // Squared RGB distance, which needs no root to compare. For example, (10, 20, 30)
            // against (13, 16, 30) gives 9 + 16 + 0 = 25.
            long distance = dr * dr + dg * dg + db * db;
            // Strictly less, so on a tie the earlier dye in DYES wins.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = dye.getKey();
            }
        }
        return best;
    }

    /**
     * The player's visualizer of the namespace that is shown now, or null.
     */
    public static StructureVisualizer get(Player player, Namespace namespace) {
        Map<Namespace, StructureVisualizer> own = ACTIVE.get(player.getUniqueId());
        return own == null ? null : own.get(namespace);
    }
}

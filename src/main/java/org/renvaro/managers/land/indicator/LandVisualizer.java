package org.renvaro.managers.land.indicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;

/**
 * Shows players the lands they walk in: when a player walks into another chunk it fires {@link LandChangeEvent}
 * and, when the chunk has another owner, tells the player whose land it is. It also keeps the indicators that
 * show land borders with fake blocks (one a player) and the players whose indicators stay until they remove them.
 * A player with auto map on is shown the map in each chunk they enter; kingdom fly ends outside their kingdom's land.
 */
public class LandVisualizer implements Listener {
    private static final Set<UUID> PERMANENT = ConcurrentHashMap.newKeySet();
    private static final Map<Player, LandIndicator> VISUALIZERS = new ConcurrentHashMap<>();

    private SimpleChunkLocation chunk;
    private Player player;
    private KingdomPlayer kingdomPlayer;

    /** The players whose shown lands stay until they use /k visualize again. */
    public static Set<UUID> getPermanent() {
        return PERMANENT;
    }

    /** The indicator shown to each player. */
    public static Map<Player, LandIndicator> getVisualizer() {
        return VISUALIZERS;
    }

    /**
     * Forgets the player's indicator.
     *
     * @param end whether it is ended too, which shows the real blocks again.
     */
    public static void removeVisualizers(Player player, boolean end) {
        // The indicator is removed from the map whether or not it is ended.
        LandIndicator indicator = VISUALIZERS.remove(player);
        if (indicator != null && end) indicator.end();
    }

    /**
     * The material that shows the borders of the chunk to a member of the viewer's kingdom: by the relation of the
     * chunk's kingdom with it (claims.indicator.visualizer.materials in config.yml), or "wilderness" when unclaimed.
     */
    public static String getRelationOf(SimpleChunkLocation chunk, @Nullable Kingdom chunkKingdom, @Nullable Kingdom viewerKingdom) {
        // A viewer without a kingdom sees every claimed chunk as neutral.
        String name = chunkKingdom == null ? "wilderness"
                : (viewerKingdom == null ? KingdomRelation.NEUTRAL : chunkKingdom.getRelationWith(viewerKingdom)).getConfigName();
        return KingdomsConfig.Claims.INDICATOR_VISUALIZER_MATERIALS.getManager().getSection().get(name).getString();
    }

    /**
     * Sends the player fake blocks of the material on the border of the chunk, on the highest block of each
     * column.
     *
     * @return the real blocks, to be sent again when the indicator ends; none for an unknown material.
     */
    public static Collection<Block> build(Player player, Chunk chunk, String material) {
        List<Block> blocks = new ArrayList<>();
        // For a null or unknown material nothing is sent and the list is empty.
        Material type = material == null ? null : Material.getMaterial(material.toUpperCase(Locale.ENGLISH));
        if (type == null) return blocks;
        BlockData data = type.createBlockData();
        World world = chunk.getWorld();
        // Shifting by 4 multiplies by 16: chunk -2 starts at block -32.
        int startX = chunk.getX() << 4, startZ = chunk.getZ() << 4;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Only the 60 edge columns of the 256 get a fake block.
                if (x != 0 && x != 15 && z != 0 && z != 15) continue;
                int blockX = startX + x, blockZ = startZ + z;
                // The fake block replaces the highest block itself, not the air above it.
                Block block = world.getBlockAt(blockX, world.getHighestBlockYAt(blockX, blockZ), blockZ);
                player.sendBlockChange(block.getLocation(), data);
                blocks.add(block);
            }
        }
        return blocks;
    }

    public LandVisualizer forLand(SimpleChunkLocation chunk) {
        this.chunk = Objects.requireNonNull(chunk);
        return this;
    }

    public LandVisualizer forPlayer(Player player, KingdomPlayer kingdomPlayer) {
        this.player = Objects.requireNonNull(player);
        this.kingdomPlayer = kingdomPlayer;
        return this;
    }

    /**
     * Tells the player whose land the chunk is: the kingdom's name and lore, or that it is the wilderness.
     */
    public void displayMessages() {
        Land land = chunk.getLand();
        Kingdom kingdom = land == null ? null : land.getKingdom();
        if (kingdom == null) KingdomsLang.LANDS_ENTER_WILDERNESS.sendMessage(player);
        else KingdomsLang.LANDS_ENTER_KINGDOM.sendMessage(player, new MessagePlaceholderProvider().withContext(kingdom)
                .raw("lore", kingdom.getLore() == null ? "" : kingdom.getLore()));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onMove(PlayerMoveEvent event) {
        // A move without a destination or world cannot be mapped to a chunk.
        if (event.getTo() == null || event.getTo().getWorld() == null) return;
        SimpleChunkLocation from = SimpleChunkLocation.of(event.getFrom()), to = SimpleChunkLocation.of(event.getTo());
        // Moving inside one chunk does nothing. The event and the map come only on crossing into
        // another chunk.
        if (from.equals(to)) return;

        Player player = event.getPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        Bukkit.getPluginManager().callEvent(new LandChangeEvent(player, kingdomPlayer, from, to));

        Land fromLand = from.getLand(), toLand = to.getLand();
        UUID fromKingdom = fromLand == null ? null : fromLand.getKingdomId(), toKingdom = toLand == null ? null : toLand.getKingdomId();
        // The player is told only when the owner changes; between two chunks of the same kingdom,
        // or of the wilderness, nothing is said.
        if (!Objects.equals(fromKingdom, toKingdom)) new LandVisualizer().forLand(to).forPlayer(player, kingdomPlayer).displayMessages();
        // The map is built once the player stands in the new chunk, its center.
        if (kingdomPlayer.isAutoMap()) Kingdoms.taskScheduler().sync().execute(() -> kingdomPlayer.buildMap().display());
        // Flight ends in the wilderness too, and admins keep it anywhere.
        if (kingdomPlayer.isFlying() && !kingdomPlayer.isAdmin() && (toKingdom == null || !toKingdom.equals(kingdomPlayer.getKingdomId()))) {
            kingdomPlayer.setFlying(false);
            player.setFlying(false);
            player.setAllowFlight(false);
            KingdomsLang.COMMAND_FLY_DISABLED.sendMessage(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The indicator is dropped without being ended, so no real blocks are sent back to a
        // player who has left.
        removeVisualizers(event.getPlayer(), false);
        // Permanent indicators do not last past a rejoin.
        PERMANENT.remove(event.getPlayer().getUniqueId());
    }
}

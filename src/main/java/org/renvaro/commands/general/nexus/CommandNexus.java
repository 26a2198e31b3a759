package org.renvaro.commands.general.nexus;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.libs.xseries.particles.XParticle;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.Kingdoms;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.utils.LocationUtils;

/**
 * Nexus placement mode: with {@code /k nexus} (or an admin's {@code /k admin nexus <kingdom> place}) the
 * next main-hand block click in the kingdom's land places or moves the kingdom's nexus there. Using the
 * command again, or quitting, ends the mode.
 */
public class CommandNexus extends KingdomsCommand implements Listener {
    /** The players in placement mode, with the id of the kingdom whose nexus they place. */
    private static final Map<UUID, UUID> SETTING = new ConcurrentHashMap<>();

    public CommandNexus() {
        super("nexus", true);
    }

    /**
     * True while the player is in placement mode for any kingdom.
     */
    public static boolean isSettingNexus(Player player) {
        return SETTING.containsKey(player.getUniqueId());
    }

    /**
     * Puts the player in placement mode for the kingdom's nexus, showing where it stands now.
     */
    public static void startSession(Player player, Kingdom kingdom) {
        // A new session replaces the player's earlier one. The earlier preview then stops on its
        // next run, because its condition compares the stored kingdom id.
        SETTING.put(player.getUniqueId(), kingdom.getId());
        preview(player, kingdom, false, () -> kingdom.getId().equals(SETTING.get(player.getUniqueId())));
        KingdomsLang.COMMAND_NEXUS_HELP.sendMessage(player);
    }

    /**
     * Shows the particles at the current nexus (the nation's nexus with national) of the player's group
     * every second while the condition holds.
     */
    public static void preview(Player player, Kingdom kingdom, boolean national, BooleanSupplier condition) {
        // The task cancels itself from inside its own body. The null check below covers a run that
        // happens before the reference is set.
        AtomicReference<ScheduledTask> task = new AtomicReference<>();
        task.set(Kingdoms.taskScheduler().sync().repeating(Duration.ZERO, Duration.ofSeconds(1), () -> {
            // The group is read again on every run, so a kingdom that loses its nation stops the
            // national preview.
            Group group = national ? kingdom.getNation() : kingdom;
            if (!player.isOnline() || group == null || !condition.getAsBoolean()) {
                if (task.get() != null) task.get().cancel();
                return;
            }
            SimpleLocation nexus = group.getNexus();
            // Worlds are compared by name, and particles are shown only when the nexus is in the
            // player's current world.
            if (nexus != null && nexus.getWorld().equals(player.getWorld().getName())) particles(nexus.toBukkitLocation());
        }));
    }

    /**
     * Handles a click that can't place a nexus: in a world where kingdoms are disabled, or above the build
     * limit.
     *
     * @return whether the click was handled (refused), so nothing is to be placed.
     */
    public static boolean handleBlock(PlayerInteractEvent event, boolean replace) {
        Player player = event.getPlayer();
        if (LocationUtils.exceedsBuildLimit(event)) {
            KingdomsConfig.errorSound(player);
            return true;
        }
        return false;
    }

    /**
     * The block the nexus goes to: the clicked block when replacing it, otherwise the empty block next to
     * the clicked face; null when that block is taken.
     */
    public static Block predicateNexusBlock(Player player, Block clicked, BlockFace face, boolean replace, boolean national) {
        // When replacing, the clicked block is returned whatever its type.
        if (replace) return clicked;
        Block next = clicked.getRelative(face);
        return next.getType().isAir() ? next : null;
    }

    /**
     * A burst of particles around the block at the location.
     */
    public static void particles(Location location) {
        // The 0.5 shift moves the spawn point from the block's corner to its centre, and the 0.5
        // offsets spread the particles within the block.
        ParticleDisplay.of(XParticle.HAPPY_VILLAGER).withCount(30).offset(0.5, 0.5, 0.5).spawn(location.clone().add(0.5, 0.5, 0.5));
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Player player = context.senderAsPlayer();
        // Using the command again ends the mode before the permission check, so a player can
        // always leave placement mode.
        if (SETTING.remove(player.getUniqueId()) != null) {
            context.sendMessage(KingdomsLang.COMMAND_NEXUS_DISABLED);
            return CommandResult.SUCCESS;
        }
        KingdomPlayer kp = context.getKingdomPlayer();
        if (!kp.hasPermission(StandardKingdomPermission.NEXUS)) {
            StandardKingdomPermission.NEXUS.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }
        Kingdom kingdom = kp.getKingdom();
        // This setting only blocks starting the mode outside claimed land. The click itself is
        // still checked against claims.
        if (KingdomsConfig.NEXUS_DISABLE_PLACE_MODE_OUT_OF_LAND.getBoolean() && !kingdom.isClaimed(SimpleChunkLocation.of(player.getLocation())))
            return context.fail(KingdomsLang.COMMAND_NEXUS_OUTSIDE_OF_LAND);
        startSession(player, kingdom);
        return CommandResult.SUCCESS;
    }

    @EventHandler
    public void onNexusPlace(PlayerInteractEvent event) {
        Block clicked = event.getClickedBlock();
        // Bukkit fires the interact event once per hand, so off-hand events are skipped to handle
        // each click once. Physical actions such as pressure plates are skipped too.
        if (clicked == null || event.getAction() == Action.PHYSICAL || event.getHand() == EquipmentSlot.OFF_HAND) return;
        Player player = event.getPlayer();
        UUID kingdomId = SETTING.get(player.getUniqueId());
        if (kingdomId == null) return;
        // While in the mode, every click is cancelled, even one that is refused later, so clicks
        // never break or use blocks.
        event.setCancelled(true);
        Kingdom kingdom = Kingdom.getKingdom(kingdomId);
        // If the kingdom no longer exists, the mode ends without a message.
        if (kingdom == null) {
            SETTING.remove(player.getUniqueId());
            return;
        }

        // Whether the click replaces the clicked block depends on the click type and its config
        // setting.
        boolean replace = event.getAction() == Action.RIGHT_CLICK_BLOCK
                ? KingdomsConfig.NEXUS_REPLACE_RIGHT_CLICK.getBoolean() : KingdomsConfig.NEXUS_REPLACE_LEFT_CLICK.getBoolean();
        if (handleBlock(event, replace)) return;
        Block block = predicateNexusBlock(player, clicked, event.getBlockFace(), replace, false);
        if (block == null) {
            KingdomsLang.COMMAND_NEXUS_ANOTHER_ITEM.sendError(player);
            return;
        }
        Location location = block.getLocation();
        // The nexus is compared at block level, so choosing its current block is refused.
        if (SimpleLocation.of(block).equals(kingdom.getNexus())) {
            KingdomsLang.COMMAND_NEXUS_ALREADY_THERE.sendError(player);
            return;
        }
        if (!kingdom.isClaimed(SimpleChunkLocation.of(location))) {
            KingdomsLang.COMMAND_NEXUS_NOT_CLAIMED.sendError(player);
            return;
        }
        Land land = Land.getLand(location);
        // A block the land already counts as a kingdom block cannot become the nexus.
        if (land != null && land.isKingdomBlock(SimpleLocation.of(block).toBlockVector())) {
            KingdomsLang.COMMAND_NEXUS_ANOTHER_ITEM.sendError(player);
            return;
        }

        // If placement is cancelled, the player stays in the mode and can click again.
        if (kingdom.placeOrMoveNexus(BukkitAdapter.adapt(location), KingdomPlayer.getKingdomPlayer(player)).isCancelled()) return;
        // The mode ends only after a successful placement, and every refusal above leaves it on.
        SETTING.remove(player.getUniqueId());
        KingdomsLang.COMMAND_NEXUS_SUCCESS.sendMessage(player, "x", location.getBlockX(), "y", location.getBlockY(), "z", location.getBlockZ());
        particles(location);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Ends the mode on quit so the map does not keep ids of offline players.
        SETTING.remove(event.getPlayer().getUniqueId());
    }
}

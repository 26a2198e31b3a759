/*
 * Runs a nation-nexus placement mode that players toggle with the command and that a block click
 * completes. Entry is recorded only in the static set of player UUIDs, which the command, the
 * click handler and several event listeners share. Running the command checks kingdom, nation,
 * land and permission before adding the player to the set. A later click resolves a target block
 * and asks the nation to place or move its nexus there. Quitting, taking damage, leaving the
 * kingdom, disbanding or walking out of claimed land removes the player from the set, and that
 * ends the mode.
 */
package org.renvaro.commands.nation.nexus;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.nexus.CommandNexus;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.events.lands.NexusMoveEvent;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.land.KingdomBuildingManager;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.display.visualizer.StructureVisualizer;

public class CommandNationNexus extends KingdomsParentCommand implements Listener {
    public CommandNationNexus(KingdomsParentCommand parentCommand) {
        super("nexus", parentCommand);

        // Creates the "open" subcommand with this command as its parent.
        new CommandNationNexusOpen(this);
    }

    /**
     * Holds the UUIDs of players now in placement mode and is shared by every instance and
     * listener. Membership is the only flag polled by the repeating action-bar task and the
     * preview's keep-alive supplier, so removing a UUID ends both.
     */
    private static final Set<UUID> settingNexusPlayers = new HashSet<>();

    public static boolean isSettingNexus(Player p) {
        return settingNexusPlayers.contains(p.getUniqueId());
    }

    @Override
    public CommandResult execute(CommandContext c) {
        c.assertPlayer();
        Player player = c.senderAsPlayer();
        if (KingdomsConfig.DISABLED_WORLDS.isInDisabledWorld(player, KingdomsLang.DISABLED_WORLD))
            return CommandResult.FAILED;

        // The kingdom-nexus mode and this mode cannot be active together, so a player already
        // placing a kingdom nexus is refused.
        if (CommandNexus.isSettingNexus(player)) {
            KingdomsLang.COMMAND_NATION_NEXUS_SETTING_KINGDOM.sendMessage(player);
            return CommandResult.FAILED;
        }

        // Running the command again while active toggles the mode off. remove returns true only if
        // the player was in the set, and the command then reports FAILED even though the toggle
        // worked.
        if (settingNexusPlayers.remove(player.getUniqueId())) {
            StructureVisualizer.stop(player, KingdomBuildingManager.PREVIEW_NS);
            KingdomsLang.COMMAND_NATION_NEXUS_DISABLED.sendMessage(player);
            if (KingdomsConfig.NEXUS_ACTIONBAR_ENABLED.getBoolean())
                KingdomsLang.COMMAND_NATION_NEXUS_DEACTIVATED.sendMessage(player);
            return CommandResult.FAILED;
        }

        KingdomPlayer k = KingdomPlayer.getKingdomPlayer(player);

        // Checks
        if (!k.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_DEFAULT.sendMessage(player);
            return CommandResult.FAILED;
        }

        Kingdom kingdom = k.getKingdom();

        if (!kingdom.hasNation()) {
            KingdomsLang.NO_NATION.sendMessage(player);
            return CommandResult.FAILED;
        }

        // With this option, entering the mode requires standing in a chunk the kingdom has
        // claimed. onChunkChange keeps the same rule after entry.
        if (KingdomsConfig.NEXUS_DISABLE_PLACE_MODE_OUT_OF_LAND.getBoolean() &&
                !k.getKingdom().isClaimed(SimpleChunkLocation.of(player.getLocation()))) {
            KingdomsLang.COMMAND_NATION_NEXUS_OUTSIDE_OF_LAND.sendMessage(player);
            return CommandResult.FAILED;
        }

        if (!k.hasNationPermission(StandardKingdomPermission.STRUCTURES)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        // From here on the click handler acts on this player.
        settingNexusPlayers.add(k.getId());
        Player finalPlayer = player;
        if (KingdomsConfig.NEXUS_ACTIONBAR_ENABLED.getBoolean()) {
            if (KingdomsConfig.NEXUS_ACTIONBAR_KEEP.getBoolean()) {
                // The task must cancel itself, but its handle exists only after repeating()
                // returns. The handle is therefore stored in an AtomicReference that the lambda
                // reads on later runs. The message repeats every 2 seconds until the player leaves
                // the set.
                AtomicReference<ScheduledTask> taskRef = new AtomicReference<>();
                taskRef.set(Kingdoms.taskScheduler().sync().repeating(Duration.ZERO, Duration.ofSeconds(2L), () -> {
                    if (!settingNexusPlayers.contains(finalPlayer.getUniqueId())) {
                        taskRef.get().cancel();
                        return;
                    }

                    KingdomsLang.COMMAND_NATION_NEXUS_ACTIVATED.sendMessage(finalPlayer);

                }));
            } else {
                KingdomsLang.COMMAND_NATION_NEXUS_ACTIVATED.sendMessage(finalPlayer);
            }
        }

        // it'll automatically be removed from the set on manual disable or when a block is placed.
        CommandNexus.preview(player, kingdom, true, () -> settingNexusPlayers.contains(player.getUniqueId()));
        KingdomsLang.COMMAND_NATION_NEXUS_HELP.sendMessage(player);

        return CommandResult.SUCCESS;
    }

    @EventHandler
    public void onNexusPlace(PlayerInteractEvent e) {
        Block clicked = e.getClickedBlock();
        // Null when the click hit air, so only block clicks count.
        if (clicked == null) return;
        // A single click fires this event once per hand. Ignoring the off-hand copy keeps one
        // click from acting twice; stepping on a plate is no click.
        if (e.getAction() == Action.PHYSICAL || e.getHand() == EquipmentSlot.OFF_HAND) return;
        Player player = e.getPlayer();
        if (!settingNexusPlayers.contains(player.getUniqueId())) return;

        KingdomPlayer k = KingdomPlayer.getKingdomPlayer(player.getUniqueId());
        Kingdom kingdom = k.getKingdom();
        // The event is cancelled right after the mode check, so every block click from a player in
        // the mode is swallowed, even one a later check rejects.
        e.setCancelled(true);

        // Whether the clicked block gets replaced depends on which click was used
        boolean right = e.getAction() == Action.RIGHT_CLICK_BLOCK;
        boolean leftClick = KingdomsConfig.NEXUS_REPLACE_LEFT_CLICK.getBoolean();
        boolean rightClick = KingdomsConfig.NEXUS_REPLACE_RIGHT_CLICK.getBoolean();
        // Example: a right click with the right-click replace option on gives replace = true, and
        // a left click follows the left-click option alone.
        boolean replace = right ? rightClick : leftClick;

        // Checks
        if (SimpleLocation.of(clicked).equals(kingdom.getNexus())) {
            KingdomsLang.COMMAND_NATION_NEXUS_ALREADY_THERE.sendError(player);
            return;
        }

        if (LocationUtils.exceedsBuildLimit(e)) {
            KingdomsConfig.errorSound(player);
            return;
        }

        // handleBlock returning true means it has dealt with this click, so placement stops here.
        if (CommandNexus.handleBlock(e, replace)) return;

        // Try to calculate the direction of the block based on the block facing
        clicked = CommandNexus.predicateNexusBlock(player, clicked, e.getBlockFace(), replace, true);

        // predicateNexusBlock returns null when it cannot resolve a target from the clicked face;
        // the message shows that face.
        if (clicked == null) {
            MessageHandler.sendPlayerMessage(player, "&4Failed to predicate nation nexus block direction with facing " + e.getBlockFace());
            return;
        }

        // The location is taken from the resolved block, not the clicked one, so the claim and
        // structure checks below test where the nexus would actually go.
        Location loc = clicked.getLocation();

        if (!kingdom.isClaimed(SimpleChunkLocation.of(loc))) {
            KingdomsLang.COMMAND_NATION_NEXUS_NOT_CLAIMED.sendMessage(player);
            return;
        }

        Land land;
        if ((land = Land.getLand(loc)) != null) {
            // Only a kingdom nexus blocks placement, because national nexus types are excluded.
            // The existing nation nexus therefore does not stop a move within the same land.
            Structure structure = land.getStructure((p) -> {
                StructureType type = p.getStyle().getType();
                return type.isNexus() && !type.isNationalNexus();
            });

            if (structure != null) {
                KingdomsLang.COMMAND_NATION_NEXUS_ANOTHER_STRUCTURE.sendMessage(player);
                return;
            }
        }

        // Refuses a target block that the land already records as a kingdom block.
        if (land.isKingdomBlock(SimpleLocation.of(loc).toBlockVector())) {
            KingdomsLang.COMMAND_NEXUS_ANOTHER_ITEM.sendError(player);
            return;
        }

        Nation nation = kingdom.getNation();
        NexusMoveEvent nationNexus = nation.placeOrMoveNexus(BukkitAdapter.adapt(loc), k);
        // A cancelled move leaves the player in the mode, so they can click again.
        if (nationNexus.isCancelled()) return;

        KingdomsLang.COMMAND_NATION_NEXUS_SUCCESS.sendMessage(player,
                "x", loc.getBlockX(),
                "y", loc.getBlockY(),
                "z", loc.getBlockZ());

        // The player leaves the set only after a successful placement, which also stops the
        // action-bar task and the preview.
        settingNexusPlayers.remove(player.getUniqueId());
        CommandNexus.particles(loc);
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        // Without this, a player who quits would keep their UUID in the set.
        settingNexusPlayers.remove(e.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof Player)) return;
        if (!KingdomsConfig.NEXUS_DISABLE_PLACE_MODE_ON_DAMAGE.getBoolean()) return;
        // remove returns true only when the player was in the mode, so only those players get the
        // message.
        if (settingNexusPlayers.remove(e.getEntity().getUniqueId()))
            KingdomsLang.COMMAND_NATION_NEXUS_DISABLED_ON_DAMAGE.sendMessage(e.getEntity());
    }

    @EventHandler
    public void onMemberLeave(KingdomLeaveEvent e) {
        settingNexusPlayers.remove(e.getPlayer().getId());
    }

    /**
     * A cancelled disband is skipped, so members stay in the mode.
     */
    @EventHandler(ignoreCancelled = true)
    public void onKingdomDisband(KingdomDisbandEvent e) {
        for (UUID uuid : e.getKingdom().getMembers()) {
            settingNexusPlayers.remove(uuid);
        }
    }

    @EventHandler
    public void onChunkChange(LandChangeEvent e) {
        if (!KingdomsConfig.NEXUS_DISABLE_PLACE_MODE_OUT_OF_LAND.getBoolean()) return;

        Player player = e.getPlayer();
        KingdomPlayer k = e.getKingdomPlayer();

        if (!k.hasKingdom()) return;

        // isClaimed is tested first, so remove runs only when the destination chunk is unclaimed.
        // A player moving within claimed land keeps the mode.
        if (!k.getKingdom().isClaimed(e.getToChunk()) && settingNexusPlayers.remove(player.getUniqueId())) {
            KingdomsLang.COMMAND_NATION_NEXUS_DISABLED_ON_LAND_CHANGE.sendMessage(player);
            if (KingdomsConfig.NEXUS_ACTIONBAR_ENABLED.getBoolean())
                KingdomsLang.COMMAND_NATION_NEXUS_DEACTIVATED.sendMessage(player);
        }
    }
}

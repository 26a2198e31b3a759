/*
 * Founds a new kingdom for a player from the command arguments. It checks that the sender is a
 * player with at least one argument and no kingdom, and that the name passes the rename checks.
 * Non-admins may also be charged a configured cost, guarded by a confirmation cooldown. It then
 * creates the kingdom, announces it, and may set a tag, open a pacifist/aggressor menu, claim
 * nearby chunks, set a home and place a nexus. The static cooldown is keyed by entity id, shared
 * by every run, and stopped once a creation finishes.
 */
package org.renvaro.commands.general.others;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.general.home.CommandSetHome;
import org.renvaro.commands.general.text.CommandRename;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.land.claiming.AbstractClaimProcessor;
import org.renvaro.managers.land.claiming.ClaimProcessor;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.string.StringUtils;

public class CommandCreate extends KingdomsCommand {
    /**
     * Keyed by player entity id. When add returns false the player gets the confirmation prompt
     * with the cost and must repeat the command; the entry is stopped after a creation completes.
     */
    private static final Cooldown<Integer> creationCooldown = new Cooldown<>();

    public CommandCreate() {
        super("create", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Both guards return true on failure, so nothing about the player is read before they
        // pass.
        if (context.assertPlayer()) return CommandResult.FAILED;
        if (context.requireArgs(1)) return CommandResult.FAILED;

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        if (kingdomPlayer.hasKingdom()) context.sendError(KingdomsLang.COMMAND_CREATE_ALREADY_IN_KINGDOM);
        else {
            // Arguments are joined with a space only when names may contain spaces; for example
            // "New" "Realm" gives "New Realm", or "NewRealm" otherwise.
            String kingdomName = StringUtils.buildArguments(context.args, KingdomsConfig.KINGDOM_NAME_ALLOW_SPACES.getBoolean() ? " " : "");
            // The forbidden check runs for admins too, while the checks below apply only to
            // non-admins.
            if (CommandRename.forbidden(player, kingdomName)) return CommandResult.FAILED;

            // Admins skip name validation and any payment.
            if (!kingdomPlayer.isAdmin()) {
                if (!CommandRename.checkName(kingdomName, player)) return CommandResult.FAILED;

                if (ServiceHandler.bankServiceAvailable()) {
                    double cost = KingdomsConfig.ECONOMY_COSTS_CREATE_KINGDOM.getDouble();
                    // A cost of zero or less makes creation free, with no confirmation step.
                    if (cost > 0) {
                        if (!ServiceVault.hasMoney(player, cost)) {
                            KingdomsLang.COMMAND_CREATE_COST.sendMessage(player, "cost", cost);
                            return CommandResult.FAILED;
                        }

                        // The balance is checked first, so a player who cannot pay never gets a
                        // confirmation prompt; money is withdrawn only once this passes.
                        if (!creationCooldown.add(player.getEntityId(), KingdomsConfig.ECONOMY_CREATE_CONFIRMATION.getTimeMillis())) {
                            KingdomsLang.COMMAND_CREATE_CONFIRMATION.sendMessage(player, "cost", cost);
                            return CommandResult.FAILED;
                        }

                        ServiceVault.withdraw(player, cost);
                    }
                }
            }

            Kingdom kingdom = new Kingdom(player.getUniqueId(), kingdomName);
            if (KingdomsConfig.ANNOUNCEMENTS_CREATE_KINGDOM.getBoolean()) {
                for (Player on : Bukkit.getOnlinePlayers())
                    KingdomsLang.COMMAND_CREATE_ANNOUNCE.sendMessage(on, player, "kingdom", kingdomName);
            } else KingdomsLang.COMMAND_CREATE_SUCCESS.sendMessage(player, "kingdom", kingdomName);

            if (KingdomsConfig.TAGS_ATTEMPT_AUTOMATIC_SETTING.getBoolean()) {
                String tag = StringUtils.findCapitalized(kingdomName);
                // With no capitalized result, the tag falls back to the first five characters at
                // most; "northwind" becomes "north" and "elm" stays "elm".
                if (tag.isEmpty()) tag = kingdomName.substring(0, Math.min(5, kingdomName.length()));
                kingdom.setTag(tag);
            }

            // The menu runs only when pacifism and this option are both enabled. Opening it does
            // not wait for a choice, so creation carries on; the choice is applied later by the
            // callbacks, and a cancelled change leaves the inventory open.
            if (KingdomsConfig.Invasions.PACIFISM_ENABLED.getManager().getBoolean() && KingdomsConfig.CREATION_KINGDOMS_SHOW_KINGDOM_TYPE_GUI.getBoolean()) {
                InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.KINGDOM$CREATE);
                // Returning here skips claims, home, nexus, sound and the cooldown stop for the
                // kingdom just built.
                if (gui == null) return CommandResult.FAILED;

                gui.push("pacifist", () -> {
                    if (kingdom.setPacifist(true, kingdomPlayer, null).isCancelled()) return;
                    KingdomsLang.COMMAND_CREATE_PACIFIST.sendMessage(player);
                    player.closeInventory();
                }).push("aggressor", () -> {
                    if (kingdom.setPacifist(false, kingdomPlayer, null).isCancelled()) return;
                    KingdomsLang.COMMAND_CREATE_AGGRESSOR.sendMessage(player);
                    player.closeInventory();
                });
                gui.open();
            }

            SimpleChunkLocation location = SimpleChunkLocation.of(player.getLocation());
            int radius = KingdomsConfig.Claims.CLAIM_ON_CREATE.getManager().getInt();
            boolean spawnClaimed = false;
            // A radius outside 0 to 100 turns off initial claims; 0 claims only the current chunk,
            // and a larger radius uses the chunks around it.
            if (radius >= 0 && radius <= 100) {
                Set<SimpleChunkLocation> claimedChunks = new HashSet<>(radius);
                SimpleChunkLocation[] locations = radius == 0 ? new SimpleChunkLocation[]{location} : location.getChunksAround(radius, true);
                for (SimpleChunkLocation chunk : locations) {
                    // Each chunk is processed on its own. Only successful ones are finalized and
                    // collected, and they are then claimed together in one call with the
                    // initial-claims reason.
                    AbstractClaimProcessor processor = ClaimProcessor.build(chunk, kingdomPlayer, kingdom).process();
                    boolean successful = processor.isSuccessful();
                    // Records whether the player's own chunk, compared ignoring world, was
                    // claimed; this later decides home and nexus placement.
                    if (chunk.equalsIgnoreWorld(location)) spawnClaimed = successful;
                    if (successful) {
                        claimedChunks.add(chunk);
                        processor.finalizeProcess();
                    }
                }
                if (!claimedChunks.isEmpty())
                    kingdom.claim(claimedChunks, kingdomPlayer, ClaimLandEvent.Reason.INITIAL_KINGDOM_CLAIMS, false);
            }

            if (KingdomsConfig.HOME_SET_ON_CREATE.getBoolean()) {
                // When homes must be on claimed land, the home is set only if the player's chunk
                // succeeded. It is set one block above the player's position.
                if (KingdomsConfig.HOME_CLAIMED.getBoolean()) {
                    if (spawnClaimed)
                        CommandSetHome.setHome(kingdom, BukkitAdapter.adapt(player.getLocation().add(0, 1, 0)), kingdomPlayer);
                } else CommandSetHome.setHome(kingdom, BukkitAdapter.adapt(player.getLocation().add(0, 1, 0)), kingdomPlayer);
            }

            if (spawnClaimed && KingdomsConfig.NEXUS_PLACE_ON_CREATE.getBoolean()) {
                Land land = location.getLand();
                // A nexus goes only on land with no structures and within the build limit; nothing
                // is placed if no empty block is found.
                if (land != null && land.getStructures().isEmpty() && !LocationUtils.exceedsBuildLimit(player.getLocation())) {
                    Block block = LocationUtils.findEmptyBlock(player.getLocation().getBlock());
                    if (block != null) kingdom.placeOrMoveNexus(BukkitAdapter.adapt(block.getLocation()), kingdomPlayer);
                }
            }

            XSound.play(KingdomsConfig.CREATION_KINGDOMS_SOUND.getString(), target -> target.forPlayers(player));
            // Clears the confirmation entry so the next paid creation asks again.
            creationCooldown.stop(player.getEntityId());
        }
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        // Only the first argument gets a placeholder suggestion.
        return context.args.length == 1 ? Collections.singletonList("<name>") : new ArrayList<>();
    }
}

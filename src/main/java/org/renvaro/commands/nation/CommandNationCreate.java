/*
 * Creates a nation led by the sender's kingdom, and only that kingdom's king may do it, and only
 * if the kingdom has no nation yet. Non-admins must also pass the shared name check. If the
 * economy is available and the cost is positive, they must also afford the cost and get past the
 * confirmation cooldown before being charged. After the Nation is built, config flags decide
 * whether a newbie shield is set, whether creation is announced or only confirmed to the sender,
 * and whether a home or nexus is placed at the sender's position. The confirmation entry is
 * cleared at the end.
 */
package org.renvaro.commands.nation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.general.home.CommandSetHome;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.string.Strings;

public class CommandNationCreate extends KingdomsCommand {
    /**
     * Static, so the confirmation state is shared across all instances, keyed by the player's
     * entity id.
     */
    private static final Cooldown<Integer> confirmCooldown = new Cooldown<>();

    public CommandNationCreate(KingdomsParentCommand parent) {
        super("create", parent);
    }

    @Override
    public CommandResult execute(CommandContext cmd) {
        cmd.assertPlayer();
        cmd.requireArgs(1);
        // A true result is treated as failure and ends the command.
        if (cmd.assertHasKingdom()) return CommandResult.FAILED;

        Player player = cmd.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        if (!kingdomPlayer.getRank().isKing()) {
            cmd.fail(KingdomsLang.COMMAND_NATION_CREATE_KING_ONLY);
            return CommandResult.FAILED;
        }

        Kingdom kingdom = kingdomPlayer.getKingdom();
        if (kingdom.hasNation()) {
            KingdomsLang.COMMAND_NATION_CREATE_ALREADY_IN_NATION.sendMessage(player);
            return CommandResult.FAILED;
        }

        String name = cmd.arg(0);
        // With two or more arguments the name is rebuilt from all of them. "New Realm" stays "New
        // Realm" if spaces are allowed and becomes "NewRealm" if not.
        if (cmd.hasArgs(2)) {
            name = Strings.buildArguments(cmd.args, KingdomsConfig.NATION_NAME_ALLOW_SPACES.getBoolean() ? " " : "");
        }

        // Admins skip the name check, the cost and the confirmation step.
        if (!kingdomPlayer.isAdmin()) {
            if (!CommandNationRename.checkName(name, player)) return CommandResult.FAILED;
            if (ServiceHandler.bankServiceAvailable()) {
                double cost = KingdomsConfig.ECONOMY_COSTS_CREATE_NATION.getDouble();
                if (cost > 0) {
                    if (!ServiceVault.hasMoney(player, cost)) {
                        KingdomsLang.COMMAND_NATION_CREATE_COST.sendMessage(player, "cost", cost);
                        return CommandResult.FAILED;
                    }
                    // Money is withdrawn only when add returns true. Otherwise the confirmation
                    // message with the cost is sent and nothing is charged.
                    if (!confirmCooldown.add(player.getEntityId(), KingdomsConfig.ECONOMY_CREATE_CONFIRMATION.getTimeMillis())) {
                        KingdomsLang.COMMAND_CREATE_CONFIRMATION.sendMessage(player, "cost", cost);
                        return CommandResult.FAILED;
                    }

                    // The cost is taken before the Nation is constructed.
                    ServiceVault.withdraw(player, cost);
                }
            }
        }

        Nation nation = new Nation(kingdom, name);

        Duration time = KingdomsConfig.CREATION_NATIONS_NEWBIE_PROTECTION.getTime();
        // A zero duration leaves the kingdom's shield untouched.
        if (!time.isZero()) kingdom.getShield().setDuration(time);

        if (KingdomsConfig.ANNOUNCEMENTS_CREATE_NATION.getBoolean()) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                KingdomsLang.COMMAND_NATION_CREATE_ANNOUNCE.sendMessage(p, player, "nation", name);
            }
        } else KingdomsLang.COMMAND_NATION_CREATE_SUCCESS.sendMessage(player, "nation", name);
        XSound.play(KingdomsConfig.CREATION_NATIONS_SOUND.getString(), sound -> sound.forPlayers(player));

        // Computed once from the sender's current chunk and reused for both the home and nexus
        // decisions.
        boolean inClaim = kingdom.isClaimed(SimpleChunkLocation.of(player.getLocation()));
        if (KingdomsConfig.HOME_SET_ON_CREATE.getBoolean()) {
            // Cloned before the one-block raise so the player's own location object is not
            // shifted.
            Location home = player.getLocation().clone().add(0, 1, 0);
            // When homes must be claimed, the home is set only if the sender stands in their
            // kingdom's claim; otherwise it is set wherever they stand.
            if (KingdomsConfig.HOME_CLAIMED.getBoolean()) {
                if (inClaim) CommandSetHome.setHome(nation, BukkitAdapter.adapt(home), kingdomPlayer);
            } else CommandSetHome.setHome(nation, BukkitAdapter.adapt(home), kingdomPlayer);
        }

        if (KingdomsConfig.NEXUS_PLACE_ON_CREATE.getBoolean() && inClaim) {
            Land land = Land.getLand(player.getLocation());
            // The nexus is placed only where the land has no record or no structures, and below
            // the build limit.
            if ((land == null || land.getStructures().isEmpty()) && !LocationUtils.exceedsBuildLimit(player.getLocation())) {
                nation.placeOrMoveNexus(BukkitAdapter.adapt(player.getLocation()), kingdomPlayer);
            }
        }

        confirmCooldown.stop(player.getEntityId());
        return CommandResult.SUCCESS;
    }

    @Override
    public @NonNull List<String> tabComplete(@NonNull CommandTabContext context) {
        if (context.isAtArg(0)) return context.tabComplete(KingdomsLang.COMMAND_CREATE_TAB_COMPLETION_NAME);

        return new ArrayList<>();
    }
}

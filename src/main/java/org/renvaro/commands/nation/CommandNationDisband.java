/*
 * Disbands the sender's nation, and only the king of the nation's capital kingdom may do this.
 * When confirmation is enabled, either a confirm GUI runs the disband from its "confirm" button,
 * or the sender must repeat the command within the configured seconds. With confirmation off, it
 * disbands at once. The success and optional server-wide announcement messages are sent from the
 * callback given to disband.
 */
package org.renvaro.commands.nation;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.cooldown.Cooldown;

public class CommandNationDisband extends KingdomsCommand {
    /**
     * A separate static cooldown from the create command's, keyed by entity id.
     */
    private static final Cooldown<Integer> confirmCooldown = new Cooldown<>();

    public CommandNationDisband(KingdomsParentCommand parent) {
        super("disband", parent);
    }

    @Override
    public CommandResult execute(CommandContext cmd) {
        cmd.assertPlayer();
        if (cmd.assertHasKingdom()) return CommandResult.FAILED;

        Player player = cmd.senderAsPlayer();
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = kingdomPlayer.getKingdom();
        Nation nation = kingdom.getNation();

        if (nation == null) {
            KingdomsLang.NO_NATION.sendError(player);
            return CommandResult.FAILED;
        }

        // Both conditions must hold: the sender's kingdom is the capital and the sender is its
        // king. Anyone else gets the king-only error.
        if (kingdom.getId().equals(nation.getCapitalId()) && kingdomPlayer.getId().equals(kingdom.getKingId())) {

            // Confirmation through a GUI or by repeating the command
            if (KingdomsConfig.DISBAND_CONFIRM.getBoolean()) {
                if (KingdomsConfig.DISBAND_USE_GUI.getBoolean()) {
                    InteractiveGUI gui = GUIAccessor.prepare(player, "confirm/disband");
                    // A null GUI ends the command with FAILED and sends no message here.
                    if (gui == null) return CommandResult.FAILED;

                    // The inventory is closed right after disband is called, without waiting for
                    // its callback; "cancel" only closes the inventory.
                    gui.push("confirm", () -> {
                        nation.disband(GroupDisband.Reason.SELF, () -> {
                            KingdomsLang.COMMAND_NATION_DISBAND_SUCCESS.sendMessage(player);
                            if (KingdomsConfig.DISBAND_ANNOUNCE.getBoolean()) for (Player p : Bukkit.getOnlinePlayers()) {
                                KingdomsLang.COMMAND_NATION_DISBAND_ANNOUNCE.sendMessage(p, player);
                            }
                        });
                        player.closeInventory();
                    }).push("cancel", player::closeInventory);
                    gui.open();
                    // Returns FAILED because nothing is disbanded until the button is pressed.
                    // This path never touches the confirmation cooldown.
                    return CommandResult.FAILED;
                }

                // The expiration setting is taken as seconds, so with 30 the repeat must come
                // within thirty seconds.
                if (!confirmCooldown.add(player.getEntityId(), KingdomsConfig.DISBAND_CONFIRMATION_EXPIRATION.getInt(), TimeUnit.SECONDS)) {
                    KingdomsLang.COMMAND_NATION_DISBAND_CONFIRMATION.sendMessage(player);
                    return CommandResult.FAILED;
                }
            }

            nation.disband(GroupDisband.Reason.SELF, () -> {
                KingdomsLang.COMMAND_NATION_DISBAND_SUCCESS.sendMessage(player);
                if (KingdomsConfig.DISBAND_ANNOUNCE.getBoolean()) for (Player p : Bukkit.getOnlinePlayers()) {
                    KingdomsLang.COMMAND_NATION_DISBAND_ANNOUNCE.sendMessage(p, player);
                }
                // The confirmation entry is cleared only inside the disband callback, not when
                // disband is first called.
                confirmCooldown.stop(player.getEntityId());
            });
        } else {
            KingdomsLang.COMMAND_NATION_DISBAND_KING_ONLY.sendError(player);
            return CommandResult.FAILED;
        }

        return CommandResult.SUCCESS;
    }
}

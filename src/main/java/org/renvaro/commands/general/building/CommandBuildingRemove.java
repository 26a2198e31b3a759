/*
 * Removes the kingdom building that a player is previewing. The static remove finds the player's
 * preview visualizer, reads the origin block stored in its metadata, and looks up the building at
 * that origin in its land. It then checks that the player is an admin or belongs to the land's
 * kingdom, stops the preview and removes the building with its item dropped. The command runs it
 * only for players and maps its result to SUCCESS or FAILED.
 */
package org.renvaro.commands.general.building;

import org.bukkit.entity.Player;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.ContextualMessageSender;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.managers.land.KingdomBuildingManager;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.server.location.BlockLocation3;
import org.renvaro.utils.display.visualizer.StructureVisualizer;

/**
 * Removes the building of several blocks whose removal the sender asked for by breaking one of its
 * blocks; the building is the one its preview (still shown) was drawn for.
 */
public class CommandBuildingRemove extends KingdomsCommand {
    public CommandBuildingRemove(KingdomsParentCommand parent) {
        super("remove", parent);
    }

    /**
     * Removes the building previewed for the receiver, a player, dropping its item.
     *
     * @return whether it was removed; the receiver was told why when not.
     */
    public static boolean remove(ContextualMessageSender sender) {
        // The cast is why the receiver must be a player; execute asserts this before calling.
        Player player = (Player) sender.getMessageReceiver();
        StructureVisualizer visualizer = StructureVisualizer.get(player, KingdomBuildingManager.PREVIEW_NS);
        // With no preview, or a preview whose metadata lacks the origin, this is null, and the
        // player gets the same error as when no building is found.
        BlockLocation3 origin = visualizer == null ? null : (BlockLocation3) visualizer.getMetadata().get(KingdomBuildingManager.ORIGIN_NS);
        if (origin == null) {
            sender.sendError(KingdomsLang.COMMAND_BUILDING_REMOVE_NOTHING);
            return false;
        }

        SimpleLocation location = SimpleLocation.of(BukkitAdapter.adapt(origin));
        Land land = Land.getLand(location);
        // A location with no land cannot hold a building, so both lookups must succeed.
        KingdomBuilding<?> building = land == null ? null : land.getKingdomBlock(location.toBlockVector(), KingdomBuilding.class);
        if (building == null) {
            sender.sendError(KingdomsLang.COMMAND_BUILDING_REMOVE_NOTHING);
            return false;
        }
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        // Admins skip the check; anyone else must belong to the kingdom holding the land, and land
        // with no kingdom id is refused.
        if (!kp.isAdmin() && (land.getKingdomId() == null || !land.getKingdomId().equals(kp.getKingdomId()))) {
            sender.sendError(KingdomsLang.OTHER_KINGDOMS_BREAK);
            return false;
        }

        // The preview stops before removal is tried, so it is gone even when the removal is then
        // cancelled.
        StructureVisualizer.stop(player, KingdomBuildingManager.PREVIEW_NS);
        KingdomItemRemoveContext removeContext = new KingdomItemRemoveContext();
        removeContext.setPlayer(kp);
        removeContext.setDropsItem(true);
        // The context names the remover and asks for the item to drop; a cancelled removal counts
        // as not removed.
        return !building.remove(removeContext).isCancelled();
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Must come first, since remove casts the receiver to Player.
        context.assertPlayer();
        return remove(context) ? CommandResult.SUCCESS : CommandResult.FAILED;
    }
}

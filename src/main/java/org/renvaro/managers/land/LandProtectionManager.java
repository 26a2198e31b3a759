package org.renvaro.managers.land;

import java.util.Locale;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomBuildingInteractEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.utils.kingdoms.NationZone;

/**
 * Protects claimed land: hands each block break, block place and click in the world to
 * {@link BuildingProcessor} or {@link InteractProcessor}, and cancels the event when they refuse it.
 */
public final class LandProtectionManager implements Listener {
    /**
     * Turns land protection off (e.g. while another plugin handles it): the processors then allow
     * everything but kingdom blocks' own rules.
     */
    public static boolean DISABLED = false;

    /**
     * The nation whose nation zone the chunk lies in when the player's kingdom is not part of that
     * nation, otherwise null.
     */
    public static Nation disallowedNationZone(KingdomPlayer player, SimpleChunkLocation chunk) {
        // Outside any nation zone no nation can refuse the player.
        NationZone zone = Land.getNationZone(chunk);
        if (zone == null) return null;
        Nation nation = zone.getNation();
        Kingdom kingdom = player.getKingdom();
        // A player without a kingdom is never part of the nation, so every nation zone refuses
        // them.
        if (kingdom != null && nation.getId().equals(kingdom.getNationId())) return null;
        return nation;
    }

    /**
     * Whether using the item places an entity rather than a block (boats, minecarts, armor stands,
     * item frames, paintings, end crystals, spawn eggs).
     */
    public static boolean isItemEntity(ItemStack item) {
        // Matching name endings covers every wood kind, e.g. OAK_BOAT, CHEST_MINECART and
        // GLOW_ITEM_FRAME, without listing each one.
        String name = item.getType().name().toUpperCase(Locale.ENGLISH);
        return name.endsWith("_BOAT") || name.endsWith("_RAFT") || name.endsWith("MINECART")
                || name.endsWith("_SPAWN_EGG") || name.endsWith("ITEM_FRAME")
                || name.equals("ARMOR_STAND") || name.equals("PAINTING") || name.equals("END_CRYSTAL");
    }

    /**
     * LOW runs before handlers of the usual priorities, and breaks already cancelled are skipped.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        // A kingdom block is judged by its own rules; when they handled the break, the land checks
        // do not run.
        if (BuildingProcessor.handleBreakingKingdomBlocks(event, player, block)) return;

        // The false marks a break, and the true in onPlace marks a placement.
        BuildingProcessor processor = new BuildingProcessor(KingdomPlayer.getKingdomPlayer(player), SimpleLocation.of(block), false);
        processor.setAffectedBlock(block);
        processor.setCause(event);
        processor.processBasicChecks().process();
        conclude(processor, player, event::setCancelled);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();

        BuildingProcessor processor = new BuildingProcessor(KingdomPlayer.getKingdomPlayer(player), SimpleLocation.of(block), true);
        processor.setAffectedBlock(block);
        processor.setPlacingItem(event.getItemInHand());
        processor.setCause(event);
        processor.processBasicChecks().process();
        conclude(processor, player, event::setCancelled);
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInteract(PlayerInteractEvent event) {
        // Physical actions, such as stepping on a pressure plate, are checked even when already
        // cancelled; other cancelled clicks are left as they are.
        if (event.isCancelled() && event.getAction() != org.bukkit.event.block.Action.PHYSICAL) return;
        InteractProcessor processor = new InteractProcessor(event).process();
        conclude(processor, event.getPlayer(), cancel -> {
            // The processor can refuse without cancelling, so only its messages reach the player.
            if (!processor.dontCancel()) event.setCancelled(cancel);
        });
    }

    /**
     * A refused action is cancelled and the player told why; an allowed one is carried out.
     */
    private static void conclude(org.renvaro.abstraction.processor.KingdomsProcess processor, Player player,
                                 java.util.function.Consumer<Boolean> canceller) {
        if (processor.isSuccessful()) {
            processor.sendMessages(player);
            // Only an allowed action is carried out, and only after its messages are sent.
            processor.finalizeProcess();
        } else {
            // The event is cancelled before the player is told why.
            canceller.accept(true);
            processor.sendMessages(player);
        }
    }

    /**
     * The GUI of a building left in unclaimed land, which no kingdom owns any more: its "pick-up" option removes it
     * and drops its item for the player.
     */
    public static void openKingdomItemGUI(Player player, KingdomBuilding<?> building, KingdomBuildingInteractEvent<?> event) {
        MessagePlaceholderProvider edits = new MessagePlaceholderProvider().withContext(player);
        event.addMessageContextEdits(edits);
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.UNCLAIMED$KINGDOM$ITEM, edits);
        // When the GUI cannot be prepared, nothing is shown and the building stays.
        if (gui == null) return;
        gui.option("pick-up").onNormalClicks(() -> {
            // The GUI is closed before the building is removed, so it is not left open on a
            // building that is gone.
            gui.close();
            KingdomItemRemoveContext removeContext = new KingdomItemRemoveContext();
            removeContext.setPlayer(KingdomPlayer.getKingdomPlayer(player));
            removeContext.setDropsItem(true);
            building.remove(removeContext);
        }).done();
        gui.open();
    }
}

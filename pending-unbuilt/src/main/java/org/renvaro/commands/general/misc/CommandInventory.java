/*
 * Implements the inventory command, which opens another player's inventory in a GUI where the
 * viewer cannot move items. execute checks the viewer's kingdom, the INVSEE kingdom permission and
 * the target's membership, unless the sender holds the others permission. It then records the
 * viewer's entity id in a static set and opens the GUI that invsee builds. While an id is in the
 * set, that player's clicks and drags are cancelled. Closing any chest-type inventory removes the
 * id.
 */
package org.renvaro.commands.general.misc;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.InventoryInteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.internal.integer.IntHashSet;

public class CommandInventory extends KingdomsCommand implements Listener {
    /**
     * Entity ids of current viewers, shared by every instance and handler. Ids are added in
     * execute before the GUI opens and removed in onClose.
     */
    private static final IntHashSet invseeViewerIds = new IntHashSet();

    public CommandInventory() {
        super("inventory");
    }

    /**
     * Builds the GUI without opening it. held_slot is shifted from Bukkit's 0-8 range to 1-9 for
     * display.
     */
    public static InteractiveGUI invsee(Player viewer, Player target) {
        InventoryInteractiveGUI gui = (InventoryInteractiveGUI) new GUIBuilder(KingdomsGUI.INVSEE)
                .forPlayer(viewer)
                .withSettings(new MessagePlaceholderProvider()
                        .withContext(target)
                        .raw("target", target.getName())
                        .raw("held_slot", target.getInventory().getHeldItemSlot() + 1))
                .inventoryGUIOnly()
                .build();

        InteractiveGUI basegui = gui;
        Inventory inv = gui.getInventory();
        ConfigSection config = basegui.getConfig();


        ItemStack itemInMainHand;
        // The hand items are copied only when they are not AIR. The lambdas return the stacks read
        // here, so the GUI shows them as they were at build time.
        if ((itemInMainHand = target.getInventory().getItemInMainHand()).getType() != Material.AIR) {
            basegui.option("mainhand").editItem(it -> itemInMainHand).done();
        }
        ItemStack itemInOffHand;
        if ((itemInOffHand = target.getInventory().getItemInOffHand()).getType() != Material.AIR) {
            basegui.option("offhand").editItem(it -> itemInOffHand).done();
        }

        EntityEquipment equipment;

        // Armour pieces are skipped only when null. Unlike the hands, these lambdas call the
        // equipment getters again rather than holding the item read here.
        if ((equipment = target.getEquipment()).getHelmet() != null) {
            basegui.option("helmet").editItem(it -> equipment.getHelmet()).done();
        }

        if (equipment.getChestplate() != null) {
            basegui.option("chestplate").editItem(it -> equipment.getChestplate()).done();
        }
        if (equipment.getLeggings() != null) {
            basegui.option("leggings").editItem(it -> equipment.getLeggings()).done();
        }
        if (equipment.getBoots() != null) {
            basegui.option("boots").editItem(it -> equipment.getBoots()).done();
        }


        basegui.setRemainingOptions();

        // Rows in the config are 1-based. Example: context-start-row 2 gives start 9; with the
        // usual 36 storage slots, indices 9-35 fill GUI slots 9-35 and hotbar 0-8 fills 36-44.
        int start = (9 * (config.getInt("context-start-row") - 1));
        ItemStack[] contents = target.getInventory().getStorageContents();
        // we start with 9 to place the inventory's 3 main rows
        for (int i = 9; i < contents.length; i++) inv.setItem(start++, contents[i]);
        // then we place the first 9 items (the hotbar)
        for (int i = 0; i < 9; i++) inv.setItem(start++, contents[i]);

        return basegui;
    }

    @Override
    public void execute(CommandContext args) {
        if (args.assertPlayer()) return;
        if (!args.assertArgs(1)) {
            args.sendError(KingdomsLang.COMMAND_INVENTORY_USAGE);
            return;
        }

        Player player = args.senderAsPlayer();
        KingdomPlayer info = args.getKingdomPlayer();
        Kingdom group = info.getKingdom();

        // Holders of the others permission skip all three kingdom checks below, so they need no
        // kingdom of their own.
        boolean bypass = args.hasPermission(KingdomsDefaultPluginPermission.COMMAND_INVENTORY_OTHERS);
        if (group == null && !bypass) {
            args.sendError(KingdomsLang.NO_KINGDOM_DEFAULT);
            return;
        }
        if (!bypass && !info.hasPermission(StandardKingdomPermission.INVSEE)) {
            args.sendError(KingdomsLang.COMMAND_INVENTORY_PERMISSION);
            return;
        }

        Player targetPlayer;
        if ((targetPlayer = args.getPlayer(0)) == null) return;

        // group cannot be null here when bypass is false, because the earlier check returned in
        // that case.
        if (!bypass && !group.isMember(targetPlayer)) {
            args.sendError(KingdomsLang.COMMAND_INVENTORY_NOT_IN_KINGDOM, "target", targetPlayer.getName());
            return;
        }

        // The id is added before opening, so events from the new view are already cancelled.
        invseeViewerIds.add(player.getEntityId());
        invsee(player, targetPlayer).open(false, false);
    }

    /**
     * LOWEST priority lets this cancel before most other handlers run. ignoreCancelled skips
     * events that are already cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent e) {
        if (invseeViewerIds.contains(e.getView().getPlayer().getEntityId())) e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onInventoryDrag(InventoryDragEvent e) {
        if (invseeViewerIds.contains(e.getView().getPlayer().getEntityId())) e.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Only chest-type closes clear the id; closing other inventory types leaves it in the set.
        if (e.getInventory().getType() != InventoryType.CHEST) return;
        invseeViewerIds.remove(e.getPlayer().getEntityId());
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext args) {
        // With the others permission, suggestions come from getPlayers. Without it they come from
        // the sender's kingdom members, or the no-kingdom message when the sender has no kingdom.
        if (args.isAtArg(0)) {
            if (args.hasPermission(KingdomsDefaultPluginPermission.COMMAND_INVENTORY_OTHERS))
                return args.getPlayers(0);

            KingdomPlayer kp = args.getKingdomPlayer();
            Kingdom kingdom = kp.getKingdom();
            if (kingdom == null) return tabComplete(KingdomsLang.NO_KINGDOM_DEFAULT.parse());
            return args.getKingdomPlayers(kingdom, 0);
        }

        return emptyTab();
    }
}

/*
 * Lets a player open a view of another online player's inventory where clicks and drags are
 * blocked. Without the plugin's others-permission, the sender needs a kingdom, that kingdom's
 * invsee permission, and a target in the same kingdom. execute runs these checks, adds the viewer
 * to a shared set, and only then builds and opens the GUI through invsee. The click and drag
 * listeners cancel events for anyone in that set, and closing a chest-type inventory removes them
 * from it. Tab completion uses the same permission split to choose which players to suggest.
 */
package org.renvaro.commands.general.others;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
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
import org.renvaro.commands.CommandResult;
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
import org.renvaro.libs.xseries.inventory.XInventoryView;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.hash.EntityHashSet;
import org.renvaro.utils.hash.EntityWeakHashSet;

public class CommandInventory extends KingdomsCommand implements Listener {

    /**
     * Players currently treated as invsee viewers; entries are also dropped when the entity dies
     * or leaves, so a viewer who never fires a close event does not stay blocked.
     */
    private static final EntityWeakHashSet<HumanEntity> invseeViewers = EntityHashSet.weakBuilder(HumanEntity.class)
            .onDeath(EntityHashSet::remove)
            .onLeave(EntityHashSet::remove)
            .build();

    public CommandInventory() {
        super("inventory", false);
    }

    @SuppressWarnings("deprecation")
    public static InteractiveGUI invsee(Player viewer, Player target) {
        // The held-slot placeholder is shifted from Bukkit's 0-based index to 1-based, so hotbar
        // slot 0 shows as 1.
        InventoryInteractiveGUI gui = (InventoryInteractiveGUI) new GUIBuilder(KingdomsGUI.INVSEE).forPlayer(viewer).withSettings(new MessagePlaceholderProvider().withContext(target)
                .raw("target", target.getName())
                .raw("held_slot", target.getInventory().getHeldItemSlot() + 1)).inventoryGUIOnly().build();
        Inventory inv = gui.getInventory();
        ConfigSection config = gui.getConfig();

        ItemStack mainhand;
        // An equipment option is edited only when its slot holds something; otherwise it keeps its
        // configured item. Empty hands report AIR, while empty armor slots are tested for null.
        if ((mainhand = target.getInventory().getItemInMainHand()).getType() != Material.AIR) gui.option("mainhand").editItem(i -> mainhand).done();
        ItemStack offHand;
        if ((offHand = target.getInventory().getItemInOffHand()).getType() != Material.AIR) gui.option("offhand").editItem(i -> offHand).done();

        EntityEquipment equipment = target.getEquipment();
        if (equipment.getHelmet() != null) gui.option("helmet").editItem(i -> equipment.getHelmet()).done();
        if (equipment.getChestplate() != null) gui.option("chestplate").editItem(i -> equipment.getChestplate()).done();
        if (equipment.getLeggings() != null) gui.option("leggings").editItem(i -> equipment.getLeggings()).done();
        if (equipment.getBoots() != null) gui.option("boots").editItem(i -> equipment.getBoots()).done();

        // Remaining options are placed before the raw storage copy below, so the storage copy
        // replaces any configured item that shares its slots.
        gui.setRemainingOptions();

        // Main storage rows first, then the hotbar
        int c = 9 * (config.getInt("context-start-row") - 1);
        // context-start-row is 1-based: row 2 gives a start index of 9. Storage contents put the
        // hotbar at indices 0 to 8. With 36 storage slots and row 2, main storage fills GUI slots
        // 9 to 35 and the hotbar fills 36 to 44. The GUI must have that many slots.
        ItemStack[] items = target.getInventory().getStorageContents();
        for (int i = 9; i < items.length; i++) inv.setItem(c++, items[i]);
        for (int i = 0; i < 9; i++) inv.setItem(c++, items[i]);
        return gui;
    }

    @SuppressWarnings("deprecation")
    @Override
    public CommandResult execute(CommandContext c) {
        c.assertPlayer();

        if (!c.hasArgs(1)) {
            c.sendError(KingdomsLang.COMMAND_INVENTORY_USAGE);
            return CommandResult.FAILED;
        }

        Player player = c.senderAsPlayer();
        KingdomPlayer kp = c.getKingdomPlayer();
        Kingdom kingdom = kp.getKingdom();

        // The others-permission bypasses all three checks: having a kingdom, the kingdom invsee
        // permission, and target membership.
        boolean isAdminOverride = c.hasPermission(KingdomsDefaultPluginPermission.COMMAND_INVENTORY_OTHERS);

        if (kingdom == null && !isAdminOverride) {
            c.sendError(KingdomsLang.NO_KINGDOM_DEFAULT);
            return CommandResult.FAILED;
        }

        if (!(isAdminOverride || kp.hasPermission(StandardKingdomPermission.INVSEE))) {
            c.sendError(KingdomsLang.COMMAND_INVENTORY_PERMISSION);
            return CommandResult.FAILED;
        }

        Player target = c.getPlayer(0);
        if (target == null) return CommandResult.FAILED;

        // When there is no override, kingdom cannot be null here, because the earlier check
        // already returned.
        if (!(isAdminOverride || kingdom.isMember(target))) {
            c.sendError(KingdomsLang.COMMAND_INVENTORY_NOT_IN_KINGDOM, "target", target.getName());
            return CommandResult.FAILED;
        }

        // The viewer is registered before the GUI opens, so the click and drag listeners block
        // even the first interaction.
        invseeViewers.add(player);
        invsee(player, target).open(false, false);

        return CommandResult.SUCCESS;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onInventoryClick(InventoryClickEvent e) {
        // This runs at LOWEST priority, so later handlers that ignore cancelled events never see
        // it. It cancels every click made by a registered viewer, in any open view, until they are
        // removed from the set.
        if (!invseeViewers.contains(XInventoryView.of(e.getView()).getPlayer())) return;
        e.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!invseeViewers.contains(XInventoryView.of(e.getView()).getPlayer())) return;
        e.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Only closing a chest-type inventory clears the viewer; closing any other inventory type
        // leaves them registered.
        if (e.getInventory().getType() != InventoryType.CHEST) return;
        invseeViewers.remove(e.getPlayer());
    }

    @NonNull
    @Override
    public List<String> tabComplete(CommandTabContext c) {
        if (c.isAtArg(0)) {
            if (c.hasPermission(KingdomsDefaultPluginPermission.COMMAND_INVENTORY_OTHERS)) return c.getPlayers(0);

            Kingdom kingdom;
            KingdomPlayer kp = c.getKingdomPlayer();
            // A sender without a kingdom is offered the parsed no-kingdom message as the
            // suggestion instead of player names.
            if ((kingdom = kp.getKingdom()) == null) return c.tabComplete(KingdomsLang.NO_KINGDOM_DEFAULT.parse());
            return c.getKingdomPlayers(kingdom, 0);
        }
        return c.emptyTab();
    }
}

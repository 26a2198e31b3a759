/*
 * Enforces plugin rules on kingdom items, which are items carrying a "Kingdoms" NBT compound,
 * through Bukkit event handlers. Dropped kingdom items get their structure or turret style's name.
 * Players in an invulnerable game mode without the matching permission can't pick them up or click
 * them, and no one can craft with them. When a kingdom item is the consumable of a shot, the
 * static initializer's reflective setter swaps in an ordinary arrow stack, or the shot is
 * cancelled. Claims break structures and turrets over the kingdom's limits on each claimed land.
 */
package org.renvaro.managers;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.libs.xseries.ReflectionUtils;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.managers.structures.StructureManager;
import org.renvaro.managers.turrets.TurretManager;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

public final class KingdomItemManager implements Listener {
    /**
     * Setter for the event's "consumable" field; null unless ReflectionUtils.supports(14) holds
     * and the lookup succeeds.
     */
    private static final MethodHandle consumableSetter;

    static {
        MethodHandle setter;
        var lookup = MethodHandles.lookup();
        try {
            setter = null;
            if (ReflectionUtils.supports(14)) {
                var consumableField = EntityShootBowEvent.class.getDeclaredField("consumable");
                consumableField.setAccessible(true);
                setter = lookup.unreflectSetter(consumableField);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A failed lookup leaves the setter null and only prints the stack trace.
            setter = null;
            e.printStackTrace();
        }
        consumableSetter = setter;
    }

    /**
     * Checks if an item is a kingdom item.
     *
     * @param item the item to check.
     * @return true if it is a kingdom item.
     */
    public static boolean isKingdomItem(ItemStack item) {
        NBTWrappers.NBTTagCompound nbt = ItemNBT.getTag(item);
        return nbt.has("Kingdoms");
    }

    /**
     * Applies the structure or turret style's dropped item name to dropped kingdom items.
     *
     * @param event the drop event.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onDropItem(PlayerDropItemEvent event) {
        final var itemDrop = event.getItemDrop();
        final var item = itemDrop.getItemStack();
        final var itemNbt = ItemNBT.getTag(item);
        final var kingdomsNbt = itemNbt.getCompound("Kingdoms");
        if (kingdomsNbt == null) return;

        KingdomItemStyle style = null;
        final String structureName;
        // Structure is checked before Turret, so an item tagged with both gets the structure
        // style; with neither tag, or no style found, the drop is left unchanged.
        if ((structureName = kingdomsNbt.get("Structure", NBTType.STRING)) != null) {
            style = StructureRegistry.getStyle(structureName);
        } else {
            final String turretName;
            if ((turretName = kingdomsNbt.get("Turret", NBTType.STRING)) != null) {
                style = TurretRegistry.getStyle(turretName);
            }
        }

        if (style != null) {
            style.droppedItemName(itemDrop);
        }
    }

    /**
     * Breaks structures and turrets over the kingdom's limits on claimed lands and notifies the player.
     *
     * @param event the land claim event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public final void onClaim(ClaimLandEvent event) {
        // Both the event's player and its getPlayer() result may be null; the handler then returns
        // before the loop, so no message is sent and nothing is broken.
        if (event.getPlayer() == null) return;
        var p = event.getPlayer().getPlayer();
        if (p == null) return;
        var kingdom = event.getKingdom();

        for (Land land : event.getLands()) {
            // The context is rebuilt per land so the chunk placeholder names that land's chunk,
            // and both error messages share it.
            MessagePlaceholderProvider context = new MessagePlaceholderProvider()
                    .withContext(kingdom)
                    .parse("chunk", KingdomsLang.LOCATIONS_CHUNK
                            .parse(LocationUtils.getChunkEdits(land.getLocation())));
            // Each land yields at most one error per kind, sent only when something was actually
            // removed.
            var removedStructures = StructureManager.breakExtraStructures(kingdom, land);
            if (!removedStructures.isEmpty()) {
                KingdomsLang.STRUCTURES_LIMIT_ON_CLAIM.sendError(p, context);
            }

            var removedTurrets = TurretManager.breakExtraTurrets(kingdom, land);
            if (!removedTurrets.isEmpty()) {
                KingdomsLang.TURRETS_LIMIT_ON_CLAIM.sendError(p, context);
            }
        }
    }

    /**
     * Cancels pickups of kingdom items by players in an invulnerable game mode unless they have
     * CREATIVE_PICKUP; other items and players are unaffected.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onItemPickup(PlayerPickupItemEvent event) {
        var player = event.getPlayer();
        if (!PlayerUtils.invulnerableGameMode(player)) return;
        if (KingdomsDefaultPluginPermission.CREATIVE_PICKUP.hasPermission(player, true)) return;
        var item = event.getItem().getItemStack();
        if (isKingdomItem(item)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public final void onInventoryUse(InventoryClickEvent event) {
        var inv = event.getClickedInventory();
        // Clicks outside any inventory have no clicked inventory and are ignored.
        if (inv == null) return;
        var player = (Player) event.getWhoClicked();
        if (!PlayerUtils.invulnerableGameMode(player)) return;
        // Without INVENTORY_BYPASS, clicking a kingdom item is cancelled with an error.
        if (KingdomsDefaultPluginPermission.INVENTORY_BYPASS.hasPermission(player, true)) return;

        var item = event.getCurrentItem();
        if (isKingdomItem(item)) {
            KingdomsLang.KINGDOM_ITEM_INVENTORY.sendError(player);
            event.setCancelled(true);
        }
    }

    /**
     * LOW priority runs this before NORMAL and higher handlers, which then see the swapped
     * consumable.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public final void onKingdomItemShoot(EntityShootBowEvent event) {
        // On servers failing ReflectionUtils.supports(13), shots pass unchanged.
        if (!ReflectionUtils.supports(13)) return;
        var bow = event.getConsumable();
        if (bow == null) return;
        if (!(event.getEntity() instanceof Player)) return;
        if (!ItemNBT.isKingdomsItem(bow)) return;

        var player = (Player) event.getEntity();
        // Creative players' shots pass through unchanged.
        if (player.getGameMode() == GameMode.CREATIVE) return;
        // Picks the first storage stack whose material name contains "ARROW" and isn't a kingdoms
        // item, e.g. an ARROW or SPECTRAL_ARROW stack; consumption is turned off and that stack is
        // written into the event's consumable field.
        for (var item : player.getInventory().getStorageContents()) {
            if (item == null) continue;
            if (item.getType().name().contains("ARROW") && !ItemNBT.isKingdomsItem(item)) {
                event.setConsumeItem(false);
                try {
                    consumableSetter.invoke(event, item);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        // No ordinary arrow stack was found, so the shot is cancelled without consuming anything.
        event.setConsumeItem(false);
        event.setCancelled(true);
        KingdomsLang.KINGDOM_ITEM_SHOOT.sendError(player);
    }

    /**
     * A craft is cancelled if any ingredient is a kingdoms item; the loop stops at the first
     * match, so one error is sent.
     */
    @EventHandler(ignoreCancelled = true)
    public final void onUseKingdomItemForCrafting(CraftItemEvent event) {
        var contents = event.getInventory().getContents();
        // The first slot is skipped.
        boolean first = true;
        for (var item : contents) {
            // Bukkit's crafting inventory lists the result slot first, so only the matrix slots
            // are checked.
            if (first) first = false;
            else {
                // Empty slots are skipped, whether null or air.
                if (item == null || item.getType() == Material.AIR) continue;
                if (ItemNBT.isKingdomsItem(item)) {
                    KingdomsLang.KINGDOM_ITEM_CRAFT.sendError(event.getWhoClicked());
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }
}

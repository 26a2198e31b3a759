/*
 * Keeps the values() arrays of several Bukkit and XSeries enums so callers can share one array
 * instead of the new copy each values() call returns. Also holds a map from inventory types to the
 * block material that opens them. The map is filled once in the static initializer. Newer
 * inventory types are added only when the version check passes and, from 14 up, only when the
 * running server's InventoryType has that constant, so older servers get a smaller map. The arrays
 * are shared, so writing into one changes it for every caller.
 */
package org.renvaro.utils.cache;

import java.util.Map;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EquipmentSlot;
import org.renvaro.libs.xseries.XEntityType;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.utils.internal.enumeration.QuickEnumMap;

public final class EnumCache {
    public static final EntityType[] ENTITY_TYPES = EntityType.values();
    public static final XEntityType[] XENTITY_TYPES = XEntityType.values();
    public static final ClickType[] CLICK_TYPES = ClickType.values();
    public static final BarColor[] BOSS_BAR_COLORS = BarColor.values();
    public static final BarStyle[] BOSS_BAR_STYLES = BarStyle.values();
    public static final BarFlag[] BOSS_BAR_FLAGS = BarFlag.values();
    public static final EquipmentSlot[] EQUIPMENT_SLOTS = EquipmentSlot.values();
    public static final EntityDamageEvent.DamageCause[] DAMAGE_CAUSES = EntityDamageEvent.DamageCause.values();

    /**
     * Only the inventory types put in the static block below have entries.
     */
    public static final Map<InventoryType, XMaterial> INVENTORY_TO_MATERIAL_MAPPING;

    static {
        // The QuickEnumMap is given every InventoryType constant of the running server.
        INVENTORY_TO_MATERIAL_MAPPING = new QuickEnumMap<>(InventoryType.values());
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.ANVIL, XMaterial.ANVIL);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.DISPENSER, XMaterial.DISPENSER);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.DROPPER, XMaterial.DROPPER);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.FURNACE, XMaterial.FURNACE);
        // Some types map to a differently named material, for example WORKBENCH to CRAFTING_TABLE
        // and ENCHANTING to ENCHANTING_TABLE.
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.WORKBENCH, XMaterial.CRAFTING_TABLE);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.ENCHANTING, XMaterial.ENCHANTING_TABLE);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BREWING, XMaterial.BREWING_STAND);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.ENDER_CHEST, XMaterial.ENDER_CHEST);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BEACON, XMaterial.BEACON);
        INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.HOPPER, XMaterial.HOPPER);
        // Shulker boxes are added only when XReflection.supports(11) passes.
        if (XReflection.supports(11))
            INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.SHULKER_BOX, XMaterial.SHULKER_BOX);
        if (XReflection.supports(14)) {
            // Each constant is first looked up by name, and the guarded put runs only if it
            // exists. Touching InventoryType.SMITHING directly on a server whose enum lacks it
            // would fail at runtime.
            if (hasInventoryType("SMITHING")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.SMITHING, XMaterial.SMITHING_TABLE);
            if (hasInventoryType("BARREL")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BARREL, XMaterial.BARREL);
            if (hasInventoryType("BLAST_FURNACE")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.BLAST_FURNACE, XMaterial.BLAST_FURNACE);
            if (hasInventoryType("LECTERN")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.LECTERN, XMaterial.LECTERN);
            if (hasInventoryType("SMOKER")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.SMOKER, XMaterial.SMOKER);
            if (hasInventoryType("LOOM")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.LOOM, XMaterial.LOOM);
            if (hasInventoryType("CARTOGRAPHY")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.CARTOGRAPHY, XMaterial.CARTOGRAPHY_TABLE);
            if (hasInventoryType("GRINDSTONE")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.GRINDSTONE, XMaterial.GRINDSTONE);
            if (hasInventoryType("STONECUTTER")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.STONECUTTER, XMaterial.STONECUTTER);
            if (hasInventoryType("COMPOSTER")) INVENTORY_TO_MATERIAL_MAPPING.put(InventoryType.COMPOSTER, XMaterial.COMPOSTER);
        }
    }

    /**
     * Reports by name whether the running server's InventoryType has a constant. valueOf throws
     * IllegalArgumentException for an unknown name, and that becomes false, so "LOOM" on a server
     * without looms gives false.
     */
    private static boolean hasInventoryType(String inventory) {
        try {
            InventoryType.valueOf(inventory);
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Holds only static data, so instances are not allowed.
     */
    private EnumCache() {
    }
}

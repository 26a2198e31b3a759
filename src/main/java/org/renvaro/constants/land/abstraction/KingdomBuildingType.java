/*
 * Base of a building category: it builds instances from a KingdomItemBuilder, opens their GUI and
 * resolves language entries under its category name. Types are equal and hashed by name alone, so
 * two subclasses with the same name compare equal. getTypeOf reads the "Kingdoms" compound from an
 * item's NBT and resolves the style and level through the structure or turret registry.
 * pushUpgrade wires a GUI option to the building's block handler.
 */
package org.renvaro.constants.land.abstraction;

import java.util.Locale;

import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.data.Pair;
import org.renvaro.gui.InteractiveGUI;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.managers.land.block.KingdomsBlockPlaceContext;
import org.renvaro.managers.land.block.KingdomsBlockUpgradeContext;
import org.renvaro.utils.internal.functional.Fn;
import org.renvaro.nbt.tag.NBTTagCompound;
import org.renvaro.nbt.tag.NBTTagType;
import org.renvaro.platform.bukkit.item.ItemNBT;
import org.renvaro.utils.internal.arrays.ArrayUtils;

public abstract class KingdomBuildingType<B extends KingdomBuilding<S>, S extends KingdomBuildingStyle<B, S, T>, T extends KingdomBuildingType<B, S, T>> {

    protected final String name;

    public KingdomBuildingType(String name) {
        this.name = name;
    }

    @SuppressWarnings("ConstantConditions")
    public static Pair<KingdomBuildingStyle<?, ?, ?>, Integer> getTypeOf(ItemStack item) {
        NBTTagCompound tag = ItemNBT.getTag(item);
        NBTTagCompound kingdomsTag = tag.tryGetTag("Kingdoms", NBTTagType.COMPOUND);
        if (kingdomsTag == null) return null;

        String structure = kingdomsTag.get("Structure", NBTTagType.STRING);
        // "Structure" is checked first, so an item carrying both keys resolves as a structure.
        if (structure != null) {
            return Pair.of(
                    StructureRegistry.get().getStyle(structure),
                    kingdomsTag.get("Level", NBTTagType.INT)
            );
        }

        String turret = kingdomsTag.get("Turret", NBTTagType.STRING);
        if (turret != null) {
            return Pair.of(
                    TurretRegistry.get().getStyle(turret),
                    kingdomsTag.get("Level", NBTTagType.INT)
            );
        }

        return null;
    }

    public abstract String getCategoryName();

    public Messenger getLang(String... path) {
        // Lowercasing with the English locale keeps keys stable under locales with special casing
        // rules. Example: category "Structures" with path ("gui", "title") becomes ["structures",
        // "gui", "title"].
        String key = getCategoryName().toLowerCase(Locale.ENGLISH);
        String[] fullPath = ArrayUtils.merge(new String[]{key}, path);
        return new LanguageEntryMessenger(fullPath).safe();
    }

    @ApiStatus.Experimental
    public KingdomsBlockPlaceContext.UnclaimedLandSolution canBePlacedInUnclaimed(B building, KingdomsBlockPlaceContext<B> context) {
        // By default every type refuses unclaimed land unless a subclass overrides this.
        return KingdomsBlockPlaceContext.UnclaimedLandSolution.CANT_PLACE;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '(' + name + ')';
    }

    @Override
    public boolean equals(Object o) {
        // Only the name is compared, not the subclass, matching hashCode.
        if (!(o instanceof KingdomBuildingType)) return false;
        KingdomBuildingType<?, ?, ?> other = (KingdomBuildingType<?, ?, ?>) o;
        return name.equals(other.name);
    }

    public String getName() {
        return name;
    }

    public abstract InteractiveGUI open(KingdomBuildingGUIContext<? extends B> context);

    /**
     * Sets up the GUI's "upgrade" option: a click asks the building's handler to upgrade it to the
     * next level (it checks the cost, the permission and the conditions, and takes the cost).
     */
    protected void pushUpgrade(InteractiveGUI gui, KingdomBuildingGUIContext<? extends B> context) {
        gui.push("upgrade", () -> {
            B building = context.getBuilding();
            // The target level is always the current level plus one.
            KingdomsBlockUpgradeContext<B> upgrade = new KingdomsBlockUpgradeContext<>(context.getKingdomPlayer(), building, building.getLevel() + 1);
            Messenger message = building.getKingdomBlockHandler().onUpgrade(Fn.cast(upgrade));
            // A returned message means the handler rejected the upgrade, so it is recorded as a
            // failure before messages are sent.
            if (message != null) upgrade.fail(message);
            upgrade.sendMessages(context.getPlayer());
            // The inventory closes only when finalizeProcess reports true.
            if (upgrade.finalizeProcess()) context.getPlayer().closeInventory();
        });
    }

    public abstract B build(KingdomItemBuilder<B, S, T> item);
}

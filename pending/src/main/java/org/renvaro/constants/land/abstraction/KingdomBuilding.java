package org.renvaro.constants.land.abstraction;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.renvaro.constants.base.KeyedKingdomsObject;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.item.KingdomItem;
import org.renvaro.constants.item.KingdomItemCreateSettings;
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.building.Building;
import org.renvaro.constants.land.building.BuildingConstruction;
import org.renvaro.constants.land.building.info.BuildingSchematic;
import org.renvaro.constants.land.building.info.BuildingSettings;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.general.upgrade.UpgradeEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.items.KingdomsBlockEvent;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.CascadingMessageContextProvider;

/**
 * A building of a {@link KingdomBuildingStyle} standing in a land: a structure or a turret. It is
 * kept under its origin block; its level and durability come from its style's settings, and its
 * blocks are described by {@link #getBuilding()}.
 *
 * @param <S> the style of the building
 */
public abstract class KingdomBuilding<S extends KingdomBuildingStyle<?, ?, ?>> extends KeyedKingdomsObject<SimpleLocation>
        implements KingdomBlock, CascadingMessageContextProvider {
    protected final S style;
    protected final SimpleLocation origin;
    protected int level = 1;
    protected double durability;
    /**
     * A land that is not stored, used while the building is checked before its chunk is claimed.
     */
    private Land dummyLand;

    protected KingdomBuilding(S style, SimpleLocation origin) {
        this.style = Objects.requireNonNull(style, "Building style cannot be null");
        this.origin = Objects.requireNonNull(origin, "Building origin cannot be null");
    }

    public S getStyle() {
        return style;
    }

    @Override
    public SimpleLocation getOrigin() {
        return origin;
    }

    @Override
    public SimpleLocation getKey() {
        return origin;
    }

    /**
     * The land the building stands in, or the dummy land while it is being checked before a claim.
     */
    @Override
    public Land getLand() {
        if (dummyLand != null) return dummyLand;
        return origin.toSimpleChunkLocation().getLand();
    }

    public void setDummyLand(Land dummyLand) {
        this.dummyLand = dummyLand;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMaxLevel(Kingdom kingdom) {
        return style.getMaxLevel(getMessageContext().withContext(kingdom));
    }

    public int getUpgradeCost(Kingdom kingdom) {
        return (int) style.getUpgradeCost(getMessageContext().withContext(kingdom));
    }

    /**
     * Whether the building can be damaged: its style gives it a positive maximum durability.
     */
    public boolean hasDurability() {
        return style.getMaxDurability(getMessageContext()) > 0;
    }

    public double getDurability() {
        return durability;
    }

    public void setDurability(double durability) {
        this.durability = durability;
    }

    /**
     * Never goes below zero.
     */
    public void decreaseDurability(double amount) {
        durability = Math.max(0, durability - amount);
    }

    /**
     * The building's placeholders: its style, level, durability and where it is.
     */
    @Override
    public void addMessageContextEdits(@NotNull MessagePlaceholderProvider context) {
        style.addMessageContextEdits(context);
        context.raw("level", level);
        context.raw("lvl", level);
        context.raw("durability", durability);
        context.raw("x", origin.getX());
        context.raw("y", origin.getY());
        context.raw("z", origin.getZ());
        context.raw("world", origin.getWorld());
    }

    /**
     * The blocks it occupies now: a construction while it is built, upgraded or demolished.
     */
    public abstract Building getBuilding();

    public abstract BuildingSettings getBuildingSettings(int level);

    /**
     * A construction for the schematic, prepared but not started.
     */
    public abstract BuildingConstruction prepareBuilding(BuildingSchematic schematic);

    public abstract void place(KingdomItemPlaceContext context);

    public abstract KingdomsBlockEvent remove(KingdomItemRemoveContext context);

    public abstract UpgradeEvent upgrade(int newLevel, int cost, KingdomPlayer player);

    public abstract void repair();

    /**
     * The item that places this building again, with its level and data.
     */
    public abstract KingdomItem getItem(KingdomItemCreateSettings settings);

    public abstract void deserialize(DeserializationContext<?> context);

    /**
     * Plays the sound the style names for the action (e.g. "upgrading") at the building.
     */
    public abstract void playSound(String action);

    public abstract void updateHolograms();

    /**
     * Refreshes everything shown for the building: holograms and construction visuals.
     */
    public abstract void updateVisuals();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(style=" + style.getName() + ", origin=" + origin + ", level=" + level + ')';
    }
}

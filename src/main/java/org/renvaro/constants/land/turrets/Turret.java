package org.renvaro.constants.land.turrets;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.KingdomBuildingHandler;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.buildings.turrets.TurretFactory;
import org.renvaro.managers.buildings.turrets.TurretManager;
import org.renvaro.managers.buildings.turrets.TurretStateCache;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.cache.single.TickedCache;

/**
 * A turret standing in a land.
 */
public abstract class Turret extends KingdomBuilding<TurretStyle> {
    /**
     * What the turret task found on its last scan, kept for {@link TurretFactory#ACCURACY} ticks.
     */
    private final TickedCache<TurretStateCache> stateCache = new TickedCache<>(TurretFactory.ACCURACY);
    /**
     * Not saved, so it is null again after a load until the turret next acts.
     */
    private TurretActivateEvent lastActivation;

    protected Turret(TurretStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    public TickedCache<TurretStateCache> getStateCache() {
        return stateCache;
    }

    /**
     * The last time the turret acted, or null if it never did since it was loaded.
     */
    public TurretActivateEvent getLastActivation() {
        return lastActivation;
    }

    public void setLastActivation(TurretActivateEvent lastActivation) {
        this.lastActivation = lastActivation;
    }

    /**
     * Evaluates a formula option of the turret's style for its level and the owning kingdom.
     */
    protected double eval(String option, Kingdom kingdom) {
        // The expression is evaluated against the turret's placeholders for the kingdom, so a
        // style formula can use the turret's level and the kingdom's values.
        return MathUtils.eval(style.getOption(option).getMathExpression(), getMessageContext().withContext(kingdom));
    }

    /**
     * Whether the turret can act now. A broken turret (no durability left) cannot.
     */
    public boolean canFunction() {
        // A turret without durability only stops working once it has expired. A turret with
        // durability also stops at 0.
        return !hasObjectExpired() && (!hasDurability() || durability > 0);
    }

    /**
     * Whether the entity is one the style never targets ("ignored-entities" lists entity types).
     */
    public boolean skipTarget(LivingEntity entity) {
        // Matched against the enum name of the entity type, so the list must use names like
        // ZOMBIE, in the same case.
        return style.getOption("ignored-entities").getStringList().contains(entity.getType().name());
    }

    public boolean canDetectInvisible(Kingdom kingdom) {
        // The kingdom is accepted, but the answer depends only on the style.
        return style.getOption("detect-invisibles").getBoolean();
    }

    /**
     * The damage one hit of the turret deals for its owner.
     */
    public double getDamage(Kingdom kingdom) {
        return eval("damage", kingdom);
    }

    /**
     * Called when a projectile of the turret hits the entity: plays the style's "hit" sound.
     */
    public void activate(LivingEntity entity, Kingdom kingdom) {
        playSound("hit");
    }

    /**
     * The placeholders of this turret for messages about it, for the owning kingdom.
     */
    public MessagePlaceholderProvider getEdits(Kingdom kingdom) {
        // Each call builds a new provider, so edits made to one do not carry over to the next.
        return getMessageContext().withContext(kingdom);
    }

    /**
     * A message for a player the turret killed, picked at random from the style's "death-messages",
     * or null if it lists none.
     */
    public String chooseDeathMessage() {
        List<String> messages = style.getOption("death-messages").getStringList();
        if (messages.isEmpty()) return null;
        // Every entry is equally likely. The empty case is handled above, because nextInt(0)
        // throws.
        return messages.get(ThreadLocalRandom.current().nextInt(messages.size()));
    }

    /**
     * Turrets show no hologram of their own.
     */
    @Override
    public void updateHolograms() {
    }

    @Override
    protected void addTo(Land land) {
        // Keyed by the origin's block, so a land holds at most one turret per block.
        land.unsafeGetTurrets().put(origin.toBlockVector(), this);
        TurretFactory.updateTurretLand(land);
    }

    @Override
    protected void removeFrom(Land land) {
        // The two-argument remove only removes the entry if it still maps to this turret, so a
        // different turret now standing on the block is kept.
        land.unsafeGetTurrets().remove(origin.toBlockVector(), this);
        // Called after both adding and removing, so the factory always sees the land's current
        // turrets.
        TurretFactory.updateTurretLand(land);
    }

    @Override
    public KingdomBuildingHandler<?> getKingdomBlockHandler() {
        return TurretManager.INSTANCE;
    }
}

package org.renvaro.constants.land.turrets.objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.types.TurretTypeRanged;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.utils.MathUtils;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A turret that shoots at targets in its range. It holds ammo (one per shot), cools down after
 * each activation for its style's "cooldown" turret ticks, and may be fired by a seated player
 * instead ("manual").
 */
public class RangedTurret extends Turret {
    /**
     * Whether the shots are stopped by the blocks in their way. The walk along the shot below needs
     * nothing from the server, so it always does.
     */
    public static final boolean SUPPORTS_RAY_TRACING = true;

    private int ammo;
    private int cooldown;
    private boolean manual;

    public RangedTurret(TurretStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    public int getAmmo() {
        return ammo;
    }

    public void setAmmo(int ammo) {
        // Ammo never goes below 0, so subtracting one from an empty turret leaves it at 0.
        this.ammo = Math.max(0, ammo);
    }

    public boolean isOutOfAmmo() {
        return ammo <= 0;
    }

    /**
     * The turret ticks left before it can shoot again.
     */
    public int getCooldown() {
        return cooldown;
    }

    public boolean isInCooldown() {
        return cooldown > 0;
    }

    /**
     * One turret tick: brings the cooldown one step closer to its end.
     */
    public void tick() {
        // Stops at 0, so extra ticks do no harm.
        if (cooldown > 0) cooldown--;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    @Override
    public boolean canFunction() {
        // A ranged turret also waits out its cooldown and needs at least one ammo.
        return super.canFunction() && !isInCooldown() && !isOutOfAmmo();
    }

    /**
     * Starts the cooldown after the turret acted.
     */
    public void postActivation(Kingdom kingdom) {
        // The formula is cut down to a whole number of turret ticks; for example, 2.9 gives 2.
        cooldown = (int) eval("cooldown", kingdom);
    }

    public double getRange(Kingdom kingdom) {
        return eval("range", kingdom);
    }

    public int getMaxTargets(Kingdom kingdom) {
        // Always at least one target; for example, a formula that gives 0.7 allows 1.
        return Math.max(1, (int) eval("max-targets", kingdom));
    }

    /**
     * The kind of entity the turret shoots, or null when its style shoots nothing.
     */
    public EntityType getProjectile() {
        String projectile = style.getOption("projectile").getString();
        // Upper-cased in English so that names stay right under any default locale. valueOf throws
        // when the name is not an entity type.
        return projectile == null ? null : EntityType.valueOf(projectile.toUpperCase(java.util.Locale.ENGLISH));
    }

    /**
     * Whether the shots of the owning kingdom pass through blocks ("pass-through" option), so they
     * need no ray tracing.
     */
    public boolean canPassThrough(Kingdom kingdom) {
        return style.getOption("pass-through").getBoolean();
    }

    /**
     * The point the turret shoots from: the middle of the block above its origin.
     */
    public Location getActivationPoint() {
        // Half a block in on x and z and one and a half up, so the point is the middle of the
        // block above the origin.
        return origin.toBukkitLocation().add(0.5, 1.5, 0.5);
    }

    /**
     * Whether the shot reaches the target without a solid block in the way.
     */
    public boolean rayTrace(Kingdom kingdom, LivingEntity target, TurretTypeRanged.ShootingCalculations shot) {
        Location from = shot.getFrom();
        Location to = target.getLocation().add(0, target.getHeight() / 2, 0);
        // Only blocks up to the distance to the target's middle are checked, so blocks behind the
        // target don't block the shot.
        return firstSolidBlock(from, shot.getDirection(), Math.sqrt(from.distanceSquared(to))) == null;
    }

    /**
     * The first living entity in the direction from the point, within the turret's range and
     * before any solid block, or null.
     */
    public LivingEntity rayTrace(Kingdom kingdom, Location from, Vector direction) {
        double range = getRange(kingdom);
        Block wall = firstSolidBlock(from, direction, range);
        // The shot stops at the middle of the first solid block, or at full range when there is
        // none.
        double maxDistance = wall == null ? range : Math.sqrt(from.distanceSquared(wall.getLocation().add(0.5, 0.5, 0.5)));
        Vector dir = direction.clone().normalize();
        World world = from.getWorld();

        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        // getNearbyEntities searches a box, so the checks below are what really limit the shot to
        // the line and its length.
        for (Entity entity : world.getNearbyEntities(from, range, range, range)) {
            if (!(entity instanceof LivingEntity)) continue;
            LivingEntity living = (LivingEntity) entity;
            Location at = living.getLocation().add(0, living.getHeight() / 2, 0);
            Vector toEntity = new Vector(at.getX() - from.getX(), at.getY() - from.getY(), at.getZ() - from.getZ());
            double along = toEntity.dot(dir);
            // This skips entities at or behind the point and those beyond the wall or the range.
            if (along <= 0 || along > maxDistance) continue;
            // Distance from the entity's middle to the line of the shot.
            double off = toEntity.clone().subtract(dir.clone().multiply(along)).length();
            // The hit radius is half the entity's larger size; for example, a body 1.8 high counts
            // within 0.9 of the line.
            if (off > Math.max(living.getWidth(), living.getHeight()) / 2) continue;
            // The nearest entity along the line wins, not the one nearest the line.
            if (along < closestDistance) {
                closestDistance = along;
                closest = living;
            }
        }
        return closest;
    }

    /**
     * Walks along the line in steps of a quarter block.
     */
    private static Block firstSolidBlock(Location from, Vector direction, double distance) {
        // The block at the start point is checked too. A distance of 1 checks the points at 0,
        // 0.25, 0.5 and 0.75 along the line.
        Vector step = direction.clone().normalize().multiply(0.25);
        Location at = from.clone();
        for (double walked = 0; walked < distance; walked += 0.25) {
            Block block = at.getBlock();
            if (block.getType().isSolid()) return block;
            at.add(step);
        }
        return null;
    }

    /**
     * Fills the turret up to its style's "max-ammo" for the kingdom's resource points ("ammo-cost"
     * per ammo), as much as the kingdom can pay.
     *
     * @return the ammo added.
     */
    public int fillAmmo(Kingdom kingdom, KingdomPlayer player, TurretAmmoFillEvent.FillType fillType) {
        // With max-ammo 20 and 5 loaded, 15 are missing. When the turret is already full, or over,
        // nothing happens and nothing is charged.
        int missing = (int) eval("max-ammo", kingdom) - ammo;
        if (missing <= 0) return 0;

        double costEach = MathUtils.eval(style.getOption("ammo-cost").getMathExpression(), getMessageContext().withContext(kingdom));
        int amount = missing;
        // A cost of 0 or less fills the turret for free. With a cost of 2 and 11 points,
        // floor(5.5) gives 5 ammo for 10 points.
        if (costEach > 0) amount = (int) Math.min(missing, Math.floor(kingdom.getResourcePoints().get() / costEach));
        if (amount <= 0) return 0;
        double cost = amount * costEach;

        TurretAmmoFillEvent event = new TurretAmmoFillEvent(player, this, fillType, amount, cost);
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled fill charges nothing and adds no ammo.
        if (event.isCancelled()) return 0;

        // Paid just before the ammo is added, once the event has let the fill go ahead.
        kingdom.getResourcePoints().add(-cost);
        setAmmo(ammo + amount);
        return amount;
    }

    /**
     * Also keeps its ammo.
     */
    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        // Only the ammo is saved, so cooldown and manual start again at 0 and false after a load.
        context.getDataProvider().setInt("ammo", ammo);
    }

    @Override
    public void deserialize(DeserializationContext<?> context) {
        super.deserialize(context);
        // Other data providers leave the ammo as it was.
        if (context.getDataProvider() instanceof SectionableDataGetter data) ammo = data.getInt("ammo");
    }

    @Override
    public void addMessageContextEdits(MessagePlaceholderProvider context) {
        super.addMessageContextEdits(context);
        context.raw("ammo", ammo);
        context.raw("manual", manual);
    }
}

/*
 * Gives ranged turrets their behaviour: building makes a RangedTurret, the menu adds an ammo fill
 * button and upgrades, and activation spawns the style's projectile entity. The shot comes from a
 * ShootingCalculations stored in the activation event's metadata under ShootingCalculations.NS, or
 * else calcShot aims it from the activation point at the target. The projectile carries the turret
 * and its kingdom as metadata, and each shot uses one ammo. ShootingCalculations holds a start
 * point, a unit direction and a speed, whose product is the velocity.
 */
package org.renvaro.constants.land.turrets.types;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.events.items.turrets.TurretAmmoFillEvent;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;

/**
 * A turret that shoots a projectile (its style's "projectile" entity type) at a target in range.
 */
public class TurretTypeRanged extends TurretType {
    public TurretTypeRanged(String name) {
        super(name);
    }

    @Override
    public boolean isRanged() {
        return true;
    }

    @Override
    public Turret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> item) {
        // tryActivate casts the building to RangedTurret, so this type must build one or a
        // subclass of it.
        return new RangedTurret(item.getStyle(), item.getLocation());
    }

    @Override
    public InteractiveGUI open(KingdomBuildingGUIContext<? extends Turret> context) {
        Turret turret = context.getBuilding();
        MessagePlaceholderProvider settings = new MessagePlaceholderProvider().withContext(turret.getLand().getKingdom());
        turret.addMessageContextEdits(settings);
        InteractiveGUI gui = new GUIBuilder("turrets/" + turret.getStyle().getName())
                .forPlayer(context.getPlayer())
                .withSettings(settings)
                .build();
        // When the builder gives no GUI, nothing is opened or registered.
        if (gui == null) return null;
        // Only a RangedTurret has ammo to fill; subclasses such as InfernoTurret get the button
        // too.
        if (turret instanceof RangedTurret) {
            // The button fills for the land's kingdom, or fills nothing when the land has none,
            // and sends an error when no ammo was added. The raw "ammo-cost" text is passed as the
            // "cost" placeholder.
            gui.push("fill-ammo", () -> {
                Kingdom kingdom = turret.getLand().getKingdom();
                int filled = kingdom == null ? 0 : ((RangedTurret) turret).fillAmmo(kingdom, context.getKingdomPlayer(), TurretAmmoFillEvent.FillType.MANUAL);
                if (filled == 0) KingdomsLang.TURRET_AMMO_CANT_FILL.sendError(context.getPlayer());
                else KingdomsLang.TURRET_AMMO_FILLED.sendMessage(context.getPlayer(), "amount", filled);
                // Reopening rebuilds the menu, so the ammo placeholder shows the new amount.
                open(context);
            }, "cost", turret.getStyle().getOption("ammo-cost").getString());
        }
        pushUpgrade(gui, context);
        gui.open();
        return context.register(gui);
    }

    /**
     * Shoots one projectile along the event's shot ({@link ShootingCalculations#NS}, or one aimed
     * at the target), using one ammo.
     *
     * @return false when the turret is cooling down, has no ammo, nothing to shoot at or no
     * projectile.
     */
    @Override
    public boolean tryActivate(TurretActivateEvent event) {
        RangedTurret turret = (RangedTurret) event.getBuilding();
        // These checks come before anything spawns, so a false result leaves the ammo and the
        // world unchanged.
        if (turret.isInCooldown() || turret.isOutOfAmmo()) return false;
        // Null when the style sets no "projectile".
        EntityType projectileType = turret.getProjectile();
        if (projectileType == null) return false;

        // A shot already stored in the event's metadata takes priority over aiming at the target.
        ShootingCalculations shot = ShootingCalculations.NS.get(event);
        if (shot == null) {
            // Without a stored shot or a target there is nothing to aim at.
            if (event.getTarget() == null) return false;
            shot = calcShot(event.getActivationPoint(), event.getTarget());
            // calcShot gives null when the target is in another world.
            if (shot == null) return false;
        }

        World world = shot.getFrom().getWorld();
        Entity projectile = world.spawn(shot.getFrom(), projectileType.getEntityClass());
        projectile.setVelocity(shot.getVelocity());
        // These tags let whatever later handles the projectile find the turret that fired it and
        // the kingdom it fired for.
        projectile.setMetadata("TURRET_ORIGIN", new FixedMetadataValue(Kingdoms.get(), turret));
        projectile.setMetadata("TURRET_KINGDOM", new FixedMetadataValue(Kingdoms.get(), event.getKingdom()));
        // The last activation is recorded only for real projectiles that were fired at a target.
        if (projectile instanceof Projectile && event.getTarget() != null) turret.setLastActivation(event);
        // setAmmo clamps at 0.
        turret.setAmmo(turret.getAmmo() - 1);
        turret.playSound("shoot");
        return true;
    }

    /**
     * The shot from the point to the middle of the target's body, or null if the target is in
     * another world.
     */
    public static ShootingCalculations calcShot(Location from, LivingEntity target) {
        Location to = target.getLocation();
        // Aiming only makes sense within one world, so a target elsewhere gives no shot.
        if (from.getWorld() != to.getWorld()) return null;
        // Half the target's height is added so the shot aims at the middle of its body rather than
        // its feet.
        Vector aim = new Vector(to.getX() - from.getX(), to.getY() + target.getHeight() / 2 - from.getY(), to.getZ() - from.getZ());
        // The speed is in blocks per tick: a target 20 blocks away gives speed 2, reached in 10
        // ticks. A target 4 blocks away gives 0.4, which is raised to 1.
        double distance = aim.length();
        // Fast enough to reach the target in about half a second, never slower than 1 block a tick.
        return new ShootingCalculations(from, aim, Math.max(1, distance / 10));
    }

    /**
     * Where a shot starts, where it goes and how fast.
     */
    public static final class ShootingCalculations {
        /**
         * The key a shot is kept under in an activation's metadata, so the turret type does not
         * aim again.
         */
        public static final Key NS = new Key(Namespace.kingdoms("SHOOTING_CALCULATIONS"));

        /**
         * Stored as given, not copied, so changing the passed Location moves the shot.
         */
        private final Location from;
        private final Vector direction;
        private final double speed;

        public ShootingCalculations(Location from, Vector direction, double speed) {
            this.from = from;
            // Normalizing a copy keeps the caller's vector unchanged and makes the velocity's
            // length equal the speed.
            this.direction = direction.clone().normalize();
            this.speed = speed;
        }

        public Location getFrom() {
            return from;
        }

        /**
         * Always a unit vector.
         */
        public Vector getDirection() {
            return direction;
        }

        public double getSpeed() {
            return speed;
        }

        /**
         * A new vector each call, so callers may change it freely.
         */
        public Vector getVelocity() {
            return direction.clone().multiply(speed);
        }

        public static final class Key {
            private final Namespace namespace;

            /**
             * The constructor is private, so NS is the only key.
             */
            private Key(Namespace namespace) {
                this.namespace = namespace;
            }

            public void set(Map<Namespace, Object> metadata, ShootingCalculations calculations) {
                // A shot set again under the same namespace replaces the earlier one.
                metadata.put(namespace, calculations);
            }

            public void set(TurretActivateEvent event, ShootingCalculations calculations) {
                set(event.getMetadata(), calculations);
            }

            public ShootingCalculations get(TurretActivateEvent event) {
                // Null when no shot was stored for this event.
                return (ShootingCalculations) event.getMetadata().get(namespace);
            }
        }
    }
}

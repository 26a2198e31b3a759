package org.renvaro.managers.buildings.turrets;

import org.bukkit.World;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.main.KLogger;

/**
 * One run of the turret task over the lands that hold turrets: it hands each land to a
 * {@link TurretLandTaskHandler}, which hands each of its turrets to a {@link TurretTurretTaskHandler}.
 */
public final class TurretIterationTaskHandler {
    /**
     * Whether debugging is on for this run.
     */
    final boolean g_debug;
    /**
     * The debug logger; null when not debugging.
     */
    final KLogger logger;
    /**
     * How many turrets this run handled, counted only while debugging.
     */
    int totalHandledTurrets;

    /**
     * The logger is expected to be null when debug is false, so use it only when g_debug is set.
     */
    public TurretIterationTaskHandler(boolean debug, KLogger logger) {
        this.g_debug = debug;
        this.logger = logger;
    }

    /**
     * The regulator of a land, looked up once, when first asked for.
     */
    public static final class Regulatable {
        private final Land land;
        /**
         * A separate flag is needed because null is a valid result: without it a land with no
         * regulator would be looked up again on every call.
         */
        private boolean looked;
        private Regulator regulator;

        private Regulatable(Land land) {
            this.land = land;
        }

        /**
         * The land's regulator, or null when it has none.
         */
        public Regulator get() {
            if (!looked) {
                regulator = land.getStructure(Regulator.class);
                looked = true;
            }
            return regulator;
        }

        public boolean isPresent() {
            return get() != null;
        }
    }

    /**
     * The turrets of one land, with what they share: the land's kingdom, world and regulator.
     */
    public class TurretLandTaskHandler {
        protected final TurretIterationTaskHandler iteration;
        protected final Land land;
        protected final Kingdom kingdom;
        protected final World world;
        protected final Regulatable regulatable;

        public TurretLandTaskHandler(Land land) {
            // The run is kept as a field, so copies made by the protected constructor point to the
            // same run and its counters.
            this.iteration = TurretIterationTaskHandler.this;
            this.land = land;
            this.kingdom = land.getKingdom();
            this.world = land.getLocation().getBukkitWorld();
            // Copies share this one Regulatable, so the regulator is looked up at most once for
            // the land and everything handled from it.
            this.regulatable = new Regulatable(land);
        }

        /**
         * Shares the land, kingdom, world and regulator of the other handler.
         */
        protected TurretLandTaskHandler(TurretLandTaskHandler other) {
            this.iteration = other.iteration;
            this.land = other.land;
            this.kingdom = other.kingdom;
            this.world = other.world;
            this.regulatable = other.regulatable;
        }

        /**
         * Handles each turret of the land; nothing when the land has no kingdom, its world is
         * not loaded or its regulator has turned its turrets off.
         */
        public void handle() {
            if (kingdom == null || world == null) return;
            // isPresent already did the lookup, so the second get only returns the cached
            // regulator.
            if (regulatable.isPresent() && regulatable.get().hasRule(Regulator.Rule.DISABLE_TURRETS)) return;
            // The loop walks an array copy of the turrets, so turrets added or removed while a
            // turret is handled don't change this loop.
            for (Turret turret : land.getTurrets().values().toArray(new Turret[0])) {
                new TurretTurretTaskHandler(this, turret).handleTurret();
            }
        }
    }
}

package org.renvaro.constants.land.structures.objects;

import org.bukkit.Bukkit;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.items.structures.ExtractorCollectEvent;
import org.renvaro.utils.MathUtils;

/**
 * A structure that gathers resource points for its kingdom: its style's "resource-points" every
 * "every" seconds, up to "max", until someone collects them.
 */
public class Extractor extends Structure {
    /**
     * Set when the object is made, so a new extractor gathers from then. deserialize replaces it
     * with a saved time if there is one.
     */
    private long lastCollected = System.currentTimeMillis();
    private double collectedResourcePoints;

    public Extractor(StructureStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    private double eval(String option, Kingdom kingdom) {
        return MathUtils.eval(style.getOption(option).getMathExpression(), getMessageContext().withContext(kingdom));
    }

    /**
     * The resource points gathered since the last collection.
     */
    public double getResourcePoints() {
        Kingdom kingdom = getLand().getKingdom();
        double everyMillis = eval("every", kingdom) * 1000;
        // A zero or negative period would divide by zero or count negative periods, so nothing is
        // gathered.
        if (everyMillis <= 0) return 0;
        // Only whole periods count. With every = 60 (60000 ms) and 150000 ms elapsed, that is 2
        // periods. At 10 points each with max 50, the result is min(50, 20) = 20.
        long periods = (long) ((System.currentTimeMillis() - lastCollected) / everyMillis);
        return Math.min(eval("max", kingdom), periods * eval("resource-points", kingdom));
    }

    /**
     * The amount of the last collection.
     */
    public double getCollectedResourcePoints() {
        return collectedResourcePoints;
    }

    /**
     * Also keeps when it was last collected, so that it goes on gathering over a restart.
     */
    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setLong("lastCollected", lastCollected);
    }

    /**
     * An item keeps no collection time: a placed extractor starts gathering then.
     */
    @Override
    public void deserialize(DeserializationContext<?> context) {
        super.deserialize(context);
        // Zero stands for no saved time, which keeps the construction time.
        long lastCollected = context.getDataProvider() instanceof SectionableDataGetter data ? data.getLong("lastCollected") : 0;
        if (lastCollected != 0) this.lastCollected = lastCollected;
    }

    /**
     * Gives the gathered resource points to the kingdom of the extractor's land and starts
     * gathering again.
     *
     * @return the amount collected, 0 when nothing was gathered or the collection was cancelled.
     */
    public double collect(KingdomPlayer player) {
        Kingdom kingdom = getLand().getKingdom();
        // A land without a kingdom yields nothing, and its timer is not reset.
        if (kingdom == null) return 0;
        double amount = getResourcePoints();
        if (amount <= 0) return 0;

        // Set before the event so its listeners can read the amount through
        // getCollectedResourcePoints.
        collectedResourcePoints = amount;
        ExtractorCollectEvent event = new ExtractorCollectEvent(player, this);
        Bukkit.getPluginManager().callEvent(event);
        // When cancelled the timer is left alone, so the points stay to be collected later.
        if (event.isCancelled()) return 0;

        kingdom.getResourcePoints().add(amount);
        // The timer restarts after the points are added. Progress through an unfinished period is
        // dropped.
        lastCollected = System.currentTimeMillis();
        return amount;
    }
}

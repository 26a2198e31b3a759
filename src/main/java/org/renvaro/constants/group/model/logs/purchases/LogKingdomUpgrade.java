/*
 * Holds the data shared by every upgrade log: the resource point cost and the levels before and
 * after, on top of the player id from LogPlayerOperator. The class is abstract and defines no
 * provider, so each concrete subclass supplies its own and adds what was upgraded. Subclasses must
 * call super in serialize, deserialize and addEdits so these three values are written, read and
 * exposed along with theirs.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.misc.LogPlayerOperator;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player upgraded something of the kingdom, from one level to another, for resource points.
 */
public abstract class LogKingdomUpgrade extends LogPlayerOperator {
    /**
     * Cost is a long while the levels are ints.
     */
    private long resourcePointsCost;
    /**
     * Stored as given; nothing here requires newLevel to be above oldLevel.
     */
    private int oldLevel, newLevel;

    protected LogKingdomUpgrade() {}

    protected LogKingdomUpgrade(long resourcePointsCost, UUID playerId, int oldLevel, int newLevel) {
        super(playerId);
        this.resourcePointsCost = resourcePointsCost;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
    }

    public long getResourcePointsCost() {
        return resourcePointsCost;
    }

    public int getOldLevel() {
        return oldLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // Keys are "cost", "oldLevel" and "newLevel", and deserialize reads the same three. A
        // subclass writing one of these keys to the same data provider would clash with them.
        setter.setLong("cost", resourcePointsCost);
        setter.setInt("oldLevel", oldLevel);
        setter.setInt("newLevel", newLevel);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        resourcePointsCost = getter.getLong("cost");
        oldLevel = getter.getInt("oldLevel");
        newLevel = getter.getInt("newLevel");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // raws takes alternating keys and values; a cost of 500 taking a level from 2 to 3 adds
        // cost=500, old_level=2 and new_level=3.
        provider.raws("cost", resourcePointsCost, "old_level", oldLevel, "new_level", newLevel);
    }
}

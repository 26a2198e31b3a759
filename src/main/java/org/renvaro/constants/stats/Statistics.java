package org.renvaro.constants.stats;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.NamespacedMap;

/**
 * The stats of an object, by the name of what they record.
 */
public class Statistics extends NamespacedMap<Stat> {
    public void inc(Namespace namespace) {
        inc(namespace, 1);
    }

    /**
     * Raises a count stat by the given amount, creating it at 0 first if it isn't recorded yet.
     *
     * @throws IllegalStateException if a stat of another kind is recorded under this name.
     */
    public void inc(Namespace namespace, long amount) {
        // null means nothing is recorded under this name yet.
        Stat stat = get(namespace);
        // A new stat starts at the amount itself, the same as 0 + amount. For example, inc(ns, 5)
        // on a missing stat records 5.
        if (stat == null) put(namespace, new CountStat(amount));
        else if (stat instanceof CountStat) ((CountStat) stat).setValue(((CountStat) stat).getValue() + amount);
        else throw new IllegalStateException("Cannot increase stat " + namespace + " of kind " + stat.getNamespace());
    }
}

package org.renvaro.locale.placeholders.context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.renvaro.locale.compiler.placeholders.StandardPlaceholders;
import org.renvaro.locale.placeholders.target.PlaceholderTarget;

/**
 * The variables that formulas, conditions and messages are evaluated with: named values, children
 * that answer for the names under their prefix ({@code child_name}), and the primary and secondary
 * ("other") targets the placeholders are about.
 */
public class PlaceholderContextBuilder implements PlaceholderProvider, Cloneable {
    protected Map<String, Object> placeholders = new HashMap<>();
    /**
     * Null until the first addChild, so readers must check for null; insertion order sets the
     * order children are tried.
     */
    protected Map<String, PlaceholderProvider> children;
    protected Object primaryTarget, secondaryTarget;

    /**
     * Sets a variable to the value as it is. A {@link Supplier} is asked for the value each time the
     * variable is read.
     */
    public PlaceholderContextBuilder raw(String key, Object value) {
        placeholders.put(key, value);
        return this;
    }

    /**
     * Its own overload, so a lambda binds as a Supplier and is evaluated on each read.
     */
    public PlaceholderContextBuilder raw(String key, Supplier<?> value) {
        placeholders.put(key, value);
        return this;
    }

    /**
     * Sets variables from key/value pairs: {@code raws("amount", 5, "name", "Sarah")}.
     */
    public PlaceholderContextBuilder raws(Object... keyValues) {
        // An odd count would leave a key without a value, so it fails before anything is stored.
        if (keyValues.length % 2 != 0)
            throw new IllegalArgumentException("Placeholders must come in key/value pairs: " + java.util.Arrays.toString(keyValues));
        // Keys pass through String.valueOf, so a null key becomes "null"; a later pair replaces an
        // earlier same key.
        for (int i = 0; i < keyValues.length; i += 2) placeholders.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        return this;
    }

    /** The same as {@link #raws(Object...)}, for callers' key/value edits. */
    public PlaceholderContextBuilder placeholders(Object... edits) {
        return raws(edits);
    }

    /**
     * The primary target: who or what the placeholders are about. A {@link PlaceholderTarget} is
     * unwrapped.
     */
    public PlaceholderContextBuilder withContext(Object target) {
        primaryTarget = unwrap(target);
        return this;
    }

    /** The secondary target, such as the other side of a relation. */
    public PlaceholderContextBuilder other(Object target) {
        secondaryTarget = unwrap(target);
        return this;
    }

    public void setSecondaryTarget(Object target) {
        secondaryTarget = unwrap(target);
    }

    public Object getPrimaryTarget() {
        return primaryTarget;
    }

    public Object getSecondaryTarget() {
        return secondaryTarget;
    }

    /** Swaps the primary and the secondary target. */
    public PlaceholderContextBuilder switchTargets() {
        Object primary = primaryTarget;
        primaryTarget = secondaryTarget;
        secondaryTarget = primary;
        return this;
    }

    private static Object unwrap(Object target) {
        return target instanceof PlaceholderTarget ? ((PlaceholderTarget) target).getTarget() : target;
    }

    /**
     * Adds a child that answers for the variables named {@code <name>_<its variable>}.
     */
    public PlaceholderContextBuilder addChild(String name, PlaceholderProvider child) {
        if (children == null) children = new LinkedHashMap<>();
        children.put(name, child);
        return this;
    }

    /** The children by name, or null when there are none. */
    public Map<String, PlaceholderProvider> getChildren() {
        return children;
    }

    public Map<String, Object> getPlaceholders() {
        return placeholders;
    }

    /**
     * Copies the other context's variables and children, replacing those of the same name.
     */
    public PlaceholderContextBuilder addAll(PlaceholderContextBuilder other) {
        placeholders.putAll(other.placeholders);
        if (other.children != null) other.children.forEach(this::addChild);
        return this;
    }

    /**
     * Copies the other context's variables, children and targets that this one doesn't have.
     */
    public PlaceholderContextBuilder inheritPlaceholders(PlaceholderContextBuilder other) {
        // Keys here win, but putIfAbsent treats a key mapped to null as absent and fills it from
        // the other.
        other.placeholders.forEach(placeholders::putIfAbsent);
        if (other.children != null) {
            other.children.forEach((name, child) -> {
                if (children == null || !children.containsKey(name)) addChild(name, child);
            });
        }
        if (primaryTarget == null) primaryTarget = other.primaryTarget;
        if (secondaryTarget == null) secondaryTarget = other.secondaryTarget;
        return this;
    }

    /** Makes room for this many variables at once, for a context that is about to get many. */
    public PlaceholderContextBuilder ensurePlaceholdersCapacity(int capacity) {
        // Sized to hold this many under the default 0.75 load factor without rehashing, e.g. 30
        // gives 41; never below the current size.
        Map<String, Object> resized = new HashMap<>(Math.max(capacity, placeholders.size()) * 4 / 3 + 1);
        resized.putAll(placeholders);
        placeholders = resized;
        return this;
    }

    /**
     * The value of the variable, looked up in this context's own variables, then in the child whose
     * name is the prefix of the variable's, then among the {@code kingdoms_…} placeholders about the
     * targets; null when none has it.
     */
    @Override
    public Object processPlaceholder(String name) {
        Object value = placeholders.get(name);
        // containsKey lets a variable set to null end the lookup here instead of falling through
        // to children.
        if (value != null || placeholders.containsKey(name)) return value instanceof Supplier ? ((Supplier<?>) value).get() : value;

        if (children != null) {
            for (Map.Entry<String, PlaceholderProvider> child : children.entrySet()) {
                String prefix = child.getKey();
                // The name must go past prefix and underscore: with child "town", "town_name" asks
                // it for "name", while "town_" and "townhall" don't match.
                if (name.length() > prefix.length() + 1 && name.startsWith(prefix) && name.charAt(prefix.length()) == '_') {
                    Object childValue = child.getValue().processPlaceholder(name.substring(prefix.length() + 1));
                    // A child's null means not found, so later matching children and the standard
                    // placeholders are still tried.
                    if (childValue != null) return childValue;
                }
            }
        }
        return StandardPlaceholders.resolve(name, this);
    }

    @Override
    public PlaceholderContextBuilder clone() {
        try {
            PlaceholderContextBuilder clone = (PlaceholderContextBuilder) super.clone();
            // Copies the maps so the clone's edits don't reach this context; values and children
            // themselves are shared.
            clone.placeholders = new HashMap<>(placeholders);
            if (children != null) clone.children = new LinkedHashMap<>(children);
            return clone;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{placeholders=" + placeholders + ", children=" + (children == null ? "{}" : children.keySet()) +
                ", primaryTarget=" + primaryTarget + ", secondaryTarget=" + secondaryTarget + '}';
    }
}

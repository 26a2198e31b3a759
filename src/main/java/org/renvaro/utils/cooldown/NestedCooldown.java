/*
 * Tracks cooldowns under key paths in a tree. Every key except the last selects or creates a child
 * NestedCooldown, and the last key maps to a CooldownContainer holding a duration in milliseconds
 * and a start time. getTimeLeft finds the leaf through get and, once it has expired, calls stop,
 * which removes the leaf and walks parent links to prune nodes left empty.
 */
package org.renvaro.utils.cooldown;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NestedCooldown {
    /**
     * Followed upward by stop when pruning, and null at the root.
     */
    private final NestedCooldown parent;
    private final Map<Object, Object> children = new HashMap<>();

    public NestedCooldown() {
        this.parent = null;
    }

    public NestedCooldown(NestedCooldown parent) {
        this.parent = parent;
    }

    public boolean add(long seconds, Object... keys) {
        return add(seconds, TimeUnit.SECONDS, keys);
    }

    public boolean add(long duration, TimeUnit unit, Object... keys) {
        // This check also stops an expired leaf at the same path, so the put below replaces
        // nothing live.
        if (isInCooldown(keys)) return false;

        int depth = 0;
        NestedCooldown cooldown = this;
        for (Object key : keys) {
            depth++;
            // Example: keys (a, b) reuse or create the child under a, then store the timer under b
            // in that child.
            if (depth == keys.length) {
                cooldown.children.put(key, new CooldownContainer(unit.toMillis(duration), System.currentTimeMillis()));
                return true;
            }

            final NestedCooldown parent = cooldown;
            cooldown = (NestedCooldown) cooldown.children.computeIfAbsent(key, k -> new NestedCooldown(parent));
        }

        // Reached only with no keys, since a non-empty array returns at its last key.
        throw new AssertionError("Unable to initiate cooldown container with keys: " + Arrays.toString(keys));
    }

    public boolean isInCooldown(Object... keys) {
        return getTimeLeft(keys) != 0;
    }

    public CooldownContainer stop(Object... keys) {
        int depth = 0;
        NestedCooldown cooldown = this;
        CooldownContainer container = null;
        for (Object key : keys) {
            depth++;
            if (depth == keys.length) {
                container = (CooldownContainer) cooldown.children.remove(key);
                break;
            }

            // A missing intermediate node ends with null and no pruning.
            if ((cooldown = (NestedCooldown) cooldown.children.get(key)) == null) return null;
        }

        // Clear empty parents
        depth--;
        while (depth > 0) {
            if (!cooldown.children.isEmpty()) break;
            if ((cooldown = cooldown.parent) == null) break;
            cooldown.children.remove(keys[depth - 1]);
            depth--;
        }

        // An empty key array skips the loop and pruning and fails here.
        if (keys.length == 0)
            throw new AssertionError("Unable to find cooldown container with keys: " + Arrays.toString(keys));
        return container;
    }

    public CooldownContainer get(Object... keys) {
        int depth = 0;
        NestedCooldown cooldown = this;
        for (Object key : keys) {
            depth++;
            if (depth == keys.length) return (CooldownContainer) cooldown.children.get(key);
            if ((cooldown = (NestedCooldown) cooldown.children.get(key)) == null) return null;
        }

        throw new AssertionError("Unable to find cooldown container with keys: " + Arrays.toString(keys));
    }

    public long getTimeLeft(Object... keys) {
        CooldownContainer container;
        if ((container = get(keys)) == null) return 0;

        final long now;
        final long spent;
        if ((spent = (now = System.currentTimeMillis()) - container.start) >= container.time) {
            stop(keys);
            return 0;
        }

        return container.time - spent;
    }
}

package org.renvaro.utils.display.visualizer.visibility;

import java.util.Objects;

import org.renvaro.constants.namespace.Namespace;

/**
 * A ruling, named by its namespace, on whether a player sees a visualizer that its visibility strategy would let
 * them see. Of several rulings, the one with the highest priority wins.
 */
public final class VisibilityFilter {
    private final Namespace namespace;
    /**
     * The class itself compares nothing. The priority only matters to whoever weighs several
     * filters.
     */
    private final short priority;
    private final boolean visible;

    private VisibilityFilter(Namespace namespace, short priority, boolean visible) {
        this.namespace = Objects.requireNonNull(namespace);
        this.priority = priority;
        this.visible = visible;
    }

    /**
     * A ruling that hides the visualizer from the player.
     */
    public static VisibilityFilter hide(Namespace namespace, short priority) {
        // This is the only factory and the constructor is private, so isVisible() is always false
        // here.
        return new VisibilityFilter(namespace, priority, false);
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public short getPriority() {
        return priority;
    }

    public boolean isVisible() {
        return visible;
    }
}

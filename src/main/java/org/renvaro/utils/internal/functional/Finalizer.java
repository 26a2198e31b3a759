package org.renvaro.utils.internal.functional;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects actions that should only happen once every check before them has passed, and runs
 * them together in the order they were added.
 */
public final class Finalizer implements Runnable {
    private final List<Runnable> actions = new ArrayList<>(2);

    public void add(Runnable action) {
        actions.add(action);
    }

    @Override
    public void run() {
        // Actions run in the order they were added. An exception stops the ones after it.
        for (Runnable action : actions) action.run();
    }
}

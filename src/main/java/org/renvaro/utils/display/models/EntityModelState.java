package org.renvaro.utils.display.models;

/**
 * Where an {@link EntityVisualModel} is in its life: made, with its entities in the world, or removed.
 */
public enum EntityModelState {
    /**
     * States only move forward. A model can go from CREATED straight to REMOVED, and then it never
     * spawns.
     */
    CREATED, SPAWNED, REMOVED
}

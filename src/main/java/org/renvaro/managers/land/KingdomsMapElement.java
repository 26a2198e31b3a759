package org.renvaro.managers.land;

/**
 * Decides, before the map's own rules, what a chunk of a {@link KingdomsMap} shows.
 */
@FunctionalInterface
public interface KingdomsMapElement {
    /**
     * The map's "elements" config key for the chunk the map has loaded ({@link KingdomsMap#chunk}),
     * or null to leave it to the next element and the map's own rules.
     */
    String getElement(KingdomsMap map);
}

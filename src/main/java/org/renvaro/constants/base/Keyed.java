package org.renvaro.constants.base;

/**
 * Something stored under its own key, e.g. a kingdom under its id.
 */
public interface Keyed<K> {
    /**
     * The key this object is stored and looked up under.
     */
    K getKey();
}

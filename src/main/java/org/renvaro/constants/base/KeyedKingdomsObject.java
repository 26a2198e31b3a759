package org.renvaro.constants.base;

/**
 * A {@link KingdomsObject} stored under its own key.
 */
public abstract class KeyedKingdomsObject<K> extends KingdomsObject implements Keyed<K> {
}

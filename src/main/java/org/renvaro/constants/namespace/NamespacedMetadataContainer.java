package org.renvaro.constants.namespace;

/**
 * Something that carries extra values keyed by namespace, e.g. what listeners attach to an event.
 */
public interface NamespacedMetadataContainer {
    /**
     * Values are untyped, so a reader must know the type put under each key.
     */
    NamespacedMap<Object> getMetadata();
}

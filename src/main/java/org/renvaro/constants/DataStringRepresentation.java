package org.renvaro.constants;

/**
 * Something stored in data by a plain identifier.
 */
public interface DataStringRepresentation {
    /**
     * The identifier this is written under in saved data.
     */
    String asDataString();
}

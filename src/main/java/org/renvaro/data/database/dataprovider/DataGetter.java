package org.renvaro.data.database.dataprovider;

import java.util.UUID;

/**
 * Reads the one value it stands for, e.g. the key of a map entry. A missing value reads as null, or as 0 and false
 * for the primitive forms.
 */
public interface DataGetter {
    String asString();

    /**
     * An actual 0 and a missing value read the same here.
     */
    int asInt();

    long asLong();

    double asDouble();

    boolean asBoolean();

    UUID asUUID();
}

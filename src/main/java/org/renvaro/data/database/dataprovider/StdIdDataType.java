package org.renvaro.data.database.dataprovider;

/**
 * The key types of the stored objects.
 */
public final class StdIdDataType {
    public static final IdDataTypeHandler<java.util.UUID> UUID =
            new IdDataTypeHandler<>(java.util.UUID.class, java.util.UUID::toString, java.util.UUID::fromString);

    private StdIdDataType() {}
}

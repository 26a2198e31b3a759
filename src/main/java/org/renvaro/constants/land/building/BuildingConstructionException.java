package org.renvaro.constants.land.building;

/**
 * A construction was asked to do something its state does not allow.
 */
public class BuildingConstructionException extends IllegalStateException {
    /**
     * Transient, so serializing the exception skips the construction. After deserializing it is
     * null.
     */
    private final transient BuildingConstruction construction;

    public BuildingConstructionException(BuildingConstruction construction, String message, Throwable cause) {
        super(message, cause);
        this.construction = construction;
    }

    public BuildingConstruction getConstruction() {
        return construction;
    }
}

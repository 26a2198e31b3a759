package org.renvaro.server.location;

/**
 * The six directions a block can face.
 */
public enum Direction {
    NORTH(Type.CARDINAL),
    EAST(Type.CARDINAL),
    SOUTH(Type.CARDINAL),
    WEST(Type.CARDINAL),
    UP(Type.VERTICAL),
    DOWN(Type.VERTICAL);

    private final Type type;

    Direction(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Direction getOppositeFace() {
        switch (this) {
            case NORTH: return SOUTH;
            case EAST: return WEST;
            case SOUTH: return NORTH;
            case WEST: return EAST;
            case UP: return DOWN;
            default: return UP;
        }
    }

    /**
     * The cardinal direction that a yaw looks toward: 0 degrees looks south, 90 west, 180 north and
     * 270 (or -90) east.
     */
    public static Direction cardinalDirectionFromYaw(float yaw) {
        // Java's % keeps the sign, so adding 360 and taking % again brings any yaw into 0 to under
        // 360, e.g. -90 gives 270 and 450 gives 90.
        float degrees = ((yaw % 360) + 360) % 360;
        // Each direction covers 90 degrees around its yaw; a boundary goes to the next one round,
        // e.g. exactly 45 is west.
        if (degrees < 45 || degrees >= 315) return SOUTH;
        if (degrees < 135) return WEST;
        if (degrees < 225) return NORTH;
        return EAST;
    }

    public enum Type {
        /** North, east, south and west. */
        CARDINAL,
        /** Up and down. */
        VERTICAL
    }
}

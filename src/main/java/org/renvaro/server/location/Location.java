/*
 * An immutable position with facing in a world; add returns a shifted copy, and equality compares
 * the world's name and every coordinate and angle.
 */
package org.renvaro.server.location;

import java.util.Objects;

/**
 * A position in a world, with the direction it faces (yaw and pitch, in degrees).
 */
public final class Location {
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        // The world may not be null, since equals, hashCode and toString read its name.
        this.world = Objects.requireNonNull(world, "world");
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    /** The position at the given offset from this one, facing the same way. */
    public Location add(double x, double y, double z) {
        return new Location(world, this.x + x, this.y + y, this.z + z, yaw, pitch);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Location)) return false;
        Location other = (Location) obj;
        // Double.compare and Float.compare treat NaN as equal to itself and 0.0 as different from
        // -0.0, unlike ==.
        return world.getName().equals(other.world.getName())
                && Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0 && Double.compare(z, other.z) == 0
                && Float.compare(yaw, other.yaw) == 0 && Float.compare(pitch, other.pitch) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the values, so each hash follows Double.equals and Float.equals, the
        // same rules the comparisons in equals use.
        return Objects.hash(world.getName(), x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return world.getName() + ", " + x + ", " + y + ", " + z + ", " + yaw + ", " + pitch;
    }
}

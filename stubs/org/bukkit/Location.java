// Stand-in for the game server's API (Bukkit): a position in a world.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) {this(world, x, y, z, 0, 0);}

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {return world;}
    public void setWorld(World world) {this.world = world;}
    public double getX() {return x;}
    public double getY() {return y;}
    public double getZ() {return z;}
    public void setX(double x) {this.x = x;}
    public void setY(double y) {this.y = y;}
    public void setZ(double z) {this.z = z;}
    public float getYaw() {return yaw;}
    public float getPitch() {return pitch;}
    public void setYaw(float yaw) {this.yaw = yaw;}
    public void setPitch(float pitch) {this.pitch = pitch;}
    public int getBlockX() {return (int) Math.floor(x);}
    public int getBlockY() {return (int) Math.floor(y);}
    public int getBlockZ() {return (int) Math.floor(z);}
    public Block getBlock() {return world.getBlockAt(this);}

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Location)) return false;
        Location other = (Location) obj;
        // Coordinates are compared with ==, so 0.0 and -0.0 match here. Bukkit compares their bit
        // patterns, where they differ.
        return Objects.equals(world, other.world) && x == other.x && y == other.y && z == other.z && yaw == other.yaw && pitch == other.pitch;
    }

    @Override
    public int hashCode() {return Objects.hash(world, x, y, z, yaw, pitch);}

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + '}';
    }

    /** The square of the distance to the other location, which must be in the same world. */
    public double distanceSquared(Location other) {
        // Only the two world references are compared, so two locations with no world still get a
        // distance. Bukkit throws when either world is null.
        if (other.getWorld() != world) throw new IllegalArgumentException("Cannot measure distance between different worlds");
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Moves this location by the vector. */
    public Location add(org.bukkit.util.Vector vector) {return add(vector.getX(), vector.getY(), vector.getZ());}

    /** The coordinates of this location as a vector. */
    public org.bukkit.util.Vector toVector() {return new org.bukkit.util.Vector(x, y, z);}

    /** The unit vector along which something at this location looks, from its yaw and pitch. */
    public org.bukkit.util.Vector getDirection() {
        double yawRadians = Math.toRadians(yaw), pitchRadians = Math.toRadians(pitch);
        double xz = Math.cos(pitchRadians);
        return new org.bukkit.util.Vector(-xz * Math.sin(yawRadians), -Math.sin(pitchRadians), xz * Math.cos(yawRadians));
    }
    /** The coordinates as a vector. */
}

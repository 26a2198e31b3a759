// Stand-in for the game server's API (Bukkit): a mutable vector of three doubles (a direction, a velocity).
package org.bukkit.util;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.joml.Vector3f;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector() {}

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {return x;}
    public double getY() {return y;}
    public double getZ() {return z;}
    public Vector setX(double x) {this.x = x; return this;}
    public Vector setY(double y) {this.y = y; return this;}
    public Vector setZ(double z) {this.z = z; return this;}

    public Vector add(Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double dot(Vector other) {return x * other.x + y * other.y + z * other.z;}
    public double lengthSquared() {return x * x + y * y + z * z;}
    public double length() {return Math.sqrt(lengthSquared());}

    /** Makes this vector one long, keeping its direction. */
    public Vector normalize() {
        double length = length();
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    public Location toLocation(World world) {return new Location(world, x, y, z);}

    public Vector3f toVector3f() {return new Vector3f((float) x, (float) y, (float) z);}

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vector)) return false;
        Vector other = (Vector) obj;
        // Exact comparison, so a vector of 0.1 + 0.2 differs from one of 0.3; Bukkit's Vector
        // treats coordinates closer than 0.000001 as equal and also requires both objects to be of
        // the same class.
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {return Objects.hash(x, y, z);}

    @Override
    public String toString() {return x + "," + y + "," + z;}

    public Vector multiply(int factor) {return multiply((double) factor);}
}

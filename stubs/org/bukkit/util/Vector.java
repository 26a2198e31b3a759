// Stand-in for the game server's API (Bukkit): a mutable 3D vector.
package org.bukkit.util;

import org.joml.Vector3f;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {return x;}
    public double getY() {return y;}
    public double getZ() {return z;}

    /** Subtracts the other vector from this one, and returns this one. */
    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector3f toVector3f() {return new Vector3f((float) x, (float) y, (float) z);}
}

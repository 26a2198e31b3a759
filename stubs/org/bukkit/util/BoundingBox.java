// Stand-in for the game server's API (Bukkit): an axis-aligned box between two corners.
package org.bukkit.util;

public class BoundingBox {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public double getHeight() {return maxY - minY;}
    public double getWidthX() {return maxX - minX;}
    public double getWidthZ() {return maxZ - minZ;}
}

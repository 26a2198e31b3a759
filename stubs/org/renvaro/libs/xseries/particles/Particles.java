// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): particle shapes, with only the
// members that the plug-in calls.
package org.renvaro.libs.xseries.particles;

import java.util.function.BooleanSupplier;

import org.bukkit.Location;

public final class Particles {
    private Particles() {}

    /** Draws the edges of the box between the two corners, a particle every {@code rate} blocks. */
    public static void cube(Location start, Location end, double rate, ParticleDisplay display) {
        double minX = Math.min(start.getX(), end.getX()), maxX = Math.max(start.getX(), end.getX());
        double minY = Math.min(start.getY(), end.getY()), maxY = Math.max(start.getY(), end.getY());
        double minZ = Math.min(start.getZ(), end.getZ()), maxZ = Math.max(start.getZ(), end.getZ());
        for (double x = minX; x <= maxX; x += rate) {
            for (double y : new double[]{minY, maxY}) for (double z : new double[]{minZ, maxZ}) display.spawn(at(start, x, y, z));
        }
        for (double y = minY; y <= maxY; y += rate) {
            for (double x : new double[]{minX, maxX}) for (double z : new double[]{minZ, maxZ}) display.spawn(at(start, x, y, z));
        }
        for (double z = minZ; z <= maxZ; z += rate) {
            for (double x : new double[]{minX, maxX}) for (double y : new double[]{minY, maxY}) display.spawn(at(start, x, y, z));
        }
    }

    private static Location at(Location world, double x, double y, double z) {
        return new Location(world.getWorld(), x, y, z);
    }

    /**
     * A black hole around the display's location: {@code points} particles on a circle that shrinks from
     * {@code radius} to the center while turning, {@code mode} times around per fall. Each call of the returned
     * supplier draws the next step (the circle shrinks by {@code rate} of the radius each step); it returns
     * whether steps are left of the {@code time} steps.
     */
    public static BooleanSupplier blackhole(int points, double radius, double rate, int mode, int time, ParticleDisplay display) {
        Location center = display.getLocation().clone();
        int stepsPerFall = Math.max(1, (int) Math.round(1 / rate));
        return new BooleanSupplier() {
            private int step;

            @Override
            public boolean getAsBoolean() {
                if (step >= time) return false;
                double fall = (step % stepsPerFall) / (double) stepsPerFall;
                double currentRadius = radius * (1 - fall);
                double turn = fall * mode * 2 * Math.PI;
                for (int i = 0; i < points; i++) {
                    double angle = 2 * Math.PI * i / points + turn;
                    display.spawn(center.clone().add(currentRadius * Math.cos(angle), 0, currentRadius * Math.sin(angle)));
                }
                step++;
                return step < time;
            }
        };
    }
}

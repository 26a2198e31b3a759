package org.renvaro.server.location;

/**
 * A point or an offset in space, in no particular world.
 */
public final class Vector3 {
    public static final Vector3 ZERO = new Vector3(0, 0, 0);

    private final double x, y, z;

    private Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Takes any numbers, so that Kotlin callers may mix whole numbers and decimals. */
    public static Vector3 of(Number x, Number y, Number z) {
        // Any Number type works, e.g. an Integer 1 beside a Double 1.5; a null number throws
        // NullPointerException.
        return new Vector3(x.doubleValue(), y.doubleValue(), z.doubleValue());
    }

    public static Vector3 of(BlockPoint3D point) {
        return new Vector3(point.getX(), point.getY(), point.getZ());
    }

    /**
     * Reads three numbers separated by commas and/or spaces, e.g. {@code 0, 1.5, 0}.
     *
     * @throws IllegalArgumentException if the text is not three numbers.
     */
    public static Vector3 fromString(String text) {
        // A comma or whitespace, with any spaces around it, splits the text, so "0,1.5,0", "0 1.5
        // 0" and "0 , 1.5 , 0" each give three parts. Trimming first keeps leading spaces from
        // making an empty first part.
        String[] parts = text.trim().split("\\s*[,\\s]\\s*");
        if (parts.length != 3) throw new IllegalArgumentException("Not a vector of three numbers: " + text);
        try {
            return new Vector3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
        } catch (NumberFormatException e) {
            // An empty part, as in "0,,1", also ends up here.
            throw new IllegalArgumentException("Not a vector of three numbers: " + text, e);
        }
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

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vector3)) return false;
        Vector3 other = (Vector3) obj;
        // Double.compare keeps equals in line with hashCode for NaN and for -0.0.
        return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0 && Double.compare(z, other.z) == 0;
    }

    @Override
    public int hashCode() {
        return (31 * Double.hashCode(x) + Double.hashCode(y)) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return x + ", " + y + ", " + z;
    }
}

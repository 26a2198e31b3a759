// Stand-in for the game server's API (Bukkit): a color with transparency.
package org.bukkit;

public final class Color {
    private final int alpha, red, green, blue;

    private Color(int alpha, int red, int green, int blue) {
        for (int part : new int[]{alpha, red, green, blue}) {
            if (part < 0 || part > 255) throw new IllegalArgumentException("Color part out of 0-255: " + part);
        }
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {return new Color(alpha, red, green, blue);}

    public int getAlpha() {return alpha;}
    public int getRed() {return red;}
    public int getGreen() {return green;}
    public int getBlue() {return blue;}
}

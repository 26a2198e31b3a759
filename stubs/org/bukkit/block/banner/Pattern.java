// Stand-in for the game server's API (Bukkit): one pattern layer of a banner.
package org.bukkit.block.banner;

import org.bukkit.DyeColor;

public class Pattern {
    private final DyeColor color;
    private final String pattern;

    public Pattern(DyeColor color, String pattern) {
        this.color = color;
        this.pattern = pattern;
    }

    public DyeColor getColor() {return color;}
    public String getPattern() {return pattern;}
}

// Stand-in for the game server's API (Bukkit): a display entity that shows text.
package org.bukkit.entity;

public interface TextDisplay extends Display {
    String getText();

    void setText(String text);

    void setAlignment(TextAlignment alignment);
    /** The width in pixels after which lines wrap. */
    void setLineWidth(int width);
    void setBackgroundColor(org.bukkit.Color color);
    void setTextOpacity(byte opacity);
    void setShadowed(boolean shadowed);
    void setSeeThrough(boolean seeThrough);
    void setDefaultBackground(boolean defaultBackground);

    enum TextAlignment {CENTER, LEFT, RIGHT}
}

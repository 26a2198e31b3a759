// Stand-in for the game server's API (Bukkit): a display entity that shows text.
package org.bukkit.entity;

public interface TextDisplay extends Display {
    String getText();

    void setText(String text);
}

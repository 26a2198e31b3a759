/*
 * Holds a hologram's messenger and optional text display settings, read from a config section, and
 * applies them to a display entity. Only the messenger is required. Every other field stays null
 * when its key is absent, and apply then leaves that property of the entity as it was. The text
 * itself is not set here; callers use the messenger for it.
 */
package org.renvaro.utils.display.models;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;
import org.joml.Vector3f;
import org.bukkit.util.Transformation;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.utils.config.ConfigSection;

/**
 * The text of a text display and how it is shown. Each other setting is null when it is left as the server's
 * default.
 */
public final class TextDisplayEntitySettings {
    private final Messenger messenger;
    private final Display.Billboard billboard;
    private final TextDisplay.TextAlignment alignment;
    private final Integer lineWidth;
    private final Color backgroundColor;
    private final Byte textOpacity;
    private final Boolean shadowed, seeThrough, defaultBackground;
    private final Float viewRange, scale;

    public TextDisplayEntitySettings(Messenger messenger, Display.Billboard billboard, TextDisplay.TextAlignment alignment,
                                     Integer lineWidth, Color backgroundColor, Byte textOpacity,
                                     Boolean shadowed, Boolean seeThrough, Boolean defaultBackground,
                                     Float viewRange, Float scale) {
        // The messenger is the one required value; a null one throws NullPointerException right
        // away.
        this.messenger = Objects.requireNonNull(messenger);
        this.billboard = billboard;
        this.alignment = alignment;
        this.lineWidth = lineWidth;
        this.backgroundColor = backgroundColor;
        this.textOpacity = textOpacity;
        this.shadowed = shadowed;
        this.seeThrough = seeThrough;
        this.defaultBackground = defaultBackground;
        this.viewRange = viewRange;
        this.scale = scale;
    }

    /**
     * Reads the settings that the section sets: billboard, alignment (names), line-width, background-color
     * ("r, g, b" or "r, g, b, a"), opacity (0-255), shadow, see-through, default-background, view-range and
     * scale.
     */
    public static TextDisplayEntitySettings from(Messenger messenger, ConfigSection section) {
        // Each key is read only when the section sets it, otherwise the argument is null.
        // Billboard and alignment names are upper-cased before valueOf, so "center" matches
        // CENTER, and an unknown name throws IllegalArgumentException. Opacity is cast to a byte,
        // so 255 is stored as -1 and 200 as -56. View range and scale are narrowed from double to
        // float.
        return new TextDisplayEntitySettings(
                messenger,
                section.isSet("billboard") ? Display.Billboard.valueOf(section.getString("billboard").toUpperCase(Locale.ENGLISH)) : null,
                section.isSet("alignment") ? TextDisplay.TextAlignment.valueOf(section.getString("alignment").toUpperCase(Locale.ENGLISH)) : null,
                section.isSet("line-width") ? section.getInt("line-width") : null,
                section.isSet("background-color") ? parseColor(section.getString("background-color")) : null,
                section.isSet("opacity") ? (byte) section.getInt("opacity") : null,
                section.isSet("shadow") ? section.getBoolean("shadow") : null,
                section.isSet("see-through") ? section.getBoolean("see-through") : null,
                section.isSet("default-background") ? section.getBoolean("default-background") : null,
                section.isSet("view-range") ? (float) section.getDouble("view-range") : null,
                section.isSet("scale") ? (float) section.getDouble("scale") : null
        );
    }

    /**
     * The text is split on commas and each part is trimmed, so spaces around the numbers are
     * allowed. For example, "255, 0, 0" gives opaque red (alpha 255), and "0,0,0,128" gives
     * half-transparent black. Any other number of parts throws IllegalArgumentException, and a
     * part that is not an integer throws NumberFormatException.
     */
    private static Color parseColor(String text) {
        String[] parts = text.split(",");
        if (parts.length != 3 && parts.length != 4)
            throw new IllegalArgumentException("Text display background color must be 'r, g, b' or 'r, g, b, a': " + text);
        int red = Integer.parseInt(parts[0].trim()), green = Integer.parseInt(parts[1].trim()), blue = Integer.parseInt(parts[2].trim());
        int alpha = parts.length == 4 ? Integer.parseInt(parts[3].trim()) : 255;
        return Color.fromARGB(alpha, red, green, blue);
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Applies the settings that are set to the display (the text aside).
     */
    public void apply(TextDisplay display) {
        // Each setter runs only for a configured value, so an entity's own settings survive when
        // the config leaves a key out.
        if (billboard != null) display.setBillboard(billboard);
        if (alignment != null) display.setAlignment(alignment);
        if (lineWidth != null) display.setLineWidth(lineWidth);
        if (backgroundColor != null) display.setBackgroundColor(backgroundColor);
        if (textOpacity != null) display.setTextOpacity(textOpacity);
        if (shadowed != null) display.setShadowed(shadowed);
        if (seeThrough != null) display.setSeeThrough(seeThrough);
        if (defaultBackground != null) display.setDefaultBackground(defaultBackground);
        if (viewRange != null) display.setViewRange(viewRange);
        // Only the scale changes. The display's current translation and both rotations are kept,
        // and the scale becomes uniform, so 2.0 gives (2, 2, 2).
        if (scale != null) {
            Transformation old = display.getTransformation();
            display.setTransformation(new Transformation(old.getTranslation(), old.getLeftRotation(), new Vector3f(scale, scale, scale), old.getRightRotation()));
        }
    }
}

package org.renvaro.gui.objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.renvaro.gui.GUIOption;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.utils.config.ConfigSection;

/**
 * Reads an option of a GUI layout:
 * <pre>
 * name-of-option:
 *   material: PAPER          # the item
 *   amount: 1
 *   name: "{$p}Text"         # compiled with the message system, built per option with its placeholders
 *   lore: ["line", ...]
 *   slot: 4                  # or slots: [0, 1, 2] (an option a list can reuse, one slot per element)
 *   interaction: DISALLOW    # DISALLOW (default), TAKE_ONLY or PUT_ONLY
 *   category: time           # options of a kind that the code looks up together
 *   commands: ["CONSOLE:say %player%"]
 *   sound: UI_BUTTON_CLICK
 *   message: "{$p}Clicked"
 * </pre>
 */
public final class GUIOptionParser {
    private GUIOptionParser() {}

    /** The option of the section; an unknown material fails with the text of {@link #unsupportedMaterial(String)}. */
    public static GUIOption parse(String guiName, String name, ConfigSection section) {
        List<Integer> slots;
        // slots wins over slot when both are set; with neither, the option has no slot and is put
        // nowhere.
        if (section.isSet("slots")) slots = section.getIntegerList("slots");
        else if (section.isSet("slot")) slots = Collections.singletonList(section.getInt("slot"));
        else slots = Collections.emptyList();

        String materialName = section.getString("material");
        // Without a material the item is stone. The name is only trimmed before the lookup.
        Material material = materialName == null ? Material.STONE : Material.getMaterial(materialName.trim());
        if (material == null)
            throw new IllegalArgumentException("In GUI '" + guiName + "', option '" + name + "': " + unsupportedMaterial(materialName));

        MessageObject displayName = section.isSet("name") ? MessageCompiler.compile(section.getString("name")) : null;
        List<MessageObject> lore = new ArrayList<>();
        for (String line : section.getStringList("lore")) lore.add(MessageCompiler.compile(line));

        String interaction = section.getString("interaction");
        // Unset means DISALLOW; an unknown name throws IllegalArgumentException from valueOf.
        // Upper-casing with the English locale keeps the result independent of the server's
        // locale.
        GUIInteractionType type = interaction == null ? GUIInteractionType.DISALLOW : GUIInteractionType.valueOf(interaction.trim().toUpperCase(Locale.ENGLISH));
        // Null when unset, so an empty list written in the layout stays distinguishable from no
        // list.
        List<String> commands = section.isSet("commands") ? section.getStringList("commands") : null;
        XSound.Record sound = XSound.parse(section.getString("sound"));
        MessageObject message = section.isSet("message") ? MessageCompiler.compile(section.getString("message")) : null;

        // Defaults to 1 when unset; a value that is set is passed on unchecked.
        int amount = section.isSet("amount") ? section.getInt("amount") : 1;
        return new GUIOption(name, section, slots, section.getString("category"), material, amount, displayName, lore,
                new GUIOption.Settings(type, commands, sound, message));
    }

    /** The explanation shown for a material that this server doesn't have. */
    public static String unsupportedMaterial(String material) {
        return "The material '" + material + "' is not supported by this server version; use another material.";
    }
}

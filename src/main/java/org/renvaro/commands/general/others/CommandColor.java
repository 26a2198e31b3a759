/*
 * Parses a color from the command's arguments, lets listeners of a GroupColorChangeEvent cancel or
 * replace it, then stores the result under the main theme's namespace in the kingdom's color map.
 * It removes that entry instead when the listeners leave no color. Only members with the SETTINGS
 * kingdom permission get past the checks in execute. parse is a pure helper that turns text into a
 * color or null.
 */
package org.renvaro.commands.general.others;

import java.awt.Color;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.constants.themes.MainTheme;
import org.renvaro.events.general.GroupColorChangeEvent;
import org.renvaro.locale.KingdomsLang;

/**
 * Sets the kingdom's color, its main theme color (shown on its nexus, map and messages), from {@code #RRGGBB}
 * or {@code r,g,b}.
 */
public class CommandColor extends KingdomsCommand {
    public CommandColor() {
        super("color", true);
    }

    /**
     * The color written as {@code #RRGGBB}, {@code RRGGBB} or {@code r,g,b}; null when it is none of these.
     */
    private static @Nullable Color parse(String text) {
        try {
            String[] rgb = text.split(",");
            // Exactly three comma-separated parts take the r,g,b form, so "255, 128, 0" gives
            // orange; "1,2" has two parts and falls through to the hex path, where its length of 3
            // makes it null.
            if (rgb.length == 3) return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
            String hex = text.startsWith("#") ? text.substring(1) : text;
            if (hex.length() != 6) return null;
            // Hex "FF8000" parses to 16744448, which the Color(int) constructor reads as red 255,
            // green 128, blue 0.
            return new Color(Integer.parseInt(hex, 16));
        } catch (IllegalArgumentException ex) {
            // Not a number, or a component outside 0-255.
            return null;
        }
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        context.requireArgs(1);

        Player player = context.senderAsPlayer();
        KingdomPlayer kingdomPlayer = context.getKingdomPlayer();
        if (!kingdomPlayer.hasPermission(StandardKingdomPermission.SETTINGS)) {
            StandardKingdomPermission.SETTINGS.sendDeniedMessage(player);
            return CommandResult.FAILED;
        }

        String text = context.joinArgs("", 0);
        Color color = parse(text);
        // Set before the null check so the invalid-color message can show what was typed; a valid
        // color overwrites it further down.
        context.var("color", text);
        if (color == null) return context.fail(KingdomsLang.COMMAND_COLOR_INVALID);

        Kingdom kingdom = kingdomPlayer.getKingdom();
        Namespace theme = MainTheme.INSTANCE.getNamespace();
        // Fired before any change, so a cancel leaves the kingdom's colors as they were and this
        // command sends no message.
        GroupColorChangeEvent event = new GroupColorChangeEvent(kingdom, theme, color, kingdomPlayer);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return CommandResult.FAILED;

        // Listeners may choose another color, or none.
        Color newColor = event.getNewColor();
        if (newColor == null) kingdom.getColors().remove(theme);
        else kingdom.getColors().put(theme, newColor);
        // getRGB carries the alpha in its top byte, so it is masked off: orange 0xFFFF8000 becomes
        // "#FF8000", and %06X keeps leading zeros, as in "#0000FF".
        context.var("color", newColor == null ? KingdomsLang.NONE : String.format("#%06X", newColor.getRGB() & 0xFFFFFF));
        context.sendMessage(KingdomsLang.COMMAND_COLOR_CHANGED);
        return CommandResult.SUCCESS;
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return context.isAtArg(0) ? context.tabComplete("<#RRGGBB>") : context.emptyTab();
    }
}

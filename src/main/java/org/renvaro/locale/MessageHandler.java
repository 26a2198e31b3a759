package org.renvaro.locale;

import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageCompilerSettings;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Sends plain texts with colour codes to the console and to players, with or without the plugin's
 * prefix, and converts colour codes.
 */
public final class MessageHandler {
    /** Put before a "plugin message" so its reader knows where it comes from. */
    public static final String PREFIX = "&8[&2Kingdoms&8] ";

    /**
     * Only § codes: a colour or format code, or the hex form §x followed by six §-prefixed digits,
     * in any case.
     */
    private static final Pattern TRANSLATED_CODES = Pattern.compile("(?i)\u00a7(x(\u00a7[0-9a-f]){6}|[0-9a-fk-or])");
    /**
     * Also matches & codes and the &#RRGGBB form.
     */
    private static final Pattern ALL_CODES = Pattern.compile("(?i)[\u00a7&](x([\u00a7&][0-9a-f]){6}|#[0-9a-f]{6}|[0-9a-fk-or])");

    private MessageHandler() {
    }

    /** Translates {@code &} codes and {@code &#RRGGBB} colours to the game's {@code §} codes. */
    public static String colorize(String text) {
        if (text == null) return null;
        // Goes through the message compiler with colour translation only, built with an empty
        // placeholder provider.
        return MessageCompiler.compile(text, MessageCompilerSettings.none().colorize()).buildPlain(new MessagePlaceholderProvider());
    }

    /**
     * Removes the game's {@code §} codes, and also the untranslated {@code &} codes when asked.
     */
    public static String stripColors(String text, boolean untranslatedToo) {
        if (text == null) return null;
        // Only the codes are removed and the text between them stays: §aHi§r gives Hi.
        return (untranslatedToo ? ALL_CODES : TRANSLATED_CODES).matcher(text).replaceAll("");
    }

    /** Removes both {@code &} and {@code §} codes. */
    public static String removeColors(String text) {
        return stripColors(text, true);
    }

    public static void sendConsoleMessage(String message) {
        Bukkit.getConsoleSender().sendMessage(colorize(message));
    }

    public static void sendConsolePluginMessage(String message) {
        sendConsoleMessage(PREFIX + message);
    }

    public static void sendPlayerMessage(Player player, String message) {
        player.sendMessage(colorize(message));
    }

    public static void sendPlayerPluginMessage(Player player, String message) {
        sendPlayerMessage(player, PREFIX + message);
    }

    public static void sendPluginMessage(CommandSender sender, String message) {
        sender.sendMessage(colorize(PREFIX + message));
    }
}

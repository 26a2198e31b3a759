/*
 * Opens a settings GUI for the player's land map and binds its buttons to map preferences: reset
 * size, auto-map toggle, typed resize, scoreboard toggle and GUI display. The GUI is prepared with
 * placeholders for the current auto-map and scoreboard state. Most buttons change KingdomPlayer
 * state and then call execute again, which rebuilds and reopens the GUI so those placeholders show
 * the new values. Resizing uses a two-step conversation: clicking prompts for text, and the second
 * handler parses and applies it.
 */
package org.renvaro.commands.general.map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.Pair;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.land.KingdomsMap;
import org.renvaro.utils.string.StringUtils;

public class CommandMapSettings extends KingdomsCommand {
    public CommandMapSettings(KingdomsParentCommand command) {
        super("settings", command, PermissionDefault.TRUE);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        if (context.assertPlayer()) return CommandResult.FAILED;
        final Player player = context.senderAsPlayer();
        final KingdomPlayer kingdomPlayer = context.getKingdomPlayer();

        final InteractiveGUI gui;

        (gui = GUIAccessor.prepare(
                player,
                KingdomsGUI.MAP$SETTINGS.getGUIPath(),
                new MessagePlaceholderProvider()
                        .raw("auto_map_enabled", kingdomPlayer.isAutoMap())
                        .raw("scoreboard_enabled", KingdomsMap.isUsingScoreboard(player))
                        .withContext(player)
        ))
                .push("reset", () -> {
                    // Reset goes back to the configured default height and width.
                    final int height = KingdomsConfig.Map.HEIGHT.getManager().getInt();
                    final int width = KingdomsConfig.Map.WIDTH.getManager().getInt();
                    // The pair is built as height first, then width, and the resize handler keeps
                    // the same order.
                    kingdomPlayer.setMapSize(Pair.of(height, width));
                    KingdomsLang.COMMAND_MAP_SIZE_RESET.sendMessage(player);
                    // Calling execute again reopens a fresh GUI so the labels reflect the changed
                    // state.
                    execute(context);
                });
        gui.push("auto", () -> {
                    kingdomPlayer.setAutoMap(!kingdomPlayer.isAutoMap());
                    final KingdomsLang lang = kingdomPlayer.isAutoMap()
                            ? KingdomsLang.COMMAND_MAP_AUTO_ENABLED
                            : KingdomsLang.COMMAND_MAP_AUTO_DISABLED;
                    lang.sendMessage(player);
                    execute(context);
                });
        // This push takes two handlers: the first runs on click and starts the "resize"
        // conversation, the second receives the player's typed text.
        gui.push("resize", () -> {
                            KingdomsLang.NEXUS_RANK_EDITOR_ENTER_VALUE.sendMessage(player);
                            gui.startConversation("resize");
                        },
                        (input) -> {
                            // A comma takes precedence over a space, and a single value sets both
                            // sides, so "20,30" gives ["20","30"], "20 30" gives the same, and
                            // "15" gives ["15","15"].
                            String[] parts;

                            // Try to extract the height and width.
                            if (input.contains(",")) parts = StringUtils.splitArray(input, ',');
                            else if (input.contains(" ")) parts = StringUtils.splitArray(input, ' ');
                            else parts = new String[]{input, input};


                            // More than two parts, such as "10 20 30", is rejected with the
                            // invalid-height message showing the first part, and nothing changes.
                            if (parts.length != 2) {
                                KingdomsLang.COMMAND_MAP_INVALID_HEIGHT.sendMessage(player, "height", parts[0]);
                                return;
                            }

                            // The first part is read as the width and the second as the height.
                            int width;
                            try {
                                width = Integer.parseInt(parts[0].trim());
                            } catch (NumberFormatException e) {
                                KingdomsLang.COMMAND_MAP_INVALID_WIDTH.sendMessage(player, "width", parts[0]);
                                // A non-numeric part does not abort; it falls back to the
                                // configured default, so "abc,12" sets the default width and a
                                // height of 12.
                                width = KingdomsConfig.Map.WIDTH.getManager().getInt();
                            }

                            int height;
                            try {
                                height = Integer.parseInt(parts[1].trim());
                            } catch (NumberFormatException e) {
                                KingdomsLang.COMMAND_MAP_INVALID_HEIGHT.sendMessage(player, "height", parts[1]);
                                height = KingdomsConfig.Map.HEIGHT.getManager().getInt();
                            }

                            // Admins skip both limit checks. For everyone else, exceeding either
                            // limit ends the input without changing the size, and the conversation
                            // stays open.
                            if (!kingdomPlayer.isAdmin()) {
                                // Height Limit
                                final int limitHeight = KingdomsConfig.Map.LIMIT_HEIGHT.getManager().getInt();
                                if (height > limitHeight) {
                                    KingdomsLang.COMMAND_MAP_MAX_HEIGHT.sendMessage(player, "limit", limitHeight);
                                    return;
                                }

                                // Width Limit
                                final int limitWidth = KingdomsConfig.Map.LIMIT_WIDTH.getManager().getInt();
                                if (width > limitWidth) {
                                    KingdomsLang.COMMAND_MAP_MAX_WIDTH.sendMessage(player, "limit", limitWidth);
                                    return;
                                }
                            }

                            KingdomsLang.COMMAND_MAP_SIZE_CHANGED.sendMessage(player, "new_height", height, "new_width", width);
                            kingdomPlayer.setMapSize(Pair.of(height, width));
                            // The conversation is ended only after a successful resize, before the
                            // GUI is rebuilt.
                            gui.endConversation();
                            execute(context);
                        }
                );
        gui.push("scoreboard", () -> {
                    // Scoreboard display is refused when XMaterial.supports(13) is false, and the
                    // GUI is not reopened.
                    if (!XMaterial.supports(13)) {
                        context.sendError(KingdomsLang.COMMAND_MAP_SCOREBOARD_NOT_SUPPORTED);
                        return;
                    }

                    // The SCOREBOARDS map doubles as the on/off state: a non-null removal means
                    // the map was shown, so the player is returned to the server's main
                    // scoreboard; otherwise a new map scoreboard is shown.
                    if (KingdomsMap.SCOREBOARDS.remove(player.getUniqueId()) != null) {
                        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                    } else {
                        kingdomPlayer.buildMap().displayAsScoreboard();
                    }

                    execute(context);
                });
        // Unlike the other buttons, this one does not call execute, because it replaces the
        // settings GUI with the map shown as a GUI.
        gui.push("gui", () -> {
                    kingdomPlayer.buildMap().displayAsGUI();
                });

        gui.open();
        return CommandResult.SUCCESS;
    }
}

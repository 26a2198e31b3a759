package org.renvaro.managers;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.themes.ThemeProvider;
import org.renvaro.constants.themes.Themes;
import org.renvaro.data.Pair;
import org.renvaro.events.general.GroupColorChangeEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIPagination;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.OptionHandler;
import org.renvaro.gui.ReusableOptionHandler;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * The GUI where a player chooses the colors of their group, one for each theme: a click on a theme asks for its
 * color (as {@code #rrggbb}) in the chat.
 */
public final class ThemeManager {
    private final Player viewer;
    private final Group group;
    /**
     * Does nothing by default, so calling setHandlers is optional.
     */
    private Consumer<InteractiveGUI> handlers = gui -> {};

    public ThemeManager(Player viewer, Group group) {
        this.viewer = Objects.requireNonNull(viewer);
        this.group = Objects.requireNonNull(group);
    }

    /**
     * Runs with each GUI this opens, once its options are in (e.g. to add a back button).
     */
    public ThemeManager setHandlers(Consumer<InteractiveGUI> handlers) {
        this.handlers = Objects.requireNonNull(handlers);
        return this;
    }

    /**
     * Opens the themes of the group.
     *
     * @return null if the GUI can't be prepared.
     */
    public InteractiveGUI groupColorTypes() {
        return groupColorTypes(0);
    }

    private InteractiveGUI groupColorTypes(int page) {
        InteractiveGUI gui = GUIAccessor.prepare(viewer, KingdomsGUI.COLOR$PICKER_THEMES, new MessagePlaceholderProvider().withContext(group));
        // Nothing is opened and no handler runs in this case.
        if (gui == null) return null;

        // Copied so that pagination works on a fixed list.
        Collection<ThemeProvider> themes = new ArrayList<>(Themes.INSTANCE.getRegistry().values());
        // Passing this::groupColorTypes lets the page buttons reopen this GUI at another page with
        // the same viewer, group and handlers.
        Pair<ReusableOptionHandler, Collection<ThemeProvider>> pair = GUIPagination.paginate(gui, themes, "themes", page, this::groupColorTypes);
        for (ThemeProvider theme : pair.getValue()) {
            // One provider per theme, so each option shows its own theme's placeholders.
            MessagePlaceholderProvider settings = new MessagePlaceholderProvider().withContext(group);
            Themes.addValueContext(settings, group, theme);
            OptionHandler handler = pair.getKey().setSettings(settings);
            handler.onNormalClicks(option -> {
                option.sendMessage(new StaticMessenger("{$p}Enter the color (#rrggbb) for {$s}%color_displayname%{$p}:"));
                option.startConversation();
            }).setConversation((option, input) -> {
                Color color;
                try {
                    // The '#' is optional: "ff0000" and "#ff0000" both give red.
                    color = Color.decode(input.trim().startsWith("#") ? input.trim() : '#' + input.trim());
                } catch (NumberFormatException ex) {
                    option.sendError(new StaticMessenger("{$e}Not a color: {$s}%input%"), "input", input);
                    // Returns without ending the conversation, so the player can type again.
                    return;
                }
                if (!theme.isThemeAllowed(group, color)) {
                    option.sendError(new StaticMessenger("{$e}This color isn't allowed for this theme."));
                    return;
                }
                // Only a color that parses and is allowed for the theme ends the conversation.
                option.endConversation();
                change(theme, color);
                // Reopens the same page so the player sees the new color.
                groupColorTypes(page);
            });
            handler.done();
        }

        // Runs after every option is set and before opening, so handlers can still add to the GUI.
        handlers.accept(gui);
        gui.open();
        return gui;
    }

    /**
     * Sets (or with null, removes) the group's color of the theme after a {@link GroupColorChangeEvent} that wasn't
     * cancelled.
     */
    private void change(ThemeProvider theme, Color color) {
        // Listeners may cancel the change or replace the color. The event's color is stored, not
        // the one typed.
        GroupColorChangeEvent event = new GroupColorChangeEvent(group, theme.getNamespace(), color, KingdomPlayer.getKingdomPlayer(viewer));
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // A listener may set the color to null, which removes the group's color for this theme.
        if (event.getNewColor() == null) group.getColors().remove(theme.getNamespace());
        else group.getColors().put(theme.getNamespace(), event.getNewColor());
    }
}

package org.renvaro.utils;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Collects chat components one after another. Unlike Bungee's {@link ComponentBuilder}, each part keeps its own
 * formatting only: nothing is carried over from the part before it.
 */
public final class XComponentBuilder {
    /**
     * Each part is kept as given; its formatting is never merged with its neighbours'.
     */
    private final List<BaseComponent> parts = new ArrayList<>();

    public XComponentBuilder append(BaseComponent component) {
        parts.add(component);
        return this;
    }

    /** One component whose extras are the parts. */
    public TextComponent createSingular() {
        TextComponent singular = new TextComponent("");
        // The list is copied, so appending later doesn't change a component already made, but the
        // parts themselves are shared. With no parts, the result is just empty text.
        if (!parts.isEmpty()) singular.setExtra(new ArrayList<>(parts));
        return singular;
    }

    /**
     * Gives {@code to} the formatting (and with {@link ComponentBuilder.FormatRetention#ALL} the events) of
     * {@code from} that the retention keeps, replacing its own, unset values included.
     */
    public static void copyFormatting(BaseComponent to, BaseComponent from, ComponentBuilder.FormatRetention retention) {
        to.copyFormatting(from, retention, true);
    }
}

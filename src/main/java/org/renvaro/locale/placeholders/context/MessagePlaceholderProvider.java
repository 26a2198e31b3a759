package org.renvaro.locale.placeholders.context;

import java.util.Map;
import org.renvaro.constants.player.KingdomPlayer;
import java.util.function.Supplier;

import org.bukkit.command.CommandSender;
import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.compiler.MessageCompiler;

/**
 * The context a message is built with: its variables and targets, the language its language
 * variables come from, and whether colours are dropped.
 */
public class MessagePlaceholderProvider extends PlaceholderContextBuilder {
    /** When set, colour pieces are left out of what is built. */
    public boolean ignoreColors;
    /**
     * Null until set; getLanguage() then falls back to the primary target's locale or the default.
     */
    private Language language;

    /**
     * Sets a variable to the text compiled as a message, so its colours and placeholders are built
     * in place; any other value is set as it is.
     */
    public MessagePlaceholderProvider parse(String key, Object value) {
        // Strings are compiled once here, when set, not on each read; other values are stored raw.
        if (value instanceof String) placeholders.put(key, MessageCompiler.compile((String) value));
        else placeholders.put(key, value);
        return this;
    }

    public MessagePlaceholderProvider ignoreColors() {
        ignoreColors = true;
        return this;
    }

    /**
     * The language set with {@link #setLanguage(Language)}, else that of the primary target when it
     * is a sender, else the default language.
     */
    public Language getLanguage() {
        if (language != null) return language;
        // Checked on every call, so a new primary target changes the language unless one was set
        // explicitly.
        if (primaryTarget instanceof CommandSender) return LanguageManager.localeOf((CommandSender) primaryTarget);
        return Language.getDefault();
    }

    /** The language set for this context, or null when it follows its target. */
    public Language getExplicitLanguage() {
        return language;
    }

    public MessagePlaceholderProvider setLanguage(Language language) {
        this.language = language;
        return this;
    }

    @Override
    public MessagePlaceholderProvider raw(String key, Object value) {
        super.raw(key, value);
        return this;
    }

    @Override
    public MessagePlaceholderProvider raw(String key, Supplier<?> value) {
        super.raw(key, value);
        return this;
    }

    @Override
    public MessagePlaceholderProvider raws(Object... keyValues) {
        super.raws(keyValues);
        return this;
    }

    @Override
    public MessagePlaceholderProvider placeholders(Object... edits) {
        super.placeholders(edits);
        return this;
    }

    @Override
    public MessagePlaceholderProvider withContext(Object target) {
        super.withContext(target);
        return this;
    }

    @Override
    public MessagePlaceholderProvider other(Object target) {
        super.other(target);
        return this;
    }

    @Override
    public MessagePlaceholderProvider switchTargets() {
        super.switchTargets();
        return this;
    }

    @Override
    public MessagePlaceholderProvider addChild(String name, PlaceholderProvider child) {
        super.addChild(name, child);
        return this;
    }

    @Override
    public MessagePlaceholderProvider addAll(PlaceholderContextBuilder other) {
        super.addAll(other);
        return this;
    }

    @Override
    public MessagePlaceholderProvider inheritPlaceholders(PlaceholderContextBuilder other) {
        super.inheritPlaceholders(other);
        // Takes the other's language only when none is set here, just as existing variables win
        // over inherited ones.
        if (language == null && other instanceof MessagePlaceholderProvider) language = ((MessagePlaceholderProvider) other).language;
        return this;
    }

    @Override
    public MessagePlaceholderProvider ensurePlaceholdersCapacity(int capacity) {
        super.ensurePlaceholdersCapacity(capacity);
        return this;
    }

    @Override
    public MessagePlaceholderProvider clone() {
        // The superclass copies the variable and child maps; ignoreColors and language are copied
        // as field values.
        return (MessagePlaceholderProvider) super.clone();
    }

    /** Adds each of the placeholders as {@link #raw(String, Object)} does. */
    public MessagePlaceholderProvider addAll(Map<String, ?> placeholders) {
        // Each value goes through raw, not parse, so strings added here stay uncompiled.
        placeholders.forEach(this::raw);
        return this;
    }

    /**
     * A provider with no placeholders, for messages parsed without any context. It is shared, so it must never be
     * changed.
     */
    public static final MessagePlaceholderProvider DEFAULT = new MessagePlaceholderProvider();

    /**
     * Builds the messages in the language of the player who will read them.
     */
    public MessagePlaceholderProvider viewer(KingdomPlayer viewer) {
        // Only the viewer's language is taken; the viewer does not become a target.
        return setLanguage(viewer.getLanguage());
    }
}

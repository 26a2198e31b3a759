package org.renvaro.locale;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.messenger.DefaultedMessenger;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;

/**
 * The plugin's messages, each with its default text. A message's path in a language file is its
 * name in lower case with {@code -} for {@code _}; the text there (see
 * {@link org.renvaro.locale.compiler.MessageCompiler} for its syntax) is what is sent.
 */
public enum KingdomsLang implements Messenger {
    INVALID_NUMBER("{$e}Invalid number{$colon} {$s}%arg%"),
    INVALID_NUMBER_INTEGER_ONLY("{$e}Only whole numbers are allowed{$colon} {$s}%arg%"),
    INVALID_NUMBER_NEGATIVE("{$e}The number cannot be negative{$colon} {$s}%arg%"),
    INVALID_NUMBER_TOO_LARGE("{$e}The number is too large{$colon} {$s}%arg%"),
    NONE("{$sep}None"),
    UNKNOWN("{$e}Unknown"),
    ;

    private final String defaultValue;
    private final LanguageEntry entry;

    KingdomsLang(String defaultValue) {
        this.defaultValue = defaultValue;
        this.entry = new LanguageEntry(name().toLowerCase(Locale.ENGLISH).replace('_', '-'));
    }

    /** The text written to the default language's file when it lacks this message. */
    public String getDefaultValue() {
        return defaultValue;
    }

    /** The message's path in a language file. */
    public String getPath() {
        return entry.getPath()[0];
    }

    public LanguageEntry getLanguageEntry() {
        return entry;
    }

    /** The message in the language; the default language's when the language lacks it. */
    @Override
    public MessageObject getMessageObject(Language language) {
        return language.getMessage(entry, true).getMessage();
    }

    /** Sends the message to the console in the default language. */
    public void sendConsoleMessage(Object... edits) {
        sendMessage(Bukkit.getConsoleSender(), edits);
    }

    /**
     * The material's name in the reader's language: the {@code materials.<material>} entry of the
     * language file, else the material's name in words.
     */
    public static Messenger translate(XMaterial material) {
        String name = material.name().toLowerCase(Locale.ENGLISH);
        return DefaultedMessenger.oneOf(new LanguageEntryMessenger("materials", name.replace('_', '-')),
                () -> new StaticMessenger(words(name)));
    }

    /** The same as {@link #translate(XMaterial)}. */
    public static Messenger translateMaterial(XMaterial material) {
        return translate(material);
    }

    private static String words(String name) {
        StringBuilder words = new StringBuilder(name.length());
        for (String word : name.split("_")) {
            if (word.isEmpty()) continue;
            if (words.length() != 0) words.append(' ');
            words.append(Character.toUpperCase(word.charAt(0))).append(word, 1, word.length());
        }
        return words.toString();
    }
}

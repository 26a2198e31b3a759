package org.renvaro.locale.messenger;

import java.util.function.Supplier;

import org.renvaro.locale.Language;
import org.renvaro.locale.LanguageEntry;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.provider.MessageProvider;

/**
 * The message at a path of the language file, such as {@code tips, claim-land}. A language that
 * lacks it gives null, unless the messenger is {@link #safe()}.
 */
public class LanguageEntryMessenger implements Messenger {
    private final LanguageEntry entry;
    private final boolean useDefaults;

    public LanguageEntryMessenger(String... path) {
        // Messengers made this way don't use defaults, so a language that lacks the entry gives
        // null.
        this(new LanguageEntry(path), false);
    }

    private LanguageEntryMessenger(LanguageEntry entry, boolean useDefaults) {
        this.entry = entry;
        this.useDefaults = useDefaults;
    }

    public LanguageEntry getEntry() {
        return entry;
    }

    /**
     * A messenger for the same path that never gives null: a language that lacks the entry gives
     * the default language's, and when that lacks it too, the path as text.
     */
    public Messenger safe() {
        // Returns a new messenger for the same entry. This one keeps giving null for missing
        // entries.
        return new LanguageEntryMessenger(entry, true);
    }

    /** This messenger, or the other one where this gives null. */
    public DefaultedMessenger or(Supplier<Messenger> fallback) {
        // The fallback is a supplier, so it is only made when this messenger gives null.
        return DefaultedMessenger.oneOf(this, fallback);
    }

    @Override
    public MessageObject getMessageObject(Language language) {
        MessageProvider provider = language.getMessage(entry, useDefaults);
        // A language without the entry gives no provider, which becomes null here rather than an
        // error.
        return provider == null ? null : provider.getMessage();
    }

    @Override
    public String toString() {
        return "LanguageEntryMessenger(" + entry + ')';
    }
}

package org.renvaro.locale.messenger;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.renvaro.locale.Language;
import org.renvaro.locale.compiler.MessageObject;

/**
 * The first of several messengers that has the message in the language; the fallbacks are made
 * only when needed.
 */
public class DefaultedMessenger implements Messenger {
    private final Messenger first;
    private final List<Supplier<Messenger>> fallbacks;

    private DefaultedMessenger(Messenger first, List<Supplier<Messenger>> fallbacks) {
        this.first = first;
        this.fallbacks = fallbacks;
    }

    @SafeVarargs
    public static DefaultedMessenger oneOf(Messenger first, Supplier<Messenger>... fallbacks) {
        // The varargs array backs the list. With no fallbacks, only first is tried.
        return new DefaultedMessenger(first, Arrays.asList(fallbacks));
    }

    /**
     * @return the message, or null when none of the messengers has it.
     */
    @Override
    public MessageObject getMessageObject(Language language) {
        MessageObject message = first.getMessageObject(language);
        // Stops at the first non-null message. A supplier is called only when its turn is reached,
        // and again on every lookup, since nothing is cached.
        for (int i = 0; message == null && i < fallbacks.size(); i++) message = fallbacks.get(i).get().getMessageObject(language);
        return message;
    }

    @Override
    public String toString() {
        return "DefaultedMessenger(" + first + " +" + fallbacks.size() + " fallbacks)";
    }
}

package org.renvaro.locale.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Which parts of the message syntax a {@link MessageCompiler} reads (the rest stays text), its
 * extra token handlers, and what is done with its errors.
 */
public final class MessageCompilerSettings {
    boolean colorize, placeholders, variables, hovers, conditionals, newLines;
    final List<MessageTokenHandler> tokenHandlers = new ArrayList<>(0);
    Consumer<MessageCompiler> errorHandler;

    private MessageCompilerSettings() {
    }

    /** Settings that read nothing: the text stays as it is until features are turned on. */
    public static MessageCompilerSettings none() {
        return new MessageCompilerSettings();
    }

    /** Settings that read the whole syntax. */
    static MessageCompilerSettings all(Consumer<MessageCompiler> errorHandler) {
        MessageCompilerSettings settings = new MessageCompilerSettings();
        settings.colorize = settings.placeholders = settings.variables = settings.hovers = settings.conditionals = settings.newLines = true;
        settings.errorHandler = errorHandler;
        return settings;
    }

    /** Reads colour codes. */
    public MessageCompilerSettings colorize() {
        colorize = true;
        return this;
    }

    /** Asks the handler at each position before the built-in syntax. */
    public MessageCompilerSettings withTokenHandler(MessageTokenHandler handler) {
        tokenHandlers.add(handler);
        return this;
    }

    /** Reads the language's variables, such as {@code {$s}}. */
    public MessageCompilerSettings variables() {
        variables = true;
        return this;
    }

    /** Reads hover parts ({@code hover:{text;hover text;action}}). */
    public MessageCompilerSettings hovers() {
        hovers = true;
        return this;
    }
}

package org.renvaro.locale.compiler.builders;

import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.compiler.builders.context.ComplexMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.HTMLMessageBuilderContextProvider;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Something that builds into a message in each of its forms; a placeholder's value can be one.
 */
public interface MessageObjectBuilder {
    /**
     * Each build appends to the provider it is given, so several builders can be built into one
     * provider in turn, as MessageObjectLinker does.
     */
    void build(ComplexMessageBuilderContextProvider provider);

    void build(PlainMessageBuilderContextProvider provider);

    void build(HTMLMessageBuilderContextProvider provider);

    /**
     * Whether every placeholder of the message has a value in the settings.
     */
    boolean isAvailable(MessagePlaceholderProvider settings);

    /**
     * A message whose placeholders are replaced by what they build to with the settings; the rest
     * stays as it is.
     */
    MessageObject evaluatePlaceholdersOnly(MessagePlaceholderProvider settings);
}

/*
 * Turns a configuration node into a compiled message container. A plain string becomes one
 * compiled message. A section becomes condition/message pairs, with each key compiled as a
 * conditional expression and each value compiled as a message. parseRaw builds the same pairs but
 * leaves the values as raw strings. Compile problems go to an error handler that logs a warning
 * naming the option path and the source line.
 */
package org.renvaro.locale.compiler.container;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.config.accessor.KeyedConfigAccessor;
import org.renvaro.data.Pair;
import org.renvaro.libs.snakeyaml.markers.Mark;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.KLogger;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;
import org.renvaro.utils.config.ConfigSection;

/**
 * A message that is either a single compiled message or a set of messages keyed by conditions.
 */
public interface MessageContainer {
    MessageObject get(MessagePlaceholderProvider provider);

    static List<Pair<ConditionalExpression, String>> parseRaw(KeyedConfigAccessor node) {
        List<Pair<ConditionalExpression, String>> raw = new ArrayList<>();
        // An unset node yields an empty list rather than null.
        if (!node.isSet()) return raw;

        ConfigAccessor section;
        // A section means conditional variants. Otherwise the whole node is one string, paired
        // with a null condition.
        if ((section = node.getSection()) != null) {
            ConfigSection config = section.getSection();
            // Pairs are added in the order getKeys returns the keys. Each key is compiled and then
            // evaluated into a ConditionalExpression, and its value is kept uncompiled.
            for (String key : section.getKeys()) raw.add(Pair.of(ConditionalCompiler.compile(key).evaluate(), config.getString(key)));
        } else raw.add(Pair.of(null, node.getString()));

        return raw;
    }

    static MessageContainer parse(KeyedConfigAccessor node) {
        ConfigAccessor section;
        if ((section = node.getSection()) != null) {
            ConfigSection config = section.getSection();
            List<Pair<ConditionalExpression, MessageObject>> list = new ArrayList<>(2);
            MessageContainer container = new ConditionalMessageContainer(list);
            for (String key : section.getKeys()) {
                ConditionalExpression condition = ConditionalCompiler.compile(key).evaluate();
                String raw = config.getString(key);
                // The warning uses the start mark of this key's own node, so the reported line
                // points at the variant that failed rather than at the parent section.
                MessageObject msgObj = MessageCompiler.compile(raw, MessageCompiler.defaultSettingsWithErroHandler(compiler -> {
                    Mark startMark = config.getNode(key).getStartMark();
                    KLogger.warn("While parsing '" + node.getOptionPath() + "' macro, line " + startMark.getLine() + ":\n" + compiler.joinExceptions());
                }));

                list.add(Pair.of(condition, msgObj));
            }

            return container;
        } else {
            // Without a section there is one message, and warnings report the start line of the
            // node itself.
            return new SimpleMessageContainer(MessageCompiler.compile(node.getString(), MessageCompiler.defaultSettingsWithErroHandler(compiler -> {
                Mark startMark = node.getNode().getStartMark();
                KLogger.warn("While parsing '" + node.getOptionPath() + "' macro, line " + startMark.getLine() + ":\n" + compiler.joinExceptions());
            })));
        }
    }
}

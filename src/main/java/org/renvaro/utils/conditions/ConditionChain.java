package org.renvaro.utils.conditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.renvaro.libs.snakeyaml.nodes.Node;
import org.renvaro.libs.snakeyaml.nodes.SequenceNode;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.NodeInterpreter;

/**
 * Conditions in file order, each with its case: either a value of type {@code T} or a nested chain
 * for a condition whose config value is itself a section of conditions.
 */
public final class ConditionChain<T> {
    private final List<ConditionBranch<?>> cases;

    public ConditionChain(List<ConditionBranch<?>> cases) {
        this.cases = cases;
    }

    public List<ConditionBranch<?>> getCases() {
        // A read-only view, but the list given to the constructor is kept as is, so changes to
        // that list show here.
        return Collections.unmodifiableList(cases);
    }

    /**
     * The case of the first branch whose condition holds, looking into nested chains; null if none holds.
     */
    public T evaluate(PlaceholderContextProvider context) {
        return evaluate(context, true);
    }

    /**
     * The case of the first branch whose condition holds; null if none holds.
     *
     * @param nested whether nested chains are looked into; if not, branches that hold a nested chain are passed over.
     */
    @SuppressWarnings("unchecked")
    public T evaluate(PlaceholderContextProvider context, boolean nested) {
        for (ConditionBranch<?> branch : cases) {
            Object found = branch.getCase();
            // With nested off, a nested chain is passed over before its condition is even
            // evaluated.
            if (found instanceof ConditionChain && !nested) continue;
            if (!ConditionProcessor.process(branch.getCondition(), context)) continue;
            if (found instanceof ConditionChain) {
                // A nested chain in which nothing holds gives null here, and the search goes on
                // with the later branches instead of ending.
                found = ((ConditionChain<T>) found).evaluate(context, true);
                if (found == null) continue;
            }
            // Unchecked: every case that is not a chain must be a T. The parse method keeps this
            // by storing only List<T> values and chains it built itself.
            return (T) found;
        }
        return null;
    }

    /**
     * Reads a section whose keys are conditions ({@link ConditionalCompiler}) and whose values are
     * a text or a list of texts, each parsed to an item, or a nested section of conditions.
     *
     * @return the chain, or null if the section has no conditions.
     */
    public static <T> ConditionChain<List<T>> parse(ConfigSection section, Function<String, T> parser) {
        List<ConditionBranch<?>> cases = new ArrayList<>();
        for (String key : section.getKeys()) {
            Node value = section.getNode(key);
            Object parsed;
            ConfigSection nested = section.getSection(key);
            if (nested != null) {
                parsed = parse(nested, parser);
                // A nested section with no conditions is dropped, together with the condition
                // written as its key.
                if (parsed == null) continue;
            } else {
                List<T> items = new ArrayList<>();
                if (value instanceof SequenceNode) {
                    for (Node item : ((SequenceNode) value).getValue()) items.add(parser.apply(NodeInterpreter.STRING.parse(item)));
                } else {
                    items.add(parser.apply(NodeInterpreter.STRING.parse(value)));
                }
                parsed = items;
            }
            cases.add(new ConditionBranch<>(ConditionalCompiler.compile(key).evaluate(), parsed));
        }
        // Null instead of an empty chain, unlike ConditionProcessor.mapConditions, which always
        // gives a chain.
        return cases.isEmpty() ? null : new ConditionChain<>(cases);
    }
}

package org.renvaro.utils.string.tree;

import java.util.List;
import java.util.function.Function;

import org.renvaro.data.Pair;

/**
 * Paths such as {@code a/b/c} that {@link TreeBuilder} turns into a tree. Each path comes with a
 * function that turns its last part into the text shown for it, or null to show the part as it
 * is.
 */
public final class StringPathBuilder {
    final List<Pair<String, Function<String, String>>> paths;
    final String separator;

    /**
     * @param separator the text between the parts of a path; null means {@code /}.
     */
    public StringPathBuilder(List<Pair<String, Function<String, String>>> paths, String separator) {
        // The list itself is kept, so changes to it show up at the next parse.
        this.paths = paths;
        // The separator is matched literally, so "." splits on dots, not on any character.
        this.separator = separator == null ? "/" : separator;
    }
}

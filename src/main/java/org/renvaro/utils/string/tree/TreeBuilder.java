/*
 * Turns the separated paths of a StringPathBuilder into a tree of nodes, then draws that tree as
 * lines using the prefixes of a TreeStyle. Call parse before print, because print reads the style
 * and the children that parse sets. Both methods reuse the builder's one root and one list of
 * lines and clear them first, so the same builder can be parsed and printed again.
 */
package org.renvaro.utils.string.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.renvaro.data.Pair;

/**
 * Prints paths as a tree, e.g. {@code a/b}, {@code a/c} and {@code d} as
 * <pre>
 * ├── a
 * │   ├── b
 * │   └── c
 * └── d
 * </pre>
 * Children keep the order in which their paths were given.
 */
public final class TreeBuilder {
    private final StringPathBuilder paths;
    /**
     * The root has no text of its own and is never printed. Its children are the first parts of
     * the paths.
     */
    private final Node root = new Node(null);
    private DefaultStringTreeSettings.TreeStyle style;
    private final List<String> lines = new ArrayList<>();

    public TreeBuilder(StringPathBuilder paths) {
        this.paths = paths;
    }

    private static final class Node {
        /**
         * LinkedHashMap keeps insertion order, so siblings print in the order their paths first
         * appeared. A path given twice reuses the same nodes.
         */
        final Map<String, Node> children = new LinkedHashMap<>();
        Function<String, String> display;

        Node(Function<String, String> display) {
            this.display = display;
        }
    }

    /**
     * Builds the tree from the paths.
     */
    public TreeBuilder parse(DefaultStringTreeSettings.TreeStyle style) {
        this.style = style;
        root.children.clear();
        Pattern separator = Pattern.compile(Pattern.quote(paths.separator));
        for (Pair<String, Function<String, String>> path : paths.paths) {
            Node node = root;
            for (String part : separator.split(path.getKey())) {
                // Nodes created on the way, such as a for the path a/b, keep a null display and
                // print their part as it is.
                node = node.children.computeIfAbsent(part, k -> new Node(null));
            }
            // If a later path ends at the same node, its function replaces the earlier one.
            node.display = path.getValue();
        }
        return this;
    }

    /**
     * Draws the parsed tree into {@link #getLines()}.
     */
    public TreeBuilder print() {
        lines.clear();
        print(root, "", 1);
        return this;
    }

    private void print(Node node, String prefix, int depth) {
        // The root's children are at depth 1, so maxDepth 1 prints only the first parts of the
        // paths and maxDepth 0 prints nothing.
        if (depth > style.maxDepth) return;
        Iterator<Map.Entry<String, Node>> iterator = node.children.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Node> child = iterator.next();
            // Only the last child gets the lastBranch prefix. Its descendants get space instead of
            // a vertical bar, because no later sibling needs a line down to it.
            boolean last = !iterator.hasNext();
            Function<String, String> display = child.getValue().display;
            String text = display == null ? child.getKey() : display.apply(child.getKey());
            lines.add(prefix + (last ? style.lastBranch : style.branch) + text);
            print(child.getValue(), prefix + (last ? style.space : style.vertical), depth + 1);
        }
    }

    public List<String> getLines() {
        return Collections.unmodifiableList(lines);
    }
}

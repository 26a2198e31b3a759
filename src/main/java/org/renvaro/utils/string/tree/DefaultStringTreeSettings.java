package org.renvaro.utils.string.tree;

import org.renvaro.locale.compiler.MessageCompilerSettings;

/**
 * The look of a tree printed by {@link TreeBuilder}.
 */
public final class DefaultStringTreeSettings {
    private DefaultStringTreeSettings() {
    }

    /**
     * For sending a printed tree's lines as messages: colour codes, language variables and hover parts (the
     * values that the statistics tree shows on hover) are read; placeholders and other message syntax stay text.
     */
    public static final MessageCompilerSettings COMPILER_SETTINGS = MessageCompilerSettings.none().colorize().variables().hovers();

    /**
     * @param colored  whether the branch lines get a color code ({@code &8}), for trees sent
     *                 through the message compiler.
     * @param maxDepth nodes deeper than this many levels are not printed.
     */
    public static TreeStyle generateTreeStyle(boolean colored, int maxDepth) {
        String color = colored ? "&8" : "";
        String reset = colored ? "&r" : "";
        return new TreeStyle(color + "├── " + reset, color + "└── " + reset, color + "│   " + reset, "    ", maxDepth);
    }

    /**
     * The prefixes drawn before each node: {@code branch} for a node with siblings after it,
     * {@code lastBranch} for the last one, and per ancestor level {@code vertical} (more siblings
     * follow) or {@code space}.
     */
    public static final class TreeStyle {
        final String branch, lastBranch, vertical, space;
        final int maxDepth;

        TreeStyle(String branch, String lastBranch, String vertical, String space, int maxDepth) {
            this.branch = branch;
            this.lastBranch = lastBranch;
            this.vertical = vertical;
            this.space = space;
            this.maxDepth = maxDepth;
        }
    }
}

package org.renvaro.utils.internal.jdk;

/**
 * Helpers that use the stack walking API added after Java 8.
 */
public final class Java10 {
    private static final StackWalker WALKER = StackWalker.getInstance();

    private Java10() {
    }

    /**
     * Names a method on the current call stack as {@code class#method}. Depth 0 is this method,
     * 1 is the method that called it, 2 the one that called that, and so on.
     *
     * @return the name, or null if the stack is not that deep.
     */
    public static String getMethodOfCaller(int depth) {
        // The stream starts at the frame that called walk, which is this method. A depth past the
        // bottom leaves it empty and gives null.
        return WALKER.walk(frames -> frames
                .skip(depth)
                .findFirst()
                .map(frame -> frame.getClassName() + '#' + frame.getMethodName())
                .orElse(null));
    }
}

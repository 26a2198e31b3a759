package org.renvaro.locale.compiler;

/**
 * A token of its own in message text (registered in {@link MessageCompilerSettings}): at each
 * position the compiler asks its handlers first.
 */
public abstract class MessageTokenHandler {
    /**
     * @return the piece for the token at {@link MessageCompiler#getIndex()} and where it ends, or
     * null when the text there is not this handler's token.
     */
    public abstract MessageTokenResult consumeUntil(MessageCompiler compiler);
}

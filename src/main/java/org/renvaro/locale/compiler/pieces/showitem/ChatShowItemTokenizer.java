/*
 * Recognizes show-item keywords in message text during compilation. The keywords and their
 * replacement messages are read once, at class load, from the show-item "main-hand" → "replace"
 * configuration section. At the compiler's current index, consumeUntil tries each keyword in
 * configuration order. The first keyword that matches produces a ShowItemMessagePiece.
 */
package org.renvaro.locale.compiler.pieces.showitem;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.data.Pair;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.compiler.MessageTokenHandler;
import org.renvaro.locale.compiler.MessageTokenResult;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.string.Strings;

public final class ChatShowItemTokenizer extends MessageTokenHandler {
    public static final ChatShowItemTokenizer INSTANCE = new ChatShowItemTokenizer();
    /**
     * Filled in key order, and that order decides which keyword wins when one keyword is a prefix
     * of another.
     */
    private static final List<Pair<String, Messenger>> ITEM_REPLACEMENTS = new ArrayList<>();
    
    static {
        ConfigSection section = KingdomsConfig.Chat.SHOW_ITEM.getManager().getSection().get("main-hand", "replace").getSection().getSection();
        for (String key : section.getKeys()) {
            final String message = section.getString(key);
            ITEM_REPLACEMENTS.add(Pair.of(key, new StaticMessenger(message)));
        }
    }
    
    private ChatShowItemTokenizer() {
    }
    
    @Override
    public MessageTokenResult consumeUntil(MessageCompiler compiler) {
        for (Pair<String, Messenger> replacement : ITEM_REPLACEMENTS) {
            if (Strings.startsWith(compiler.getChars(), compiler.getIndex(), compiler.getChars().length, replacement.getKey())) {
                // The returned index is the keyword's last character, hence the -1. For example,
                // "[item]" (6 chars) starting at index 5 gives 5 + 6 - 1 = 10.
                return new MessageTokenResult(compiler.getIndex() + replacement.getKey().length() - 1, new ShowItemMessagePiece(replacement.getKey(), replacement.getValue()));
            }
        }
        
        // Null tells the compiler that no keyword starts at this position.
        return null;
    }
}

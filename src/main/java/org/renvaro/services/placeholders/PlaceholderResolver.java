/*
 * Turns one raw placeholder string into its text for both placeholder services. When the
 * placeholder cannot be parsed or is unknown, it returns error text in place of the value instead
 * of throwing.
 */
package org.renvaro.services.placeholders;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.renvaro.locale.compiler.builders.context.PlainMessageBuilderContextProvider;
import org.renvaro.locale.compiler.pieces.MessagePiece;
import org.renvaro.locale.compiler.placeholders.Placeholder;
import org.renvaro.locale.compiler.placeholders.PlaceholderParseException;
import org.renvaro.locale.compiler.placeholders.PlaceholderParser;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.KLogger;
import org.renvaro.utils.debugging.KingdomsDebug;

final class PlaceholderResolver {
    protected static String resolvePlaceholder(OfflinePlayer p, Player other, String placeholder, boolean isExternal) {
        Placeholder complexPlaceholder;
        try {
            // isExternal goes to the parser unchanged: the PlaceholderAPI service passes true and
            // the MVdW service passes false.
            complexPlaceholder = PlaceholderParser.parse(placeholder, isExternal);
        } catch (PlaceholderParseException ex) {
            return "Kingdoms{Placeholder error: " + ex.getMessage() + '}';
        }
        if (complexPlaceholder == null) {
            KLogger.debug(KingdomsDebug.UNKNOWN$PLACEHOLDER, () -> "Requested null placeholder: " + placeholder);
            return "Kingdoms{Unknown placeholder " + placeholder + '}';
        }
        // The placeholder is rendered as a one-piece message with p as the main context and other
        // as the second player. other is null except for relational PlaceholderAPI requests.
        PlainMessageBuilderContextProvider builder = new PlainMessageBuilderContextProvider(new MessagePlaceholderProvider().withContext(p).other(other));
        builder.append(new MessagePiece.Variable(complexPlaceholder));
        String fullPlaceholderText = builder.merge();
        return Objects.toString(fullPlaceholderText);
    }
}

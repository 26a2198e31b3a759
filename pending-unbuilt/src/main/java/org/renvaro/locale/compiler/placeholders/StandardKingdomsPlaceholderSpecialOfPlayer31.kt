/*
 * Gives the key of the context player's mapSize, falling back to the configured map HEIGHT integer
 * when mapSize is null, so null comes only from a missing player.
 */
package org.renvaro.locale.compiler.placeholders

import org.renvaro.config.KingdomsConfig
import kotlin.jvm.functions.Function1

class StandardKingdomsPlaceholderSpecialOfPlayer31 : Function1<KingdomsPlaceholderTranslationContext, Any?> {
    override fun invoke(ctx: KingdomsPlaceholderTranslationContext): Any? {
        val player = ctx.player
        return if (player == null) null else  (if (player.mapSize != null) player.mapSize!!.key else KingdomsConfig.Map.HEIGHT.manager.int)
    }
}

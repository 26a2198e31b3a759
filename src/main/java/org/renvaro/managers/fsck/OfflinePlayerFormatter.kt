package org.renvaro.managers.fsck

import org.bukkit.OfflinePlayer

/**
 * Formats a player as its name followed by its UUID in parentheses.
 */
internal object OfflinePlayerFormatter : (OfflinePlayer) -> CharSequence {
    /**
     * Builds a name followed by the UUID in parentheses, with style and separator placeholders
     * around them.
     */
    override fun invoke(player: OfflinePlayer): CharSequence = "{\$e}${player.name}{\$sep} {\$sep}(${player.uniqueId}{\$sep})"
}

package org.renvaro.utils.commands

import org.bukkit.entity.Player
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider

/**
 * Whom and with which placeholder context config commands run for; see [ConfigCommand.execute].
 */
class ConfigCommandExecuter(
    val player: Player?,
    val settings: PlaceholderContextProvider,
    val ignoreIfPlayerNull: Boolean,
)

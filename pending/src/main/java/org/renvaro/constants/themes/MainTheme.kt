package org.renvaro.constants.themes

import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

/**
 * A group's main color: the color of its lands on maps and of its name.
 */
object MainTheme : AbstractTheme() {
    private val NAMESPACE = Namespace.kingdoms("MAIN")

    override fun getNamespace(): Namespace = NAMESPACE

    override fun addMessageContextEdits(context: MessagePlaceholderProvider) {
        context.raw("theme", NAMESPACE.configOptionName)
    }
}

package org.renvaro.constants.themes

import org.renvaro.constants.namespace.Namespace
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.messenger.StaticMessenger

/**
 * A group's main color: the color of its lands on maps and of its name.
 */
object MainTheme : AbstractTheme() {
    /**
     * Created once, so getNamespace always returns the same object.
     */
    private val NAMESPACE = Namespace.kingdoms("MAIN")

    /**
     * The key under which this theme is told apart from the others.
     */
    override fun getNamespace(): Namespace = NAMESPACE

    override val displayName: Messenger = StaticMessenger("Main")

    override val description: Messenger = StaticMessenger("The color of the group's lands on maps and of its name.")
}

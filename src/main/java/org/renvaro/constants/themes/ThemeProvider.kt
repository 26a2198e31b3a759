package org.renvaro.constants.themes

import java.awt.Color

import org.renvaro.constants.namespace.Namespaced
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.provider.CascadingMessageContextProvider

/**
 * A kind of color a group can choose (e.g. its main color on maps), registered in [Themes].
 */
interface ThemeProvider : Namespaced, CascadingMessageContextProvider {
    /** Its name, as players see it. */
    val displayName: Messenger

    /** What it colors. */
    val description: Messenger

    /**
     * Whether the container may take the color for this theme.
     */
    fun isThemeAllowed(container: ThemeContainer, color: Color): Boolean
}

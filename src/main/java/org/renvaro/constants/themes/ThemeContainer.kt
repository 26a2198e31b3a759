/*
 * Exposes the colours an owner has chosen, keyed by theme namespace.
 */
package org.renvaro.constants.themes

import java.awt.Color

import org.renvaro.constants.namespace.NamespacedMap

interface ThemeContainer {
    val themes: NamespacedMap<Color>
}

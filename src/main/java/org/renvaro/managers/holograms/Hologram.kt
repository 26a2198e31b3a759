/*
 * Holds the text display settings for a hologram and is open for subclasses.
 */
package org.renvaro.managers.holograms

import org.renvaro.utils.display.models.TextDisplayEntitySettings

open class Hologram(public val settings: TextDisplayEntitySettings) {}

/*
 * Pairs a block material with its primary color, which may be absent.
 */
package org.renvaro.utils.display.components

import org.renvaro.libs.xseries.XMaterial
import org.renvaro.server.colors.MinecraftPrimaryColor

interface MinecraftColoredBlockType {
    val color: MinecraftPrimaryColor?
    val material: XMaterial
}

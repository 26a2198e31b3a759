/*
 * Maps colored block variants by color and by material. fromColor tries the color mapping, then
 * the fallback, then the first colorMapping value, and throws if colorMapping is empty.
 */
package org.renvaro.utils.display.components

import org.renvaro.libs.xseries.XMaterial
import org.renvaro.server.colors.MinecraftPrimaryColor

interface MinecraftColoredBlockSuite {
    val colorMapping: Map<MinecraftPrimaryColor, MinecraftColoredBlockType>
    val materialMapping: Map<XMaterial, MinecraftColoredBlockType>
    val fallback: Map<MinecraftPrimaryColor, MinecraftColoredBlockType>

    fun fromColor(color: MinecraftPrimaryColor): MinecraftColoredBlockType {
        return colorMapping[color] ?: fallback[color] ?: colorMapping.values.first()
    }
}

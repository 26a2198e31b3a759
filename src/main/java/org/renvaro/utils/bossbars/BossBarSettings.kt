/*
 * Holds a boss bar's title template, colour, style and flags, and converts them to and from a
 * ConfigSection. The title is compiled from the template once, at construction. fromSection reads
 * names case-insensitively, falling back to WHITE and SOLID and dropping unknown flags, and
 * toString writes the same four keys back.
 */
package org.renvaro.utils.bossbars

import com.google.common.base.Enums
import java.util.Locale
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarFlag
import org.bukkit.boss.BarStyle
import org.renvaro.locale.compiler.MessageCompiler
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.utils.config.ConfigSection

open class BossBarSettings(
    private var titleTemplate: String,
    internal var color: BarColor,
    internal var style: BarStyle,
    vararg flags: BarFlag
) {
    internal var title: MessageObject = MessageCompiler.compile(titleTemplate)
    internal var flags: Array<BarFlag>

    init {
        // Inside the constructor the vararg has type Array<out BarFlag>, and the cast lets it be
        // stored as Array<BarFlag>.
        this.flags = flags as Array<BarFlag>
    }

    fun toString(section: ConfigSection) {
        section["title"] = titleTemplate
        section["color"] = color.name
        section["style"] = style.name
        // Flags are stored as a list of BarFlag values, not as their names.
        section["flags"] = flags.let { flags -> flags.toList() }
    }

    companion object {
        @JvmStatic
        fun fromSection(section: ConfigSection): BossBarSettings {
            val title = section.getString("title") ?: ""
            val color = section.getString("color")?.let {
                // Names are uppercased first, so "blue" gives BLUE. An unknown name or a missing
                // key both give WHITE.
                Enums.getIfPresent(BarColor::class.java, it.uppercase(Locale.ENGLISH)).or(BarColor.WHITE)
            } ?: BarColor.WHITE
            val style = section.getString("style")?.let {
                Enums.getIfPresent(BarStyle::class.java, it.uppercase(Locale.ENGLISH)).or(BarStyle.SOLID)
            } ?: BarStyle.SOLID
            // Unknown names are dropped, so ["darken_sky", "bogus"] yields only DARKEN_SKY.
            val flags = section.getStringList("flags").mapNotNull {
                Enums.getIfPresent(BarFlag::class.java, it.uppercase(Locale.ENGLISH)).orNull()
            }
            return BossBarSettings(
                title,
                color,
                style,
                *flags.toTypedArray()
            )
        }
    }
}

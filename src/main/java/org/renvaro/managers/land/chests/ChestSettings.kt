package org.renvaro.managers.land.chests

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.renvaro.config.implementation.YamlConfigAccessor
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.utils.MathUtils
import org.renvaro.utils.config.ConfigSection
import java.util.Locale

/**
 * One kind of invasion chest: the chance (percent) that a round places one, how many may be placed in
 * total, and its possible items, each with the chance (percent) to be put in.
 *
 * ```
 * <name>:
 *   chance: 50          # formula
 *   total: 2            # formula
 *   items:
 *     <name>: {material: DIAMOND, amount: 4, chance: 30}
 *   hologram: ...
 * ```
 */
class ChestSettings(
    val config: ConfigSection,
    val chance: Double,
    var total: Int,
    val content: List<Pair<Number, ItemStack>>
) {
    companion object {
        /**
         * The kinds of chest of the section, in its order; the formulas are computed against the provider.
         *
         * @throws IllegalArgumentException for an item with an unknown material.
         */
        @JvmStatic
        fun parseChestSetting(section: YamlConfigAccessor, provider: MessagePlaceholderProvider): MutableList<ChestSettings> {
            val settings = ArrayList<ChestSettings>()
            // Only subsections become kinds of chest, and plain keys of the section are not read.
            for ((_, chest) in section.section.sections) {
                val content = ArrayList<Pair<Number, ItemStack>>()
                val items = chest.getSection("items")
                if (items != null) {
                    for ((name, item) in items.sections) {
                        // Without "material", the item's key is taken as the material, e.g.
                        // `DIAMOND: {amount: 4}`.
                        val materialName = item.getString("material") ?: name
                        // The name is uppercased, so "diamond" works; the exception of valueOf
                        // becomes the clearer one below.
                        val material = runCatching { Material.valueOf(materialName.uppercase(Locale.ENGLISH)) }.getOrNull()
                            ?: throw IllegalArgumentException("Unknown material for invasion chest item '$name': $materialName")
                        val amount = if (item.isSet("amount")) item.getInt("amount") else 1
                        // Without a chance, the item is always put in.
                        val itemChance = if (item.isSet("chance")) MathUtils.eval(item.getMathExpression("chance"), provider) else 100.0
                        content.add(Pair(itemChance, ItemStack(material, amount)))
                    }
                }
                val chance = if (chest.isSet("chance")) MathUtils.eval(chest.getMathExpression("chance"), provider) else 100.0
                // The formula's result is truncated: 2.9 gives 2 chests.
                val total = if (chest.isSet("total")) MathUtils.eval(chest.getMathExpression("total"), provider).toInt() else 1
                settings.add(ChestSettings(chest, chance, total, content))
            }
            return settings
        }
    }
}

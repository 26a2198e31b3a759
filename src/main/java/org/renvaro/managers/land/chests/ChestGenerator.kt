/*
 * Places randomly filled chests into a world around a fixed set of generate points, driven by YAML
 * settings whose math expressions are resolved against a placeholder provider. generate rolls an
 * overall chance, then makes repeated passes over the parsed chest settings. For each setting it
 * pulls candidate blocks from per-point random iterators until one is replaceable and rests on
 * solid ground, turns it into a chest and fills random slots. It returns every placed chest paired
 * with its setting.
 */
package org.renvaro.managers.land.chests

import java.util.concurrent.ThreadLocalRandom

import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.Block
import org.bukkit.block.Chest
import org.renvaro.config.implementation.YamlConfigAccessor
import org.renvaro.libs.xseries.XMaterial
import org.renvaro.libs.xseries.XTag
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.platform.bukkit.adapters.BukkitAdapter
import org.renvaro.platform.bukkit.location.BukkitWorld
import org.renvaro.server.location.BlockVector3
import org.renvaro.utils.MathUtils
import org.renvaro.utils.config.NodeInterpreter
import org.renvaro.utils.internal.arrays.KotlinArrayExtensions

class ChestGenerator(private val world: World, private val generatePoints: Collection<BlockVector3>) {
    init {
        // An empty collection is rejected here with IllegalArgumentException; otherwise the first
        // iterationSpaces.next() in generate would throw NoSuchElementException.
        require(generatePoints.isNotEmpty()) { "Generate points cannot be empty" }
    }

    fun generate(settings: YamlConfigAccessor, provider: MessagePlaceholderProvider): Collection<GeneratedChest> {
        val chests: MutableCollection<GeneratedChest> = ArrayList()
        val random = ThreadLocalRandom.current()
        // If the chance roll fails, nothing is placed and the empty list is returned; a missing
        // chance or total key fails at the !! with NullPointerException.
        if (MathUtils.hasChance(
                MathUtils.eval(
                    settings.get(
                        NodeInterpreter.MATH,
                        "chance"
                    )!!, provider
                )
            )
        ) {
            // total counts rounds, not chests: each round can place one chest per remaining
            // setting, so with total 3 and two settings that always pass, up to 6 chests result.
            var total = MathUtils.eval(settings.get(NodeInterpreter.MATH, "total")!!, provider).toInt()
            val chestsSection = settings.gotoSection("chests")!!.noDefault()
            val items = ChestSettings.parseChestSetting(chestsSection, provider)
            // One iterator is built per generate point and they are used in collection order; a
            // point is left only after its iterator is exhausted.
            val iterationSpaces: Iterator<RandomBlockIterator> =
                ArrayList<RandomBlockIterator>(generatePoints.size).let {
                    for (vec in generatePoints) it.add(
                        RandomBlockIterator.of(
                            vec,
                            10
                        )
                    ); it
                }.iterator()

            var currentSpace = iterationSpaces.next()

            // Moves on to the next generate point once the current one runs out of blocks.
            fun nextFreeSpace(): BlockVector3 {
                while (!currentSpace.hasNext()) {
                    if (!iterationSpaces.hasNext()) {
                        throw IllegalStateException("Could not find any free space for invasion chests ${generatePoints.size}")
                    }
                    currentSpace = iterationSpaces.next()
                }
                return currentSpace.next()
            }

            while (total-- > 0) {
                val it = items.iterator()
                while (it.hasNext()) {
                    val chestSetting = it.next()
                    if (MathUtils.hasChance(chestSetting.chance)) {
                        // The post-decrement lets a setting with total N place at most N chests:
                        // for N = 2 the checks see 2 and 1 and place, then see 0 and remove the
                        // setting for later rounds.
                        if (chestSetting.total-- <= 0) {
                            it.remove()
                            continue
                        }
                        var loc: Block
                        var below: Block
                        // Rejected candidates are consumed and never revisited; once every point's
                        // iterator is spent, nextFreeSpace throws IllegalStateException instead of
                        // looping forever.
                        while (true) {
                            val t = nextFreeSpace()
                            val b = BlockVector3.of(t.x, t.y - 1, t.z)
                            loc = world.getBlockAt(BukkitAdapter.adapt(t.inWorld(BukkitWorld(world))))
                            below = world.getBlockAt(BukkitAdapter.adapt(b.inWorld(BukkitWorld(world))))
                            val bloc = XMaterial.matchXMaterial(loc.type)
                            // Only replace surface filler blocks that rest on solid ground.
                            if (UNVALUABLE_MATERIALS.contains(bloc) && below.type.isSolid) {
                                break
                            }
                        }
                        loc.type = Material.CHEST
                        val storedChest = loc.state as Chest
                        // Shuffled slot indices 0 to 26 give each chosen entry its own random
                        // slot; a 28th chosen entry would make eit.next() throw
                        // NoSuchElementException.
                        val emptyTiles = KotlinArrayExtensions.toIntArray(0..26)
                        emptyTiles.shuffle()
                        val eit = emptyTiles.iterator()
                        val choices = chestSetting.content
                        for (entry in choices) {
                            val percentage = entry.first.toDouble()
                            val item = entry.second
                            if (!MathUtils.hasChance(percentage)) continue
                            val clone = item.clone()
                            // Amounts of 1 or less become 1; larger ones are drawn from half the
                            // amount up to one less than it, so 8 yields 4 to 7.
                            if (clone.amount <= 1) clone.amount = 1
                            else clone.amount =
                                random.nextInt(clone.amount / 2, clone.amount)

                            storedChest.blockInventory.setItem(eit.next(), clone)
                        }
                        chests.add(GeneratedChest(loc, chestSetting))
                    }
                }
            }
        }
        return chests
    }

    companion object {
        @JvmField
        val UNVALUABLE_MATERIALS: Set<XMaterial> = run {
            val s = listOf(
                XMaterial.GRASS_BLOCK,
                XMaterial.TALL_GRASS,
                XMaterial.SHORT_GRASS
            )
            val x = listOf(
                XTag.SAND,
                XTag.SNOW,
                XTag.AIR,
                XTag.ICE,
                XTag.DIRT,
                XTag.LOGS
            )
            val p = HashSet<XMaterial>(200)
            for (z in s) p.add(z)
            for (t in x) p.addAll(t.values)
            p
        }
    }
}

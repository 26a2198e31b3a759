package org.renvaro.managers.land.block

import org.renvaro.constants.land.KingdomBlock
import org.renvaro.constants.player.KingdomPlayer

/**
 * A player upgrading a kingdom block to [newLevel].
 */
open class KingdomsBlockUpgradeContext<T : KingdomBlock>(
    player: KingdomPlayer,
    val block: T,
    val newLevel: Int
) : KingdomsBlockContext(player)

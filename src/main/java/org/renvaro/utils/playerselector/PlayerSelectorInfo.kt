/*
 * Holds the inputs a player selector tests: the Bukkit offline player, the plugin's KingdomPlayer,
 * and an untyped owner object.
 */
package org.renvaro.utils.playerselector

import java.util.UUID
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.renvaro.constants.player.KingdomPlayer

class PlayerSelectorInfo(val player: OfflinePlayer, val kingdomPlayer: KingdomPlayer, val owner: Any) {
    companion object{
        @JvmStatic
        fun of(uuid: UUID, owner: Any): PlayerSelectorInfo {
            val player = Bukkit.getOfflinePlayer(uuid)
            val kingdomPlayer = KingdomPlayer.getKingdomPlayer(uuid)
            return PlayerSelectorInfo(player, kingdomPlayer, owner)
        }
    }

}

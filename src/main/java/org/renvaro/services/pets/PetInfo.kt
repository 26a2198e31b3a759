/*
 * Records a pet's owner and whether it may be attacked.
 */
package org.renvaro.services.pets

import java.util.UUID
import org.bukkit.OfflinePlayer

class PetInfo(val owner: UUID?, private val canBeAttacked: Boolean) {
    fun canBeAttacked(): Boolean {
        return canBeAttacked
    }

    fun isOwnedBy(player: OfflinePlayer): Boolean {
        // A null owner means no player owns the pet, so this returns false.
        return owner != null && owner == player.uniqueId
    }
}

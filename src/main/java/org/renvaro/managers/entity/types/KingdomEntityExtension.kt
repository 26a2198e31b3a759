/*
 * Returns the registered kingdom entity for this entity as T, or null.
 */
package org.renvaro.managers.entity.types

import org.bukkit.entity.Entity
import org.renvaro.managers.entity.KingdomEntityRegistry

inline fun <reified T: KingdomEntity> Entity.asKingdomEntity(): T? {
    return KingdomEntityRegistry.get(this) as? T
}

/*
 * Declares a type that can return the kingdom item it works with, or null.
 */
package org.renvaro.abstraction

import org.renvaro.constants.land.abstraction.KingdomItem

interface KingdomItemOperator {
    fun getKingdomItem(): KingdomItem<*>?
}

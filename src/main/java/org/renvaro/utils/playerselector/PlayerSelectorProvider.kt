/*
 * A provider creates selectors of one type under its namespace, either empty through construct or
 * filled in from a chat prompt.
 */
package org.renvaro.utils.playerselector

import java.util.concurrent.CompletionStage
import org.bukkit.entity.Player
import org.renvaro.constants.namespace.Namespaced

interface PlayerSelectorProvider<T : PlayerSelector> : Namespaced {

    fun construct(): T

    /**
     * Completes with null if the creation failed.
     */
    fun prompt(player: Player): CompletionStage<T> = prompt(player, construct())

    fun prompt(player: Player, selector: T): CompletionStage<T>

}

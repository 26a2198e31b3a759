/*
 * Combines several player selectors into one, kept in the mutable `selectors` list that testing,
 * saving, message building and the editor all read or change. Saving writes each selector to a
 * section of its own, and loading reads each section back through `PlayerSelectorRegistry`. The
 * provider's prompt hands back a future at once and opens an editor GUI that edits the union's
 * list in place. Any action that asks for another selector reopens the editor when that inner
 * prompt finishes. The future completes only through "done" or "cancel".
 */
package org.renvaro.utils.playerselector

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import org.bukkit.entity.Player
import org.renvaro.constants.land.abstraction.data.DeserializationContext
import org.renvaro.constants.land.abstraction.data.SerializationContext
import org.renvaro.constants.namespace.Namespace
import org.renvaro.data.database.dataprovider.SectionableDataGetter
import org.renvaro.data.database.dataprovider.SectionableDataSetter
import org.renvaro.gui.GUIBuilder
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider

/**
 * Matches a player that any of its selectors matches; with no selectors it matches nobody.
 */
class PlayerSelectorUnion : AbstractPlayerSelector(PROVIDER.namespace) {
    val selectors: MutableList<PlayerSelector> = ArrayList()

    /**
     * `all` is true on an empty list, so an empty union counts as valid even though it matches
     * nobody.
     */
    override val isValid: Boolean get() = selectors.all { it.isValid }
    override fun getProvider(): PlayerSelectorProvider<PlayerSelectorUnion> = PROVIDER

    override fun test(info: PlayerSelectorInfo): Boolean = selectors.any { it.test(info) }

    override fun serialize(context: SerializationContext<SectionableDataSetter>) {
        super.serialize(context)
        // Each selector is saved in a section of its own, with its own namespace key.
        context.dataProvider.get("selectors").setCollection(selectors) { setter, selector ->
            selector.serialize(context.createFor(setter.createSection()))
        }
    }

    override fun deserialize(context: DeserializationContext<SectionableDataGetter>) {
        // Each stored section becomes a selector again through the registry and is appended to the
        // existing list, in the order `serialize` wrote them.
        context.dataProvider.get("selectors").asCollection(selectors) { list, section ->
            list.add(PlayerSelectorRegistry.deserialize(context.createFor(section)))
        }
    }

    /**
     * Adds "selectors": the info of each selector on its own line, one step deeper than the
     * "depth" of this context.
     */
    override fun addMessageContextEdits(provider: MessagePlaceholderProvider) {
        // With no "depth" placeholder the nested info starts from an empty depth.
        val depth = provider.placeholders["depth"]?.toString() ?: ""
        val language = provider.language
        provider.raw("selectors", selectors.joinToString("\n") {
            // Each nested line is parsed with a fresh provider that carries only the language, so
            // this context's own placeholders are not applied to it.
            PlayerSelectorGUI.buildPlayerSelectorInfo(it, depth).parse(MessagePlaceholderProvider().setLanguage(language))
        })
    }

    override fun toString(): String {
        return "${javaClass.simpleName}($selectors)"
    }

    companion object {
        @JvmField
        val PROVIDER: SimplePlayerSelectorProvider<PlayerSelectorUnion> = object : SimplePlayerSelectorProvider<PlayerSelectorUnion>(
            Namespace.kingdoms("UNION"),
            { PlayerSelectorUnion() }
        ) {
            override fun prompt(player: Player, selector: PlayerSelectorUnion): CompletionStage<PlayerSelectorUnion> {
                val future = CompletableFuture<PlayerSelectorUnion>()
                // The GUI only stores click handlers here, so the future is returned still pending
                // and completes later from a button.
                openEditor(player, selector, future)
                return future
            }

            /**
             * The GUI "player-selectors/union": one "selector" slot per selector (left click makes it
             * anew, shift clicks move it, drop removes it), "add" to add one, "done" to finish and
             * "cancel" to give up (the stage then completes with null).
             */
            private fun openEditor(player: Player, union: PlayerSelectorUnion, future: CompletableFuture<PlayerSelectorUnion>) {
                val gui = GUIBuilder("player-selectors/union").forPlayer(player).build()
                // Reopening builds a new GUI from the current list, so slots reflect every add,
                // edit, move or removal made so far.
                val reopen = Runnable { openEditor(player, union, future) }

                val option = gui.getReusableOption("selector")
                if (option != null) {
                    for (selector in union.selectors) {
                        option.setEdits(
                            "selector", PlayerSelectorGUI.getSelectorName(selector),
                            "info", PlayerSelectorGUI.buildPlayerSelectorInfo(selector)
                        )
                        PlayerSelectorGUI.handleGrouped(option, union.selectors, selector, {
                            // The index is looked up again after the prompt because the list may
                            // have changed meanwhile. With -1 (the selector is gone) or a null
                            // result, the list is left as it was.
                            selector.getProvider().prompt(player).thenAccept { remade ->
                                val index = union.selectors.indexOf(selector)
                                if (remade != null && index != -1) union.selectors[index] = remade
                                reopen.run()
                            }
                        }, reopen)
                    }
                }

                gui.push("add") {
                    // A null result (the creation was given up) adds nothing, but the editor still
                    // reopens.
                    PlayerSelectorGUI.createPlayerSelector(player).thenAccept { added ->
                        if (added != null) union.selectors.add(added)
                        reopen.run()
                    }
                }
                gui.push("done") {
                    gui.close()
                    // The union completes with whatever its list holds now, even if that list is
                    // empty.
                    future.complete(union)
                }
                gui.push("cancel") {
                    gui.close()
                    future.complete(null)
                }
                gui.open()
            }
        }
    }
}

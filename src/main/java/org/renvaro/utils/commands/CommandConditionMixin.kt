/*
 * Picks and runs configured command lists through a condition chain. parse builds the chain from a
 * config section, with each command string becoming one ConfigCommand, and execute walks it using
 * the executer's settings, recursing into nested chains.
 */
package org.renvaro.utils.commands

import org.renvaro.utils.conditions.ConditionChain
import org.renvaro.utils.conditions.ConditionProcessor
import org.renvaro.utils.config.ConfigSection

class CommandConditionMixin(val entries: ConditionChain<List<ConfigCommand>>) {
    fun execute(executer: ConfigCommandExecuter) {
        executeChain(entries, executer)
    }

    companion object {
        private fun executeChain(chain: ConditionChain<*>, executer: ConfigCommandExecuter) {
            val settings = executer.settings
            // Branches are checked in order. Only the first branch whose condition passes runs.
            for (branch in chain.cases) {
                if (ConditionProcessor.process(branch.condition, settings)) {
                    when (val o = branch.case) {
                        is ConditionChain<*> -> executeChain(o, executer)
                        is List<*> -> {
                            ConfigCommand.execute(executer.player, o as List<ConfigCommand>, executer.settings, executer.ignoreIfPlayerNull)
                        }
                        else -> throw IllegalStateException("Unknown item: $o")
                    }
                    // Returning here ends this chain even if a nested chain matched none of its
                    // branches, so the enclosing chain also stops.
                    return
                }
            }
        }

        @JvmStatic
        fun parse(section: ConfigSection): CommandConditionMixin {
            // The !! throws if the section yields no chain.
            val chain = ConditionChain.parse(section, ::parseCommand)!!
            return CommandConditionMixin(chain)
        }

        /**
         * Only the first command parsed from each string is kept.
         */
        private fun parseCommand(s: String) = ConfigCommand.parse(listOf(s)).first()
    }
}

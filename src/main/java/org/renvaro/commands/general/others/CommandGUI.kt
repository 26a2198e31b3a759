/*
 * Opens a named stand-alone GUI from the GUI config for the sending player, optionally bound to a
 * kingdom given as a kingdom=name argument. The name is normalized and looked up either directly
 * or under the structures/nexus/ folder. Trailing key=value arguments are scanned for the kingdom,
 * and the result is wrapped in an ExtraCommandContext that is passed to the GUI's apply. Tab
 * completion offers the same keys with the nexus folder prefix removed.
 */
package org.renvaro.commands.general.others

import java.util.Locale
import org.bukkit.command.CommandSender
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.Nation
import org.renvaro.constants.player.KingdomPlayer
import org.renvaro.gui.GUIConfig
import org.renvaro.locale.KingdomsLang
import org.renvaro.main.Kingdoms
import org.renvaro.managers.buildings.structures.NexusManager
import org.renvaro.utils.string.StringUtils

class CommandGUI : KingdomsCommand("gui", true) {
    init {
        // Runs each time a CommandGUI instance is created, before any execute call.
        NexusManager.init()
    }

    override fun execute(context: CommandContext): CommandResult {
        if (context.assertPlayer()) return CommandResult.FAILED
        if (context.requireArgs(1)) return CommandResult.FAILED
        if (context.assertHasKingdom()) return CommandResult.FAILED

        // Dots and backslashes become slashes and case is lowered, so Structures.Nexus.Main and
        // structures\nexus\main both become structures/nexus/main.
        var name = context.arg(0).replace('.', '/').replace('\\', '/').lowercase(Locale.ENGLISH)
        name = StringUtils.remove(name, ".yml")
        // The second lookup lets nexus GUIs be named without their folder, matching the short keys
        // that tabComplete suggests.
        val gui = GUIConfig.getIndependentGuis()[name] ?: GUIConfig.getIndependentGuis()["structures/nexus/$name"]
        if (gui == null) {
            context.sendError(KingdomsLang.COMMAND_GUI_NOT_FOUND, "gui", name)
            return CommandResult.FAILED
        }

        var kingdom: Kingdom? = null

        if (context.hasArgs(2)) {
            for (arg in context.args.drop(1).toTypedArray()) {
                val parts = arg.split('=')
                val key = parts[0]
                // Arguments without an equals sign or with an empty value are skipped. Only
                // kingdom= is read, and a later one overrides an earlier one.
                val value = parts.getOrNull(1) ?: continue
                if (value.isNotEmpty()) {
                    if (key == "kingdom") {
                        kingdom = Kingdom.getKingdom(value)
                    }
                }
            }
        }

        // Only the kingdom can be supplied here. The player and nation slots are null, so
        // getNation falls back to the normal context lookup.
        val extraContext = ExtraCommandContext(
            null,
            kingdom,
            null,
            plugin,
            this,
            context.messageReceiver,
            context.args.drop(1).toTypedArray()
        )
        // A null result from apply is reported as FAILED.
        if (gui.apply(extraContext) == null) {
            return CommandResult.FAILED
        }
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isAtArg(0)) {
            return context.suggest(
                0,
                GUIConfig.getIndependentGuis().keys.mapTo(ArrayList()) {
                    it.removePrefix("structures/nexus/")
                })
        }
        return emptyTab()
    }

    inner class ExtraCommandContext(
        private val kingdomPlayer: KingdomPlayer?,
        private val kingdom: Kingdom?,
        private val nation: Nation?,
        plugin: Kingdoms,
        command: KingdomsCommand,
        sender: CommandSender,
        args: Array<String>
    ) : CommandContext(plugin, command, sender, args) {
        /**
         * Returns the kingdom passed in when it is present, otherwise the usual context lookup.
         */
        override fun getKingdom(): Kingdom = kingdom ?: super.getKingdom()
        override fun getNation(index: Int): Nation = nation ?: super.getNation(index)
    }
}

/*
 * Sets, removes or steps a named string in KLogger's debug-value map. The first argument,
 * lowercased, is the key, and the remaining arguments joined with spaces form the value. A value
 * of "null" deletes the key.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.messenger.StaticMessenger
import org.renvaro.main.KLogger
import java.util.Locale

class CommandAdminDebugVar(command: KingdomsParentCommand) : KingdomsCommand("var", command) {
    override fun execute(context: CommandContext): CommandResult {
        val key = context.arg(0).lowercase(Locale.ENGLISH)
        val value = context.joinArgs(" ", 1)

        if (value == "null") {
            KLogger.getDebugValues().remove(key)
            context.sendMessage(StaticMessenger("&cRemoved &6$key"))
        } else {
            var newKey = key
            var newValue: String = value
            // With no value, the existing entry of the bare key is reused, or "?" if there is
            // none. So "x" on its own rewrites x with its current value.
            if (newValue.isEmpty()) {
                // A trailing "++" or "--" increments or decrements the stored value of the bare key
                newValue = KLogger.getDebugValues()[newKey.removeSuffix("++").removeSuffix("--")] ?: "?"
                // Stepping needs the stored value to parse as a double. Otherwise the command only
                // warns and returns SUCCESS without writing anything.
                if ((newKey.endsWith("++") || newKey.endsWith("--")) && newValue.toDoubleOrNull() == null) {
                    context.sendMessage(StaticMessenger("&cValue of &6${newKey.dropLast(2)} &cis not a number"))
                    return CommandResult.SUCCESS
                }
                if (newKey.endsWith("++")) {
                    newKey = newKey.dropLast(2)
                    // Stepped values are stored as Double strings, e.g. a stored "2" with "x++"
                    // becomes "3.0".
                    newValue = (newValue.toDouble() + 1).toString()
                }
                if (newKey.endsWith("--")) {
                    newKey = newKey.dropLast(2)
                    newValue = (newValue.toDouble() - 1).toString()
                }
            }
            KLogger.getDebugValues()[newKey] = newValue
            context.sendMessage(StaticMessenger("&2$newKey &8= &9$newValue"))
        }
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        return if (context.isAtArg(0)) context.tabComplete("key") else context.tabComplete("value")
    }
}

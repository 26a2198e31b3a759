/*
 * Parent command "stacktrace" whose two subcommands, list and toggle, are each constructed with it
 * as their parent.
 */
package org.renvaro.commands.admin.debugging.debug

import org.renvaro.commands.KingdomsParentCommand

class CommandAdminDebugStacktrace(command: KingdomsParentCommand) : KingdomsParentCommand("stacktrace", command) {
    init {
        CommandAdminDebugStacktraceList(this)
        CommandAdminDebugStacktraceToggle(this)
    }
}

/*
 * Admin command that has the plugin data center's kingdom manager and then its nation manager run
 * updateTop, then tells the sender the update is done. The CmdThread annotation marks it to run on
 * the ASYNC thread type.
 */
package org.renvaro.commands.admin

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.annotations.Cmd
import org.renvaro.commands.annotations.CmdParent
import org.renvaro.commands.annotations.CmdThread
import org.renvaro.locale.KingdomsLang
import org.renvaro.server.thread.ThreadType

@Cmd("updateTop")
@CmdParent(CommandAdmin::class)
@CmdThread(ThreadType.ASYNC)
class CommandAdminUpdateTop : KingdomsCommand() {

    override fun execute(context: CommandContext): CommandResult {
        val dataCenter = plugin.dataCenter

        dataCenter.kingdomManager.updateTop()
        dataCenter.nationManager.updateTop()
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_UPDATETOP_UPDATED)

        return CommandResult.SUCCESS
    }

}

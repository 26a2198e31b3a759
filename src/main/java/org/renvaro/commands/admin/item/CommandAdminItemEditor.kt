/*
 * Admin subcommand for players that moves the item in the player's main hand into an item editor
 * GUI and opens it. If the hand is empty, a new stone item is edited instead.
 */
package org.renvaro.commands.admin.item

import org.bukkit.Material
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.libs.xseries.XMaterial

class CommandAdminItemEditor(parent: KingdomsParentCommand) : KingdomsCommand("editor", parent) {

    override fun execute(context: CommandContext): CommandResult {
        context.assertPlayer()
        val player = context.senderAsPlayer()
        var item = player.inventory.itemInMainHand
        // An empty hand reports AIR. In that case a new stone item is edited and the hand is left
        // untouched.
        if (item.type == Material.AIR) {
            item = XMaterial.STONE.parseItem()!!
        } else {
            // The hand is cleared because the held item is given to the editor; without this step
            // the item would stay in the hand as well.
            player.inventory.setItemInMainHand(null)
        }
        ItemEditor(player, item).openGUI()
        return CommandResult.SUCCESS
    }
}

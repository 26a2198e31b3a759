/*
 * Groups the four admin create variants under the "create" parent. Its shared create helper turns
 * argument 0 into a new permanent kingdom, owned by the given UUID or by nobody when that is null,
 * and refuses names already in use.
 */
package org.renvaro.commands.admin.create

import java.util.UUID
import org.renvaro.commands.CommandContext
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.constants.group.Kingdom
import org.renvaro.locale.KingdomsLang

class CommandAdminCreate(command: KingdomsParentCommand) : KingdomsParentCommand("create", command) {

    init {
        CommandAdminCreateSimple(this)
        CommandAdminCreateKingless(this)
        CommandAdminCreateAny(this)
        CommandAdminCreateSuper(this)
    }

    companion object {
        @JvmStatic
        fun create(context: CommandContext, uuid: UUID?): Kingdom? {
            val kingdomName = context.arg(0)
            val kingdom = Kingdom.getKingdom(kingdomName)
            // Set before the existence check so the already-exists message can show the requested
            // name.
            context.`var`("kingdom", kingdomName)
            if (kingdom != null) {
                context.messageContext.withContext(kingdom)
                context.fail(KingdomsLang.COMMAND_ADMIN_CREATE_ALREADY_EXISTS)
                return null
            }

            val newKingdom = Kingdom(uuid, kingdomName)
            newKingdom.isPermanent = true
            context.messageContext.withContext(newKingdom)
            return newKingdom
        }
    }

}

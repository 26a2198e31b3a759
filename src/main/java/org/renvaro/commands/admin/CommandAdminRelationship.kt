/*
 * Lets an admin view or change how one kingdom relates to another. Both kingdom arguments must
 * resolve first. With only two arguments the command sends an info message. With a third argument
 * it parses a relation name in the sender's locale, compares it with the current relation and, if
 * they differ, stores it on the first kingdom. The message context is filled with both kingdoms
 * and with relation variables so the language entries can show them.
 */
package org.renvaro.commands.admin

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.constants.group.model.relationships.KingdomRelation
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.LanguageManager
import org.renvaro.utils.kingdoms.RelationUtil

class CommandAdminRelationship(command: KingdomsParentCommand) : KingdomsCommand("relationship", command) {

    override fun execute(context: CommandContext): CommandResult {
        context.requireArgs(2)

        val kingdom = context.getKingdom(0) ?: return CommandResult.FAILED
        val relativeKingdom = context.getKingdom(1) ?: return CommandResult.FAILED
        // Binding both kingdoms before any message is sent lets the info, failure and success
        // messages all refer to them.
        context.messageContext.withContext(kingdom).other(relativeKingdom)

        if (!context.hasArgs(3)) {
            context.sendMessage(KingdomsLang.COMMAND_ADMIN_RELATIONSHIP_INFO)
            return CommandResult.SUCCESS
        }

        context.`var`("relation", context.arg(2))
        val relation = RelationUtil.getRelation(context.arg(2), LanguageManager.localeOf(context.messageReceiver))
            ?: return context.fail(KingdomsLang.COMMAND_ADMIN_RELATIONSHIP_UNKNOWN_RELATION)

        // The old relation's color and name are set as variables before the equality check, so the
        // ALREADY_SET message can show them as well.
        val oldRelation = kingdom.getRelationWith(relativeKingdom)
        context.`var`("old-relation-color", oldRelation.color)
        context.`var`("old-relation-name", oldRelation.name)
        if (oldRelation == relation) return context.fail(KingdomsLang.COMMAND_ADMIN_RELATIONSHIP_ALREADY_SET)

        kingdom.setRelationShipWith(relativeKingdom, relation)
        context.sendMessage(KingdomsLang.COMMAND_ADMIN_RELATIONSHIP_SET)
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String?> {
        return when {
            context.isAtArg(0) -> {
                context.getKingdoms(0)
            }

            context.isAtArg(1) -> {
                context.getKingdoms(1)
            }

            context.isAtArg(2) -> {
                context.suggest(
                    2,
                    KingdomRelation.values().map { obj: KingdomRelation -> obj.name }
                )
            }

            else -> context.emptyTab()
        }
    }
}

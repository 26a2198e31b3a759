/*
 * Ends an invasion by admin command, always with a success result. Given one kingdom, that kingdom
 * must have exactly one invasion, and that invasion is ended. Given two, exactly one of the first
 * kingdom's invasions must involve both of them, in either role. Any other count, or naming the
 * same kingdom twice, makes the command fail.
 */
package org.renvaro.commands.admin

import java.util.ArrayList

import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.commands.KingdomsCommand
import org.renvaro.commands.KingdomsParentCommand
import org.renvaro.locale.KingdomsLang
import org.renvaro.managers.invasions.Invasion

class CommandAdminInvasionEnd(parent: KingdomsParentCommand) : KingdomsCommand("invasionEnd", parent) {
    override fun execute(context: CommandContext): CommandResult {
        context.requireArgs(1)
        val defender = context.getKingdom(0) ?: return CommandResult.FAILED
        context.messageContext.withContext(defender)
        if (context.hasArgs(2)) {
            val attacker = context.getKingdom(1) ?: return CommandResult.FAILED
            context.messageContext.other(attacker)
            if (defender == attacker) {
                return context.fail(KingdomsLang.NONE)
            }
            if (defender.invasions.isEmpty()) {
                return context.fail(KingdomsLang.NONE)
            }
            if (attacker.invasions.isEmpty()) {
                return context.fail(KingdomsLang.NONE)
            }
            // Collect the invasions that involve both given kingdoms.
            val toRemove: MutableList<Invasion> = ArrayList()
            for ((_, value) in defender.invasions) {
                val inv = value
                val def = inv.defender
                val att = inv.attacker
                // The two kingdoms were already checked to differ, so a two-id set holding both
                // ids means this invasion is between exactly these two, whichever side attacked.
                val set = hashSetOf(def.id, att.id)
                if (set.contains(attacker.id) && set.contains(defender.id)) {
                    toRemove.add(inv)
                }
            }
            if (toRemove.isEmpty()) {
                return context.fail(KingdomsLang.NONE)
            }
            // More than one invasion between the same pair is ambiguous, so nothing is ended.
            if (toRemove.size > 1) {
                return context.fail(KingdomsLang.NONE)
            }
            toRemove.forEach { it.end(Invasion.Result.SUCCESS) }
            context.sendMessage(KingdomsLang.NONE)
            return CommandResult.SUCCESS
        }
        if (defender.invasions.size > 1) {
            return context.fail(KingdomsLang.NONE)
        }
        if (defender.invasions.isEmpty()) {
            return context.fail(KingdomsLang.NONE)
        }
        val inv = defender.invasions.values.first()
        // The named kingdom may be on either side, so the other kingdom is whichever of attacker
        // or defender it is not. For example, if it is the attacker, the invasion's defender
        // becomes the message's other kingdom.
        val attacker = if (inv.attacker == defender) inv.defender else inv.attacker
        context.messageContext.other(attacker)
        inv.end(Invasion.Result.SUCCESS)
        context.sendMessage(KingdomsLang.NONE)
        return CommandResult.SUCCESS
    }

    override fun tabComplete(context: CommandTabContext): List<String> {
        if (context.isAtArg(0)) return context.getKingdoms(0)
        if (context.isAtArg(1)) return context.getKingdoms(1)
        return context.emptyTab()
    }
}

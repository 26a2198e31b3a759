/*
 * Shared handler for commands that set a relation between the sender's kingdom and a target
 * kingdom, plus tab completion of eligible targets. execute first checks the sender's player
 * status, arguments, kingdom, permission, target, relation limits and configured conditions. For
 * any relation other than ENEMY it then runs a request handshake: it accepts a matching request
 * from the target, or otherwise records a new request and notifies both sides. For ENEMY the
 * relation is applied at once on both kingdoms after strength and cost checks and a cancellable
 * event. It may also spread to the target's shared allies and nation.
 */
package org.renvaro.commands.general.relation

import org.bukkit.Bukkit
import org.renvaro.commands.CommandContext
import org.renvaro.commands.CommandResult
import org.renvaro.commands.CommandTabContext
import org.renvaro.config.KingdomsConfig
import org.renvaro.constants.group.Kingdom
import org.renvaro.constants.group.model.relationships.KingdomRelation
import org.renvaro.constants.group.model.relationships.KingdomRelationshipRequest
import org.renvaro.events.general.GroupRelationshipChangeEvent
import org.renvaro.locale.KingdomsLang
import org.renvaro.locale.messenger.Messenger
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder
import org.renvaro.locale.placeholders.target.PlaceholderTarget
import org.renvaro.utils.MathUtils
import org.renvaro.utils.kingdoms.RelationUtil

object RelationalCommandProcessor {
    @JvmStatic
    fun execute(relation: KingdomRelation, context: CommandContext, dynamicMessenger: Messenger): CommandResult {
        // This overload passes the same messenger for both the dynamic and static roles.
        return execute(relation, context, dynamicMessenger, dynamicMessenger)
    }

    @JvmStatic
    fun execute(relation: KingdomRelation, context: CommandContext, dynamicMessenger: Messenger, staticMessenger: Messenger): CommandResult {
        context.assertPlayer()
        context.requireArgs(1)
        if (context.assertHasKingdom()) return CommandResult.FAILED
        // Stores the colored relation name as a placeholder for every later lang message.
        context.`var`("relation", relation.color + relation.getName().buildPlain(context.messageContext))

        val sender = context.senderAsPlayer()
        val senderPlayer = context.kingdomPlayer
        // The non-null assertion relies on assertHasKingdom having passed just above.
        val senderKingdom = senderPlayer.kingdom!!

        // The non-null assertion assumes every relation routed here has a permission.
        relation.permission!!.let {
            if (!senderPlayer.hasPermission(it)) {
                it.sendDeniedMessage(sender)
                return CommandResult.FAILED
            }
        }

        val targetKingdom = context.getKingdom(0) ?: return CommandResult.FAILED
        // Makes the target the "other" placeholder context, so later messages resolve target-side
        // placeholders against it.
        context.messageContext.other(targetKingdom)
        context.`var`("kingdom", targetKingdom.name)

        // Both kingdoms are checked before the self and already-related checks. Each check
        // overwrites the "max" placeholder with that kingdom's limit.
        if (reachesRelationLimit(senderKingdom, relation, context)) {
            return context.fail(context.lang("limit"))
        }

        if (reachesRelationLimit(targetKingdom, relation, context)) {
            return context.fail(context.lang("limit-other"))
        }

        if (senderKingdom.id == targetKingdom.id) {
            return context.fail(context.lang("self"))
        }

        if (senderKingdom.getRelationWith(targetKingdom) === relation) {
            return context.fail(context.lang("already"))
        }

        // receiverRequest is stored on the target and keyed by the sender, while senderRequest is
        // stored on the sender and keyed by the target. The later code treats senderRequest as the
        // incoming request.
        val receiverRequest: KingdomRelationshipRequest? = targetKingdom.relationshipRequests[senderKingdom.id]
        val senderRequest: KingdomRelationshipRequest? = senderKingdom.relationshipRequests[targetKingdom.id]

        // We have a mutual agreement
        if (receiverRequest != null && senderRequest != null) {
            // When both sides hold a request, both are discarded. senderRequest keeps its value,
            // so for a non-enemy relation the accept branch below still runs with it.
            senderKingdom.relationshipRequests.remove(targetKingdom.id)
            targetKingdom.relationshipRequests.remove(senderKingdom.id)
        }
        // The request has already been sent
        else if (receiverRequest?.relation === relation) {
            return context.fail(context.lang("already-requested"))
        }

        val conditions = relation.conditions
        if (conditions != null) {
            val placeholders = MessagePlaceholderProvider().withContext(PlaceholderTarget.of(senderKingdom)).other(PlaceholderTarget.of(targetKingdom))
            (conditions.evaluate(placeholders) as Messenger?)?.let {
                context.sendError(it)
                return CommandResult.FAILED
            }
        }

        if (relation !== KingdomRelation.ENEMY) {
            // An incoming request for a different relation blocks this command. A matching one is
            // accepted through RelationUtil, and a cancelled result fails the command.
            senderRequest?.let { incomingRequest ->
                if (incomingRequest.relation !== relation) return context.fail(KingdomsLang.RELATIONS_ANOTHER_REQUEST)
                if (RelationUtil.acceptRequest(sender, senderKingdom, targetKingdom, relation, dynamicMessenger, staticMessenger).isCancelled) {
                    return CommandResult.FAILED
                }
                return CommandResult.SUCCESS
            }

            if (senderKingdom.sendRelationshipRequest(senderPlayer, targetKingdom, relation).isCancelled) {
                return CommandResult.FAILED
            }
            context.sendMessage(context.lang("sender"))

            // Swaps context and other so the receiver message reads from the target's side. The
            // "kingdom" placeholder is set to the sender, then both are restored in reverse order
            // for any later messages.
            context.messageContext.switchTargets()
            context.`var`("kingdom", senderKingdom.name)
            targetKingdom.onlineMembers.forEach { player ->
                context.sendMessage(player, context.lang("receiver"))
            }
            context.`var`("kingdom", targetKingdom.name)
            context.messageContext.switchTargets()

        } else {
            // Check for enemy strength and cost
            if (senderKingdom.isStrongerThan(targetKingdom)) {
                // A kingdom stronger than its target is refused.
                return context.fail(KingdomsLang.COMMAND_ENEMY_HIGHER_STRENGTH)
            }

            // The cost expression is truncated to a whole number. With a negative cost the balance
            // check is skipped and add(-cost) credits points; for example, -5 adds 5, while 0
            // leaves the balance untouched.
            val cost = MathUtils.eval(relation.cost, context.messageContext).toLong()
            context.`var`("cost", cost)
            if (cost > 0 && !senderKingdom.resourcePoints.has(cost)) {
                return context.fail(KingdomsLang.COMMAND_ENEMY_COST)
            }

            // The event fires before any state change, so cancelling it leaves relations, requests
            // and resource points unchanged.
            val event = GroupRelationshipChangeEvent(senderPlayer, senderKingdom, targetKingdom, relation)
            Bukkit.getPluginManager().callEvent(event)
            if (event.isCancelled) return CommandResult.FAILED
            if (cost != 0L) {
                senderKingdom.resourcePoints.add(-cost)
            }

            // The relation is written symmetrically, and any pending requests in either direction
            // are cleared.
            senderKingdom.relations[targetKingdom.id] = relation
            targetKingdom.relations[senderKingdom.id] = relation
            senderKingdom.relationshipRequests.remove(targetKingdom.id)
            targetKingdom.relationshipRequests.remove(senderKingdom.id)
            senderKingdom.onlineMembers.forEach { player ->
                context.sendMessage(player, KingdomsLang.COMMAND_ENEMY_ENEMIES_SENDER)
            }
            targetKingdom.onlineMembers.forEach { player ->
                context.messageContext.switchTargets()
                context.sendMessage(player, KingdomsLang.COMMAND_ENEMY_ENEMIES_RECEIVER)
                context.messageContext.switchTargets()
            }

            // Each ally of the sender that is also allied with the target is passed to
            // CommandEnemy.handleSharedAlly.
            senderKingdom.getKingdomsWithRelation(KingdomRelation.ALLY)
                .stream()
                .filter { it.getRelationWith(targetKingdom) === KingdomRelation.ALLY }
                .forEach { group ->
                    CommandEnemy.handleSharedAlly(group, senderKingdom, targetKingdom)
                }

            val section = KingdomsConfig.Relations.RELATIONS.manager.section.section.getSection("enemy")
            val nation = targetKingdom.nation
            // When the enemy config section enables national-automation and the target belongs to
            // a nation, every kingdom of that nation becomes a mutual enemy of the sender. Pending
            // requests with each of those kingdoms are cleared as well.
            if (section.getBoolean("national-automation") && nation != null) {
                context.sendMessage(KingdomsLang.COMMAND_ENEMY_NATIONAL_AUTOMATION, MessagePlaceholderProvider().withContext(senderKingdom).other(targetKingdom))
                for (kingdom in nation.kingdoms) {
                    senderKingdom.relations[kingdom.id] = relation
                    kingdom.relations[senderKingdom.id] = relation

                    senderKingdom.relationshipRequests.remove(kingdom.id)
                    kingdom.relationshipRequests.remove(senderKingdom.id)
                }
            }
        }

        return CommandResult.SUCCESS
    }

    private fun reachesRelationLimit(kingdom: Kingdom, relation: KingdomRelation, context: CommandContext): Boolean {
        val count = kingdom.countRelationships(relation)
        // The limit is an expression evaluated per kingdom and stored as "max". A negative limit
        // means no limit. For example, a limit of 3 with 3 relations is reached, and a limit of 0
        // is always reached.
        val limit = MathUtils.eval(relation.limit, PlaceholderContextBuilder().withContext(kingdom)).toInt()
        context.`var`("max", limit)
        return limit >= 0 && count >= limit
    }

    @JvmStatic
    fun tabComplete(relation: KingdomRelation, context: CommandTabContext): List<String> {
        // Senders that are not players, or players without a kingdom, get no suggestions.
        val kingdom = if (context.isPlayer) context.kingdomPlayer.kingdom else null
        return if (kingdom != null) {
            context.getKingdoms(0) { other -> isOutsideRelation(kingdom, relation, other) }
        } else {
            emptyList()
        }
    }

    private fun isOutsideRelation(kingdom: Kingdom, relation: KingdomRelation, other: String): Boolean {
        val group = Kingdom.getKingdom(other)
        // Suggests only names that resolve to a kingdom other than the sender's own that does not
        // already hold this relation with it.
        return kingdom != group && kingdom.getRelationWith(group) !== relation
    }
}

/*
 * Prints a header and then one line for each stored relation of the sender's kingdom, with the
 * other kingdom's name and the coloured relation name. The relations map is keyed by the other
 * kingdom's id.
 */
package org.renvaro.commands.general.relation;

import java.util.Map;
import java.util.UUID;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.locale.KingdomsLang;

/**
 * Lists the relations of the sender's kingdom with other kingdoms.
 */
public class CommandRelations extends KingdomsCommand {
    public CommandRelations() {
        super("relations", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        context.assertHasKingdom();
        Kingdom kingdom = context.getKingdom();
        Map<UUID, KingdomRelation> relations = kingdom.getRelations();
        // An empty map gives the none message and a failed result, with no header.
        if (relations.isEmpty()) return context.fail(KingdomsLang.COMMAND_RELATIONS_NONE);

        context.sendMessage(KingdomsLang.COMMAND_RELATIONS_HEADER, "kingdom", kingdom.getName());
        for (Map.Entry<UUID, KingdomRelation> entry : relations.entrySet()) {
            Kingdom other = Kingdom.getKingdom(entry.getKey());
            // Ids that resolve to no kingdom are skipped without a line, so fewer entries than the
            // map holds may be shown.
            if (other == null) continue;
            KingdomRelation relation = entry.getValue();
            // The relation name is built as plain text in the sender's message context and
            // prefixed with its colour; both variables are overwritten on every pass before the
            // entry is sent.
            context.var("other", other.getName()).var("relation", relation.getColor() + relation.getName().buildPlain(context.getMessageContext()));
            context.sendMessage(KingdomsLang.COMMAND_RELATIONS_ENTRY);
        }
        return CommandResult.SUCCESS;
    }
}

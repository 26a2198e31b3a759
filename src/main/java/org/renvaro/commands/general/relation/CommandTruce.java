/*
 * Sends or accepts a truce request by passing the truce relation to the shared relation processor,
 * for both running and tab completion.
 */
package org.renvaro.commands.general.relation;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.model.relationships.KingdomRelation;

/**
 * Asks another kingdom for the truce relation, or accepts its request for it.
 */
public class CommandTruce extends KingdomsCommand {
    public CommandTruce() {
        super("truce", true);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // The same accepted key as the ally command is passed; only the relation differs.
        return RelationalCommandProcessor.execute(KingdomRelation.TRUCE, context, context.lang("accepted"));
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return RelationalCommandProcessor.tabComplete(KingdomRelation.TRUCE, context);
    }
}

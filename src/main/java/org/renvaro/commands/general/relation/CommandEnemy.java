package org.renvaro.commands.general.relation;

import java.util.List;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.KingdomRelation;

/**
 * Declares another kingdom an enemy, at once and without its consent.
 */
public class CommandEnemy extends KingdomsCommand {
    public CommandEnemy() {
        super("enemy", true);
    }

    /**
     * A kingdom allied with both sides of a new war can't stay allied with both: its alliance with the
     * kingdom that declared the war ends, on both sides.
     */
    public static void handleSharedAlly(Kingdom sharedAlly, Kingdom declarer, Kingdom target) {
        // Cleared on both maps so neither kingdom keeps a one-sided alliance; the shared ally's
        // alliance with the target stays.
        sharedAlly.getRelations().remove(declarer.getId());
        declarer.getRelations().remove(sharedAlly.getId());
    }

    @Override
    public CommandResult execute(CommandContext context) {
        // Passes "declared" rather than "accepted", since a war needs no consent.
        return RelationalCommandProcessor.execute(KingdomRelation.ENEMY, context, context.lang("declared"));
    }

    @Override
    public List<String> tabComplete(CommandTabContext context) {
        return RelationalCommandProcessor.tabComplete(KingdomRelation.ENEMY, context);
    }
}

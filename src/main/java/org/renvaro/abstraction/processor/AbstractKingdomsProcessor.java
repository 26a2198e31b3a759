package org.renvaro.abstraction.processor;

import org.bukkit.command.CommandSender;
import org.renvaro.locale.messenger.Messenger;

/**
 * A processor whose checks give at most one failure, its issue.
 */
public abstract class AbstractKingdomsProcessor extends AbstractKingdomsProcess implements KingdomsProcessor {
    private Messenger issue;

    @Override
    public AbstractKingdomsProcessor process() {
        issue = processIssue();
        if (issue != null) fail(issue);
        return this;
    }

    @Override
    public abstract Messenger processIssue();

    /** The failure of the checks, if any. */
    public Messenger getIssue() {
        return issue;
    }

    /**
     * Sends the failure of the checks as an error.
     *
     * @throws IllegalStateException if the checks passed.
     */
    public void sendIssue(CommandSender sender) {
        if (issue == null) throw new IllegalStateException("There are no issues");
        issue.sendError(sender, getMessageContext());
    }
}

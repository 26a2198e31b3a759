package org.renvaro.abstraction.processor;

import org.renvaro.locale.messenger.Messenger;

/**
 * A process whose checks are run by {@link #process()}, and can be run again from the start with
 * {@link #reprocess()}.
 */
public interface KingdomsProcessor extends KingdomsProcess {
    /**
     * Runs the checks; their failure is added as this process's failure.
     */
    KingdomsProcessor process();

    /**
     * A new processor of the same action, not processed yet.
     */
    KingdomsProcessor reprocess();

    /**
     * The checks: the message of the failure, or null if they pass.
     */
    Messenger processIssue();
}

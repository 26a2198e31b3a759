package org.renvaro.commands;

import org.renvaro.locale.messenger.Messenger;

/**
 * Thrown by the checks of {@link CommandContext} (the {@code assert...}/{@code require...} family) to end a
 * command that the sender used wrongly. The handler sends the error, if any, and counts the run as failed.
 */
public class CommandUserError extends RuntimeException {
    private final Messenger error;

    public CommandUserError(Messenger error) {
        // No message, no cause, and neither suppression nor a stack trace is kept, so throwing it
        // to end a command costs little.
        super(null, null, false, false);
        this.error = error;
    }

    /**
     * The message to send, or null for a failure the sender was already told about.
     */
    public Messenger getError() {
        return error;
    }
}

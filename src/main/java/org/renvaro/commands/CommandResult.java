package org.renvaro.commands;

/**
 * How a command run ended. Only {@link #SUCCESS} from a player starts the command cooldown.
 */
public enum CommandResult {
    /**
     * The other results start no cooldown, so a refused or broken run can be tried again at once.
     */
    SUCCESS,
    /**
     * Part of the work was done.
     */
    PARTIAL,
    /**
     * Refused: the sender was told why.
     */
    FAILED,
    /**
     * The command threw an unexpected exception.
     */
    ERROR
}

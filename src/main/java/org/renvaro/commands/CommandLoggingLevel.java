package org.renvaro.commands;

/**
 * How much a command run tells its sender, from nothing to everything. Set with
 * {@code /k admin silent <level> <command...>}.
 */
public enum CommandLoggingLevel {
    /**
     * The order matters: atLeast compares positions, from the quietest to the loudest.
     */
    NONE, ERRORS, ALL;

    public boolean atLeast(CommandLoggingLevel other) {
        return this.ordinal() >= other.ordinal();
    }
}

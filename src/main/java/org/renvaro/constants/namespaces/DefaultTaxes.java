package org.renvaro.constants.namespaces;

import org.renvaro.constants.namespace.Namespace;

/**
 * The names of the taxes a group can set for itself.
 */
public final class DefaultTaxes {
    /** The tax the members pay (players of a kingdom, kingdoms of a nation). */
    public static final Namespace MAIN = Namespace.kingdoms("MAIN");
    /** The tax paid to use a public home. */
    public static final Namespace PUBLIC_HOME = Namespace.kingdoms("PUBLIC_HOME");

    /**
     * Constants only. PUBLIC_HOME is equal, as a Namespace key, to the group flag of the same
     * name.
     */
    private DefaultTaxes() {
    }
}

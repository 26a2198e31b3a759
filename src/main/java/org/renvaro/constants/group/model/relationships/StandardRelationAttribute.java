package org.renvaro.constants.group.model.relationships;

import org.renvaro.constants.namespace.Namespace;

/**
 * The relation attributes of the plugin itself.
 */
public enum StandardRelationAttribute implements RelationAttribute {
    BUILD, CEASEFIRE, HOME, INTERACT, INVADE, MANAGE_TURRETS, SHOW_HOLOGRAMS, TURRET_CEASEFIRE, USE,
    /** Revoking this relation on one side revokes it on the other side too. */
    AUTO_REVOKE;

    /**
     * Built once per constant from its name, in the plugin's namespace, so renaming a constant
     * changes its key.
     */
    private final Namespace namespace = Namespace.kingdoms(name());

    @Override
    public Namespace getNamespace() {
        return namespace;
    }
}

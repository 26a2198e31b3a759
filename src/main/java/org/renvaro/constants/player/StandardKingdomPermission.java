package org.renvaro.constants.player;

import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.Namespaced;

/**
 * What the members of a group may do, each granted by their rank.
 */
public enum StandardKingdomPermission implements Namespaced {
    BROADCAST, BUILD, BUILD_OWNED, EDIT_RANKS, HOME, INTERACT, INVADE, INVITE, INVSEE, KICK, LORE,
    MANAGE_MAILS, MANAGE_RANKS, NEXUS, NEXUS_BUILD, NEXUS_CHEST, RELATION_ATTRIBUTES, SETTINGS, SET_HOME,
    STRUCTURES, TURRETS, UPGRADE, USE, VIEW_LOGS, WITHDRAW;

    private final Namespace namespace = Namespace.kingdoms(name());

    @Override
    public Namespace getNamespace() {
        return namespace;
    }
}

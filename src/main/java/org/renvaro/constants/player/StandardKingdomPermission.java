package org.renvaro.constants.player;

import org.bukkit.command.CommandSender;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.namespace.Namespaced;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;

/**
 * What the members of a group may do, each granted by their rank.
 */
public enum StandardKingdomPermission implements Namespaced {
    /**
     * Rank permissions in config.yml are matched against these names after upper-casing and
     * turning dashes into underscores. Renaming a constant breaks existing configs.
     */
    BROADCAST, BUILD, BUILD_OWNED, EDIT_RANKS, HOME, INTERACT, INVADE, INVITE, INVSEE, KICK, LORE,
    MANAGE_MAILS, MANAGE_RANKS, NEXUS, NEXUS_BUILD, NEXUS_CHEST, RELATION_ATTRIBUTES, SETTINGS, SET_HOME,
    STRUCTURES, TURRETS, UPGRADE, USE, VIEW_LOGS, WITHDRAW;

    /**
     * Built once per constant from its name.
     */
    private final Namespace namespace = Namespace.kingdoms(name());
    /**
     * Built once per constant, naming the permission by its config option name.
     */
    private final Messenger deniedMessage = new StaticMessenger(
            "{$e}Your rank doesn't have the {$s}" + namespace.getConfigOptionName() + " {$e}permission.");

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    /** What a player whose rank lacks the permission is told. */
    public Messenger getDeniedMessage() {
        return deniedMessage;
    }

    public void sendDeniedMessage(CommandSender sender) {
        deniedMessage.sendError(sender);
    }
}

package org.renvaro.permissions;

import java.util.Locale;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;

/**
 * The plugin's own permissions that are not tied to a command. The node is {@code kingdoms.} followed by the
 * constant's name in lower case with dots, e.g. {@code COMMAND_HOME_OTHERS} is {@code kingdoms.command.home.others}.
 * Each is registered with the server with its default, so a player who was not given it holds it as that
 * default says.
 */
public enum KingdomsDefaultPluginPermission {
    /**
     * OP: held by server operators unless taken from them, by nobody else unless granted.
     */
    COMMAND_HOME_OTHERS(PermissionDefault.OP, "Teleport to another kingdom's home."),
    COMMAND_HOME_BYPASS_TIMER(PermissionDefault.OP, "Teleport home without waiting."),
    COMMAND_NATION_HOME_OTHERS(PermissionDefault.OP, "Teleport to another nation's spawn."),
    COMMAND_INVENTORY_OTHERS(PermissionDefault.OP, "Open any player's inventory."),
    COMMAND_PVP_OTHERS(PermissionDefault.OP, "Change another player's PvP state."),
    COMMAND_TAG_BYPASS_COST(PermissionDefault.OP, "Set a tag without its checks and cost."),
    SHOW_HIDDEN_GROUPS(PermissionDefault.OP, "See hidden kingdoms and nations on the map."),
    /**
     * FALSE: held by nobody, operators included, until granted; callers may still let operators
     * through with operatorsBypass.
     */
    SEE_OTHERS_HOLOGRAMS(PermissionDefault.FALSE, "See the holograms of other kingdoms' items."),
    NEXUS_REMOVE(PermissionDefault.FALSE, "Remove a nexus."),
    STRUCTURES_INTERACT(PermissionDefault.FALSE, "Use any kingdom's structures."),
    GUIS_BYPASS_CREATIVE(PermissionDefault.FALSE, "Use the nexus chest in creative mode."),
    TURRETS_BUILD_PLACE(PermissionDefault.FALSE, "Place turrets anywhere."),
    TURRETS_BUILD_BREAK(PermissionDefault.FALSE, "Break any turret."),
    TURRETS_INTERACT(PermissionDefault.FALSE, "Use any turret."),
    LAND_BUILD_PLACE(PermissionDefault.FALSE, "Place blocks in any land."),
    LAND_BUILD_BREAK(PermissionDefault.FALSE, "Break blocks in any land."),
    LAND_INTERACT(PermissionDefault.FALSE, "Interact in any land."),
    CREATIVE_PICKUP(PermissionDefault.FALSE, "Pick up kingdom items in creative mode."),
    INVENTORY_BYPASS(PermissionDefault.FALSE, "Move kingdom items into other inventories.");

    private final String node;
    private final BukkitPermission bukkitPermission;

    KingdomsDefaultPluginPermission(PermissionDefault defaultValue, String description) {
        this.node = "kingdoms." + name().toLowerCase(Locale.ENGLISH).replace('_', '.');
        this.bukkitPermission = new BukkitPermission(node, description, defaultValue);
    }

    /**
     * This permission in the given permission system; only {@link BukkitPermission} exists.
     */
    public <T> T getSystematicObject(Class<T> system) {
        // Compared by identity, so a subclass of BukkitPermission is refused as well.
        if (system == BukkitPermission.class) return system.cast(bukkitPermission);
        throw new IllegalArgumentException("Unknown permission system: " + system);
    }

    public boolean hasPermission(CommandSender sender) {
        return sender.hasPermission(node);
    }

    /**
     * @param operatorsBypass whether a server operator holds it in any case.
     */
    public boolean hasPermission(CommandSender sender, boolean operatorsBypass) {
        // The operator check comes first, so with the bypass an operator passes even where the
        // node is set false for them.
        return (operatorsBypass && sender.isOp()) || hasPermission(sender);
    }

    /**
     * Also held by whoever holds the world's own node, {@code <node>.<world name>}. A player who is not
     * online holds no nodes, so only the operators' bypass can count for them.
     */
    public boolean hasPermission(OfflinePlayer player, String world, boolean operatorsBypass) {
        Player online = player.getPlayer();
        if (online == null) return operatorsBypass && player.isOp();
        // The world's name is lower-cased the same way, e.g. LAND_INTERACT in World_Nether also
        // accepts kingdoms.land.interact.world_nether.
        return hasPermission(online, operatorsBypass) || online.hasPermission(node + '.' + world.toLowerCase(Locale.ENGLISH));
    }
}

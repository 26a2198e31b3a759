package org.renvaro.permissions;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/**
 * A plugin permission as the Bukkit permission system knows it: the {@link Permission} registered with the
 * server.
 */
public final class BukkitPermission {
    private final Permission permission;

    public BukkitPermission(String node, String description, PermissionDefault defaultValue) {
        // The Permission is built here; this class does not add it to the server.
        this.permission = new Permission(node, description, defaultValue);
    }

    public Permission getSystematicObject() {
        return permission;
    }
}

package org.renvaro.utils.internal;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.List;

import org.bukkit.command.PluginCommand;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Registers with the server what plugin.yml would otherwise declare: commands whose names come from the
 * config, and permissions.
 */
public final class ProxyBytecodeManipulator {
    private ProxyBytecodeManipulator() {}

    /**
     * Creates a command of the plugin and registers it in the server's command map under its name and aliases
     * (and under them prefixed with the plugin's name). Its executor is the plugin until one is set.
     */
    public static PluginCommand registerCommand(Plugin plugin, String name, List<String> aliases, String description) {
        PluginCommand command;
        try {
            // The constructor is protected: the server normally creates these from plugin.yml.
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            // Needed because the constructor is not public.
            constructor.setAccessible(true);
            command = constructor.newInstance(name, plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create command /" + name, e);
        }
        // Aliases are set before register, which is when the command map records them.
        command.setAliases(aliases).setDescription(description);
        // The command is also registered under "pluginname:label", so it stays reachable when the
        // plain name is already taken.
        plugin.getServer().getCommandMap().register(plugin.getName(), command);
        return command;
    }

    /**
     * Registers the permissions with the server; one already registered under the same name is replaced.
     */
    public static void injectPermissions(Plugin plugin, Collection<Permission> permissions) {
        PluginManager manager = plugin.getServer().getPluginManager();
        for (Permission permission : permissions) {
            // addPermission throws for a name that is already registered, so the old one is
            // removed first.
            manager.removePermission(permission.getName());
            manager.addPermission(permission);
        }
    }
}

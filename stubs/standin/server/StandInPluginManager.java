// Stand-in for the game server: its plug-in manager, which keeps the plug-ins and hands each event to the
// @EventHandler methods registered for it, in the order of their priority.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    void addPlugin(Plugin plugin) {plugins.put(plugin.getName().toLowerCase(), plugin);}

    @Override public Plugin getPlugin(String name) {return plugins.get(name.toLowerCase());}
    @Override public Plugin[] getPlugins() {return plugins.values().toArray(new Plugin[0]);}

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // Unlike the game server's plug-in loader, which fires a PluginEnableEvent once the
        // plug-in is enabled, this stub fires no event here.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        // Unlike the game server's plug-in loader, which fires a PluginDisableEvent when a plug-in
        // is disabled, this stub fires no event here.
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        handlers.removeIf(handler -> handler.plugin == plugin);
        plugin.getServer().getScheduler().cancelTasks(plugin);
        if (plugin.getServer() instanceof StandInServer) ((StandInServer) plugin.getServer()).getServicesManager().unregisterAll(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The game server throws IllegalPluginAccessException here, but this stub throws
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        List<Handler> added = new ArrayList<>();
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) continue;
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"");
                    continue;
                }
                method.setAccessible(true);
                added.add(new Handler(plugin, listener, method, parameters[0], annotation));
            }
        }
        handlers.addAll(added);
        List<Handler> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(handler -> handler.annotation.priority()));
        handlers.clear();
        handlers.addAll(sorted);
    }

    public void unregisterListener(Listener listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.eventType.isInstance(event)) continue;
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            if (!handler.plugin.isEnabled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException ex) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin.getDescription().getFullName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final Class<?> eventType;
        final EventHandler annotation;

        Handler(Plugin plugin, Listener listener, Method method, Class<?> eventType, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.eventType = eventType;
            this.annotation = annotation;
        }
    }

    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ENGLISH), perm) != null)
            throw new IllegalArgumentException("The permission " + perm.getName().toLowerCase(Locale.ENGLISH) + " is already defined!");
    }

    @Override public void removePermission(Permission perm) {removePermission(perm.getName());}
    @Override public void removePermission(String name) {permissions.remove(name.toLowerCase(Locale.ENGLISH));}
    @Override public Permission getPermission(String name) {return permissions.get(name.toLowerCase(Locale.ENGLISH));}
}

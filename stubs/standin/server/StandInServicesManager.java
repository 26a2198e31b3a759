// Stand-in for the game server: its services manager, which keeps the providers registered for each service,
// the most preferred first, until the plug-in that registered them is disabled.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

/**
 * Keeps each service's providers sorted with the highest priority first, so load gives that one or
 * null; unlike Bukkit, registering or dropping a provider fires no service event here.
 */
final class StandInServicesManager implements ServicesManager {
    private final Map<Class<?>, List<Registration>> providers = new ConcurrentHashMap<>();

    @Override
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<Registration> registrations = providers.computeIfAbsent(service, k -> new ArrayList<>());
        registrations.add(new Registration(provider, plugin, priority));
        registrations.sort(Comparator.comparing((Registration registration) -> registration.priority).reversed());
    }

    /** Drops the providers that the plug-in registered. */
    synchronized void unregisterAll(Plugin plugin) {
        providers.values().forEach(registrations -> registrations.removeIf(registration -> registration.plugin == plugin));
        providers.values().removeIf(List::isEmpty);
    }

    @Override
    public synchronized <T> T load(Class<T> service) {
        List<Registration> registrations = providers.get(service);
        return registrations == null || registrations.isEmpty() ? null : service.cast(registrations.get(0).provider);
    }

    private static final class Registration {
        final Object provider;
        final Plugin plugin;
        final ServicePriority priority;

        Registration(Object provider, Plugin plugin, ServicePriority priority) {
            this.provider = provider;
            this.plugin = plugin;
            this.priority = priority;
        }
    }
}

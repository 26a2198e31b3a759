package org.renvaro.main;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.renvaro.utils.debugging.DebugNS;

/**
 * The plugin's console logger. An instance is a debug logger of one namespace, made only while debugging
 * (e.g. for one run of a repeating task).
 */
public final class KLogger {
    private static boolean debugging;
    private static final Map<String, String> debugValues = new ConcurrentHashMap<>();
    /** When each message logged with a minimum interval (see {@link #log(Duration, String)}) was last logged. */
    private static final Map<String, Long> lastLogged = new ConcurrentHashMap<>();

    private final DebugNS namespace;
    private final boolean always;

    /**
     * @param always whether it logs even when debugging is off (otherwise it logs only while debugging).
     */
    public KLogger(DebugNS namespace, boolean always) {
        this.namespace = namespace;
        this.always = always;
    }

    private static Logger logger() {
        Kingdoms plugin = Kingdoms.get();
        // Falls back to a logger by name when the plugin isn't created yet or has no logger, so
        // static logging still works.
        return plugin == null || plugin.getLogger() == null ? Logger.getLogger("Kingdoms") : plugin.getLogger();
    }

    public static void info(String message) {logger().info(message);}
    public static void warn(String message) {logger().warning(message);}
    public static void error(String message) {logger().severe(message);}

    public static boolean isDebugging() {return debugging;}

    public static boolean toggleDebugMode() {return debugging = !debugging;}

    public static void debug(DebugNS namespace, String message) {
        if (debugging) logger().info("[DEBUG/" + namespace.namespace() + "] " + message);
    }

    public static void debug(DebugNS namespace, Supplier<String> message) {
        // Checks debugging first so the supplier, which may be costly, runs only while debugging.
        if (debugging) debug(namespace, message.get());
    }

    /**
     * Whether code records where its state changes happen (costly stack traces), to attach them to
     * later errors: on while debugging.
     */
    public static boolean debugTracing() {return debugging;}

    /** Values that admins set by name while debugging (the admin debug "var" command), to steer code under test. */
    public static Map<String, String> getDebugValues() {return debugValues;}

    /** Logs the message under this logger's namespace. */
    public void log(String message) {
        // Unlike the static debug methods, a logger made with always logs even when debugging is
        // off.
        if (always || debugging) logger().info("[DEBUG/" + namespace.namespace() + "] " + message);
    }

    /**
     * Logs the message unless the same message of this namespace was logged less than the interval ago
     * (for messages of tasks that repeat every few ticks).
     */
    public void log(Duration interval, String message) {
        long now = System.currentTimeMillis();
        // The NUL separator keeps namespace and message apart, so "ab"+"c" and "a"+"bc" give
        // different keys.
        String key = namespace.namespace() + '\0' + message;
        Long last = lastLogged.get(key);
        // A dropped message doesn't update the time, so it logs again once the interval has passed
        // since it was last logged.
        if (last != null && now - last < interval.toMillis()) return;
        lastLogged.put(key, now);
        log(message);
    }

    /** Logs a named value, as "name: value". */
    public void property(String name, Object value) {
        log(name + ": " + value);
    }
}

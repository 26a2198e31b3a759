package org.renvaro.main;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.renvaro.utils.debugging.DebugNS;

/**
 * The plugin's console logger.
 */
public final class KLogger {
    private static boolean debugging;
    private static final Map<String, String> debugValues = new ConcurrentHashMap<>();

    private KLogger() {}

    private static Logger logger() {
        Kingdoms plugin = Kingdoms.get();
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
        if (debugging) debug(namespace, message.get());
    }

    /**
     * Whether code records where its state changes happen (costly stack traces), to attach them to
     * later errors: on while debugging.
     */
    public static boolean debugTracing() {return debugging;}

    /** Values that admins set by name while debugging (the admin debug "var" command), to steer code under test. */
    public static Map<String, String> getDebugValues() {return debugValues;}
}

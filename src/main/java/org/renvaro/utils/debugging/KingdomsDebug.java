package org.renvaro.utils.debugging;

import java.util.HashMap;
import java.util.Map;

public enum KingdomsDebug implements DebugNS {
    // Namespaces
    THREADS,
    CONFIG_WATCHERS,
    GUIS_PREPARE,
    GUIS_CONFIG,
    EXPLOSIONS,
    ENTITY_SPAWN,
    CHAMPION_UNKNOWN$TYPES,
    FOLDER$REGISTRY,
    TURRET,
    DATA_QUERIED$LANDS,
    GUARDS_SPAWN_SIMPLE$CHECKS,
    GUARDS_SPAWN_ATTEMPT,
    GUARDS_SPAWN_SPAWNED,
    LANGUAGE_MISSING$ENTRIES,
    CHAT,
    GENERALIZED$EVENT$WATCHER,
    INVALID$REGEX,
    FALL$DAMAGE,
    PLACEHOLDER,
    DISCORDSRV,
    COMMAND_TOP,
    PORTAL_CREATION_PREVENTION,
    DOWNLOAD,
    BUILDING_BREAK,
    SAVE_ALL,
    CHUNK$SNAPSHOT,
    LAND$VISUALIZERS,
    BEDROCK$FLOODGATE,
    INVASION_END,
    MASSWAR,
    HACK,
    UNKNOWN$PLACEHOLDER,
    EXECUTION$PROFILER,

    ;

    private final String namespace;

    KingdomsDebug() {
        // The constant name encodes the namespace: '_' becomes '/' and '$' becomes '-'. For
        // example, CHAMPION_UNKNOWN$TYPES gives "CHAMPION/UNKNOWN-TYPES".
        this.namespace = name().replace('_', '/').replace('$', '-');
        // The map sits in the nested Data class because an enum constructor may not read the
        // enum's own static fields.
        Data.NAMES.put(this.namespace, this);
    }

    /**
     * Registers a debug namespace.
     * Use this if you want to recognize your namespace with {@link DebugNS#fromString(String)}
     *
     * @param namespace the namespace to register
     * @return the inner {@link DebugNS} instance wrapping around the namespace string.
     * @see DebugNS#fromString(String)
     */
    public static DebugNS register(String namespace) {
        DebugNS debug = new DebugNS() {
            @Override
            public final String namespace() {
                return namespace;
            }
        };

        // The name is stored exactly as given. Because fromString upper-cases its input, a name
        // with lower-case letters is never found. Registering the same name again replaces the
        // earlier entry.
        Data.NAMES.put(namespace, debug);
        return debug;
    }

    @Override
    public final String namespace() {
        return this.namespace;
    }

    public static final class Data {
        protected static final Map<String, DebugNS> NAMES = new HashMap<>(10);
    }

}

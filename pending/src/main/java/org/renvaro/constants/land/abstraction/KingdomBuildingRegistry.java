package org.renvaro.constants.land.abstraction;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The styles of one building type, by name.
 */
public abstract class KingdomBuildingRegistry<S extends KingdomBuildingStyle<?, ?, ?>> {
    protected final Map<String, S> styles = new LinkedHashMap<>();

    public S getStyle(String name) {
        return styles.get(name);
    }

    public Map<String, S> getStyles() {
        return Collections.unmodifiableMap(styles);
    }

    public void register(S style) {
        styles.put(style.getName(), style);
    }

    public void clear() {
        styles.clear();
    }
}

package org.renvaro.config.accessor;

/**
 * A config option named by an enum constant.
 */
public interface EnumConfig {
    /**
     * The accessor that reads this constant's option.
     */
    KeyedConfigAccessor getManager();
}

/*
 * Resolves a namespace name, upper-cased in the English locale, from the registry kept by
 * KingdomsDebug.
 */
package org.renvaro.utils.debugging;

import java.util.Locale;

public interface DebugNS {

    String namespace();

    static DebugNS fromString(String ns) {
        return KingdomsDebug.Data.NAMES.get(ns.toUpperCase(Locale.ENGLISH));
    }
}

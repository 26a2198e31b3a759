package org.renvaro.utils.config.importer;

import org.renvaro.utils.config.adapters.YamlImportDeclaration;
import org.renvaro.utils.config.adapters.YamlModule;

/**
 * Finds the module that an import declaration asks for.
 */
@FunctionalInterface
public interface YamlImporter {
    /**
     * @return the module, or null if none is found.
     */
    YamlModule getDeclaration(YamlImportDeclaration declaration);
}

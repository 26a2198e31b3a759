/*
 * Resolves an import declaration by its name through YamlModuleLoader.get, returning whatever
 * module, or null, that lookup gives.
 */
package org.renvaro.utils.config.importer

import org.renvaro.utils.config.adapters.YamlImportDeclaration
import org.renvaro.utils.config.adapters.YamlModule

object YamlGlobalImporter : YamlImporter {
    override fun getDeclaration(declaration: YamlImportDeclaration): YamlModule? {
        return YamlModuleLoader.get(declaration.name)
    }
}

/*
 * Labels a language as its name, a hyphen and up to five leading characters of installedCommitSHA.
 */
package org.renvaro.commands.general.misc

import org.renvaro.locale.SupportedLanguage

internal object CommandAboutLanguageLabel : (SupportedLanguage) -> CharSequence {
    override fun invoke(language: SupportedLanguage): CharSequence =
        language.name + '-' + language.installedCommitSHA.take(5)
}

package org.renvaro.locale

import java.util.Locale
import java.util.TimeZone

import org.renvaro.constants.DataStringRepresentation
import org.renvaro.gui.objects.GUIObject
import org.jetbrains.annotations.Contract
import org.renvaro.locale.compiler.MessageObject
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider
import org.renvaro.locale.provider.MessageProvider
import org.renvaro.utils.config.importer.YamlImporter

/**
 * Represents a language.
 */
interface Language : DataStringRepresentation {
    /**
     * The prefixable language name
     */
    fun getLowerCaseName(): String

    /**
     * The native name used in the language
     */
    fun getNativeName(): String

    /**
     * The language locale that is used to format things
     */
    fun getLocale(): Locale

    /**
     * The language time zone that is used to find the local time
     */
    fun getTimeZone(): TimeZone

    /**
     * The language importer
     */
    fun getYamlImporter(): YamlImporter

    /**
     * Uninitialize the language.
     */
    fun uninitialize()

    /**
     * Whether this language has been installed and activated
     */
    fun isInstalled(): Boolean

    /**
     * Whether this language has been loaded
     */
    fun isLoaded(): Boolean

    /**
     * Returns the language [GUIObject]
     *
     * @param name language GUI key
     * @return language GUI
     */
    fun getGUI(name: String?): GUIObject?

    /**
     * Returns the language [GUIObject]
     *
     * @param name        language GUI key
     * @param useDefaults whether to return the default gui if the language one is not found
     * @return language GUI
     */
    fun getGUIOrDefault(name: String, useDefaults: Boolean): GUIObject?

    /**
     * Returns an immutable view of the loaded language translations.
     */
    fun getMessages(): Map<LanguageEntry, MessageProvider>

    /**
     * Returns an immutable view of the language GUIs.
     */
    fun getGUIs(): Map<String, GUIObject>

    /**
     * When useDefaults is true the result is never null, so callers can skip the null check. When
     * it is false the result may be null.
     */
    @Contract("_, true -> !null")
    fun getMessage(entry: LanguageEntry, useDefaults: Boolean): MessageProvider?

    /**
     * Returns the language line [MessageObject] specifed by the given path.
     *
     * @param entries message key parts
     * @return message object
     */
    fun getMessage(vararg entries: String): MessageObject?

    /**
     * Fetches the [MessageObject] with the given name
     * using the given provider.
     *
     * @param provider the context provider
     * @param name     name of the variable
     * @param strict   whether to fall to this language predefined variable object when the provider one fails
     * @return the variable message object
     */
    fun getVariable(provider: MessagePlaceholderProvider?, name: String?, strict: Boolean): MessageObject?
    fun getVariableRaw(name: String?): MessageObject?
    companion object {
        // JvmStatic lets Java code call Language.getDefault() without going through Companion. The
        // default is always SupportedLanguage.EN, cast to this interface. The cast throws at
        // runtime if that value does not implement Language.
        @JvmStatic
        val default: Language
            get() = SupportedLanguage.EN as Language
    }
}

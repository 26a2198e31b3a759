package org.renvaro.locale.compiler.placeholders

/**
 * Name of the kingdom.
 */
val GroupName: (KingdomsPlaceholderTranslationContext) -> Any? = { context -> context.kingdom?.name }

package org.renvaro.locale.compiler.placeholders

/**
 * Might of the kingdom.
 */
val GroupMight: (KingdomsPlaceholderTranslationContext) -> Any? = { context -> context.kingdom?.might }

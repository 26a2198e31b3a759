package org.renvaro.locale.compiler.placeholders

/**
 * Whether the kingdom is pacifist.
 */
val KingdomPacifist: (KingdomsPlaceholderTranslationContext) -> Any? = { context -> context.kingdom?.isPacifist }

package org.renvaro.constants.land.building.schema

import org.renvaro.locale.messenger.Messenger
import org.renvaro.utils.internal.string.StringMatcher

/**
 * What one character of a building schema stands for: the materials accepted at its blocks, its
 * name, and the message sent when a block does not match.
 */
class BuildingMapping(
    val char: Char,
    val displayName: Messenger,
    val mismatchMessage: Messenger,
    val acceptedMaterials: List<StringMatcher>
)

package org.renvaro.gui.objects;

/**
 * What a player may do with the item of an option's slot ({@code interaction} in the layout).
 */
public enum GUIInteractionType {
    /** The item stays where it is; clicks only run the option's actions. */
    DISALLOW,
    /** The item may be taken out, with an empty cursor. */
    TAKE_ONLY,
    /** An item may be put into the slot while it is empty. */
    PUT_ONLY
}

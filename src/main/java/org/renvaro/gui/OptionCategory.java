package org.renvaro.gui;

/**
 * An option of a category of the layout ({@code category:}), with its handler.
 */
public final class OptionCategory {
    private final String name;
    private final OptionHandler option;

    /**
     * Package-private, so only code of this package pairs a category option with its handler.
     */
    OptionCategory(String name, OptionHandler option) {
        this.name = name;
        this.option = option;
    }

    public String getName() {
        return name;
    }

    public OptionHandler getOption() {
        return option;
    }
}

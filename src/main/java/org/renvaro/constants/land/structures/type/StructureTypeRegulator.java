/*
 * Builds regulator structures and opens their per-style GUI with one toggle option per land rule.
 * Each rule's current state is exposed as a placeholder under the same derived name as its option.
 * Every toggle flips the rule and then reopens the GUI, so the placeholders show the new state.
 */
package org.renvaro.constants.land.structures.type;

import java.util.Locale;

import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Regulators: their GUI (the style's own, "structures/&lt;style&gt;") turns each land rule on or
 * off with the option named after it ("disable-turrets", "auto-fill-turrets").
 */
public class StructureTypeRegulator extends StructureType {
    public StructureTypeRegulator(String name) {
        super(name);
    }

    @Override
    public Structure build(KingdomItemBuilder<Structure, StructureStyle, StructureType> item) {
        return new Regulator(item.getStyle(), item.getLocation());
    }

    /**
     * Derives the option and placeholder name from the enum constant. AUTO_FILL_TURRETS is
     * lowercased to auto_fill_turrets, then its underscores become dashes, giving
     * auto-fill-turrets.
     */
    private static String optionName(Regulator.Rule rule) {
        return rule.name().toLowerCase(Locale.ENGLISH).replace('_', '-');
    }

    @Override
    public InteractiveGUI open(KingdomBuildingGUIContext<? extends Structure> context) {
        Regulator regulator = (Regulator) context.getBuilding();
        MessagePlaceholderProvider settings = new MessagePlaceholderProvider().withContext(regulator.getLand().getKingdom());
        regulator.addMessageContextEdits(settings);
        // Boolean placeholders let the GUI show each rule as on or off before any click.
        for (Regulator.Rule rule : Regulator.Rule.values()) settings.raw(optionName(rule), regulator.hasRule(rule));

        InteractiveGUI gui = new GUIBuilder("structures/" + regulator.getStyle().getName())
                .forPlayer(context.getPlayer())
                .withSettings(settings)
                .build();
        // When no GUI is built for the style's name, no options are pushed and nothing is
        // registered.
        if (gui == null) return null;
        for (Regulator.Rule rule : Regulator.Rule.values()) {
            // Each click handler captures its own loop rule, so each option flips only the rule it
            // is named after.
            gui.push(optionName(rule), () -> {
                // Toggles against the regulator's current state rather than a value captured at
                // opening, so repeated clicks alternate the rule on and off.
                regulator.setRule(rule, !regulator.hasRule(rule));
                open(context);
            });
        }
        gui.open();
        return context.register(gui);
    }
}

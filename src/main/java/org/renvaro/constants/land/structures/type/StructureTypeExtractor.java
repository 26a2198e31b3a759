/*
 * Builds extractor structures from placed items and opens their per-style GUI, which shows the
 * resource points gathered so far and offers a collect action. A collect click calls the
 * extractor's collect and then reopens the same GUI, so the shown amount is worked out again.
 */
package org.renvaro.constants.land.structures.type;

import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.Extractor;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Extractors: their GUI (the style's own) shows the gathered resource points as
 * "resource-points", and its "collect" option gives them to the land's kingdom.
 */
public class StructureTypeExtractor extends StructureType {
    public StructureTypeExtractor(String name) {
        super(name);
    }

    @Override
    public Structure build(KingdomItemBuilder<Structure, StructureStyle, StructureType> item) {
        return new Extractor(item.getStyle(), item.getLocation());
    }

    @Override
    public InteractiveGUI open(KingdomBuildingGUIContext<? extends Structure> context) {
        Extractor extractor = (Extractor) context.getBuilding();
        MessagePlaceholderProvider settings = new MessagePlaceholderProvider().withContext(extractor.getLand().getKingdom());
        extractor.addMessageContextEdits(settings);
        // Worked out once per opening, so the figure does not rise while the GUI stays open; it
        // changes only when the GUI is reopened.
        settings.raw("resource-points", extractor.getResourcePoints());

        InteractiveGUI gui = new GUIBuilder("structures/" + extractor.getStyle().getName())
                .forPlayer(context.getPlayer())
                .withSettings(settings)
                .build();
        // When no GUI is built for the style's name, nothing is opened or registered.
        if (gui == null) return null;
        gui.push("collect", () -> {
            extractor.collect(context.getKingdomPlayer());
            // Reopening rebuilds the placeholders. After a successful collection the shown amount
            // drops back to what has gathered since. After a cancelled or empty collection it
            // shows the same amount again.
            open(context);
        });
        gui.open();
        return context.register(gui);
    }
}

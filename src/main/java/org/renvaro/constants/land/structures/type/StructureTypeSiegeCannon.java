/*
 * Builds siege cannons and opens their per-style GUI, which shows the loaded ammo, seats the
 * player on the cannon and loads any ammo listed under the style's "ammo" section. Loading reopens
 * the GUI to refresh the "loaded" placeholder. Mounting closes the inventory instead, so the
 * player ends up seated and out of the menu.
 */
package org.renvaro.constants.land.structures.type;

import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.SiegeCannon;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Siege cannons: their GUI (the style's own) has a "mount" option that seats the player on the
 * cannon, and an option per ammo of the style's "ammo" section that loads it.
 */
public class StructureTypeSiegeCannon extends StructureType {
    public StructureTypeSiegeCannon(String name) {
        super(name);
    }

    @Override
    public Structure build(KingdomItemBuilder<Structure, StructureStyle, StructureType> item) {
        return new SiegeCannon(item.getStyle(), item.getLocation());
    }

    @Override
    public InteractiveGUI open(KingdomBuildingGUIContext<? extends Structure> context) {
        SiegeCannon cannon = (SiegeCannon) context.getBuilding();
        MessagePlaceholderProvider settings = new MessagePlaceholderProvider().withContext(cannon.getLand().getKingdom());
        cannon.addMessageContextEdits(settings);
        // With nothing loaded, for example after a shot clears the ammo, the placeholder shows the
        // NONE message instead of null.
        settings.raw("loaded", cannon.getLoadedAmmo() == null ? KingdomsLang.NONE : cannon.getLoadedAmmo());

        InteractiveGUI gui = new GUIBuilder("structures/" + cannon.getStyle().getName())
                .forPlayer(context.getPlayer())
                .withSettings(settings)
                .build();
        if (gui == null) return null;
        gui.push("mount", () -> {
            // The menu is closed, not reopened, before the player is seated on the cannon.
            context.getPlayer().closeInventory();
            cannon.mount(context.getPlayer());
        });
        // Options come from the section's keys, so an ammo entry named "explosive" gets an option
        // named "explosive". When there is no section, no load options are added.
        ConfigAccessor ammo = cannon.getStyle().getOption("ammo").getSection();
        if (ammo != null) {
            for (String name : ammo.getKeys()) {
                gui.push(name, () -> {
                    // The boolean result is ignored. Each name comes from the same "ammo" section
                    // that load checks, and a load replaces any ammo already loaded, so the cannon
                    // only ever holds one shot.
                    cannon.load(name);
                    open(context);
                });
            }
        }
        pushUpgrade(gui, context);
        gui.open();
        return context.register(gui);
    }
}

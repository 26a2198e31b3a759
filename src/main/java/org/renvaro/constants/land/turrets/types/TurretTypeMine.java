/*
 * Turret type for mines. Building makes a MineTurret. The menu is the GUI named after the style,
 * filled with the kingdom's and the turret's placeholders, with no ammo or upgrade buttons.
 * Activation hurts the stepping target with the style's damage and then passes the target to the
 * turret's own activate. There is no check for cooldown or ammo here.
 */
package org.renvaro.constants.land.turrets.types;

import org.bukkit.entity.LivingEntity;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.land.turrets.objects.MineTurret;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * Mines: they hurt whoever steps on their pressure plate.
 */
public class TurretTypeMine extends TurretType {
    public TurretTypeMine(String name) {
        super(name);
    }

    @Override
    public Turret build(KingdomItemBuilder<Turret, TurretStyle, TurretType> item) {
        return new MineTurret(item.getStyle(), item.getLocation());
    }

    @Override
    public InteractiveGUI open(KingdomBuildingGUIContext<? extends Turret> context) {
        Turret turret = context.getBuilding();
        // Kingdom placeholders are set first, then the turret adds its own values on top.
        MessagePlaceholderProvider settings = new MessagePlaceholderProvider().withContext(turret.getLand().getKingdom());
        turret.addMessageContextEdits(settings);
        // The GUI is looked up under "turrets/" plus the style's name, so each style has its own
        // menu.
        InteractiveGUI gui = new GUIBuilder("turrets/" + turret.getStyle().getName())
                .forPlayer(context.getPlayer())
                .withSettings(settings)
                .build();
        // When the builder gives no GUI, nothing is opened or registered.
        if (gui == null) return null;
        gui.open();
        // Registering ties the opened GUI to the building's context.
        return context.register(gui);
    }

    @Override
    public boolean tryActivate(TurretActivateEvent event) {
        LivingEntity target = event.getTarget();
        // A mine acts only on what touches it, so without a target nothing happens.
        if (target == null) return false;
        Turret turret = event.getBuilding();
        // The damage is dealt before activate is called, so the turret's own handling runs after
        // the hit.
        target.damage(turret.getDamage(event.getKingdom()));
        turret.activate(target, event.getKingdom());
        return true;
    }
}

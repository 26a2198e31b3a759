package org.renvaro.constants.land.structures.type.nexus;

import org.renvaro.constants.group.Group;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomBuildingGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.managers.buildings.structures.NexusManager;

/**
 * The nexus of a kingdom: its level is the kingdom's level, and it opens the kingdom's nexus menu.
 */
public class StructureTypeNexus extends StructureType {
    /**
     * The name is passed on unchanged; which nexus menu opens depends on isNationalNexus(), not on
     * this constructor.
     */
    public StructureTypeNexus(String name) {
        super(name);
    }

    @Override
    public boolean isNexus() {
        return true;
    }

    @Override
    public Structure build(KingdomItemBuilder<Structure, StructureStyle, StructureType> item) {
        // Structure is extended anonymously here, so a nexus is a plain Structure that gets all
        // its behaviour from this type.
        return new Structure(item.getStyle(), item.getLocation()) {};
    }

    /**
     * The group whose nexus menu the nexus opens: the kingdom of its land.
     */
    protected Group getGroup(Structure nexus) {
        return nexus.getLand().getKingdom();
    }

    @Override
    public InteractiveGUI open(KingdomBuildingGUIContext<? extends Structure> context) {
        // A nexus whose land has no kingdom opens no menu.
        Group group = getGroup(context.getBuilding());
        if (group == null) return null;
        NexusManager manager = new NexusManager(group, context.getPlayer());
        // The national menu and the kingdom menu come from the same manager, built for this group
        // and player.
        InteractiveGUI gui = isNationalNexus() ? manager.nationalNexus() : manager.openNexus();
        // Only a menu that was actually built is registered with the context.
        return gui == null ? null : context.register(gui);
    }
}

package org.renvaro.constants.land.abstraction.gui;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.renvaro.constants.land.abstraction.KingdomBuilding;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomBuildingInteractEvent;
import org.renvaro.gui.InteractiveGUI;

/**
 * What a building's GUI is opened for: the click on the building. The GUIs opened for a building
 * are remembered, so that they can be closed when the building changes under them.
 */
public class KingdomBuildingGUIContext<B extends KingdomBuilding<?>> {
    /**
     * Weak keys let an entry go once nothing else holds its building. Key lookup uses the
     * building's equals and hashCode.
     */
    private static final Map<KingdomBuilding<?>, List<InteractiveGUI>> OPEN_GUIS = Collections.synchronizedMap(new WeakHashMap<>());

    private final KingdomBuildingInteractEvent<B> event;

    public KingdomBuildingGUIContext(KingdomBuildingInteractEvent<B> event) {
        this.event = Objects.requireNonNull(event);
    }

    public KingdomBuildingInteractEvent<B> getEvent() {
        return event;
    }

    public B getBuilding() {
        return event.getBuilding();
    }

    public Player getPlayer() {
        return event.getCause().getPlayer();
    }

    public KingdomPlayer getKingdomPlayer() {
        return event.getPlayer();
    }

    /**
     * Remembers a GUI opened for the building until it is closed.
     */
    public InteractiveGUI register(InteractiveGUI gui) {
        // A copy-on-write list iterates a snapshot. This lets closeForOthers close GUIs while
        // their onClose callbacks remove them from the same list.
        List<InteractiveGUI> guis = OPEN_GUIS.computeIfAbsent(getBuilding(), b -> new CopyOnWriteArrayList<>());
        guis.add(gui);
        // Only the GUI is removed. An emptied list stays in the map until its building is
        // collected.
        gui.onClose(() -> guis.remove(gui));
        return gui;
    }

    /**
     * Closes the GUIs of the building that are open for anyone but the given player.
     */
    public static void closeForOthers(KingdomBuilding<?> building, UUID except) {
        List<InteractiveGUI> guis = OPEN_GUIS.get(building);
        if (guis == null) return;
        for (Iterator<InteractiveGUI> iter = guis.iterator(); iter.hasNext(); ) {
            InteractiveGUI gui = iter.next();
            // Owners are compared by UUID. Every GUI of the excepted player stays open.
            if (!gui.getOwner().getUniqueId().equals(except)) gui.close();
        }
    }
}

package org.renvaro.utils.display.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.ArmorStand;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.holograms.GroupedHologram;
import org.renvaro.utils.nms.EntitySpawner;

/**
 * Shows each line of each grouped hologram as the name of an invisible marker armor stand (for servers without
 * text displays), the first line on top.
 */
public final class ArmorStandEntityVisualModel extends HologramVisualModel {
    /**
     * The height between two lines.
     */
    private static final double LINE_SPACING = 0.25;

    /**
     * The armor stands of each hologram, top line first.
     */
    private final List<List<ArmorStand>> stands = new ArrayList<>();
    /**
     * Kept from spawnEntities so that update can respawn, at the same place, a hologram whose
     * number of lines changed.
     */
    private org.bukkit.Location origin;

    public ArmorStandEntityVisualModel(Collection<GroupedHologram> holograms) {
        super(holograms);
    }

    /**
     * One entry per line break. Trailing empty lines are dropped by split, and an empty text still
     * gives one empty line.
     */
    private static String[] lines(GroupedHologram hologram, MessagePlaceholderProvider context) {
        return hologram.getHologram().getSettings().getMessenger().parse(context).split("\n");
    }

    private List<ArmorStand> spawnLines(GroupedHologram hologram, String[] lines) {
        org.bukkit.Location top = at(origin, hologram);
        List<ArmorStand> group = new ArrayList<>(lines.length);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Line i is i * 0.25 below the top. For three lines that is 0, -0.25 and -0.5.
            ArmorStand stand = EntitySpawner.of(ArmorStand.class).at(top.clone().add(0, -i * LINE_SPACING, 0)).modify(entity -> {
                // A restricted stand must start hidden; addEntity then shows it only to the
                // model's players.
                if (isRestricted()) entity.setVisibleByDefault(false);
                entity.setInvisible(true);
                entity.setMarker(true);
                entity.setCustomName(line);
                entity.setCustomNameVisible(true);
            }).spawn();
            group.add(stand);
            addEntity(stand);
        }
        return group;
    }

    @Override
    protected void spawnEntities(org.bukkit.Location origin, MessagePlaceholderProvider context) {
        this.origin = origin;
        // Stands are kept in hologram order, so update pairs them by index.
        for (GroupedHologram hologram : holograms) stands.add(spawnLines(hologram, lines(hologram, context)));
    }

    /**
     * Renames the stands; a hologram whose number of lines changed gets its stands spawned again.
     */
    @Override
    public void update(MessagePlaceholderProvider context) {
        for (int i = 0; i < holograms.size(); i++) {
            String[] lines = lines(holograms.get(i), context);
            List<ArmorStand> group = stands.get(i);
            // With the same number of lines the stands are only renamed. Otherwise the old stands
            // are removed, and new ones are spawned from the kept origin.
            if (group.size() == lines.length) {
                for (int j = 0; j < lines.length; j++) group.get(j).setCustomName(lines[j]);
            } else {
                for (ArmorStand stand : group) removeEntity(stand);
                stands.set(i, spawnLines(holograms.get(i), lines));
            }
        }
    }
}

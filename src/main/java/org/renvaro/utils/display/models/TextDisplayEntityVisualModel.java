/*
 * Spawns one text display for each grouped hologram at the hologram's offset from the origin and
 * keeps them in the order of the holograms list. Update then sets each display's text again from
 * the hologram at the same index.
 */
package org.renvaro.utils.display.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.TextDisplay;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.holograms.GroupedHologram;
import org.renvaro.utils.nms.EntitySpawner;
import org.renvaro.utils.nms.MessageComponentFactory;

/**
 * Shows each grouped hologram as one text display entity.
 */
public final class TextDisplayEntityVisualModel extends HologramVisualModel {
    /**
     * Filled in the same order as holograms, which lets update pair display i with hologram i.
     */
    private final List<TextDisplay> displays = new ArrayList<>();

    public TextDisplayEntityVisualModel(Collection<GroupedHologram> holograms) {
        super(holograms);
    }

    @Override
    protected void spawnEntities(org.bukkit.Location origin, MessagePlaceholderProvider context) {
        for (GroupedHologram hologram : holograms) {
            TextDisplayEntitySettings settings = hologram.getHologram().getSettings();
            // The settings, the text and hidden-by-default (for a restricted model) are all
            // applied before the entity spawns. addEntity then shows it to the allowed viewers.
            TextDisplay display = EntitySpawner.of(TextDisplay.class).at(at(origin, hologram)).modify(entity -> {
                if (isRestricted()) entity.setVisibleByDefault(false);
                settings.apply(entity);
                MessageComponentFactory.setText(entity, settings.getMessenger(), context);
            }).spawn();
            displays.add(display);
            addEntity(display);
        }
    }

    @Override
    public void update(MessagePlaceholderProvider context) {
        // The loop runs over the spawned displays, so before spawning there is nothing to update.
        for (int i = 0; i < displays.size(); i++) {
            TextDisplay display = displays.get(i);
            MessageComponentFactory.setText(display, holograms.get(i).getHologram().getSettings().getMessenger(), context);
        }
    }
}

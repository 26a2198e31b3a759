/*
 * Shows a timed effect around a generated chest for 10 minutes: a flame blackhole animation, a
 * chime sound and a hologram above the chest, all tied to a distance-based visibility strategy.
 * Each component is registered with this visualizer and fires on its own interval. Through the
 * visibility listener, players outside the invasion's invading group are hidden from the whole
 * display.
 */
package org.renvaro.managers.land.chests;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.renvaro.constants.namespace.Namespace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.libs.xseries.particles.Particles;
import org.renvaro.libs.xseries.particles.XParticle;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.managers.holograms.GroupedHologram;
import org.renvaro.managers.invasions.Invasion;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.display.components.AudibleVisualComponent;
import org.renvaro.utils.display.components.HologramModelVisualComponent;
import org.renvaro.utils.display.components.ParticleVisualComponent;
import org.renvaro.utils.display.visualizer.TemporaryVisualizer;
import org.renvaro.utils.display.visualizer.visibility.ControllingVisibilityListener;
import org.renvaro.utils.display.visualizer.visibility.DistancedVisibilityStrategy;
import org.renvaro.utils.display.visualizer.visibility.VisibilityFilter;

public final class ChestVisualizer extends TemporaryVisualizer implements ControllingVisibilityListener {
    private final Invasion invasion;
    private final GeneratedChest chest;
    private final BooleanSupplier blackholeActive;

    public ChestVisualizer(MessagePlaceholderProvider message, Invasion invasion, GeneratedChest chest) {
        // The visibility strategy is anchored at the chest block's location and uses the given
        // distance values, and the display expires after 10 minutes.
        super(new DistancedVisibilityStrategy(true, chest.getChestBlock().getLocation(), 70, 30), Duration.ofMinutes(10), message);
        this.invasion = invasion;
        this.chest = chest;

        Location center = LocationUtils.getCenterOfBlock(chest.getChestBlock());
        ParticleDisplay display = ParticleDisplay.of(XParticle.FLAME).withLocation(center);
        // Builds the animation once around the block centre and keeps the returned supplier; the
        // animation is only advanced when tickBlackhole calls it.
        blackholeActive = Particles.blackhole(100, 3, 0.031415926535897934, 5, Integer.MAX_VALUE, display);

        // Every second this component calls tickBlackhole, which advances the blackhole by one
        // step.
        addComponent(new ParticleVisualComponent(this, Duration.ofSeconds(1), display, this::tickBlackhole));
        // Replays the chime at the block centre every 3 seconds.
        addComponent(new AudibleVisualComponent(this, Duration.ofSeconds(3), XSound.BLOCK_NOTE_BLOCK_CHIME.record().withVolume(3).soundPlayer().atLocation(center)));
        // The hologram sits 0.5 above the block centre and is parsed from the chest settings'
        // "hologram" section; its interval is Duration.ZERO.
        addComponent(new HologramModelVisualComponent(this, Duration.ZERO, BukkitAdapter.adapt(center).add(0, 0.5, 0), Collections.singletonList(GroupedHologram.parse(chest.getSettings().getConfig().getSection("hologram")))));
    }

    // Advances the blackhole particle animation by one step.
    private void tickBlackhole(ParticleDisplay display) {
        // The display argument is ignored because the supplier already holds the display built in
        // the constructor, and its boolean result is discarded.
        blackholeActive.getAsBoolean();
    }

    /**
     * Namespace key passed to the hide filter below.
     */
    private static final Namespace generatedChestNamespace = Namespace.kingdoms("GENERATED_CHEST");

    @Override
    public final @Nullable VisibilityFilter onPlayerVisibilityChange(@NotNull Player player) {
        // The membership check uses the player's UUID, so a player counts only if the invading
        // group's member set holds that exact id.
        if (!invasion.getAttacker().getMembers().contains(player.getUniqueId())) {
            return VisibilityFilter.hide(generatedChestNamespace, (short) 20000);
        }
        // Null applies no filter, so members see the display as the distance strategy allows.
        return null;
    }
}

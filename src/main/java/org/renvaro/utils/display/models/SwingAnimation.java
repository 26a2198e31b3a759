/*
 * Swings an item shown by an ItemDisplay entity like a hammer over a block. swingAnimation spawns
 * the display, and the constructor starts an ASYNC task that calls tick every tick. hammerMePlease
 * and moveTo move the item above the block over a 10-tick interpolation. After that, tick sets a
 * new right rotation each tick from the elapsed time through computeSwingRotation. In each lap's
 * hit phase the configured particles and sound play once, and stop ends everything once the
 * duration passes.
 */
package org.renvaro.utils.display.models;

import java.time.Duration;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.libs.xseries.particles.XParticle;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.scheduler.TaskThreadType;
import org.renvaro.utils.string.Strings;
import org.renvaro.utils.time.TimeUtils;
import org.renvaro.utils.time.internal.TickDuration;
import org.renvaro.utils.versionsupport.VersionSupport;

public final class SwingAnimation {
    private static final float maxSwingAngle = (float) Math.toRadians(90);
    private static final float hammerWobbleAngle = (float) Math.toRadians(15);
    private static XSound.Record swingSound;
    private static boolean autoParticles;

    static {
        // Read once at class load: a blank sound leaves swingSound null, and any particle option
        // other than auto is only logged, leaving particles off.
        String redstoneSound;
        if (!Strings.isNullOrBlank(redstoneSound = KingdomsConfig.BUILDING_VISUALS_HAMMER_ANIMATION_SOUND.getString()))
            swingSound = XSound.parse(redstoneSound);

        String particle;
        if (!Strings.isNullOrBlank(particle = KingdomsConfig.BUILDING_VISUALS_HAMMER_ANIMATION_PARTICLE.getString())) {
            if (particle.equalsIgnoreCase("auto")) {
                autoParticles = true;
            } else {
                KLogger.warn("Unknown particle option for hammer animation in config.yml: '" + particle + '\'');
            }
        }
    }


    private final ItemDisplay display;
    private final ScheduledTask task;
    private final Duration duration;
    private final float speed;
    private final long startNanos = System.nanoTime();
    private int ticksLeft = 0;
    private Vector3f translation = new Vector3f(0, 0, 0);
    private Quaternionf rotation = new Quaternionf();
    private final Vector3f scale = new Vector3f(1, 1, 1);
    /**
     * Set when effects play in a hit phase and cleared in the other phases, so they play once per
     * lap.
     */
    private boolean particleSpawned = false;
    private Block block;

    private SwingAnimation(ItemDisplay display, Duration duration, float speed) {
        this.display = display;
        this.duration = duration;
        this.speed = speed;
        this.task = Kingdoms.minecraftTaskScheduler(TaskThreadType.ASYNC)
                .of(display)
                .repeating(TickDuration.ONE, TickDuration.ONE, this::tick);
    }

    public final void hammerMePlease(Block block) {
        // Stored first so that the other overload's height lookup and the particle spawning use
        // this block.
        this.block = block;
        hammerMePlease(block.getLocation());
    }

    public final void hammerMePlease(Location location) {
        Location coreCenter = location.clone().add(0.5, 0.5, 0.5);
        // A full block has height 1.0, which gives 0.51, so the item ends 1.01 above the block
        // center and 0.25 off in X. Without bounding-box support or a block, 0.5 is used.
        double blockHeight = (VersionSupport.SUPPORTS_Block_getBoundingBox && this.block != null) ?
                this.block.getBoundingBox().getHeight() - 0.49 : 0.5;
        moveTo(
                coreCenter.clone().add(0.25, blockHeight + 0.5, 0),
                coreCenter
        );
    }

    public final void moveTo(Location location, Location center) {
        // tick skips swing updates for these 10 ticks while the move interpolates over 10 ticks.
        this.ticksLeft = 10;
        this.display.setInterpolationDelay(0);
        this.display.setInterpolationDuration(10);
        this.translation = location.toVector().subtract(
                this.display.getLocation().toVector()
        ).toVector3f();
        this.rotation = new Quaternionf().rotateX((float) Math.toRadians(180));
        Transformation movedTransform = new Transformation(
                this.translation,
                this.rotation,
                this.scale,
                computeSwingRotation(TimeUtils.fromTicks(10).plusMillis(10).toNanos())
        );
        this.display.setTransformation(movedTransform);
    }

    private Quaternionf computeSwingRotation(long delayNanos) {
        long runningTimeNanos = (System.nanoTime() - this.startNanos) + (delayNanos);
        float seconds = (float) runningTimeNanos / 1000_000_000;
        // ticks counts laps as seconds times speed, so speed 2 gives two swings per second; its
        // fractional part is the position within the current lap.
        float ticks = seconds * (this.speed);
        float lapTime = ticks % 1;
        // Java's remainder keeps the sign, so a negative speed gives values such as -0.3, which
        // are shifted here to 0.7.
        if (lapTime < 0) lapTime += 1;
        float angle;
        // The item rises linearly to 90 degrees until 0.7, drops back until 0.85, then wobbles up
        // to 15 degrees. Example: lap 0.8 gives 90 × (1 − 0.1/0.15) = 30 degrees.
        if (lapTime < 0.7F) {
            angle = (lapTime / 0.7F) * maxSwingAngle;
            this.particleSpawned = false;
        } else if (lapTime < 0.85F) {
            angle = maxSwingAngle * (1.0F - ((lapTime - 0.7F) / 0.15F));
            this.particleSpawned = false;
        } else {
            float hit = (lapTime - 0.85F) / 0.15F;
            angle = hammerWobbleAngle * (float) Math.sin(hit * Math.PI);
            // Runs only with a known block and some effect configured.
            if (!this.particleSpawned && this.block != null && (autoParticles || swingSound != null)) {
                Location particleLocation = computeParticleLocation();

                if (autoParticles) {
                    XParticle dust = XParticle.BLOCK;
                    ParticleDisplay particle = ParticleDisplay.of(dust)
                            .withCount(20)
                            .offset(0.1)
                            .withExtra(0.05);

                    // When the resolved particle is named BLOCK_CRACK, the block is passed as
                    // MaterialData built from its type and data byte, otherwise as BlockData.
                    if (dust.get().name().equalsIgnoreCase("BLOCK_CRACK")) {
                        particle.withBlock(new MaterialData(this.block.getType(), this.block.getData()));
                    } else {
                        particle.withBlock(this.block.getBlockData());
                    }

                    particle.spawn(particleLocation);
                }

                if (swingSound != null) swingSound.soundPlayer().atLocation(particleLocation).play();
                this.particleSpawned = true;
            }
        }
        return new Quaternionf().rotateZ(angle);
    }

    public final void stop() {
        this.task.cancel();
        // The repeating task runs ASYNC, so removal of the entity goes to a SYNC task tied to the
        // display.
        Kingdoms.minecraftTaskScheduler(TaskThreadType.SYNC).of(display).execute((Runnable) this.display::remove);
    }

    public final ScheduledTask getTask() {
        return task;
    }

    public final ItemDisplay getDisplay() {
        return display;
    }

    private void tick() {
        if (this.display.isDead()) {
            this.task.cancel();
            return;
        }

        // Because of the post-decrement, a countdown of 10 skips ten ticks and swing updates
        // resume on the eleventh, with the count then held at 0.
        if (ticksLeft-- <= 0) {
            this.display.setInterpolationDuration(1);
            ticksLeft = 0;
            float runningTimeSeconds = (float) (System.nanoTime() - this.startNanos) / 1000_000_000;
            // getSeconds truncates and must exceed 1, so durations under 2 seconds never end here;
            // 5 s ends once 5 s have run since construction.
            if (this.duration.getSeconds() > 1 && runningTimeSeconds >= this.duration.getSeconds()) {
                stop();
                return;
            }

            Transformation swingTransform = new Transformation(
                    this.translation,
                    this.rotation,
                    this.scale,
                    computeSwingRotation(0)
            );
            this.display.setTransformation(swingTransform);
        }
    }

    private static final Vector3f particleOffset = new Vector3f(-0.1F, 0.4F, 0F);

    private Location computeParticleLocation() {
        Transformation transformation = this.display.getTransformation();
        Vector3f relativeTranslation = transformation.getTranslation();

        Quaternionf leftRotation = transformation.getLeftRotation();
        Quaternionf rightRotation = transformation.getRightRotation();
        // Uses the last transformation set: the two rotations turn the offset, which is then
        // scaled and added to the translation and the entity location.
        Quaternionf totalRotation = new Quaternionf(leftRotation).mul(rightRotation);

        Vector3f relativeParticleOffset = new Vector3f(particleOffset);
        totalRotation.transform(relativeParticleOffset);
        relativeParticleOffset.mul(transformation.getScale());
        Location origin = this.display.getLocation();
        Vector3f computed = new Vector3f(
                (float) origin.getX() + relativeTranslation.x + relativeParticleOffset.x,
                (float) origin.getY() + relativeTranslation.y + relativeParticleOffset.y,
                (float) origin.getZ() + relativeTranslation.z + relativeParticleOffset.z
        );
        return new Location(origin.getWorld(), computed.x, computed.y, computed.z);
    }

    public static SwingAnimation swingAnimation(ItemStack display, Location location, Duration duration, float speed) {
        // Zeroes the caller's pitch and yaw, so all rotation comes from the transformation.
        location.setPitch(0);
        location.setYaw(0);
        // Settings are applied in the spawn callback, before the entity joins the world, and a
        // non-persistent display is not saved with its chunk.
        ItemDisplay itemDisplay = location.getWorld().spawn(location, ItemDisplay.class, itemDisplay1 -> {
            itemDisplay1.setItemStack(display);
            itemDisplay1.setBillboard(Display.Billboard.FIXED);
            itemDisplay1.setInterpolationDelay(0);
            itemDisplay1.setInterpolationDuration(1);
            itemDisplay1.setPersistent(false);
            itemDisplay1.setBrightness(new Display.Brightness(15, 15));
            itemDisplay1.setDisplayHeight(0);
            itemDisplay1.setDisplayWidth(0);
        });
        return new SwingAnimation(itemDisplay, duration, speed);
    }
}

/*
 * Runs a turret load test around one kingdom's territory. The constructor claims and force-loads
 * the chunks around the kingdom's nexus or home, one chunk per second, and fills each with level 3
 * arrow turrets that have unlimited ammo. After the last chunk it spawns zombies around the new
 * turrets, ten turrets per second. Each step waits on the async scheduler and then runs on the
 * server's executor. Timings and TurretFactory stay switched off from construction until the
 * zombie phase ends.
 */
package org.renvaro.managers.buildings.turrets;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Zombie;
import org.bukkit.plugin.SimplePluginManager;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.internal.numbers.Numbers;

public final class TurretBenchmark {
    private final int turretsPerChunk;
    private final int totalChunks;
    private final int zombiesPerTurret;
    /**
     * Optional.get throws NoSuchElementException when no kingdom has a home or nexus, so
     * construction fails in that case.
     */
    private final Kingdom benchmarkKingdom = KingdomsDataCenter.get().getKingdomManager().getKingdoms().stream()
            .filter(kingdom -> kingdom.getHome() != null || kingdom.getNexus() != null).findFirst().get();
    /**
     * The nexus chunk is preferred, and the home chunk is used only when there is no nexus.
     */
    private final SimpleChunkLocation center = benchmarkKingdom.getNexus() == null ? SimpleChunkLocation.of(benchmarkKingdom.getHome()) : benchmarkKingdom.getNexus().toSimpleChunkLocation();
    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    private final TurretStyle turretStyle = TurretRegistry.get().getStyle("arrow");
    private final List<Turret> generatedTurrets;
    private final Iterator<SimpleChunkLocation> chunkIterator;

    public TurretBenchmark(int turretsPerChunk, int radius, int zombiesPerTurret) {
        // The radius goes through a square root and is halved before it is truncated to an int, so
        // a radius of 16 gives sqrt(16) / 2 = 2.
        List<SimpleChunkLocation> chunks = Arrays.asList(center.getChunksAround((int) ((Math.sqrt(radius) / 2)), true));
        this.totalChunks = chunks.size();
        this.zombiesPerTurret = zombiesPerTurret;
        this.turretsPerChunk = turretsPerChunk;
        this.generatedTurrets = new ArrayList<>(turretsPerChunk * radius);
        this.chunkIterator = chunks.iterator();

        KLogger.info("Chosen kingdom for benchmark: " + benchmarkKingdom.getName());
        KLogger.info("Generating with a radius of " + chunks.size());

        ((SimplePluginManager) Bukkit.getPluginManager()).useTimings(false);
        TurretFactory.setDisabled(true);

        // This starts the self-rescheduling chain, so the whole benchmark runs from construction
        // onward.
        prepareNextChunk();
    }

    /**
     * Runs the task once, five seconds from now, on the async scheduler.
     */
    public static void afterLoad(Runnable r) {
        Kingdoms.taskScheduler().async().delayed(Duration.ofSeconds(5), r);
    }

    private int processedChunks = 0;

    // Prepares one chunk per second, then moves on to spawning entities once all chunks are done.
    private void prepareNextChunk() {
        if (!chunkIterator.hasNext()) {
            // The turret iterator must be assigned before spawnZombies runs, because it reads this
            // field.
            this.turretIterator = generatedTurrets.iterator();
            center.getBukkitWorld().setFullTime(13000);
            spawnZombies();
            return;
        }

        SimpleChunkLocation next = chunkIterator.next();

        // The chunk is claimed only when it is not already claimed, so claiming an owned chunk is
        // skipped.
        if (!benchmarkKingdom.isClaimed(next)) {
            benchmarkKingdom.claim(next, benchmarkKingdom.getKing(), ClaimLandEvent.Reason.CUSTOM);
        }

        Chunk c = next.toChunk();
        Land land = Land.getLand(c);
        World world = c.getWorld();

        processedChunks++;

        // The chunk is force-loaded so that it, and its turrets, stay loaded for the whole run.
        c.setForceLoaded(true);
        c.load(true);

        // When the chunk holds fewer turrets than requested, a full set of turretsPerChunk is
        // added. Turrets that were already there are not put in generatedTurrets, so no zombies
        // spawn for them.
        if (land.getTurrets().size() < turretsPerChunk) {
            for (int i = 0; i < turretsPerChunk; i++) {
                // Shifting by 4 gives the chunk's first block, and the offset of 8 plus a random
                // -8 to 7 stays inside the chunk. For chunk x 3 this gives 48 + 8 + (-8..7), which
                // is 48 to 63.
                int x = (next.getX() << 4) + 0x8 + random.nextInt(-8, 8);
                int z = (next.getZ() << 4) + 0x8 + random.nextInt(-8, 8);
                SimpleLocation location = new SimpleLocation(world.getName(), x, world.getHighestBlockYAt(x, z), z);

                RangedTurret turret = (RangedTurret) turretStyle.getType().build(new KingdomItemBuilder<>(turretStyle, location));
                land.getTurrets().put(location.toBlockVector(), turret);
                turret.setAmmo(Integer.MAX_VALUE);
                turret.setLevel(3);

                generatedTurrets.add(turret);
            }
        } else {
            // Chunks that are already full keep their turrets, and only the ranged ones have their
            // ammo refilled.
            land.getTurrets().values().stream().filter(b -> b instanceof RangedTurret).forEach(b -> ((RangedTurret)b).setAmmo(Integer.MAX_VALUE));
        }

        // Progress, TPS and memory are logged once every five processed chunks.
        if (processedChunks % 5 == 0) {
            KLogger.info("Chunk Prepration Progress: " + processedChunks + '/' + totalChunks);
            CommandSender consoleSender = Bukkit.getConsoleSender();
            String[] tps = Arrays.stream(MinecraftServer.getServer().recentTps).mapToObj(Numbers::toFancyNumber).toArray(String[]::new);
            StringBuilder builder = new StringBuilder(ChatColor.GOLD + "TPS from last 1m: "
                    + tps[0] + ", 5m: " + tps[1] + ", 15m: " + tps[2]);
            consoleSender.sendMessage(builder.substring(0, builder.length() - 2));
            // Dividing by 1048576 turns bytes into megabytes, and used memory is total minus free.
            consoleSender.sendMessage(ChatColor.GOLD + "Current Memory Usage: " + ChatColor.GREEN + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576L) + '/' + (Runtime.getRuntime().totalMemory() / 1048576L) + " mb (Max: " + (Runtime.getRuntime().maxMemory() / 1048576L) + " mb)");
        }

        TurretFactory.getTurretLands().put(land.getLocation(), land);
        // The async delay supplies the one-second gap, and the server's executor then runs the
        // next chunk on the server thread.
        Kingdoms.taskScheduler().async().delayed(Duration.ofSeconds(1), () -> MinecraftServer.getServer().execute(this::prepareNextChunk));
    }

    private Iterator<Turret> turretIterator;
    private int spawnedEntities = 0;

    // Spawns zombies around up to 10 turrets per run, rescheduling itself every second.
    private void spawnZombies() {
        KLogger.info("Generating entities...");
        // Each run handles at most ten turrets, so 25 turrets take three runs.
        for (int i = 0; i < 10; i++) {
            if (!turretIterator.hasNext()) {
                KLogger.info("Done, open fire");
                ((SimplePluginManager) Bukkit.getPluginManager()).useTimings(true);
                TurretFactory.setDisabled(false);
                return;
            }

            Turret turret = turretIterator.next();
            World bukkitWorld = turret.getOrigin().getBukkitWorld();
            for (int ii = 0; ii < zombiesPerTurret; ii++) {
                // Each zombie spawns between -10 and 9 blocks away horizontally and between 0 and
                // 9 blocks above the turret's origin.
                bukkitWorld.spawn(turret.getOrigin().getRelative(random.nextInt(-10, 10), random.nextInt(0, 10), random.nextInt(-10, 10)).toBukkitLocation(), Zombie.class);
                spawnedEntities++;
            }
        }
        // The expected total counts only the turrets made in this run.
        KLogger.info("Spawned entites: " + spawnedEntities + '/' + (generatedTurrets.size() * zombiesPerTurret));
        Kingdoms.taskScheduler().async().delayed(Duration.ofSeconds(1), () -> MinecraftServer.getServer().execute(this::spawnZombies));
    }
}

/*
 * Stress-tests turrets by claiming the chunks around the first kingdom that has a home or nexus,
 * filling each chunk with arrow turrets and then spawning zombies around them. The work is spread
 * over scheduler ticks: the constructor turns off plugin timings and turret processing and starts
 * prepareNextChunk, which handles one chunk every 20 ticks. Once the chunk iterator runs out, it
 * sets the world to night and hands off to spawnEntities, which handles ten turrets every 20 ticks
 * and turns timings and turrets back on when done. The turrets list is filled during preparation
 * and read through turretIterator during spawning.
 */
package org.renvaro.managers.turrets;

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
import org.renvaro.utils.string.StringUtils;

public final class TurretBenchmark {
	/**
	 * zombiesPerTurret is how many zombies spawn around each new turret; totalChunks is only used
	 * in progress logs.
	 */
	private final int turretsPerChunk, totalChunks, zombiesPerTurret;
	private final Kingdom kingdom;
	private final SimpleChunkLocation center;
	private final ThreadLocalRandom random;
	private final TurretStyle style;
	private final ArrayList<Turret> turrets;
	private final Iterator<SimpleChunkLocation> chunks;

	public TurretBenchmark(int turretsPerChunk, int radius, int zombies) {
		// Optional.get throws NoSuchElementException when no kingdom has a home or nexus, so the
		// benchmark needs at least one such kingdom.
		this.kingdom = KingdomsDataCenter.get().getKingdomManager().getKingdoms().stream().filter(k -> k.getHome() != null || k.getNexus() != null).findFirst().get();
		this.center = kingdom.getNexus() == null ? SimpleChunkLocation.of(kingdom.getHome()) : kingdom.getNexus().toSimpleChunkLocation();
		this.random = ThreadLocalRandom.current();
		this.style = TurretRegistry.getStyle("arrow");

		// The ring size passed on is sqrt(radius)/2 truncated, e.g. radius 16 gives 2 and radius
		// 10 gives 1 (3.16/2 = 1.58).
		List<SimpleChunkLocation> list = Arrays.asList(center.getChunksAround((int) (Math.sqrt(radius) / 2), true));
		this.totalChunks = list.size();
		this.zombiesPerTurret = zombies;
		this.turretsPerChunk = turretsPerChunk;
		turrets = new ArrayList<>(turretsPerChunk * radius);
		chunks = list.iterator();

		KLogger.info("Chosen kingdom for benchmark: " + kingdom.getName());
		KLogger.info("Generating with a radius of " + list.size());
		((SimplePluginManager) Bukkit.getPluginManager()).useTimings(false);
		// Turrets stay switched off while chunks are filled and zombies spawned, and are switched
		// on again at the end of spawnEntities.
		TurretFactory.setDisabled(true);
		prepareNextChunk();
	}

	/**
	 * Runs the task on the plugin 100 ticks later, five seconds at the normal 20 ticks per second.
	 */
	public static void afterLoad(Runnable runnable) {
		Bukkit.getScheduler().runTaskLater(Kingdoms.get(), runnable, 100L);
	}

	/**
	 * Counts handled chunks so progress and server stats are logged every fifth chunk.
	 */
	private int chunksProcessed = 0;

	/**
	 * Handles one chunk and reschedules itself until the iterator is empty, then starts the
	 * spawning phase.
	 */
	private void prepareNextChunk() {
		if (!chunks.hasNext()) {
			turretIterator = turrets.iterator();
			center.getBukkitWorld().setFullTime(13000L);
			spawnEntities();
			return;
		}

		SimpleChunkLocation chunk = chunks.next();
		// Unclaimed chunks are claimed for the kingdom in the king's name, so the new turrets
		// stand on the kingdom's land.
		if (!kingdom.isClaimed(chunk)) kingdom.claim(chunk, kingdom.getKing(), ClaimLandEvent.Reason.CUSTOM);
		Chunk c = chunk.toChunk();
		Land land = Land.getLand(c);
		World world = c.getWorld();
		chunksProcessed++;
		// Force-loading keeps the chunk and its turrets active for the whole benchmark.
		c.setForceLoaded(true);
		c.load(true);

		// Only chunks below the quota get turrets, and then a full turretsPerChunk more, e.g. 2
		// existing and a quota of 5 leaves 7; only these new turrets enter the turrets list.
		if (land.getTurrets().size() < turretsPerChunk) {
			for (int i = 0; i < turretsPerChunk; i++) {
				// chunkX*16 + 8 + [-8, 8) stays inside the chunk, e.g. chunk 3 gives x from 48 to
				// 63.
				int x = (chunk.getX() << 4) + 8 + random.nextInt(-8, 8);
				int z = (chunk.getZ() << 4) + 8 + random.nextInt(-8, 8);
				SimpleLocation location = new SimpleLocation(world.getName(), x, world.getHighestBlockYAt(x, z), z);
				RangedTurret turret = (RangedTurret) style.getType().build(new KingdomItemBuilder<>(style, location));

				land.getTurrets().put(location, turret);
				// Unlimited ammo keeps the turrets firing for the whole run.
				turret.setAmmo(Integer.MAX_VALUE);
				turret.setLevel(3);
				turrets.add(turret);
			}
		} else {
			// Turrets that already exist only get unlimited ammo; they are not added to the
			// turrets list, so no zombies spawn around them.
			land.getTurrets().values()
					.stream()
					.filter(t -> t instanceof RangedTurret)
					.forEach(t -> ((RangedTurret) t).setAmmo(Integer.MAX_VALUE));
		}

		if (chunksProcessed % 5 == 0) {
			KLogger.info("Chunk Prepration Progress: " + chunksProcessed + '/' + totalChunks);
			CommandSender console = Bukkit.getConsoleSender();
			String[] tps = Arrays.stream(MinecraftServer.getServer().recentTps).mapToObj(StringUtils::toFancyNumber).toArray(String[]::new);
			StringBuilder message = new StringBuilder(ChatColor.GOLD + "TPS from last 1m: " + tps[0] + ", 5m: " + tps[1] + ", 15m: " + tps[2]);
			console.sendMessage(message.substring(0, message.length() - 2));
			// Byte counts divided by 1048576 give mebibytes.
			console.sendMessage(ChatColor.GOLD + "Current Memory Usage: " + ChatColor.GREEN + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576) + "/" + (Runtime.getRuntime().totalMemory() / 1048576) + " mb (Max: " + ((Runtime.getRuntime().maxMemory()) / 1048576) + " mb)");
		}

		TurretFactory.getTurretLands().put(land.getLocation(), land);
		// The 20-tick delay spreads chunk loading and turret building over time.
		Bukkit.getScheduler().runTaskLater(Kingdoms.get(), this::prepareNextChunk, 20L);
	}

	/**
	 * Running total compared in the log with turrets.size() * zombiesPerTurret.
	 */
	private int entitiesSpawned = 0;

	private void spawnEntities() {
		KLogger.info("Generating entities...");

		// At most ten turrets per call; once the iterator is empty the benchmark re-enables
		// timings and turrets and stops rescheduling.
		for (int times = 0; times < 10; times++) {
			if (!turretIterator.hasNext()) {
				KLogger.info("Done, open fire");
				((SimplePluginManager) Bukkit.getPluginManager()).useTimings(true);
				TurretFactory.setDisabled(false);
				return;
			}
			Turret turret = turretIterator.next();
			World world = turret.getLocation().getBukkitWorld();
			for (int i = 0; i < zombiesPerTurret; i++) {
				// Offsets fall in [-10, 10) on x and z and [0, 10) upward from the turret.
				world.spawn(turret.getLocation().getRelative(random.nextInt(-10, 10), random.nextInt(0, 10), random.nextInt(-10, 10)).toBukkitLocation(), Zombie.class);
				entitiesSpawned++;
			}
		}

		KLogger.info("Spawned entites: " + entitiesSpawned + '/' + (turrets.size() * zombiesPerTurret));
		Bukkit.getScheduler().runTaskLater(Kingdoms.get(), this::spawnEntities, 20L);
	}

	/**
	 * Only assigned when chunk preparation ends, which is before spawnEntities first runs.
	 */
	private Iterator<Turret> turretIterator;
}

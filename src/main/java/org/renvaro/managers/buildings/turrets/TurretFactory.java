/*
 * Central listener and static state for turrets. It keeps the loaded lands that hold turrets, a
 * per-entity invulnerability window after teleports, and a 30-second cache that credits an
 * entity's death to the turret that last hit it. Turret projectiles carry TURRET_ORIGIN and
 * TURRET_KINGDOM metadata; onTurretDamage reads them to screen accidental hits, activate the
 * turret, record the activation in DAMAGED and set the damage. onTurretDropEXP and onTurretDeath
 * later read DAMAGED to set experience and broadcast a death message, and pressure-plate mines
 * write it in onMineStep. Loading the class checks the tick settings and starts the repeating
 * TurretIterationTask off the main thread after 30 seconds.
 */
package org.renvaro.managers.buildings.turrets;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.objects.MineTurret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.events.items.turrets.TurretActivateEvent;
import com.github.benmanes.caffeine.cache.Cache;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.provider.MessageProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.scheduler.ScheduledTask;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.cache.caffeine.CacheHandler;
import org.renvaro.utils.internal.integer.IntHashMap;

public final class TurretFactory implements Listener {
	/**
	 * Keyed by entity id; each put overwrites the entry and restarts its 30-second expiry, so the
	 * turret that hit last gets the credit.
	 */
	public static final Cache<Integer, TurretActivateEvent> DAMAGED = CacheHandler.newBuilder().expireAfterWrite(30, TimeUnit.SECONDS).build();
	public static SimpleLocation debugTarget;

	/**
	 * Concurrent map keyed by chunk location; updateTurretLand keeps only lands with at least one
	 * turret in it.
	 */
	protected static final Map<SimpleChunkLocation, Land> TURRET_LANDS = new ConcurrentHashMap<>(100);
	/**
	 * Maps entity id to the pending task that deletes the entry when teleport invulnerability
	 * ends.
	 */
	protected static final IntHashMap<BukkitTask> INVULNERABLE = new IntHashMap<>();

	/**
	 * Given in ticks and turned into milliseconds at 50 ms per tick, e.g. 10 ticks gives a 500 ms
	 * period.
	 */
	public static final long UPDATE_TICKS = KingdomsConfig.Turrets.UPDATE_TICKS.getManager().getLong();
	public static final long ACCURACY = KingdomsConfig.Turrets.ACCURACY.getManager().getLong();
	static {
		// A negative setting throws while the class initialises, so the class fails to load; zero
		// passes.
		if (UPDATE_TICKS < 0) throw new IllegalArgumentException("Invalid turret update ticks: " + UPDATE_TICKS);
		if (ACCURACY < 0) throw new IllegalArgumentException("Invalid turret accuracy ticks: " + ACCURACY);
		// 600 * 50 ms = 30 seconds before the first run, the same span as DELAYED_SERVICE_START
		// ticks.
		createTurretTask(Duration.ofMillis(600 * 50L), new TurretIterationTask());
	}

	/**
	 * Whether turrets target NPCs of other plugins.
	 */
	public static final boolean ALLOW_TARGETTING_NPCS = KingdomsConfig.Turrets.ALLOW_TARGETTING_NPCS.getManager().getBoolean();

	/**
	 * Runs the task every {@link #UPDATE_TICKS} ticks, off the main thread, after the delay.
	 */
	public static ScheduledTask createTurretTask(Duration delay, Runnable task) {
		return Kingdoms.taskScheduler().async().repeating(delay, Duration.ofMillis(UPDATE_TICKS * 50L), task);
	}

	/**
	 * Whether a turret of the kingdom may attack members of the target kingdom: not when the target
	 * kingdom grants the turret's kingdom a turret ceasefire. Members of no kingdom can always be
	 * attacked.
	 */
	public static boolean canAttack(Turret turret, Kingdom targetKingdom, Kingdom kingdom) {
		return targetKingdom == null || !targetKingdom.hasAttribute(kingdom, StandardRelationAttribute.TURRET_CEASEFIRE);
	}

	/**
	 * Whether a manual shot of the player at the target must not happen: the target is invulnerable
	 * (for a while after a teleport, in an invulnerable game mode) or its kingdom may not be attacked
	 * by the player's.
	 */
	public static boolean shouldCancel(LivingEntity target, KingdomPlayer shooter) {
		// A null target never cancels; an invulnerable flag or an active teleport window cancels
		// for any entity, and non-player targets are otherwise always allowed.
		if (target == null) return false;
		if (target.isInvulnerable() || INVULNERABLE.containsKey(target.getEntityId())) return true;
		if (!(target instanceof Player)) return false;
		Player player = (Player) target;
		if (PlayerUtils.invulnerableGameMode(player)) return true;
		Kingdom shooterKingdom = shooter.getKingdom();
		// A shooter with no kingdom, or a target with no kingdom, never cancels at this point.
		return shooterKingdom != null && !canAttack(null, KingdomPlayer.getKingdomPlayer(player).getKingdom(), shooterKingdom);
	}

	/**
	 * Checks whether turrets work or not.
	 * This is used for benchmarking.
	 *
	 * @return whether turrets work or not. By default, this is set to false.
	 */
	public static boolean isDisabled() {
		return disabled;
	}

	/**
	 * Sets whether turrets work or not.
	 *
	 * @param value whether turrets will work or not.
	 */
	public static void setDisabled(boolean value) {
		disabled = value;
	}

	/**
	 * This is used for benchmarking.
	 */
	private static boolean disabled = false;

	/**
	 * Starts with the loaded lands that have turrets; turrets placed or removed later keep the
	 * turret lands up to date through {@link #updateTurretLand(Land)}.
	 */
	public TurretFactory() {
		// Builds the initial turret lands from every land loaded when the listener is created.
		for (Land land : KingdomsDataCenter.get().getLandManager().getLoadedData()) updateTurretLand(land);
	}

	/**
	 * Keeps the land among the turret lands while it has turrets.
	 */
	public static void updateTurretLand(Land land) {
		// A non-empty land replaces any land already stored for its location.
		if (land.getTurrets().isEmpty()) TURRET_LANDS.remove(land.getLocation());
		else TURRET_LANDS.put(land.getLocation(), land);
	}

	/**
	 * Contains the lands which contain turret(s).
	 *
	 * @return the lands which contain turret(s).
	 */
	public static Map<SimpleChunkLocation, Land> getTurretLands() {
		return TURRET_LANDS;
	}

	/**
	 * 600 ticks, i.e. 30 seconds at 50 ms per tick.
	 */
	public static final long DELAYED_SERVICE_START = 600L;

	@EventHandler
	public final void onProjectileHit(ProjectileHitEvent e) {
		Entity entity = e.getEntity();
		// Turret projectiles that hit a block are removed; entity hits are handled in
		// onTurretDamage.
		if (e.getHitBlock() != null && entity.hasMetadata("TURRET_ORIGIN"))
			entity.remove();
	}

	@EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
	public final void onTurretDamage(EntityDamageByEntityEvent e) {
		if (!(e.getEntity() instanceof LivingEntity)) return;
		LivingEntity entity = (LivingEntity) e.getEntity();

		Entity inflictor = e.getDamager();
		List<MetadataValue> metadata = inflictor.getMetadata("TURRET_ORIGIN");
		// Damage from anything else clears the credit, so a death only counts for a turret whose
		// hit came last.
		if (metadata.isEmpty()) {
			// Damage not caused by a turret
			DAMAGED.invalidate(entity.getEntityId());
			return;
		}
		Turret turret = (Turret) metadata.get(0).value();
		Land land = turret.getLand();
		// A turret without a land leaves the damage as it is and records nothing.
		if (land == null) return;

		// Prevent purposeless damage.
		Kingdom turretOwner = (Kingdom) inflictor.getMetadata("TURRET_KINGDOM").get(0).value();
		// Screening is skipped when the turret has no activation yet or the entity is its current
		// target; only stray hits on other entities are checked.
		if (turret.getLastActivation() == null || turret.getLastActivation().getTarget() == entity) {
		} else {
			KingdomPlayer player;
			Land targetLand;
			// Players use their own kingdom; other entities use the kingdom owning the land they
			// stand in, or null if it is unclaimed.
			Kingdom targetKingdom = (entity) instanceof Player ? (player = KingdomPlayer.getKingdomPlayer(entity.getUniqueId())).getKingdom() : ((targetLand = Land.getLand(entity.getLocation())) == null ? null : targetLand.getKingdom());
			boolean ally = targetKingdom != null && targetKingdom.hasAttribute(turretOwner, StandardRelationAttribute.TURRET_CEASEFIRE);
			// A ceasefire toward the turret's owner selects the friendly list, otherwise the
			// others list; an entity whose type name is listed, such as COW, takes no damage.
			List<String> exclusionList = (ally ? KingdomsConfig.Turrets.DISALLOW_ACCIDENTAL_MOB_DAMAGE_FRIENDLY : KingdomsConfig.Turrets.DISALLOW_ACCIDENTAL_MOB_DAMAGE_OTHERS).getManager().getStringList();
			if (exclusionList.contains(entity.getType().name())) {
				e.setCancelled(true);
				return;
			}
		}

		turret.activate(entity, turretOwner);
		// Credits a later death of the entity to this turret for 30 seconds.
		if (turret.getLastActivation() != null) DAMAGED.put(entity.getEntityId(), turret.getLastActivation());
		// The projectile's damage is replaced by the turret's damage for its owner.
		e.setDamage(turret.getDamage(turretOwner));
	}

	@EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
	public final void onTeleport(PlayerTeleportEvent e) {
		int time = KingdomsConfig.Turrets.TELEPORTATION_INVULNERABILITY.getManager().getInt();
		// The setting is in seconds; zero or less turns the teleport window off.
		if (time <= 0) return;

		int playerId = e.getPlayer().getEntityId();
		BukkitTask task = INVULNERABLE.put(playerId, new BukkitRunnable() {
			@Override
			public void run() {
				INVULNERABLE.remove(playerId);
			}
		}.runTaskLater(Kingdoms.get(), time * 20L));
		// put returns the earlier timer, which is cancelled so it cannot end the new window early;
		// teleports at 0 s and 3 s with a 5 s setting protect until 8 s.
		if (task != null) task.cancel();
	}

	/**
	 * Drop exp on kill
	 */
	@EventHandler
	public final void onTurretDropEXP(EntityDeathEvent e) {
		if (e.getEntityType() == EntityType.PLAYER) return;
		// Only entities that would drop no experience get turret experience; players are skipped.
		if (e.getDroppedExp() != 0) return;

		Entity entity = e.getEntity();
		TurretActivateEvent context;
		if ((context = DAMAGED.getIfPresent(entity.getEntityId())) == null) return;

		ConfigAccessor section;
		// The style's dropped-exp section maps entity type names to expressions, evaluated for the
		// turret's kingdom and truncated to int.
		if ((section = context.getTurret().getStyle().getOption("dropped-exp").getSection()) == null) return;
		String expression;
		if ((expression = section.getString(entity.getType().name())) == null) return;
		e.setDroppedExp((int) MathUtils.eval(expression, context.getKingdom()));
	}

	/**
	 * Kingdoms turrets death messages
	 */
	@EventHandler
	public final void onTurretDeath(PlayerDeathEvent e) {
		Player player = e.getEntity();
		TurretActivateEvent context;
		if ((context = DAMAGED.getIfPresent(player.getEntityId())) == null) return;
		Turret turret = context.getTurret();
		Turret item;

		String message;
		// When the turret chooses no message, the normal death message stays.
		if ((message = (item = turret).chooseDeathMessage()) == null) return;

		e.setDeathMessage(null);
		MessagePlaceholderProvider builder = item.getEdits(context.getKingdom()).withContext(player).other(context.getKingdom()).raw("player", player.getName());

		// Compiled once and sent to each online player and the console, in place of the cleared
		// normal message.
		MessageProvider provider = MessageCompiler.compile(message).getSimpleProvider();

		Bukkit.getOnlinePlayers().forEach(p -> provider.send(p, builder));
		provider.send(Bukkit.getConsoleSender(), builder);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public final void onMineStep(PlayerInteractEvent e) {
		// Only physical interaction counts, i.e. stepping on the block.
		if (e.getAction() != Action.PHYSICAL) return;
		Block block = e.getClickedBlock(); // assume clicked
		// Any block whose type name ends in _PLATE, i.e. a pressure plate, can be a mine.
		if (!block.getType().name().endsWith("_PLATE")) return;
		Player player = e.getPlayer();
		if (player.isInvulnerable() || PlayerUtils.invulnerableGameMode(player)) return;
		Land land = Land.getLand(block);
		if (land == null) return;
		Regulator regulator = land.getStructure(Regulator.class);
		// A regulator with the DISABLE_TURRETS rule switches mines off on its land.
		if (regulator != null && regulator.hasRule(Regulator.Rule.DISABLE_TURRETS)) return;

		Turret mine = land.getTurrets().get(SimpleLocation.of(block).toBlockVector());
		if (mine == null) return;

		// Any turret found on a plate is assumed to be a MineTurret.
		MineTurret hm = (MineTurret) mine;

		// Ten-second cooldown: the last activation time is compared with now minus 10,000 ms, so a
		// step at time t blocks the mine until t plus 10,000 ms.
		if (hm.getLastActivation() != null && hm.getLastActivation().getTime() > Duration.ofMillis(System.currentTimeMillis()).minusSeconds(10).toMillis()) return;

		KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
		Kingdom mineOwner = land.getKingdom();
		if (StandardRelationAttribute.TURRET_CEASEFIRE.hasAttribute(kp.getKingdom(), mineOwner)) return;

		TurretActivateEvent context = new TurretActivateEvent(player, null, hm, mineOwner, land, block.getLocation(), kp);
		Bukkit.getPluginManager().callEvent(context);

		// The activation is stored before the cancel check, so a cancelled step still starts the
		// cooldown.
		hm.setLastActivation(context);
		if (context.isCancelled()) return;

		hm.beepBeep(XSound.BLOCK_NOTE_BLOCK_CHIME.record().withVolume(5).withPitch(2).publicSound(true).soundPlayer().atLocation(block.getLocation()), () -> {
			// Credits the player's death within 30 seconds to this mine.
			DAMAGED.put(player.getEntityId(), context);
			hm.getStyle().getType().tryActivate(context);
			hm.playSound("activate");

			// Each detonation costs one durability; at zero or below the mine is removed without
			// dropping its item.
			hm.setDurability(hm.getDurability() - 1);

			KingdomItemRemoveContext removeContext = new KingdomItemRemoveContext();
			removeContext.setDropsItem(false);
			removeContext.setCause(context);
			if (hm.getDurability() <= 0) hm.remove(removeContext);
		});
	}
}

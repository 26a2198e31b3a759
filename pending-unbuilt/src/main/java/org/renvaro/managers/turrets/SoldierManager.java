/*
 * Holds, for each tracked entity, a scheduled task paired with a list of other entities, in a
 * static map that other code fills through getSoldiers. When a tracked entity dies, its task is
 * cancelled and every entity in its list that is still valid gets a witch-spell particle and is
 * killed.
 */
package org.renvaro.managers.turrets;

import java.util.List;
import java.util.Map;

import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.data.Pair;
import org.renvaro.libs.xseries.particles.ParticleDisplay;
import org.renvaro.utils.internal.identity.QuantumIdentityHashMap;

public class SoldierManager implements Listener {
	public static final String SOLDIER_METADATA = "SOLDIER";
	private static final QuantumIdentityHashMap soldiers = new QuantumIdentityHashMap();

	public static Map<LivingEntity, Pair<BukkitTask, List<LivingEntity>>> getSoldiers() {
		return SoldierManager.soldiers;
	}

	@EventHandler
	public void onTargetDeath(EntityDeathEvent event) {
		// Removing rather than reading drops the entry, so a later death event for the same entity
		// finds nothing and returns early.
		Pair<BukkitTask, List<LivingEntity>> pair = (Pair<BukkitTask, List<LivingEntity>>) soldiers.remove(event.getEntity());
		if (pair == null) return;
		pair.getKey().cancel();
		ParticleDisplay display = ParticleDisplay.simple(null, Particle.SPELL_WITCH);

		for (LivingEntity entity : pair.getValue()) {
			if (entity.isValid()) {
				display.spawn(entity.getLocation());
				entity.setHealth(0);
			}
		}
	}
}

/*
 * Holds the shared state for claiming or unclaiming one chunk on behalf of one player and kingdom:
 * the target chunk, optional per-chunk overrides, flags, and the money and resource-point amounts.
 * The constructor validates its inputs and seeds the x and z message placeholders. Subclasses
 * supply process, reprocess, clone and the world and permission check. finalizeProcess credits the
 * stored amounts to the kingdom, and getLand resolves the current chunk's Land lazily, with
 * setChunk keeping that cache in step.
 */
package org.renvaro.managers.land.claiming;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.renvaro.abstraction.processor.AbstractKingdomsProcessor;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.locale.messenger.Messenger;

/**
 * Base processor for land claims and unclaims.
 */
public abstract class AbstractClaimProcessor extends AbstractKingdomsProcessor implements Cloneable {
	public enum ChunkHandling {
		/**
		 * Treat special chunks as actually claimed.
		 */
		CLAIMED,

		/**
		 * Treat special chunks as actually unclaimed.
		 */
		UNCLAIMED
	}

	protected boolean specifiedCoordinates;
	protected Map<SimpleChunkLocation, ChunkHandling> specialChunks;
	protected SimpleChunkLocation chunk;
	protected boolean ignoreAdmin;
	/**
	 * Null means the Land has not been looked up yet, while an empty Optional means it was looked
	 * up and no Land exists.
	 */
	private Optional<Land> cachedLand;
	protected KingdomPlayer kp;
	protected Kingdom kingdom;
	protected boolean auto;
	protected long rp;
	protected double money;

	@Override
	public abstract AbstractClaimProcessor clone();

	public @Nullable ChunkHandling getSpecialHandling(SimpleChunkLocation chunk) {
		// Without an override map, every chunk gets null, meaning no special handling.
		if (specialChunks == null) return null;
		return specialChunks.get(chunk);
	}

	public boolean isAdminMode() {
		// Returns true only when the player is an admin and ignoreAdmin is false.
		return !ignoreAdmin && kp.isAdmin();
	}

	public AbstractClaimProcessor(SimpleChunkLocation chunk, KingdomPlayer p, Kingdom k) {
		// Any null argument throws NullPointerException with the given message before any state is
		// set.
		this.chunk = Objects.requireNonNull(chunk, "Cannot process null chunk");
		this.kp = Objects.requireNonNull(p, "Player performer cannot be null");
		this.kingdom = Objects.requireNonNull(k, "Kingdom cannot be null");

		getMessageContext().withContext(p.getOfflinePlayer());
		var("x", chunk.getX());
		var("z", chunk.getZ());
	}

	public AbstractClaimProcessor specialHandling(Map<SimpleChunkLocation, ChunkHandling> map) {
		// Stores the given map itself and returns this, so calls can be chained.
		this.specialChunks = map;
		return this;
	}

	public Map<SimpleChunkLocation, ChunkHandling> getSpecialChunks() {
		return specialChunks;
	}

	public void asAuto() {
		this.auto = true;
	}

	/**
	 * Reprocess the current processor.
	 */
	@Override
	public abstract AbstractClaimProcessor reprocess();

	protected Messenger initialChecks() {
		// The default returns no Messenger; subclasses can override it.
		return null;
	}

	@Override
	public abstract AbstractClaimProcessor process();

	public abstract Messenger checkWorldAndPermission();

	@Override
	public boolean finalizeProcess() {
		super.finalizeProcess();
		// This check uses kp.isAdmin() directly, so ignoreAdmin does not affect it. For example,
		// money 5.0 and rp 0 only add 5.0 to the bank, and admins get nothing.
		if (!kp.isAdmin()) {
			if (money != 0) kingdom.getBank().add(money);
			if (rp != 0) kingdom.getResourcePoints().add(rp);
		}
		return true;
	}

	public long getResourcePoints() {
		return rp;
	}

	public double getMoney() {
		return money;
	}

	public Kingdom getKingdom() {
		return kingdom;
	}

	public KingdomPlayer getKingdomPlayer() {
		return kp;
	}

	public SimpleChunkLocation getChunk() {
		return chunk;
	}

	public Land getLand() {
		if (cachedLand != null) return cachedLand.orElse(null);
		// A missing Land is cached as Optional.empty(), so repeated calls on an unclaimed chunk
		// skip Land.getLand.
		return (cachedLand = Optional.ofNullable(Land.getLand(this.chunk))).orElse(null);
	}

	public void setChunk(Land chunk) {
		this.cachedLand = Optional.ofNullable(chunk);
		// Sets the cache and the location together, so a later getLand returns this Land without a
		// lookup.
		this.chunk = chunk.getLocation();
	}

	public void setChunk(SimpleChunkLocation chunk) {
		this.chunk = chunk;
		// Clearing the cache forces the next getLand call to look up the new chunk.
		this.cachedLand = null;
	}

	public void hasSpecifiedCoordinates(boolean c) {
		this.specifiedCoordinates = c;
	}
}

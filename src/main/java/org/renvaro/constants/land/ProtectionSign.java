package org.renvaro.constants.land;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.renvaro.constants.land.building.Region;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.server.location.BlockVector2;
import org.renvaro.server.location.BlockVector3;
import org.renvaro.server.location.Vector3;

/**
 * A sign that protects the block it is attached to (a chest, a door...) and the blocks joined to
 * it: only its owner, the players it lists and the members of the kingdoms it lists may open or
 * break them. It is kept in its land's protected blocks under the protected block and the sign.
 */
public class ProtectionSign implements KingdomBlock {
    private final SimpleLocation origin;
    private final SimpleLocation sign;
    private final UUID owner;
    /**
     * The set never starts empty, so the region's minimum and maximum points have a block to
     * reduce over unless the set is emptied through unsafeGetBlocks().
     */
    private final Set<BlockVector3> blocks = new HashSet<>();
    private final Set<UUID> players = new HashSet<>();
    private final Set<UUID> kingdoms = new HashSet<>();

    /**
     * @param origin the protected block.
     * @param sign   the sign block.
     */
    public ProtectionSign(SimpleLocation origin, SimpleLocation sign, UUID owner) {
        this.origin = origin;
        this.sign = sign;
        this.owner = owner;
        blocks.add(origin.toBlockVector());
    }

    /**
     * The protection of the block (the sign itself or a block it protects), if it has one.
     */
    public static Optional<ProtectionSign> getProtection(Block block) {
        Land land = Land.getLand(block);
        if (land == null) return Optional.empty();
        BlockVector3 position = SimpleLocation.of(block).toBlockVector();
        ProtectionSign sign = land.unsafeGetProtectedBlocks().get(position);
        // The protected-blocks map only keys the origin and the sign. Other joined blocks are
        // found through the land's block mapping, which protect() fills, and the instanceof check
        // skips buildings kept there.
        if (sign == null && land.getKingdomBlock(position) instanceof ProtectionSign protection) sign = protection;
        return Optional.ofNullable(sign);
    }

    @Override
    public SimpleLocation getOrigin() {
        return origin;
    }

    public SimpleLocation getSign() {
        return sign;
    }

    /**
     * The protected block.
     */
    public Block getBlock() {
        return origin.getBlock();
    }

    public UUID getOwner() {
        return owner;
    }

    @Override
    public Land getLand() {
        return Land.getLand(origin);
    }

    /**
     * Protection signs are handled by the protection sign manager, not by a building handler.
     */
    @Override
    public KingdomBuildingHandler<?> getKingdomBlockHandler() {
        return null;
    }

    public Set<BlockVector3> getBlocks() {
        return Collections.unmodifiableSet(blocks);
    }

    /**
     * Blocks added here reach the land's block mapping only when protect() runs again.
     */
    public Set<BlockVector3> unsafeGetBlocks() {
        return blocks;
    }

    /**
     * Live, mutable set that canAccess() reads directly.
     */
    public Set<UUID> getPlayers() {
        return players;
    }

    public Set<UUID> getKingdoms() {
        return kingdoms;
    }

    /**
     * Whether the player may open and break the protected blocks: the owner, a listed player or a
     * member of a listed kingdom.
     */
    public boolean canAccess(KingdomPlayer player) {
        // The owner and listed players get in without a kingdom. A player whose kingdom id is null
        // only gets in this way.
        if (player.getId().equals(owner) || players.contains(player.getId())) return true;
        UUID kingdom = player.getKingdomId();
        return kingdom != null && kingdoms.contains(kingdom);
    }

    /**
     * The protected blocks.
     */
    public Region getRegion() {
        return new Region() {
            @Override
            public Set<BlockVector3> getBlocks() {
                return ProtectionSign.this.getBlocks();
            }

            @Override
            public Vector3 getCenter() {
                // Middle of the bounding box: a min x of 10 and a max x of 11 give a center x of
                // 10.5.
                BlockVector3 min = getMinimumPoint(), max = getMaximumPoint();
                return Vector3.of((min.getX() + max.getX()) / 2.0, (min.getY() + max.getY()) / 2.0, (min.getZ() + max.getZ()) / 2.0);
            }

            @Override
            public BlockVector3 getMinimumPoint() {
                // orElseThrow throws NoSuchElementException if the block set is empty.
                return blocks.stream().reduce((a, b) -> BlockVector3.of(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()))).orElseThrow();
            }

            @Override
            public BlockVector3 getMaximumPoint() {
                return blocks.stream().reduce((a, b) -> BlockVector3.of(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()))).orElseThrow();
            }

            @Override
            public Set<BlockVector2> getChunks() {
                Set<BlockVector2> chunks = new HashSet<>();
                // Blocks in the same chunk add one entry.
                for (BlockVector3 block : blocks) chunks.add(block.getChunkLocation());
                return chunks;
            }
        };
    }

    /**
     * Puts the protection in its land: under the protected block and the sign, and each protected
     * block in the land's block mapping.
     */
    public void protect() {
        Land land = getLand();
        // Throws instead of skipping, so a protection is never left unregistered without notice.
        if (land == null) throw new IllegalStateException("Protection sign outside of any loaded land: " + origin);
        // It is keyed under both the protected block and the sign, so getProtection() finds it
        // from either one.
        land.unsafeGetProtectedBlocks().put(origin.toBlockVector(), this);
        land.unsafeGetProtectedBlocks().put(sign.toBlockVector(), this);
        for (BlockVector3 block : blocks) land.unsafeGetKingdomBlocks().put(block, this);
    }

    /**
     * Takes the protection out of its land.
     *
     * @param breakSign whether the sign block is also removed from the world.
     */
    public void removeProtection(boolean breakSign) {
        Land land = getLand();
        if (land != null) {
            // The two-argument remove only drops entries that still map to this protection, so
            // other entries on the same key stay.
            land.unsafeGetProtectedBlocks().remove(origin.toBlockVector(), this);
            land.unsafeGetProtectedBlocks().remove(sign.toBlockVector(), this);
            for (BlockVector3 block : blocks) land.unsafeGetKingdomBlocks().remove(block, this);
        }
        if (breakSign) {
            Block signBlock = sign.getBlock();
            // The sign is left alone when its block can't be had.
            if (signBlock != null) signBlock.setType(Material.AIR);
        }
    }

    @Override
    public String toString() {
        return "ProtectionSign(origin=" + origin + ", sign=" + sign + ", owner=" + owner + ')';
    }
}

/*
 * Greedily packs block points into axis-aligned boxes so that each box can be drawn as one
 * display. Each pass takes the lowest remaining point by Y, then X, then Z. It grows a box from
 * that point along +X, then +Y, then +Z, records the box and removes its points, repeating until
 * none remain. The callback then receives each box's minimum corner and a consumer that scales a
 * display to the box.
 */
package org.renvaro.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.entity.BlockDisplay;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jetbrains.annotations.ApiStatus;
import org.renvaro.server.location.BlockPoint3D;
import org.renvaro.server.location.BlockVector3;

/**
 * Merges the given list of adjacent block locations into cuboids,
 * so that fewer block displays are needed to cover them.
 * <p>
 * This process is experimental.
 */
@ApiStatus.Experimental
public final class BlockDisplayMerger {

    /**
     * Inclusive block bounds of one merged box; a single block has equal min and max on every
     * axis.
     */
    private static final class Cuboid {
        private final int minX, minY, minZ;
        private final int maxX, maxY, maxZ;

        public Cuboid(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

    }

    public static void applyCuboidsToDisplays(List<BlockPoint3D> blocks, BiConsumer<BlockPoint3D, Consumer<BlockDisplay>> locationApplier, BiFunction<BlockPoint3D, BlockPoint3D, Boolean> isCandidate) {
        // Copying into a HashSet drops duplicate points. Lookups and removals with BlockVector3.of
        // depend on its equality matching the stored points.
        Set<BlockPoint3D> points = new HashSet<>(blocks);
        List<Cuboid> cuboids = new ArrayList<>();

        while (!points.isEmpty()) {
            // The loop guard keeps the set non-empty, so the min is always present.
            BlockPoint3D start = points.stream().min(Comparator.comparingInt(BlockPoint3D::getY).thenComparingInt(BlockPoint3D::getX).thenComparingInt(BlockPoint3D::getZ)).get();
            int x = start.getX();
            int y = start.getY();
            int z = start.getZ();

            // Expand X
            while (true) {
                BlockVector3 next = BlockVector3.of(x + 1, y, z);
                // isCandidate compares each new point with the start point, not with the neighbour
                // it touches.
                if (!points.contains(next) || !isCandidate.apply(start, next)) break;
                x++;
            }

            int maxX = x;

            // Expand Y along the starting Z row (based on X extent)
            y = start.getY();
            while (true) {
                boolean expandedY = true;
                // A layer is added only if every X in the row already found is present at the
                // start Z, so the box covers no gap.
                for (int mx = start.getX(); mx <= maxX; mx++) {
                    BlockVector3 next = BlockVector3.of(mx, y + 1, start.getZ());
                    if (!points.contains(next) || !isCandidate.apply(start, next)) {
                        expandedY = false;
                        break;
                    }
                }
                if (!expandedY) break;
                y++;
            }

            int maxY = y;

            // Expand Z (based on X and Y extent)
            z = start.getZ();
            while (true) {
                int nextZ = z + 1;
                boolean expandedZ = true;
                // Each new Z slice must be filled across the whole X–Y rectangle. Example: a flat
                // 2×2 square from (0,0,0) to (1,0,1) grows X to 1, cannot grow Y, and grows Z to
                // 1, giving one box of width 2, height 1 and depth 2.
                for (int mx = start.getX(); mx <= maxX; mx++) {
                    for (int my = start.getY(); my <= maxY; my++) {
                        BlockVector3 next = BlockVector3.of(mx, my, nextZ);
                        if (!points.contains(next) || !isCandidate.apply(start, next)) {
                            expandedZ = false;
                            break;
                        }
                    }
                    if (!expandedZ) break;
                }
                if (!expandedZ) break;
                z = nextZ;
            }

            int maxZ = z;

            cuboids.add(new Cuboid(start.getX(), start.getY(), start.getZ(), maxX, maxY, maxZ));

            // Remove all points used in the cuboid
            for (int rx = start.getX(); rx <= maxX; rx++) {
                for (int ry = start.getY(); ry <= maxY; ry++) {
                    for (int rz = start.getZ(); rz <= maxZ; rz++) {
                        points.remove(BlockVector3.of(rx, ry, rz));
                    }
                }
            }
        }

        for (Cuboid cuboid : cuboids) {
            locationApplier.accept(BlockVector3.of(cuboid.minX, cuboid.minY, cuboid.minZ), (blockDisplay) -> {
                float width = cuboid.maxX - cuboid.minX + 1;
                float height = cuboid.maxY - cuboid.minY + 1;
                float depth = cuboid.maxZ - cuboid.minZ + 1;

                // Offset by half of the extra size on each axis
                Vector3f translation = new Vector3f((1 - width) / 2, (1 - height) / 2, (1 - depth) / 2);

                blockDisplay.setTransformation(new Transformation(translation, new Quaternionf(), new Vector3f(width, height, depth), new Quaternionf()));
            });
        }
    }
}

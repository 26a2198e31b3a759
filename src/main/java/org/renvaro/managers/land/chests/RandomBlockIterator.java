package org.renvaro.managers.land.chests;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ThreadLocalRandom;

import org.renvaro.server.location.BlockVector3;

/**
 * Every block of the cube around a center, each once, in random order.
 */
public final class RandomBlockIterator implements Iterator<BlockVector3> {
    private final BlockVector3 center;
    private final int radius, side;
    /** The cube's block indexes; those before {@link #next} are handed out (a lazy Fisher–Yates shuffle). */
    private final int[] order;
    private int next;

    private RandomBlockIterator(BlockVector3 center, int radius) {
        this.center = center;
        this.radius = radius;
        this.side = radius * 2 + 1;
        // The cube holds side³ blocks: radius 2 gives side 5 and 125 indexes, and radius 10 gives
        // 9261.
        this.order = new int[side * side * side];
        for (int i = 0; i < order.length; i++) order[i] = i;
    }

    /**
     * @param radius how far from the center, in blocks on each axis.
     */
    public static RandomBlockIterator of(BlockVector3 center, int radius) {
        if (radius < 0) throw new IllegalArgumentException("Negative radius: " + radius);
        return new RandomBlockIterator(center, radius);
    }

    @Override
    public boolean hasNext() {
        return next < order.length;
    }

    @Override
    public BlockVector3 next() {
        if (!hasNext()) throw new NoSuchElementException();
        // The pick comes only from indexes not yet handed out, [next, length), and is swapped to
        // next, so each index comes out once.
        int pick = next + ThreadLocalRandom.current().nextInt(order.length - next);
        int index = order[pick];
        order[pick] = order[next];
        order[next++] = index;

        // The index is x + y·side + z·side². With side 5 and index 37, that is x 2, y 2, z 1;
        // minus a radius of 2 it is the offset (0, 0, -1).
        int x = index % side, y = (index / side) % side, z = index / (side * side);
        return BlockVector3.of(center.getX() + x - radius, center.getY() + y - radius, center.getZ() + z - radius);
    }
}

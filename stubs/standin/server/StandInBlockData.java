// Stand-in for the game server's block data: a material and the direction it faces (north by default).
package standin.server;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.Directional;

final class StandInBlockData implements Directional {
    /**
     * Every material gets these four faces here; in Bukkit they depend on the block, and a
     * dispenser, for one, can also face up or down.
     */
    private static final Set<BlockFace> FACES = EnumSet.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);
    private final Material material;
    private BlockFace facing = BlockFace.NORTH;

    StandInBlockData(Material material) {
        this.material = material;
    }

    @Override public Material getMaterial() {return material;}
    @Override public BlockFace getFacing() {return facing;}

    @Override
    public void setFacing(BlockFace facing) {
        if (!FACES.contains(facing)) throw new IllegalArgumentException("Invalid face " + facing + " for " + material);
        this.facing = facing;
    }

    @Override public Set<BlockFace> getFaces() {return EnumSet.copyOf(FACES);}

    @Override
    public StandInBlockData clone() {
        StandInBlockData copy = new StandInBlockData(material);
        copy.facing = facing;
        return copy;
    }

    @Override
    public BlockState createBlockState() {
        StandInBlockData data = clone();
        return new BlockState() {
            @Override public Material getType() {return data.getMaterial();}
            @Override public StandInBlockData getBlockData() {return data.clone();}
        };
    }

    @Override public String toString() {return material + "[facing=" + facing.name().toLowerCase() + ']';}
}

// Stand-in for the game server: a world whose blocks are kept in memory; a block never set is air.
package standin.server;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Keeps block types in a map by coordinates, where a missing entry means air, and keeps spawned
 * entities in a list; a chest's inventory stays by position until a state is read there for a
 * non-chest.
 */
final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        // The id follows from the name alone, where Bukkit keeps a random id saved with the world.
        this.id = UUID.nameUUIDFromBytes(("World:" + name).getBytes());
    }

    @Override public String getName() {return name;}
    @Override public UUID getUID() {return id;}
    @Override public Block getBlockAt(int x, int y, int z) {return new StandInBlock(x, y, z);}
    @Override public Block getBlockAt(Location location) {return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());}

    @Override
    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(x -> x.getWorld() == this).collect(Collectors.toList());
    }

    @Override
    public String toString() {return "StandInWorld{name=" + name + '}';}

    private final class StandInBlock implements Block {
        private final int x, y, z;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private List<Integer> key() {return List.of(x, y, z);}

        @Override public World getWorld() {return StandInWorld.this;}
        @Override public int getX() {return x;}
        @Override public int getY() {return y;}
        @Override public int getZ() {return z;}
        @Override public Location getLocation() {return new Location(StandInWorld.this, x, y, z);}
        @Override public Material getType() {return blocks.getOrDefault(key(), Material.AIR);}

        @Override
        public void setType(Material type) {
            if (type == Material.AIR) blocks.remove(key());
            else blocks.put(key(), type);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof StandInBlock)) return false;
            StandInBlock other = (StandInBlock) obj;
            return getWorld() == other.getWorld() && x == other.x && y == other.y && z == other.z;
        }

        @Override public int hashCode() {return Objects.hash(name, x, y, z);}
        @Override public String toString() {return "Block{" + name + ", " + x + ", " + y + ", " + z + ", " + getType() + '}';}

        @Override
        public org.bukkit.block.BlockState getState() {
            Material type = getType();
            org.bukkit.block.data.BlockData data = getBlockData();
            if (type != Material.CHEST) {
                chestInventories.remove(key());
                return new org.bukkit.block.BlockState() {
                    @Override public Material getType() {return type;}
                    @Override public org.bukkit.block.data.BlockData getBlockData() {return data;}
                };
            }
            return new org.bukkit.block.Chest() {
                private final org.bukkit.inventory.Inventory inventory =
                        chestInventories.computeIfAbsent(key(), k -> org.bukkit.Bukkit.createInventory(this, 27));
                @Override public Material getType() {return type;}
                @Override public org.bukkit.block.data.BlockData getBlockData() {return data;}
                @Override public org.bukkit.inventory.Inventory getInventory() {return inventory;}
                @Override public org.bukkit.inventory.Inventory getBlockInventory() {return inventory;}
            };
        }
    }

    /** Blocks can be placed from y -64 up to y 319, as in the game's overworld. */
    @Override public int getMinHeight() {return -64;}
    @Override public int getMaxHeight() {return 320;}

    /** The entities spawned in this world and not removed (players are kept by the server). */
    private final List<org.bukkit.entity.Entity> entities = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override
    public <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, null);
    }

    @Override
    public <T extends org.bukkit.entity.Entity> T spawn(Location location, Class<T> type, java.util.function.Consumer<? super T> function) {
        T entity = StandInEntity.create(this, type, location);
        if (function != null) function.accept(entity);
        entities.add(entity);
        // What players see of a shot, since nothing here makes it fly.
        if (entity instanceof org.bukkit.entity.Projectile)
            server.print("[" + type.getSimpleName() + " shot from " + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ() + "]");
        return entity;
    }

    @Override
    public List<org.bukkit.entity.Entity> getEntities() {
        List<org.bukkit.entity.Entity> all = new java.util.ArrayList<>(getPlayers());
        all.addAll(entities);
        return all;
    }

    void removeEntity(org.bukkit.entity.Entity entity) {
        entities.remove(entity);
    }

    @Override
    public org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item) {
        // The drop lands exactly 0.5 in on each axis, where Bukkit adds a random offset.
        org.bukkit.entity.Item drop = new StandInEntity.StandInItem(this, location.clone().add(0.5, 0.5, 0.5));
        drop.setItemStack(item);
        entities.add(drop);
        return drop;
    }

    /** The stand-in server keeps every block in memory, so a chunk is always loaded. */
    @Override
    public org.bukkit.Chunk getChunkAt(int x, int z) {
        StandInWorld world = this;
        return new org.bukkit.Chunk() {
            @Override public World getWorld() {return world;}
            @Override public int getX() {return x;}
            @Override public int getZ() {return z;}
        };
    }

    @Override
    public org.bukkit.entity.Entity spawnEntity(Location location, org.bukkit.entity.EntityType type) {
        if (type == org.bukkit.entity.EntityType.ZOMBIE) {
            StandInCreature creature = new StandInCreature(this, type, location);
            entities.add(creature);
            return creature;
        }
        // Only a zombie and these five kinds can be spawned here; any other type throws, where
        // Bukkit spawns any spawnable type.
        Class<? extends org.bukkit.entity.Entity> kind = switch (type) {
            case ARMOR_STAND -> org.bukkit.entity.ArmorStand.class;
            case ARROW -> org.bukkit.entity.Arrow.class;
            case BLOCK_DISPLAY -> org.bukkit.entity.BlockDisplay.class;
            case TEXT_DISPLAY -> org.bukkit.entity.TextDisplay.class;
            case ITEM_DISPLAY -> org.bukkit.entity.ItemDisplay.class;
            default -> throw new IllegalArgumentException("The stand-in server cannot spawn " + type);
        };
        return spawn(location, kind);
    }

    @Override
    public void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        // Every player in the world gets the particles, where Bukkit sends them only to nearby
        // players.
        for (org.bukkit.entity.Player player : getPlayers()) player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
    }

    /** The items of the chest blocks, by position; forgotten once the block is no longer a chest. */
    private final Map<List<Integer>, org.bukkit.inventory.Inventory> chestInventories = new ConcurrentHashMap<>();
}

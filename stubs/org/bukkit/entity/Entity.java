// Stand-in for the game server's API (Bukkit): an entity in a world.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable, CommandSender {
    int getEntityId();
    UUID getUniqueId();
    World getWorld();
    Location getLocation();
    boolean teleport(Location location);
    boolean isDead();
    boolean isValid();
    void remove();

    /** Teleports the entity once its destination is ready; this stand-in teleports it at once. */
    default CompletableFuture<Boolean> teleportAsync(Location location) {return CompletableFuture.completedFuture(teleport(location));}
    /** Teleports the entity to where the other one is. */
    default boolean teleport(Entity destination) {return teleport(destination.getLocation());}

    EntityType getType();
    boolean isInvulnerable();
    void setInvulnerable(boolean invulnerable);
    /** Seats the passenger on this entity. */
    boolean addPassenger(Entity passenger);
    java.util.List<Entity> getPassengers();

    void setVelocity(org.bukkit.util.Vector velocity);
    org.bukkit.util.Vector getVelocity();
    /** The size of the entity's box, in blocks. */
    double getHeight();
    double getWidth();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    /** Whether players see the entity without it being {@link Player#showEntity shown} to them. */
    void setVisibleByDefault(boolean visible);

    /** Whether the entity is saved with its chunk. */
    void setPersistent(boolean persistent);
}

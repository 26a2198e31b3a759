package org.renvaro.utils.nms;

import java.util.Objects;

import org.bukkit.entity.ArmorStand;

/**
 * An armor stand that is not in the world and exists for players only through the packets sent to them: its spawn
 * packet and its metadata packet (its name, visibility...).
 *
 * @see HologramFactory#createHologram(org.bukkit.Location, java.util.function.Consumer)
 */
public final class FakeArmorStand {
    private final ArmorStand entity;
    private final Object spawnPacket;
    private Object metadataPacket;

    public FakeArmorStand(ArmorStand entity, Object spawnPacket, Object metadataPacket) {
        this.entity = Objects.requireNonNull(entity);
        this.spawnPacket = spawnPacket;
        this.metadataPacket = metadataPacket;
    }

    public ArmorStand getEntity() {
        return entity;
    }

    public Object getMetadataPacket() {
        return metadataPacket;
    }

    /**
     * Only affects packets sent from now on. Players who already got the old metadata see no
     * change until it is sent to them again.
     */
    public void setMetadataPacket(Object metadataPacket) {
        this.metadataPacket = metadataPacket;
    }

    /**
     * The packets that show the stand to a player, in the order to send them.
     */
    public Object[] getPackets() {
        // The spawn packet goes first so the client knows the entity when its metadata arrives. A
        // new array is built on each call, holding the current metadata packet.
        return new Object[]{spawnPacket, metadataPacket};
    }
}

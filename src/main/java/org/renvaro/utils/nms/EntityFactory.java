/*
 * Gives reflective access to server internals for entities. The static initializer resolves
 * CraftBukkit and NMS classes by mapping name, looks up method handles for world handles, entity
 * creation, world insertion, Bukkit wrapping and the spawn and remove packets, and builds a
 * two-way table between entity types and materials. The public static methods are thin invokers
 * over those handles. A lookup that failed leaves its handle null, so the matching method fails
 * only when called, and most of them then print the error and return null or do nothing.
 * createSpawnPacket and addEntity expect a raw NMS entity rather than its Bukkit wrapper.
 */
package org.renvaro.utils.nms;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftConnection;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftMapping;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftPackage;
import org.renvaro.utils.cache.EnumCache;

public final class EntityFactory {
    private static final MethodHandle spawnPacketConstructor;
    private static final MethodHandle createEntityMethod, addEntityMethod, getBukkitEntityMethod;
    private static final MethodHandle removePacketConstructor, getHandleMethod;
    /**
     * One two-way map serves both getMaterialFromEntity and getEntityTypeFromMaterial.
     * HashBiMap.put throws if a material is already bound to a different entity type, so each
     * material maps back to a single type.
     */
    private static final BiMap<EntityType, XMaterial> materialMap = HashBiMap.create();

    static {
        // For each entity type the bare name is tried first, then the spawn egg name. ZOMBIE
        // matches a ZOMBIE material if one exists, otherwise ZOMBIE_SPAWN_EGG. Types matching
        // neither are left out, so lookups for them return null.
        for (EntityType type : EnumCache.ENTITY_TYPES) {
            XMaterial.matchXMaterial(type.name())
                    .or(() -> XMaterial.matchXMaterial(type.name() + "_SPAWN_EGG"))
                    .ifPresent(material -> materialMap.put(type, material));
        }

        Class<?> craftWorldClass = XReflection.ofMinecraft().inPackage(MinecraftPackage.CB).named("CraftWorld").unreflect();
        Class<?> worldServerClass = XReflection.ofMinecraft().inPackage(MinecraftPackage.NMS, "server.level")
                .map(MinecraftMapping.MOJANG, "ServerLevel")
                .map(MinecraftMapping.SPIGOT, "WorldServer")
                .unreflect();
        Class<?> nmsEntityClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "world.entity")
                .map(MinecraftMapping.MOJANG, "Entity")
                .map(MinecraftMapping.SPIGOT, "Entity")
                .unreflect();
        Class<?> craftEntityClass = XReflection.ofMinecraft().inPackage(MinecraftPackage.CB, "entity").named("CraftEntity").unreflect();
        Class<?> livingEntityClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "world.entity")
                .map(MinecraftMapping.MOJANG, "LivingEntity")
                .map(MinecraftMapping.SPIGOT, "EntityLiving")
                .unreflect();
        Class<?> removePacketClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "network.protocol.game")
                .map(MinecraftMapping.MOJANG, "ClientboundRemoveEntitiesPacket")
                .map(MinecraftMapping.SPIGOT, "PacketPlayOutEntityDestroy")
                .unreflect();
        // The Spigot name of the add-entity packet depends on the server version, as XReflection.v
        // selects, and the spawnPacket lookup below picks its constructor parameter type the same
        // way.
        Class<?> addPacketClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "network.protocol.game")
                .map(MinecraftMapping.MOJANG, "ClientboundAddEntityPacket")
                .map(MinecraftMapping.SPIGOT, XReflection.v(19, "PacketPlayOutSpawnEntity").orElse("PacketPlayOutSpawnEntityLiving"))
                .unreflect();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        // Each handle gets its own try block, so one failed lookup leaves only that handle null
        // and does not stop the others.
        MethodHandle createEntity = null, getHandle = null, addEntity = null, bukkitEntity = null;
        MethodHandle spawnPacket = null, removePacket = null;
        try {
            getHandle = lookup.findVirtual(craftWorldClass, "getHandle", MethodType.methodType(worldServerClass));
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            spawnPacket = lookup.findConstructor(addPacketClass, XReflection.v(19, MethodType.methodType(void.class, nmsEntityClass)).orElse(MethodType.methodType(void.class, livingEntityClass)));
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            // Depending on the server version, this handle is typed to return either a Bukkit
            // Entity or an NMS entity; createEntity below accepts both.
            createEntity = lookup.findVirtual(craftWorldClass, "createEntity", MethodType.methodType(XReflection.<Class<?>>v(20, 4, Entity.class).orElse(nmsEntityClass), Location.class, Class.class));
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            bukkitEntity = lookup.findVirtual(nmsEntityClass, "getBukkitEntity", MethodType.methodType(craftEntityClass));
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            addEntity = lookup.findVirtual(craftWorldClass, "addEntity", MethodType.methodType(Entity.class, nmsEntityClass, CreatureSpawnEvent.SpawnReason.class));
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            removePacket = lookup.findConstructor(removePacketClass, MethodType.methodType(void.class, int[].class));
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }

        getHandleMethod = getHandle;
        spawnPacketConstructor = spawnPacket;

        getBukkitEntityMethod = bukkitEntity;
        createEntityMethod = createEntity;
        addEntityMethod = addEntity;
        // asFixedArity makes invoke pass the int[] as the array argument itself rather than
        // gathering arguments into a new array. If the lookup above failed, the handle stays null.
        removePacketConstructor = removePacket == null ? null : removePacket.asFixedArity();
    }

    public static @Nullable XMaterial getMaterialFromEntity(Entity entity) {
        // Throws NullPointerException for a null entity and returns null when the entity's type
        // had no matching material.
        return materialMap.get(Objects.requireNonNull(entity, "Null entity").getType());
    }

    public static @Nullable EntityType getEntityTypeFromMaterial(XMaterial material) {
        // Reverse lookup through the BiMap's inverse view, with the same null rules as the forward
        // lookup.
        return materialMap.inverse().get(Objects.requireNonNull(material, "Null material"));
    }

    public static Object getNMSWorld(World world) {
        try {
            // The Bukkit world must be a CraftWorld for the handle to accept it. Unlike most
            // methods here, any failure, including a null handle, is rethrown as RuntimeException
            // instead of being printed.
            return getHandleMethod.invoke(world);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    public static <T extends Entity> T createEntity(Location location, EntityType type) {
        try {
            // type.getEntityClass() selects which entity class the CraftWorld creates at the
            // location.
            Object nmsEntity = createEntityMethod.invoke(location.getWorld(), location, type.getEntityClass());
            // Newer handles already return a Bukkit entity; otherwise the NMS result is wrapped
            // through getBukkitEntity. On any error this prints and returns null, so callers must
            // check for null.
            if (nmsEntity instanceof Entity) return (T) nmsEntity;
            return getBukkitEntity(nmsEntity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> T getBukkitEntity(Object nmsEntity) {
        try {
            // The CraftEntity is cast unchecked to the caller's T, so a wrong T surfaces as a
            // ClassCastException where the caller assigns the result.
            return (T) getBukkitEntityMethod.invoke(nmsEntity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    public static void removeEntity(Collection<? extends Player> players, List<Integer> ids) {
        Object packet;
        try {
            // Unboxes the list into a primitive array, e.g. ids [3, 7] become {3, 7}. A null
            // element fails unboxing and, like a failed constructor, prints the error and sends
            // nothing.
            var entityIds = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) entityIds[i] = ids.get(i);
            packet = removePacketConstructor.invoke(entityIds);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
        // The same packet object is sent to every player.
        for (Player player : players) {
            MinecraftConnection.sendPacket(player, packet);
        }
    }

    public static Object createSpawnPacket(Object nmsEntity) {
        try {
            // Prints and returns null on failure, including when the constructor lookup failed.
            return spawnPacketConstructor.invoke(nmsEntity);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    public static void addEntity(World world, Object nmsEntity) {
        try {
            // Adds the NMS entity through the world's CraftWorld with spawn reason CUSTOM.
            // Failures are only printed, so the caller cannot tell whether the entity was added.
            addEntityMethod.invoke(world, nmsEntity, CreatureSpawnEvent.SpawnReason.CUSTOM);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}

/*
 * Creates text holograms in three ways: real armor stands that levitate and are removed after five
 * seconds, a display model from the hologram manager that also removes itself after five seconds,
 * and packet-only armor stands shown to chosen players. The static initializer looks up handles
 * for the NMS armor stand constructor, the entity metadata packet constructor,
 * CraftEntity.getHandle and the watcher's packed item list. For packet-only stands, createHologram
 * builds an NMS armor stand that is not added to the world, lets a Consumer configure it through
 * its Bukkit wrapper, and keeps spawn and metadata packets in a FakeArmorStand. spawn sends those
 * packets, and updateHolograms rebuilds and resends the metadata after later changes.
 */
package org.renvaro.utils.nms;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XPotion;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftConnection;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftMapping;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftPackage;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.holograms.GroupedHologram;
import org.renvaro.managers.holograms.Hologram;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.server.location.Vector3;
import org.renvaro.utils.display.models.ArmorStandEntityVisualModel;
import org.renvaro.utils.display.models.HologramVisualModel;
import org.renvaro.utils.display.models.TextDisplayEntitySettings;
import org.renvaro.utils.display.models.TextDisplayEntityVisualModel;
import org.renvaro.utils.versionsupport.VersionSupport;

/**
 * Helper class to spawn text holograms.
 * This class supports spawning both real temporary entities and packet-based armor stands.
 *
 * @see EntityFactory
 */
public final class HologramFactory {
    private static final MethodHandle armorStandConstructor;
    private static final MethodHandle metadataPacketConstructor, getHandleMethod, packedItemsMethod;
    private static final PotionEffect levitationEffect;

    static {
        Class<?> chatMessageClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.CB, "util")
                .named("CraftChatMessage")
                .unreflect();
        Class<?> craftArmorStandClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.CB, "entity")
                .named("CraftArmorStand")
                .unreflect();
        Class<?> craftEntityClass = XReflection.ofMinecraft().inPackage(MinecraftPackage.CB, "entity").named("CraftEntity").unreflect();

        var baseComponentClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "network.chat")
                .map(MinecraftMapping.MOJANG, "Component")
                .map(MinecraftMapping.SPIGOT, "IChatBaseComponent");
        var armorStandClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "world.entity.decoration")
                .map(MinecraftMapping.MOJANG, "ArmorStand")
                .map(MinecraftMapping.SPIGOT, "EntityArmorStand");
        var metadataPacketClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "network.protocol.game")
                .map(MinecraftMapping.MOJANG, "ClientboundSetEntityDataPacket")
                .map(MinecraftMapping.SPIGOT, "PacketPlayOutEntityMetadata");
        Class<?> watcherClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "network.syncher")
                .map(MinecraftMapping.MOJANG, "SynchedEntityData")
                .map(MinecraftMapping.SPIGOT, "DataWatcher")
                .unreflect();
        Class<?> entityClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "world.entity")
                .map(MinecraftMapping.MOJANG, "Entity")
                .map(MinecraftMapping.SPIGOT, "Entity")
                .unreflect();
        Class<?> worldClass = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.NMS, "world.level")
                .map(MinecraftMapping.MOJANG, "Level")
                .map(MinecraftMapping.SPIGOT, "World")
                .unreflect();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodHandle armorConstructor = null, dataConstructor = null, getHandle = null, packedItems = null;
        // All lookups share one try block, so the first failure skips every later lookup and
        // leaves those handles null. Methods that later use a null handle end in a
        // RuntimeException.
        try {
            getHandle = lookup.findVirtual(craftEntityClass, "getHandle", MethodType.methodType(entityClass));

            armorConstructor = armorStandClass
                    .constructor(worldClass, double.class, double.class, double.class)
                    .unreflect();

            // The metadata packet constructor's signature depends on the server version, as
            // XReflection.v selects: either an int with a List of packed data items, or an int
            // with the whole watcher and a boolean. createMetadataPacket branches the same way.
            dataConstructor = metadataPacketClass.constructor(
                    XReflection.v(19, new Class<?>[]{int.class, List.class})
                            .orElse(new Class<?>[]{int.class, watcherClass, boolean.class})
            ).unreflect();
            packedItems = lookup.findVirtual(watcherClass, "b", MethodType.methodType(List.class));

            lookup.findVirtual(craftArmorStandClass, "setMarker", MethodType.methodType(void.class, boolean.class));
            lookup.findVirtual(craftArmorStandClass, "setCustomNameVisible", MethodType.methodType(void.class, boolean.class));
            lookup.findVirtual(craftArmorStandClass, XReflection.v(13, "setInvisible").orElse("setVisible"), MethodType.methodType(void.class, boolean.class));
            lookup.findVirtual(craftArmorStandClass, "setCustomName", MethodType.methodType(void.class, String.class));
            lookup.findStatic(chatMessageClass,
                    XReflection.v(13, "fromStringOrNull").orElse("fromString"),
                    XReflection.v(13, MethodType.methodType(
                                    (Class<?>) baseComponentClass.unreflect(),
                                    String.class, boolean.class)
                            )
                            .orElse(MethodType.methodType(
                                    (Class<?>) baseComponentClass.asArray().unreflect(),
                                    String.class, boolean.class)
                            )
            );
        } catch (NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }

        getHandleMethod = getHandle;
        armorStandConstructor = armorConstructor;
        metadataPacketConstructor = dataConstructor;
        packedItemsMethod = packedItems;
        // Built once and shared by every stand that spawnUpwards creates.
        levitationEffect = XPotion.LEVITATION.buildPotionEffect(200, 1);
    }

    /**
     * Updates metadata/texts for the given armor stands.
     * Do not use this method to hide holograms! Instead {@link EntityFactory#removeEntity(Collection, List)} or
     * {@link ArmorStand#remove()}.
     *
     * @param players holograms visible to
     * @param stands  armor stands to update
     */
    public static void updateHolograms(Collection<? extends Player> players, Collection<FakeArmorStand> stands) {
        // Each stand's metadata packet is rebuilt from its NMS entity's current data, so changes
        // made through the Bukkit ArmorStand since spawning are included. The new packet replaces
        // the one stored on the stand.
        List<Object> packets = new ArrayList<>(stands.size());
        for (FakeArmorStand stand : stands) {
            try {
                Object nmsEntity = getHandleMethod.invoke(stand.getEntity());
                stand.setMetadataPacket(createMetadataPacket(nmsEntity));
                packets.add(stand.getMetadataPacket());
            } catch (Throwable throwable) {
                // A failure on any stand throws before anything is sent, so players never receive
                // a partial batch.
                throw new RuntimeException(throwable);
            }
        }

        // All rebuilt packets go to each player in a single sendPacket call.
        Object[] packetArray = packets.toArray();
        for (Player player : players) {
            MinecraftConnection.sendPacket(player, packetArray);
        }
    }

    public static void spawn(Location location, String text) {
        // Wraps the text in one grouped hologram with zero offset from the spawn point; every
        // other setting is passed as null.
        Set<GroupedHologram> displays = Collections.singleton(new GroupedHologram(new Hologram(new TextDisplayEntitySettings(
                new StaticMessenger(text), null, null, null, null, null, null, null, null, null, null
        )), Vector3.ZERO));

        HologramVisualModel display;
        // Uses a text display model when the server supports it and an armor stand model
        // otherwise. Both are driven through the same HologramVisualModel calls below.
        if (VersionSupport.SUPPORTS_TextDisplay) {
            display = new TextDisplayEntityVisualModel(displays);
        } else {
            display = new ArmorStandEntityVisualModel(displays);
        }

        // Visibility is fixed to the players in the world at this moment, so players who arrive
        // later are not added.
        display.visibleTo(location.getWorld().getPlayers().stream().map(Entity::getUniqueId).collect(Collectors.toSet()));
        display.spawn(BukkitAdapter.adapt(location), MessagePlaceholderProvider.DEFAULT);

        // Removal runs on the synchronous scheduler five seconds later, through the same model
        // instance.
        Kingdoms.taskScheduler().sync().delayed(Duration.ofSeconds(5), display::remove);
    }

    /**
     * Spawns an armor stand hologram that rises with levitation and is removed after five seconds.
     *
     * @param location where to spawn
     * @param text     hologram message
     * @return the spawned armor stand
     */
    public static ArmorStand spawnUpwards(Location location, String text) {
        // Lowers the spawn point by 0.6 blocks. Location.add changes the caller's Location object
        // itself and returns it.
        ArmorStand entity = EntitySpawner.of(ArmorStand.class).at(location.add(0, -0.6, 0)).modify(armorStand -> {
            armorStand.setVisible(false);
            armorStand.addPotionEffect(levitationEffect);
            armorStand.setCustomName(text);
            armorStand.setCustomNameVisible(true);
        }).spawn();

        // Registers the stand with TemporaryEntity and schedules its removal five seconds later on
        // the synchronous scheduler.
        TemporaryEntity.addTemporaryEntity(entity);
        Kingdoms.taskScheduler().sync().delayed(Duration.ofSeconds(5), entity::remove);
        return entity;
    }

    /**
     * Spawns a marker armor stand hologram.
     * This armor stand only exists for the given players through packets.
     *
     * @param location where to spawn
     * @param text     hologram message
     * @param players  the players to create a fake spawn packet for
     * @return the spawned armor stand
     */
    public static ArmorStand spawn(Location location, Collection<? extends Player> players, @NonNull String text) {
        return spawn(location, players, armorStand -> {
            // The body is hidden and the custom name is shown, so only the text appears. Marker
            // mode is also set.
            armorStand.setVisible(false);
            armorStand.setMarker(true);
            armorStand.setCustomNameVisible(true);
            armorStand.setCustomName(text);
        });
    }

    /**
     * Spawns a packet-based armor stand modified by the given function.
     *
     * @param location where to spawn
     * @param players  the players to create a fake spawn packet for
     * @param function armor stand modifier
     * @return the spawned armor stand
     */
    public static ArmorStand spawn(Location location, Collection<? extends Player> players, @NonNull Consumer<ArmorStand> function) {
        Objects.requireNonNull(players);
        // The stand is not added to the world. The returned ArmorStand is only a Bukkit view of an
        // NMS object that players see through packets, so later edits reach them only through
        // updateHolograms.
        FakeArmorStand stand = createHologram(location, function);
        spawn(players, Collections.singleton(stand));
        return stand.getEntity();
    }

    public static void spawn(Collection<? extends Player> players, @NonNull Collection<FakeArmorStand> models) {
        Objects.requireNonNull(players);
        // Flattens the packets of every model into one array and sends that array to each player.
        // For example, if each stand returns a spawn packet and a metadata packet, two stands give
        // four packets.
        Object[] data = models.stream()
                .flatMap(model -> Stream.of(model.getPackets()))
                .toArray();
        for (Player player : players) {
            MinecraftConnection.sendPacket(player, data);
        }
    }

    /**
     * Creates an armor stand packet that can be spawned for a player using the packet API.
     *
     * @param location where to spawn
     * @param function modifier applied to the armor stand
     * @return the armor stand data
     */
    public static FakeArmorStand createHologram(Location location, @NonNull Consumer<ArmorStand> function) {
        Objects.requireNonNull(location);
        Objects.requireNonNull(function);

        Object entity;
        try {
            // Constructs the NMS armor stand at the location's coordinates in the NMS world. It is
            // not added to that world, so it exists only in the packets built below.
            entity = armorStandConstructor.invoke(EntityFactory.getNMSWorld(location.getWorld()), location.getX(), location.getY(), location.getZ());
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }

        ArmorStand stand = EntityFactory.getBukkitEntity(entity);
        // The consumer must run before the packets are built, because the packets capture the
        // entity's state at that point.
        function.accept(stand);

        Object spawnPacket = EntityFactory.createSpawnPacket(entity);
        Object metadataPacket = createMetadataPacket(entity);

        // FakeArmorStand keeps the Bukkit view together with both packets, so spawn and
        // updateHolograms can reuse them.
        return new FakeArmorStand(stand, spawnPacket, metadataPacket);
    }

    private static Object createMetadataPacket(Object nmsEntity) {
        try {
            var dataWatcherClass = XReflection.ofMinecraft()
                    .inPackage(MinecraftPackage.NMS, "network.syncher")
                    .map(MinecraftMapping.MOJANG, "SynchedEntityData")
                    .map(MinecraftMapping.SPIGOT, "DataWatcher")
                    .unreflect();
            var dataItemClass = XReflection.ofMinecraft()
                    .inPackage(MinecraftPackage.NMS, "network.syncher")
                    .map(MinecraftMapping.MOJANG, "EntityDataAccessor")
                    .map(MinecraftMapping.SPIGOT, "DataWatcherObject")
                    .unreflect();

            var entityClass = XReflection.ofMinecraft().inPackage(MinecraftPackage.NMS, "world.entity").named("Entity");
            // The entity's data watcher is fetched by reflection. The method is matched by its
            // watcher return type, with its name chosen by mapping and server version.
            Object dataWatcher = entityClass.method()
                    .returns(dataWatcherClass)
                    .map(MinecraftMapping.MOJANG, "getEntityData")
                    .map(MinecraftMapping.OBFUSCATED,
                            XReflection.v(20, 5, "ap")
                                    .v(20, 4, "an")
                                    .v(20, 2, "al")
                                    .v(19, "aj")
                                    .v(18, "ai")
                                    .orElse("getDataWatcher"))
                    .reflect().invoke(nmsEntity);

            Object packet;
            // Newer servers take the watcher's packed item list from packedItemsMethod. Older ones
            // take the watcher itself, with the boolean passed as false. Any failure is rethrown
            // as RuntimeException.
            if (XReflection.supports(19)) {
                packet = metadataPacketConstructor.invoke(nmsEntity.hashCode(), packedItemsMethod.invoke(dataWatcher));
            } else {
                packet = metadataPacketConstructor.invoke(nmsEntity.hashCode(), dataWatcher, false);
            }
            return packet;
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }
}

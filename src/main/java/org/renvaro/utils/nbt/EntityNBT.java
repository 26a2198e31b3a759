/*
 * Resolves method handles once, at class load: one gets the server entity behind a Bukkit entity,
 * and one is for that entity's NBT method named c. The CraftBukkit and server classes are found
 * through XReflection. A failed lookup is printed rather than thrown and leaves its handle null.
 */
package org.renvaro.utils.nbt;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.entity.Entity;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftPackage;
import org.renvaro.nbt.tag.NBTTagCompound;

/**
 * Reflection handles for accessing entity NBT.
 */
public final class EntityNBT {
    /**
     * Each handle may be null, so callers must check it before invoking.
     */
    public final static MethodHandle ENTITY_HANDLE, ENTITY_GET_TAG, ENTITY_SET_TAG;

    static {
        MethodHandles.Lookup lookup = MethodHandles.lookup();

        Class<?> craftEntity = XReflection.ofMinecraft()
                .inPackage(MinecraftPackage.CB, "entity")
                .named("CraftEntity").unreflect();

        Class<?> NMS_Entity = XReflection.getNMSClass("Entity");
        Class<?> NMS_NBTTagCompound = XReflection.getNMSClass("NBTTagCompound");

        // The locals start as null so that each final field is assigned exactly once after the
        // try, even when a lookup fails.
        MethodHandle entityHandle = null, getTag = null;

        try {
            // The handle takes the CraftEntity as its first argument and returns the server
            // Entity.
            entityHandle = lookup.findVirtual(craftEntity, "getHandle", MethodType.methodType(NMS_Entity));
            // Matches c only by its exact signature: an NBTTagCompound parameter and a boolean
            // return.
            getTag = lookup.findVirtual(NMS_Entity, "c", MethodType.methodType(boolean.class, NMS_NBTTagCompound));
        } catch (NoSuchMethodException | IllegalAccessException ex) {
            ex.printStackTrace();
        }

        ENTITY_HANDLE = entityHandle;
        ENTITY_GET_TAG = getTag;
        ENTITY_SET_TAG = null;
    }

    public static NBTTagCompound getEntityTag(Entity entity) {
        return null;
    }
}

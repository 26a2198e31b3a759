/*
 * Sets the text of a Bukkit TextDisplay directly on the server entity through reflection, instead
 * of passing a parsed string to the Bukkit API. The static initializer resolves the reflective
 * handles once and picks one of two ways to turn a BungeeCord TextComponent into a server
 * component. If the ComponentSerialization class exists, JSON is decoded with a codec over
 * registry-aware ops. Otherwise Gson and the static fromJson serializer are used. If setup fails,
 * or any later call throws, the shared directTextEnabled flag goes false and every later call uses
 * display.setText with the parsed message.
 */
package org.renvaro.utils.nms;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.lang.invoke.MethodHandle;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.entity.TextDisplay;
import org.renvaro.libs.xseries.reflection.XReflection;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftClassHandle;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftMapping;
import org.renvaro.libs.xseries.reflection.minecraft.MinecraftPackage;
import org.renvaro.libs.xseries.reflection.minecraft.NMSExtras;
import org.renvaro.locale.compiler.MessageObject;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

public class MessageComponentFactory {
    /**
     * Server component type; it is the parameter type of the reflected setText and the outer class
     * of the fromJson serializer.
     */
    private static final MinecraftClassHandle componentClass = XReflection
            .ofMinecraft()
            .inPackage(MinecraftPackage.NMS, "network.chat")
            .map(MinecraftMapping.MOJANG, "Component")
            .map(MinecraftMapping.SPIGOT, "IChatBaseComponent");
    /**
     * Declared return type that the reflected fromJson lookup must match.
     */
    private static final MinecraftClassHandle mutableComponentClass = XReflection
            .ofMinecraft()
            .inPackage(MinecraftPackage.NMS, "network.chat")
            .map(MinecraftMapping.MOJANG, "MutableComponent")
            .map(MinecraftMapping.SPIGOT, "IChatMutableComponent");
    /**
     * Only the codec path sets codec and registryOps, and only the fallback path sets gson and
     * fromJsonHandle, so setText decides which path to run from which fields are null.
     */
    private static final Codec<?> codec;
    private static final MethodHandle setTextHandle;
    private static final MethodHandle fromJsonHandle;
    private static final Gson gson;
    private static final DynamicOps<JsonElement> registryOps;
    /**
     * Not final because setText clears it after a runtime failure; once false it is never set back
     * to true.
     */
    private static boolean directTextEnabled;

    static {
        // Results go into locals first so each static final is assigned exactly once, after the
        // try/catch, whatever the outcome.
        boolean success = false;
        DynamicOps<JsonElement> ops = null;
        Codec<?> componentCodec = null;
        MethodHandle fromJsonMethod = null;
        MethodHandle setTextMethod = null;
        Gson serializerGson = null;

        // Whether this class exists decides which conversion path is resolved below.
        final MinecraftClassHandle serializationHandle = XReflection.ofMinecraft().inPackage(MinecraftPackage.NMS, "network.chat")
                .named("ComponentSerialization");

        try {
            // Resolves the void setText(Component) method on the TextDisplay class nested in
            // Display, with the mapped name picked by server version.
            setTextMethod = XReflection.ofMinecraft()
                    .inPackage(MinecraftPackage.NMS, "world.entity")
                    .map(MinecraftMapping.MOJANG, "Display")
                    .map(MinecraftMapping.SPIGOT, "Display")
                    .inner(
                            XReflection.ofMinecraft()
                                    .map(MinecraftMapping.MOJANG, "TextDisplay")
                                    .map(MinecraftMapping.SPIGOT, "TextDisplay")
                    )
                    .method()
                    .map(MinecraftMapping.MOJANG, "setText")
                    .map(MinecraftMapping.OBFUSCATED, XReflection.v(21, 2, "a").orElse("c"))
                    .returns(void.class)
                    .parameters(componentClass)
                    .reflect();
            if (serializationHandle.exists()) {
                componentCodec = (Codec<?>) serializationHandle.field().asStatic()
                        .getter()
                        .map(MinecraftMapping.MOJANG, "CODEC")
                        .map(MinecraftMapping.OBFUSCATED, "a")
                        .returns(Codec.class)
                        .get(null);

                // createSerializationContext on HolderLookup.Provider wraps plain DynamicOps into
                // RegistryOps, so the codec can decode component parts that depend on server
                // registries.
                final MethodHandle createContextHandle = XReflection.of(XReflection.ofMinecraft().inPackage(MinecraftPackage.NMS, "core")
                                .named("HolderLookup")
                                .inner(
                                        XReflection.ofMinecraft()
                                                .map(MinecraftMapping.MOJANG, "Provider")
                                                .map(MinecraftMapping.SPIGOT, "a")
                                ).reflect())
                        .method()
                        .map(MinecraftMapping.MOJANG, "createSerializationContext")
                        .map(MinecraftMapping.OBFUSCATED, "a")
                        .returns(XReflection.ofMinecraft().inPackage(MinecraftPackage.NMS, "resources")
                                .named("RegistryOps")
                        )
                        .parameters(DynamicOps.class)
                        .reflect();
                final Class<?> registryClass = XReflection.ofMinecraft().inPackage(MinecraftPackage.NMS, "core")
                        .map(MinecraftMapping.MOJANG, "RegistryAccess")
                        .map(MinecraftMapping.SPIGOT, "IRegistryCustom")
                        .reflect();
                // CraftRegistry.getMinecraftRegistry supplies the registry access that is used as
                // the receiver of createSerializationContext.
                final MethodHandle registryHandle = XReflection.ofMinecraft().inPackage(MinecraftPackage.CB)
                        .named("CraftRegistry")
                        .method("public static IRegistryCustom getMinecraftRegistry()")
                        .returns(registryClass)
                        .reflect();
                // The first argument is the receiver and the second is JsonOps.INSTANCE, so the
                // result is RegistryOps over JsonElement.
                ops = (DynamicOps<JsonElement>) createContextHandle.invoke(registryHandle.invoke(), JsonOps.INSTANCE);
            } else {
                // Reuses BungeeCord's own private Gson so the component is turned into a JSON tree
                // with the same type adapters that ComponentSerializer uses.
                serializerGson = (Gson) XReflection.of(ComponentSerializer.class)
                        .field("private static final com.google.gson.Gson gson")
                        .get(null);

                fromJsonMethod = componentClass.inner(
                                XReflection.ofMinecraft()
                                        .map(MinecraftMapping.MOJANG, "Serializer")
                                        .map(MinecraftMapping.SPIGOT, "ChatSerializer")
                        )
                        .method("public static MutableComponent fromJson(com.google.gson.JsonElement json)")
                        .map(MinecraftMapping.MOJANG, "fromJson")
                        .map(MinecraftMapping.OBFUSCATED, "a")
                        .returns(mutableComponentClass)
                        .reflect();
            }

            // Reached only if every lookup above succeeded; any Throwable skips it and leaves
            // success false.
            success = true;
        } catch (Throwable ex) {
            // The exception is only printed, never thrown, so the class still loads and setText
            // uses the fallback.
            new RuntimeException(
                    "Failed to initialize direct text manipulation for TextDisplay, " +
                            "switching to the standard system. " +
                            "You should report this error to the developers.", ex
            ).printStackTrace();
        }

        // Assigned outside the try so the finals are set on both outcomes; after a failure some
        // handles may be non-null, but directTextEnabled being false keeps setText from using
        // them.
        registryOps = ops;
        directTextEnabled = success;

        codec = componentCodec;
        fromJsonHandle = fromJsonMethod;
        gson = serializerGson;
        setTextHandle = setTextMethod;
    }

    /**
     * Builds the message for the provider's language as a TextComponent, turns it into a
     * JsonElement, decodes that into a server component and invokes setText with the entity handle
     * as receiver.
     */
    public static void setText(TextDisplay display, Messenger messenger, MessagePlaceholderProvider provider) {
        if (!directTextEnabled) {
            display.setText(messenger.parse(provider));
            return;
        }

        MessageObject messageObject = messenger.getMessageObject(provider.getLanguage());
        TextComponent component = messageObject.buildComplex(provider).buildTextComponent();

        try {
            final Object entityHandle = NMSExtras.getEntityHandle(display);
            final JsonElement element;

            // A null gson means the codec path was chosen at startup, so ComponentSerializer
            // builds the JSON tree instead.
            if (gson == null)
                element = ComponentSerializer.toJson(component);
            else
                element = gson.toJsonTree(component);

            final Object handle;
            if (fromJsonHandle == null) {
                // getOrThrow turns a failed parse into an exception, which the catch below
                // handles.
                handle = codec.parse(registryOps, element).getOrThrow();
            } else {
                handle = fromJsonHandle.invoke(element);
            }

            setTextHandle.invoke(entityHandle, handle);
        } catch (Throwable ex) {
            new Exception(
                    "Failed to execute direct text manipulation for TextDisplay, " +
                            "switching to the standard system. " +
                            "You should report this error to the developers.", ex
            ).printStackTrace();
            // Turns off the direct path for every display and later call, not just this one, and
            // this call still gets its text through the fallback.
            directTextEnabled = false;
            display.setText(messenger.parse(provider));
        }
    }
}

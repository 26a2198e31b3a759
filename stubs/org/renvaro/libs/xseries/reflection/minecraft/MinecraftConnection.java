// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): sends packets of the server's
// internals to a player.
package org.renvaro.libs.xseries.reflection.minecraft;

import org.bukkit.entity.Player;

public final class MinecraftConnection {
    private MinecraftConnection() {}

    /**
     * Sends the packets through the player's connection: {@code getHandle().connection.send(packet)}, by
     * reflection. Throws when the server has no such internals.
     */
    public static void sendPacket(Player player, Object... packets) {
        try {
            Object handle = NMSExtras.getEntityHandle(player);
            Object connection = handle.getClass().getField("connection").get(handle);
            for (Object packet : packets) {
                for (java.lang.reflect.Method method : connection.getClass().getMethods()) {
                    if (method.getName().equals("send") && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(packet)) {
                        method.invoke(connection, packet);
                        break;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot send packets to " + player.getName() + ": the server has no connection internals", e);
        }
    }
}

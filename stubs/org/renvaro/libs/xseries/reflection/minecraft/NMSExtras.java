// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): handles on the server's internals.
package org.renvaro.libs.xseries.reflection.minecraft;

import org.bukkit.entity.Entity;

public final class NMSExtras {
    private NMSExtras() {}

    /**
     * The server's own object behind the entity ({@code getHandle()} of its CraftBukkit class). Throws when the
     * server has no such internals.
     */
    public static Object getEntityHandle(Entity entity) throws ReflectiveOperationException {
        return entity.getClass().getMethod("getHandle").invoke(entity);
    }
}

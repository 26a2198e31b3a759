package org.renvaro.utils.versionsupport;

import java.util.function.Consumer;

/**
 * What the running server's API offers, found by looking for the classes and methods themselves. Each
 * {@code SUPPORTS_X_y} tells whether class {@code X} (with its method {@code y}) exists.
 */
public final class VersionSupport {
    public static final boolean SUPPORTS_BlockData = hasClass("org.bukkit.block.data.BlockData");
    public static final boolean SUPPORTS_BlockData_to_BlockState = hasMethod("org.bukkit.block.data.BlockData", "createBlockState");
    public static final boolean SUPPORTS_Block_getBoundingBox = hasMethod("org.bukkit.block.Block", "getBoundingBox");
    public static final boolean SUPPORTS_BlockBreakEvent_setDropItems = hasMethod("org.bukkit.event.block.BlockBreakEvent", "setDropItems", boolean.class);
    public static final boolean SUPPORTS_TextDisplay = hasClass("org.bukkit.entity.TextDisplay");
    public static final boolean SUPPORTS_Display$Billboard = hasClass("org.bukkit.entity.Display$Billboard");
    /** Whether an entity can be changed before it is added to the world: {@code World.spawn(Location, Class, Consumer)}. */
    public static final boolean SUPPORTS_PRE_SPAWN_FUNCTIONS = hasMethod("org.bukkit.World", "spawn", org.bukkit.Location.class, Class.class, Consumer.class);

    private VersionSupport() {}

    private static boolean hasClass(String name) {
        try {
            // false leaves the class uninitialised, so probing runs none of its static code.
            Class.forName(name, false, VersionSupport.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean hasMethod(String className, String method, Class<?>... parameters) {
        try {
            // getMethod sees only public methods, inherited ones included. The parameter types
            // must match exactly.
            Class.forName(className, false, VersionSupport.class.getClassLoader()).getMethod(method, parameters);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Turns the block data to face the direction, when it is data that faces one and that direction
     * is allowed for it; other data is left as it is.
     */
    public static void rotate(org.bukkit.block.data.BlockData data, org.bukkit.block.BlockFace face) {
        // Faces the data does not list are left alone, and so is data without a facing.
        if (data instanceof org.bukkit.block.data.Directional directional && directional.getFaces().contains(face)) {
            directional.setFacing(face);
        }
    }

    /**
     * Seats the passenger on the vehicle.
     */
    public static void setPassenger(org.bukkit.entity.Entity vehicle, org.bukkit.entity.Entity passenger) {
        vehicle.addPassenger(passenger);
    }
}

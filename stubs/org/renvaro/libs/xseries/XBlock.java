// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version block helpers,
// with only the members that the plug-in calls.
package org.renvaro.libs.xseries;

import org.bukkit.block.Block;

public final class XBlock {
    private XBlock() {}

    /** Sets the block's material; false if the server has no such material. */
    public static boolean setType(Block block, XMaterial material) {
        org.bukkit.Material type = material.parseMaterial();
        if (type == null) return false;
        block.setType(type);
        return true;
    }

    /** Whether the material is a kind of air. */
    public static boolean isAir(org.bukkit.Material material) {
        return material == null || material.isAir();
    }

    /** Whether the block is of the material. */
    public static boolean isSimilar(Block block, XMaterial material) {
        return block.getType() == material.parseMaterial();
    }

    /** The block's material. */
    public static XMaterial getType(Block block) {
        return XMaterial.matchXMaterial(block.getType());
    }
}

// Stand-in for the game server's API (Bukkit): a material with its data value, as older servers describe a block.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
    private final Material type;
    private final byte data;

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    public Material getItemType() {return type;}
    public byte getData() {return data;}
}

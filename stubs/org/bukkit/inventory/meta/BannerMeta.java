// Stand-in for the game server's API (Bukkit): the meta of a banner item, its pattern layers.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.banner.Pattern;

public class BannerMeta extends ItemMeta {
    private List<Pattern> patterns = new ArrayList<>();

    public List<Pattern> getPatterns() {return new ArrayList<>(patterns);}
    public void setPatterns(List<Pattern> patterns) {this.patterns = new ArrayList<>(patterns);}

    @Override
    public BannerMeta clone() {
        BannerMeta meta = (BannerMeta) super.clone();
        meta.patterns = new ArrayList<>(patterns);
        return meta;
    }
}

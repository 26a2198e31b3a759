// Stand-in for the game server's API (Bukkit): an event about a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public abstract class BlockEvent extends Event {
    protected Block block;

    public BlockEvent(Block block) {this.block = block;}

    public final Block getBlock() {return block;}
}

// Stand-in for the game server's API (Bukkit): a creature spawning, with why it spawned.
package org.bukkit.event.entity;

public final class CreatureSpawnEvent {
    private CreatureSpawnEvent() {}

    public enum SpawnReason {NATURAL, SPAWNER, COMMAND, CUSTOM, DEFAULT}
}

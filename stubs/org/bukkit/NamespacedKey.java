// Stand-in for the game server's API (Bukkit): a namespaced key such as minecraft:stone.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace, key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {return new NamespacedKey("minecraft", key);}

    @Override
    public String toString() {return namespace + ':' + key;}
}

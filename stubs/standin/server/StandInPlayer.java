// Stand-in for the game server: an online player, with a place in a world, an inventory, metadata and
// permissions; what is sent to the player is printed.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;

final class StandInPlayer implements Player {
    /**
     * Player ids count from 1 on a counter apart from StandInEntity's; a Bukkit server draws every
     * entity's id, players included, from one sequence.
     */
    private static final AtomicInteger ENTITY_IDS = new AtomicInteger();

    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final int entityId = ENTITY_IDS.incrementAndGet();
    private final StandInInventory inventory = new StandInInventory(41);
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private volatile Location location;
    private volatile boolean online = true, op;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.id = StandInServer.offlineId(name);
        this.location = location;
    }

    void setOnline(boolean online) {this.online = online;}
    void addPermission(String permission) {permissions.add(permission);}

    @Override public String getName() {return name;}
    @Override public String getDisplayName() {return name;}
    @Override public UUID getUniqueId() {return id;}
    @Override public int getEntityId() {return entityId;}
    @Override public void sendMessage(String message) {server.print("[to " + name + "] " + message);}
    /** A permission given to the player, else the default of the registered permission, else held by operators. */
    @Override
    public boolean hasPermission(String permission) {
        if (permissions.contains(permission)) return true;
        Permission registered = server.getPluginManager().getPermission(permission);
        return (registered == null ? Permission.DEFAULT_PERMISSION : registered.getDefault()).getValue(op);
    }
    @Override public boolean isOp() {return op;}
    @Override public void setOp(boolean op) {this.op = op;}
    @Override public boolean isOnline() {return online;}
    /**
     * Always true here, where Bukkit gives false for a player on their first join.
     */
    @Override public boolean hasPlayedBefore() {return true;}
    @Override public Player getPlayer() {return online ? this : null;}
    @Override public boolean performCommand(String command) {return server.dispatchCommand(this, command);}
    @Override public World getWorld() {return location.getWorld();}
    @Override public Location getLocation() {return location.clone();}
    @Override public PlayerInventory getInventory() {return inventory;}
    /**
     * Never true here, even at zero health; a Bukkit player with no health left counts as dead and
     * is not valid.
     */
    @Override public boolean isDead() {return false;}
    @Override public boolean isValid() {return online;}
    @Override public void remove() {server.quit(this);}

    @Override
    public boolean teleport(Location location) {
        // No PlayerTeleportEvent is fired here, unlike Bukkit, where a listener can cancel or
        // change the teleport.
        this.location = location.clone();
        return true;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(x -> x.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override public List<MetadataValue> getMetadata(String key) {return new ArrayList<>(metadata.getOrDefault(key, List.of()));}
    @Override public boolean hasMetadata(String key) {return !metadata.getOrDefault(key, List.of()).isEmpty();}

    @Override
    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(x -> x.getOwningPlugin() == owningPlugin);
    }

    @Override public String toString() {return "StandInPlayer{name=" + name + '}';}

    /** Chat components are printed as the plain text the player would read, each hover text after it in brackets. */
    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                StandInPlayer.this.sendMessage(plainText(components));
            }

            @Override
            public void sendMessage(net.md_5.bungee.api.ChatMessageType position, BaseComponent... components) {
                server.print("[" + position + " to " + name + "] " + plainText(components));
            }
        };
    }

    private static String plainText(BaseComponent... components) {
        StringBuilder text = new StringBuilder(BaseComponent.toPlainText(components));
        for (BaseComponent component : components) appendHovers(component, text);
        return text.toString();
    }

    private static void appendHovers(BaseComponent component, StringBuilder text) {
        net.md_5.bungee.api.chat.HoverEvent hover = component.getHoverEvent();
        if (hover != null) {
            for (net.md_5.bungee.api.chat.hover.content.Content content : hover.getContents()) {
                if (!(content instanceof net.md_5.bungee.api.chat.hover.content.Text)) continue;
                Object value = ((net.md_5.bungee.api.chat.hover.content.Text) content).getValue();
                text.append(" [hover: ").append(value instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) value) : value).append(']');
            }
        }
        if (component.getExtra() != null) for (BaseComponent extra : component.getExtra()) appendHovers(extra, text);
    }

    private volatile org.bukkit.inventory.InventoryView openView;
    private volatile org.bukkit.inventory.ItemStack cursor;

    /**
     * Closes the window open before, fires an InventoryOpenEvent and, unless it is cancelled, shows the inventory:
     * its title and each non-empty slot (index, material, name) are printed.
     */
    @Override
    public org.bukkit.inventory.InventoryView openInventory(org.bukkit.inventory.Inventory inventory) {
        closeInventory();
        String title = inventory instanceof StandInChestInventory ? ((StandInChestInventory) inventory).getTitle() : inventory.getType().name();
        org.bukkit.inventory.InventoryView view = new org.bukkit.inventory.InventoryView(inventory, this, title);
        org.bukkit.event.inventory.InventoryOpenEvent event = new org.bukkit.event.inventory.InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openView = view;
        if (inventory instanceof StandInChestInventory) ((StandInChestInventory) inventory).addViewer(this);
        StringBuilder shown = new StringBuilder("[" + name + " sees] " + title + " (" + inventory.getSize() + " slots)");
        for (int i = 0; i < inventory.getSize(); i++) {
            org.bukkit.inventory.ItemStack item = inventory.getItem(i);
            if (item == null) continue;
            org.bukkit.inventory.meta.ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            shown.append("\n  ").append(i).append(": ").append(item.getType());
            if (meta != null && meta.hasDisplayName()) shown.append(' ').append(meta.getDisplayName());
        }
        server.print(shown.toString());
        return view;
    }

    /** Closes the open window (firing an InventoryCloseEvent); nothing when none is open. */
    @Override
    public void closeInventory() {
        org.bukkit.inventory.InventoryView view = openView;
        if (view == null) return;
        openView = null;
        if (view.getTopInventory() instanceof StandInChestInventory) ((StandInChestInventory) view.getTopInventory()).removeViewer(this);
        server.getPluginManager().callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(view));
    }

    @Override
    public org.bukkit.inventory.InventoryView getOpenInventory() {
        org.bukkit.inventory.InventoryView view = openView;
        return view != null ? view : new org.bukkit.inventory.InventoryView(inventory, this, "Inventory");
    }

    @Override public org.bukkit.inventory.ItemStack getItemOnCursor() {return cursor;}
    @Override public void setItemOnCursor(org.bukkit.inventory.ItemStack item) {cursor = item == null || item.getType() == org.bukkit.Material.AIR ? null : item;}
    @Override public void updateInventory() {}
    @Override public void playSound(Location location, String sound, float volume, float pitch) {server.print("[sound to " + name + "] " + sound);}

    /** See {@link StandInServer#click}. */
    org.bukkit.event.inventory.InventoryClickEvent click(int rawSlot, org.bukkit.event.inventory.ClickType click) {
        org.bukkit.inventory.InventoryView view = openView;
        if (view == null) return null;
        org.bukkit.inventory.Inventory clicked = view.getInventory(rawSlot);
        if (clicked == null || rawSlot >= view.getTopInventory().getSize() + inventory.getSize())
            throw new IllegalArgumentException("No slot " + rawSlot + " in the window");
        int slot = view.convertSlot(rawSlot);
        org.bukkit.inventory.ItemStack current = clicked.getItem(slot);
        org.bukkit.event.inventory.InventoryAction action;
        if (current != null) action = click.isShiftClick() ? org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY : org.bukkit.event.inventory.InventoryAction.PICKUP_ALL;
        else action = cursor != null ? org.bukkit.event.inventory.InventoryAction.PLACE_ALL : org.bukkit.event.inventory.InventoryAction.NOTHING;
        org.bukkit.event.inventory.InventoryType.SlotType type = clicked == view.getTopInventory() ? org.bukkit.event.inventory.InventoryType.SlotType.CONTAINER : org.bukkit.event.inventory.InventoryType.SlotType.QUICKBAR;
        org.bukkit.event.inventory.InventoryClickEvent event = new org.bukkit.event.inventory.InventoryClickEvent(view, type, rawSlot, click, action);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || action == org.bukkit.event.inventory.InventoryAction.NOTHING) return event;
        if (action == org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            org.bukkit.inventory.Inventory other = clicked == view.getTopInventory() ? inventory : view.getTopInventory();
            if (other.addItem(current).isEmpty()) clicked.setItem(slot, null);
        } else {
            clicked.setItem(slot, cursor);
            cursor = current;
        }
        return event;
    }

    private boolean allowFlight, flying;

    @Override public boolean getAllowFlight() {return allowFlight;}

    /** Taking away flight also ends a flight, as on a real server. */
    @Override public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
        if (!flight) this.flying = false;
    }

    @Override public boolean isFlying() {return flying;}

    @Override public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = value;
    }
    /** The blocks shown to this player that differ from the world, by location. */
    private final Map<org.bukkit.Location, org.bukkit.block.data.BlockData> blockChanges = new ConcurrentHashMap<>();

    @Override
    public void sendBlockChange(org.bukkit.Location location, org.bukkit.block.data.BlockData data) {
        blockChanges.put(location, data);
    }

    @Override
    @Deprecated
    public void sendBlockChange(org.bukkit.Location location, org.bukkit.Material material, byte data) {
        // The data byte is ignored here; Bukkit applies it as legacy block data.
        blockChanges.put(location, material.createBlockData());
    }

    /** The block this player is shown at the location: one sent to them, else the world's. */
    public org.bukkit.block.data.BlockData getShownBlock(org.bukkit.Location location) {
        org.bukkit.block.data.BlockData data = blockChanges.get(location);
        return data != null ? data : location.getWorld().getBlockAt(location).getBlockData();
    }

    private volatile boolean invulnerable;
    private final List<org.bukkit.entity.Entity> passengers = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Override public org.bukkit.entity.EntityType getType() {return org.bukkit.entity.EntityType.PLAYER;}
    @Override public boolean isInvulnerable() {return invulnerable;}
    @Override public void setInvulnerable(boolean invulnerable) {this.invulnerable = invulnerable;}
    @Override public boolean addPassenger(org.bukkit.entity.Entity passenger) {return passengers.add(passenger);}
    @Override public List<org.bukkit.entity.Entity> getPassengers() {return List.copyOf(passengers);}
    private volatile org.bukkit.GameMode gameMode = org.bukkit.GameMode.SURVIVAL;

    @Override public org.bukkit.GameMode getGameMode() {return gameMode;}
    @Override public void setGameMode(org.bukkit.GameMode mode) {this.gameMode = java.util.Objects.requireNonNull(mode);}

    private volatile double health = 20;
    private volatile boolean invisible;
    private volatile org.bukkit.event.entity.EntityDamageEvent lastDamageCause;
    private volatile org.bukkit.util.Vector velocity = new org.bukkit.util.Vector();

    @Override public double getHealth() {return health;}
    /**
     * Out-of-range health is clamped here, while Bukkit's setHealth throws for health below zero
     * or above the max health.
     */
    @Override public void setHealth(double health) {this.health = Math.max(0, Math.min(getMaxHealth(), health));}
    /**
     * Fixed at 20 here; in Bukkit the max health follows the player's max-health attribute.
     */
    @Override public double getMaxHealth() {return 20;}
    /** The stand-in server keeps no killer of a player. */
    @Override public Player getKiller() {return null;}
    @Override public org.bukkit.event.entity.EntityDamageEvent getLastDamageCause() {return lastDamageCause;}
    @Override public boolean isInvisible() {return invisible;}
    @Override public void setInvisible(boolean invisible) {this.invisible = invisible;}

    /** Takes the damage off the health (never below zero), unless the player is invulnerable; one left without health dies. */
    @Override
    public void damage(double amount) {
        if (invulnerable) return;
        lastDamageCause = new org.bukkit.event.entity.EntityDamageEvent(this, org.bukkit.event.entity.EntityDamageEvent.DamageCause.CUSTOM, amount);
        setHealth(health - amount);
        server.print("[damage to " + name + "] " + amount + " (health " + health + ')');
        if (health <= 0) server.die(this, name + " died");
    }

    /** The stand-in server does not move players: the velocity is only kept. */
    @Override public void setVelocity(org.bukkit.util.Vector velocity) {this.velocity = velocity.clone();}
    @Override public org.bukkit.util.Vector getVelocity() {return velocity.clone();}
    /**
     * Fixed even while sneaking here; a sneaking player in the game has a lower box, 1.5 high.
     */
    @Override public double getHeight() {return 1.8;}
    @Override public double getWidth() {return 0.6;}

    private volatile boolean blocking;

    @Override public boolean isBlocking() {return blocking;}
    /** Raises or lowers the player's shield. */
    public void setBlocking(boolean blocking) {this.blocking = blocking;}
    /** A standing player's eyes are 1.62 blocks up. */
    @Override public double getEyeHeight() {return 1.62;}

    private volatile org.bukkit.scoreboard.Scoreboard scoreboard = org.bukkit.Bukkit.getScoreboardManager().getMainScoreboard();
    private final Set<UUID> shownEntities = ConcurrentHashMap.newKeySet();
    private volatile String customName;

    @Override public void setCustomName(String name) {this.customName = name;}
    /** The stand-in has no one to show a player's name to. */
    @Override public void setCustomNameVisible(boolean visible) {}
    /** The stand-in has no one to show a player to. */
    @Override public void setVisibleByDefault(boolean visible) {}
    @Override public void setScoreboard(org.bukkit.scoreboard.Scoreboard scoreboard) {this.scoreboard = java.util.Objects.requireNonNull(scoreboard);}
    @Override public org.bukkit.scoreboard.Scoreboard getScoreboard() {return scoreboard;}
    @Override public void showEntity(Plugin plugin, org.bukkit.entity.Entity entity) {shownEntities.add(entity.getUniqueId());}

    @Override
    public void spawnParticle(org.bukkit.Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        server.print("[particles to " + name + "] " + count + " " + particle);
    }

    /** Players are saved by the server, never with a chunk. */
    @Override public void setPersistent(boolean persistent) {}

    private final Map<org.bukkit.potion.PotionEffectType, org.bukkit.potion.PotionEffect> effects = new ConcurrentHashMap<>();

    @Override
    public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect) {
        // Effects never run out here; in the game each ends when its duration has passed.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean hasPotionEffect(org.bukkit.potion.PotionEffectType type) {return effects.containsKey(type);}

    /** A stand-in player has no game client: it counts as set to the game's default language. */
    @Override
    public String getLocale() {
        return "en_us";
    }

    private boolean sneaking;

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Takes the event's damage off the health (never below zero), unless the player is invulnerable. */
    void hurt(org.bukkit.event.entity.EntityDamageEvent cause) {
        if (invulnerable) return;
        lastDamageCause = cause;
        setHealth(health - cause.getFinalDamage());
        server.print("[damage to " + name + "] " + cause.getFinalDamage() + " (health " + health + ')');
    }

    /** The dead player comes back with full health at the world's spawn, where players join. */
    void respawn() {
        health = getMaxHealth();
        location = new Location(getWorld(), 0.5, 64, 0.5);
    }
}

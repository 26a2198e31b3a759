// Stand-in for the game server: a plain server that loads the plug-in named in plugin.yml, gives it a data
// folder, enables it, runs its scheduled tasks, hands it events and commands, keeps players and worlds in
// memory and prints what is sent to a player or to the console.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;

public final class StandInServer implements Server {
    private final File root;
    private final PrintStream out;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final ConsoleCommandSender console = new Console();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> online = new ConcurrentHashMap<>();
    private final Map<UUID, StandInPlayer> seen = new ConcurrentHashMap<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private volatile boolean running;

    /** A server whose plugins/ folder lies under the given folder, printing to the given stream. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Logger top = Logger.getLogger("");
        for (Handler handler : top.getHandlers()) top.removeHandler(handler);
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                print(getFormatter().format(record));
            }
            @Override public void flush() {out.flush();}
            @Override public void close() {}
        };
        handler.setFormatter(new Formatter() {
            @Override public String format(LogRecord record) {
                String name = record.getLoggerName() == null || record.getLoggerName().equals("Minecraft") ? "" : '[' + record.getLoggerName() + "] ";
                String text = '[' + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + ' ' + record.getLevel() + "]: " + name + formatMessage(record);
                if (record.getThrown() != null) {
                    java.io.StringWriter trace = new java.io.StringWriter();
                    record.getThrown().printStackTrace(new java.io.PrintWriter(trace));
                    text += System.lineSeparator() + trace.toString().trim();
                }
                return text;
            }
        });
        top.addHandler(handler);
        worlds.put("world", new StandInWorld(this, "world"));
    }

    /**
     * Loads the plug-in that plugin.yml names, the stand-in Vault and the plug-in jars in the plugins/ folder, calls their onLoad
     * and then enables them, the plug-in first.
     */
    public Plugin start() throws IOException, ReflectiveOperationException {
        Bukkit.setServer(this);
        running = true;
        loadNames();
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            @SuppressWarnings("unchecked")
            Map<String, Object> yaml = (Map<String, Object>) new Load(LoadSettings.builder().build()).loadFromInputStream(in);
            description = new PluginDescriptionFile(yaml);
        }
        logger.info("Loading " + description.getFullName());
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        File jar = new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
        plugin.init(this, description, new File(new File(root, "plugins"), description.getName()), jar);
        pluginManager.addPlugin(plugin);
        List<OtherPlugin> others = OtherPlugin.fromSystemProperty(this, new File(root, "plugins"));
        for (OtherPlugin other : others) pluginManager.addPlugin(other);
        List<JavaPlugin> jarPlugins = loadPluginJars();
        scheduler.runOnMain(plugin::onLoad);
        for (JavaPlugin jarPlugin : jarPlugins) scheduler.runOnMain(jarPlugin::onLoad);
        for (OtherPlugin other : others) scheduler.runOnMain(() -> pluginManager.enablePlugin(other));
        scheduler.runOnMain(() -> pluginManager.enablePlugin(plugin));
        for (JavaPlugin jarPlugin : jarPlugins) scheduler.runOnMain(() -> pluginManager.enablePlugin(jarPlugin));
        logger.info("Done! The server is running.");
        return plugin;
    }

    /** Disables the plug-ins and stops the scheduler. */
    @Override
    public void shutdown() {
        if (!running) return;
        running = false;
        logger.info("Stopping server");
        scheduler.runOnMain(() -> {
            for (StandInPlayer player : new ArrayList<>(online.values())) quit(player);
            Plugin[] plugins = pluginManager.getPlugins();
            for (int i = plugins.length - 1; i >= 0; i--) pluginManager.disablePlugin(plugins[i]);
        });
        scheduler.shutdown();
        Bukkit.setServer(null);
    }

    public boolean isRunning() {return running;}

    /** The online player of that name; one who isn't online joins first. */
    public Player join(String name) {
        StandInPlayer[] joined = new StandInPlayer[1];
        scheduler.runOnMain(() -> {
            StandInPlayer player = online.get(name.toLowerCase(Locale.ENGLISH));
            if (player == null) {
                player = seen.get(offlineId(name));
                if (player == null) {
                    player = new StandInPlayer(this, name, new Location(worlds.get("world"), 0.5, 64, 0.5));
                    rememberName(player);
                }
                player.setOnline(true);
                online.put(name.toLowerCase(Locale.ENGLISH), player);
                seen.put(player.getUniqueId(), player);
                PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
                pluginManager.callEvent(event);
                if (event.getJoinMessage() != null) print(event.getJoinMessage());
            }
            joined[0] = player;
        });
        return joined[0];
    }

    void quit(StandInPlayer player) {
        scheduler.runOnMain(() -> {
            // Unlike Bukkit, where the quitting player is still among the online players while
            // PlayerQuitEvent runs, this stub removes them first, so listeners won't find them by
            // name or in getOnlinePlayers.
            if (online.remove(player.getName().toLowerCase(Locale.ENGLISH)) == null) return;
            PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
            pluginManager.callEvent(event);
            player.setOnline(false);
            if (event.getQuitMessage() != null) print(event.getQuitMessage());
        });
    }

    /** Registers a command for a plug-in, as a command map does, under its name and its aliases. */
    public PluginCommand registerCommand(Plugin plugin, String name, List<String> aliases, String description) throws ReflectiveOperationException {
        Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        constructor.setAccessible(true);
        PluginCommand command = constructor.newInstance(name, plugin);
        command.setAliases(aliases).setDescription(description);
        commandMap.register(plugin.getName(), command);
        return command;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] split = line.split(" ", -1);
        String label = split[0].toLowerCase(Locale.ENGLISH);
        String[] args = Arrays.copyOfRange(split, 1, split.length);
        Command command = commandMap.getCommand(label);
        if (command == null) {
            if (sender == console && builtIn(label, args)) return true;
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        boolean[] result = new boolean[1];
        scheduler.runOnMain(() -> {
            try {
                result[0] = commandMap.dispatch(sender, line);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", ex);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
        });
        return result[0];
    }

    /** The console's own commands: op, deop and stop. */
    private boolean builtIn(String label, String[] args) {
        switch (label) {
            case "stop":
                shutdown();
                return true;
            case "op":
            case "deop":
                if (args.length != 1) return false;
                // Unlike the game's op command, which can op a player who has never joined without
                // bringing them online, this stub joins the named player first and fires
                // PlayerJoinEvent.
                join(args[0]).setOp(label.equals("op"));
                print((label.equals("op") ? "Made " + args[0] + " a server operator" : "Made " + args[0] + " no longer a server operator"));
                return true;
            default:
                return false;
        }
    }

    static UUID offlineId(String name) {return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));}

    /** Prints a line without its colour codes. */
    void print(String message) {
        synchronized (out) {
            out.println(message.replaceAll("(?i)\u00a7[0-9a-fk-orx]", ""));
            out.flush();
        }
    }

    @Override public String getName() {return "StandIn";}
    @Override public String getVersion() {return "StandIn 1.0 (MC: 1.21)";}
    @Override public Logger getLogger() {return logger;}
    @Override public StandInPluginManager getPluginManager() {return pluginManager;}
    @Override public StandInScheduler getScheduler() {return scheduler;}
    @Override public ConsoleCommandSender getConsoleSender() {return console;}
    /**
     * Unlike Bukkit, which lists online players in the order they joined, this stub gives them in
     * the map's order, which follows no rule.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() {return List.copyOf(online.values());}
    /** The online player of the name, else the first whose name starts with it, in any case, as the game finds one. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String prefix = name.toLowerCase(Locale.ENGLISH);
        // Unlike Bukkit, which picks the prefix match whose name is closest in length to the
        // prefix, this stub takes whichever match the map gives first.
        return online.entrySet().stream().filter(e -> e.getKey().startsWith(prefix)).map(Map.Entry::getValue).findFirst().orElse(null);
    }
    @Override public Player getPlayerExact(String name) {return online.get(name.toLowerCase(Locale.ENGLISH));}
    @Override public List<World> getWorlds() {return List.copyOf(worlds.values());}
    @Override public World getWorld(String name) {return worlds.get(name);}
    @Override public boolean isPrimaryThread() {return scheduler.isMainThread();}

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = seen.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    /** The stand-in world holds no entities but the players. */
    @Override
    public org.bukkit.entity.Entity getEntity(UUID id) {return getPlayer(id);}

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer player = seen.get(id);
        return player != null ? player : new Unknown(id);
    }

    /** A player who never joined this server. */
    private static final class Unknown implements OfflinePlayer {
        private final UUID id;

        Unknown(UUID id) {this.id = id;}

        @Override public UUID getUniqueId() {return id;}
        @Override public String getName() {return null;}
        @Override public boolean isOnline() {return false;}
        @Override public boolean hasPlayedBefore() {return false;}
        @Override public Player getPlayer() {return null;}
        @Override public boolean isOp() {return false;}
        @Override public void setOp(boolean op) {}
    }

    private final class Console implements ConsoleCommandSender {
        @Override public String getName() {return "CONSOLE";}
        @Override public void sendMessage(String message) {print(message);}
        @Override public boolean hasPermission(String permission) {return true;}
        @Override public boolean isOp() {return true;}
    }

    @Override public SimpleCommandMap getCommandMap() {return commandMap;}

    private final StandInServicesManager servicesManager = new StandInServicesManager();

    @Override public StandInServicesManager getServicesManager() {return servicesManager;}

    /**
     * Loads each jar of the plugins/ folder that has a plugin.yml, in a class loader of its own whose parent
     * is the one of the server and the plug-in; a jar that fails to load is reported and left out.
     */
    private List<JavaPlugin> loadPluginJars() {
        File folder = new File(root, "plugins");
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        List<JavaPlugin> loaded = new ArrayList<>();
        if (jars == null) return loaded;
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                Map<String, Object> yaml;
                try (java.util.jar.JarFile file = new java.util.jar.JarFile(jar)) {
                    java.util.jar.JarEntry entry = file.getJarEntry("plugin.yml");
                    if (entry == null) throw new IOException("Jar does not contain plugin.yml");
                    try (InputStream in = file.getInputStream(entry)) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> read = (Map<String, Object>) new Load(LoadSettings.builder().build()).loadFromInputStream(in);
                        yaml = read;
                    }
                }
                PluginDescriptionFile description = new PluginDescriptionFile(yaml);
                if (pluginManager.getPlugin(description.getName()) != null)
                    throw new IllegalStateException("Ambiguous plugin name '" + description.getName() + "'");
                logger.info("Loading " + description.getFullName());
                ClassLoader loader = new java.net.URLClassLoader(new java.net.URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
                JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
                plugin.init(this, description, new File(folder, description.getName()), jar);
                pluginManager.addPlugin(plugin);
                loaded.add(plugin);
            } catch (Exception | LinkageError ex) {
                logger.log(Level.SEVERE, "Could not load '" + jar.getPath() + "' in folder '" + folder.getPath() + "'", ex);
            }
        }
        return loaded;
    }

    @Override
    public org.bukkit.inventory.Inventory createInventory(org.bukkit.inventory.InventoryHolder owner, int size, String title) {
        return new StandInChestInventory(owner, size, title);
    }

    /**
     * The player clicks a slot of the window they have open (a raw slot: the top inventory's come first), as the
     * game does: an InventoryClickEvent is fired and, unless it is cancelled, the item of the slot and the one on
     * the cursor change places (a shift-click moves the item to the other inventory). Null when no window is open.
     */
    public org.bukkit.event.inventory.InventoryClickEvent click(Player player, int rawSlot, org.bukkit.event.inventory.ClickType click) {
        org.bukkit.event.inventory.InventoryClickEvent[] fired = new org.bukkit.event.inventory.InventoryClickEvent[1];
        scheduler.runOnMain(() -> fired[0] = ((StandInPlayer) player).click(rawSlot, click));
        return fired[0];
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {return seen.values().toArray(new OfflinePlayer[0]);}
    public org.bukkit.block.data.BlockData createBlockData(org.bukkit.Material material) {
        return new StandInBlockData(material);
    }

    /**
     * The player walks to the location, as the game does: a PlayerMoveEvent is fired and, unless it is cancelled,
     * the player is moved to where the event leads; one who ends up on a pressure plate steps on it (a
     * PlayerInteractEvent with the PHYSICAL action). Returns the move event.
     */
    public org.bukkit.event.player.PlayerMoveEvent move(Player player, Location to) {
        org.bukkit.event.player.PlayerMoveEvent[] fired = new org.bukkit.event.player.PlayerMoveEvent[1];
        scheduler.runOnMain(() -> {
            org.bukkit.event.player.PlayerMoveEvent event = new org.bukkit.event.player.PlayerMoveEvent(player, player.getLocation(), to);
            pluginManager.callEvent(event);
            fired[0] = event;
            if (event.isCancelled()) return;
            player.teleport(event.getTo());
            org.bukkit.block.Block feet = player.getLocation().getBlock();
            if (feet.getType().name().endsWith("_PLATE"))
                pluginManager.callEvent(new org.bukkit.event.player.PlayerInteractEvent(player, org.bukkit.event.block.Action.PHYSICAL, null, feet, null));
        });
        return fired[0];
    }

    /** The player breaks the block: a BlockBreakEvent is fired and, unless it is cancelled, the block becomes air. */
    public org.bukkit.event.block.BlockBreakEvent breakBlock(Player player, org.bukkit.block.Block block) {
        org.bukkit.event.block.BlockBreakEvent[] fired = new org.bukkit.event.block.BlockBreakEvent[1];
        scheduler.runOnMain(() -> {
            org.bukkit.event.block.BlockBreakEvent event = new org.bukkit.event.block.BlockBreakEvent(block, player);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) block.setType(org.bukkit.Material.AIR);
            fired[0] = event;
        });
        return fired[0];
    }

    /**
     * The player places a block of the material (against the block below), as the game does: the block is set, a
     * BlockPlaceEvent is fired with the material in hand and, if it is cancelled, the block is put back as it was.
     */
    public org.bukkit.event.block.BlockPlaceEvent placeBlock(Player player, org.bukkit.block.Block block, org.bukkit.Material material) {
        org.bukkit.event.block.BlockPlaceEvent[] fired = new org.bukkit.event.block.BlockPlaceEvent[1];
        scheduler.runOnMain(() -> {
            org.bukkit.Material replaced = block.getType();
            org.bukkit.block.Block against = block.getWorld().getBlockAt(block.getX(), block.getY() - 1, block.getZ());
            org.bukkit.event.block.BlockPlaceEvent event = new org.bukkit.event.block.BlockPlaceEvent(block, against, new org.bukkit.inventory.ItemStack(material), player);
            block.setType(material);
            pluginManager.callEvent(event);
            if (event.isCancelled()) block.setType(replaced);
            fired[0] = event;
        });
        return fired[0];
    }

    /**
     * The attacker (a player, or an entity such as an arrow) hits the living entity (a player or a mob) for the
     * damage: an EntityDamageByEntityEvent is fired and, unless it is cancelled, the damage is taken. One whose
     * health reaches zero dies: a PlayerDeathEvent (the player then respawns) or an EntityDeathEvent (the mob is
     * removed, and the experience it drops is printed) is fired. Returns the damage event.
     */
    public org.bukkit.event.entity.EntityDamageByEntityEvent attack(org.bukkit.entity.Entity attacker, org.bukkit.entity.LivingEntity target, double damage) {
        org.bukkit.event.entity.EntityDamageByEntityEvent[] fired = new org.bukkit.event.entity.EntityDamageByEntityEvent[1];
        scheduler.runOnMain(() -> {
            org.bukkit.event.entity.EntityDamageByEntityEvent event = new org.bukkit.event.entity.EntityDamageByEntityEvent(
                    attacker, target, attacker instanceof org.bukkit.entity.Projectile ? org.bukkit.event.entity.EntityDamageEvent.DamageCause.PROJECTILE
                            : org.bukkit.event.entity.EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage);
            fired[0] = event;
            if (target.isDead()) return;
            pluginManager.callEvent(event);
            if (event.isCancelled()) return;
            if (target instanceof StandInPlayer) {
                StandInPlayer player = (StandInPlayer) target;
                player.hurt(event);
                if (player.getHealth() <= 0) die(player, player.getName() + " was slain by " + attacker.getName());
            } else if (target instanceof StandInCreature) {
                StandInCreature creature = (StandInCreature) target;
                creature.hurt(event);
                if (creature.getHealth() > 0) return;
                org.bukkit.event.entity.EntityDeathEvent death = new org.bukkit.event.entity.EntityDeathEvent(creature);
                pluginManager.callEvent(death);
                print("[" + creature.getName() + " died, dropping " + death.getDroppedExp() + " experience]");
                creature.remove();
            } else {
                target.damage(event.getFinalDamage());
            }
        });
        return fired[0];
    }

    /**
     * The player died: a PlayerDeathEvent is fired with the message, which is printed unless the plug-in cleared
     * it, and the player respawns.
     */
    void die(StandInPlayer player, String message) {
        org.bukkit.event.entity.PlayerDeathEvent death = new org.bukkit.event.entity.PlayerDeathEvent(player);
        death.setDeathMessage(message);
        pluginManager.callEvent(death);
        if (death.getDeathMessage() != null) print(death.getDeathMessage());
        player.respawn();
    }

    /**
     * The player right-clicks the block (the game's "use"): a PlayerInteractEvent is fired and, unless the use of
     * the block is denied, a chest opens for the player. Returns the event.
     */
    public org.bukkit.event.player.PlayerInteractEvent use(Player player, org.bukkit.block.Block block) {
        org.bukkit.event.player.PlayerInteractEvent[] fired = new org.bukkit.event.player.PlayerInteractEvent[1];
        scheduler.runOnMain(() -> {
            org.bukkit.inventory.ItemStack hand = player.getInventory().getItemInMainHand();
            org.bukkit.event.player.PlayerInteractEvent event = new org.bukkit.event.player.PlayerInteractEvent(player,
                    org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK, hand == null || hand.getType().isAir() ? null : hand, block, org.bukkit.block.BlockFace.UP);
            pluginManager.callEvent(event);
            fired[0] = event;
            // A stack used up by the interaction leaves the hand empty, as on the game server.
            if (hand != null && !hand.getType().isAir() && hand.getAmount() <= 0) player.getInventory().setItemInMainHand(null);
            if (event.useInteractedBlock() == org.bukkit.event.Event.Result.DENY) return;
            if (block.getState() instanceof org.bukkit.block.Chest) player.openInventory(((org.bukkit.block.Chest) block.getState()).getInventory());
        });
        return fired[0];
    }

    /** usercache.txt: the names of the players who joined in this folder, one a line, kept between starts. */
    private File usercache() {return new File(root, "usercache.txt");}

    /** The players of usercache.txt are known (offline, with their names) from the start on. */
    private void loadNames() throws IOException {
        if (!usercache().exists()) return;
        for (String name : java.nio.file.Files.readAllLines(usercache().toPath())) {
            if (name.isBlank()) continue;
            StandInPlayer player = new StandInPlayer(this, name.trim(), new Location(worlds.get("world"), 0.5, 64, 0.5));
            player.setOnline(false);
            seen.putIfAbsent(player.getUniqueId(), player);
        }
    }

    private void rememberName(StandInPlayer player) {
        try {
            java.nio.file.Files.createDirectories(root.toPath());
            java.nio.file.Files.writeString(usercache().toPath(), player.getName() + "\n",
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException ex) {
            throw new java.io.UncheckedIOException(ex);
        }
    }
}

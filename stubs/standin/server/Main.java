// The example start, playing the game server's part: it starts the stand-in server with the plug-in in the
// folder given (run/ by default), then reads typed lines from standard input:
//   <player> <command line>   runs the command as that player, who joins on first use
//   console <command line>    runs it as the console (its own commands: op <player>, deop <player>, stop)
//   @join <player>            the player joins;  @quit <player>   the player quits
//   @click <player> <slot> [left|right|shift]   the player clicks the slot of the GUI they have open (left by default)
//   @chat <player> <text>     the player says the line in chat; it is shown to the players the plug-in leaves as recipients
//   @move <player> <x> <y> <z>               the player (who joins on first use, as for commands) walks there
//                                            (a PlayerMoveEvent)
//   @break <player> <x> <y> <z>              the player breaks the block there (a BlockBreakEvent)
//   @place <player> <x> <y> <z> <material>   the player places a block there (a BlockPlaceEvent)
//   @use <player> <x> <y> <z>                the player right-clicks the block there (a PlayerInteractEvent; a chest opens)
//   @attack <player> <target> <damage>       the player hits the target, an online player or the nearest mob of that
//                                            type (e.g. zombie), for the damage (an EntityDamageByEntityEvent; a
//                                            target left without health dies: a PlayerDeathEvent or EntityDeathEvent);
//                                            an entity type in place of the player (e.g. arrow) makes the one of that
//                                            type nearest to the target hit it
//   @spawn <mob type> <x> <y> <z>            a mob of the type (e.g. zombie) appears there
// The server stops at the end of the input or on "console stop".
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] split = line.split(" ", 2);
            String rest = split.length > 1 ? split[1].trim() : "";
            if (split[0].equalsIgnoreCase("console")) {
                server.dispatchCommand(server.getConsoleSender(), rest);
            } else if (split[0].equalsIgnoreCase("@join")) {
                server.join(rest);
            } else if (split[0].equalsIgnoreCase("@quit")) {
                Player player = server.getPlayer(rest);
                if (player != null) player.remove();
            } else if (split[0].equalsIgnoreCase("@click")) {
                click(server, rest.split("\\s+"));
            } else if (split[0].equalsIgnoreCase("@chat")) {
                chat(server, rest.split(" ", 2));
            } else if (split[0].equalsIgnoreCase("@move") || split[0].equalsIgnoreCase("@break") || split[0].equalsIgnoreCase("@place")
                    || split[0].equalsIgnoreCase("@use")) {
                atBlock(server, split[0].substring(1).toLowerCase(), rest.split("\\s+"));
            } else if (split[0].equalsIgnoreCase("@attack")) {
                attack(server, rest.split("\\s+"));
            } else if (split[0].equalsIgnoreCase("@spawn")) {
                spawn(server, rest.split("\\s+"));
            } else if (split[0].startsWith("@")) {
                System.out.println("Unknown host action: " + split[0]);
            } else {
                server.join(split[0]).performCommand(rest);
            }
        }
        server.shutdown();
    }

    /** {@code <player> <text>}: fires an AsyncPlayerChatEvent and, unless cancelled, shows the line to its recipients. */
    private static void chat(StandInServer server, String[] args) {
        Player player = server.join(args[0]);
        // Fired on the reading thread with async false; a real server fires player chat off the
        // main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, args.length > 1 ? args[1] : "");
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // The line is built here and the event's format is ignored; a real server formats it with
        // getFormat().
        for (Player recipient : event.getRecipients()) recipient.sendMessage("<" + player.getName() + "> " + event.getMessage());
    }

    /** {@code <player> <slot> [left|right|shift]}: fires an InventoryClickEvent on the player's open inventory. */
    private static void click(StandInServer server, String[] args) {
        Player player = args.length > 1 ? server.getPlayer(args[0]) : null;
        if (player == null) {
            System.out.println("Usage: @click <online player> <slot> [left|right|shift]");
            return;
        }
        ClickType type = args.length > 2 && args[2].equalsIgnoreCase("right") ? ClickType.RIGHT
                : args.length > 2 && args[2].equalsIgnoreCase("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT;
        try {
            InventoryClickEvent event = server.click(player, Integer.parseInt(args[1]), type);
            if (event == null) System.out.println(player.getName() + " has no inventory open");
            else if (event.isCancelled()) System.out.println("(the click was cancelled)");
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * {@code move|break|place|use <player> <x> <y> <z> [material]}: the player walks to, breaks, places or uses a
     * block at the place; a cancelled action is reported.
     */
    private static void atBlock(StandInServer server, String action, String[] args) {
        Player player = args.length > 3 ? server.join(args[0]) : null;
        Material material = action.equals("place") && args.length > 4 ? material(args[4]) : null;
        if (player == null || (action.equals("place") && material == null)) {
            System.out.println("Usage: @" + action + " <player> <x> <y> <z>" + (action.equals("place") ? " <material>" : ""));
            return;
        }
        double x, y, z;
        try {
            x = Double.parseDouble(args[1]);
            y = Double.parseDouble(args[2]);
            z = Double.parseDouble(args[3]);
        } catch (NumberFormatException e) {
            System.out.println("Not a number: " + e.getMessage());
            return;
        }
        World world = player.getWorld();
        Block block = world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        Cancellable event;
        if (action.equals("move")) event = server.move(player, new Location(world, x, y, z));
        else if (action.equals("break")) event = server.breakBlock(player, block);
        else if (action.equals("use")) event = server.use(player, block);
        else event = server.placeBlock(player, block, material);
        boolean denied = event instanceof org.bukkit.event.player.PlayerInteractEvent
                && ((org.bukkit.event.player.PlayerInteractEvent) event).useInteractedBlock() == org.bukkit.event.Event.Result.DENY;
        if (event.isCancelled() || denied) System.out.println("(the " + action + " was cancelled)");
    }

    /**
     * {@code <player|entity type> <target> <damage>}: the player, or the entity of the type nearest to the target,
     * hits an online player or the nearest mob of the type.
     */
    private static void attack(StandInServer server, String[] args) {
        boolean byEntity = args.length > 2 && server.getPlayer(args[0]) == null && Arrays.stream(EntityType.values()).anyMatch(type -> type.name().equalsIgnoreCase(args[0]));
        Player player = args.length > 2 ? (byEntity ? null : server.join(args[0])) : null;
        if (player == null && !byEntity) {
            System.out.println("Usage: @attack <player|entity type> <online player|mob type> <damage>");
            return;
        }
        World world = byEntity ? server.getWorlds().get(0) : player.getWorld();
        LivingEntity target = server.getPlayer(args[1]);
        if (target == null) target = (LivingEntity) nearest(world, args[1], byEntity ? new Location(world, 0, 64, 0) : player.getLocation(), true);
        Entity attacker = byEntity && target != null ? nearest(world, args[0], target.getLocation(), false) : player;
        if (target == null || attacker == null) {
            System.out.println(target == null ? "No " + args[1] + " to attack" : "No " + args[0] + " to attack with");
            return;
        }
        try {
            if (server.attack(attacker, target, Double.parseDouble(args[2])).isCancelled()) System.out.println("(the attack was cancelled)");
        } catch (NumberFormatException e) {
            System.out.println("Not a number: " + args[2]);
        }
    }

    /** The entity of the type nearest to the place (only a living one if asked), or null. */
    private static Entity nearest(World world, String type, Location at, boolean living) {
        return world.getEntities().stream()
                .filter(x -> (!living || x instanceof LivingEntity) && x.getType().name().equalsIgnoreCase(type))
                .min(Comparator.comparingDouble(x -> x.getLocation().distanceSquared(at))).orElse(null);
    }

    /** {@code <mob type> <x> <y> <z>}: a mob of the type appears there. */
    private static void spawn(StandInServer server, String[] args) {
        try {
            World world = server.getWorlds().get(0);
            world.spawnEntity(new Location(world, Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3])),
                    EntityType.valueOf(args[0].toUpperCase(java.util.Locale.ENGLISH)));
        } catch (RuntimeException e) {
            System.out.println("Usage: @spawn <mob type> <x> <y> <z> (" + e.getMessage() + ')');
        }
    }

    private static Material material(String name) {
        try {
            return Material.valueOf(name.toUpperCase(java.util.Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

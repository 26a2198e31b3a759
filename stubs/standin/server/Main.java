// The example start, playing the game server's part: it starts the stand-in server with the plug-in in the
// folder given (run/ by default), then reads typed lines from standard input:
//   <player> <command line>   runs the command as that player, who joins on first use
//   console <command line>    runs it as the console (its own commands: op <player>, deop <player>, stop)
//   @join <player>            the player joins;  @quit <player>   the player quits
//   @click <player> <slot> [left|right|shift]   the player clicks the slot of the GUI they have open (left by default)
//   @chat <player> <text>     the player says the line in chat; it is shown to the players the plug-in leaves as recipients
// The server stops at the end of the input or on "console stop".
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;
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
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, args.length > 1 ? args[1] : "");
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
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
}

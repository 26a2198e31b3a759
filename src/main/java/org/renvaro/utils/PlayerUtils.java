package org.renvaro.utils;

import java.util.function.Predicate;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.renvaro.locale.messenger.StaticMessenger;

/**
 * Finding players and what they can be done to.
 */
public final class PlayerUtils {
    /**
     * Filled on each call by findPlayer with the name that was looked up.
     */
    private static final StaticMessenger NOT_FOUND = new StaticMessenger("{$e}No player named {$s}%name% {$e}was found.");

    private PlayerUtils() {}

    /** Whether the player's game mode keeps them from being hurt (creative or spectator). */
    public static boolean invulnerableGameMode(Player player) {
        GameMode mode = player.getGameMode();
        return mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
    }

    /**
     * The online player of the name, in any case; the sender is told if there's none.
     */
    public static Player findPlayer(CommandSender sender, String name) {
        // Only online players match, so an offline player of that name still counts as not found
        // and the sender gets the error.
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) NOT_FOUND.sendError(sender, "name", name);
        return player;
    }

    /**
     * The player of the name (one who is online); the sender is told if there's none.
     */
    public static OfflinePlayer getOfflinePlayerWarn(CommandSender sender, String name) {
        // This is only findPlayer, so the result is an online player or null.
        return findPlayer(sender, name);
    }

    /**
     * The first online player the condition holds for, or null.
     */
    public static OfflinePlayer getFirstPlayerThat(Predicate<OfflinePlayer> condition) {
        // Offline players are never tested. The result is null when no online player matches or
        // nobody is online.
        for (Player player : Bukkit.getOnlinePlayers())
            if (condition.test(player)) return player;
        return null;
    }

    /**
     * Wears the player's armor pieces down by the damage each; a piece that reaches its max durability
     * breaks. Pieces that don't wear out are left alone.
     */
    public static void damageArmor(Player player, int damage) {
        // Zero or negative damage changes nothing, so this can't repair armor.
        if (damage <= 0) return;
        ItemStack[] armor = player.getInventory().getArmorContents();
        for (int i = 0; i < armor.length; i++) {
            ItemStack item = armor[i];
            if (item == null) continue;
            // Items without durability report a max of 0 and are skipped.
            short max = item.getType().getMaxDurability();
            if (max <= 0) continue;
            // E.g. durability 50 of max 55 with damage 10 gives 60, which reaches the max, so the
            // piece breaks. Damage 3 gives 53 and the piece stays.
            int worn = item.getDurability() + damage;
            if (worn >= max) armor[i] = null;
            else item.setDurability((short) worn);
        }
        // The whole array is set back so that pieces nulled above leave their slots.
        player.getInventory().setArmorContents(armor);
    }

    /**
     * Whether others can't see the player: invisible (by the effect) and wearing no armor, which would show.
     */
    public static boolean isEffectivelyInvisible(Player player) {
        // Without the effect, the armor isn't looked at.
        if (!player.hasPotionEffect(PotionEffectType.INVISIBILITY)) return false;
        for (ItemStack item : player.getInventory().getArmorContents()) {
            // An AIR stack counts as an empty slot, like null.
            if (item != null && item.getType() != Material.AIR) return false;
        }
        return true;
    }

    /**
     * Sends the player the block as it really is, undoing a fake block change shown to them there.
     */
    public static void sendBlockChange(Player player, Block block) {
        // Only this player sees the result; the world itself isn't changed.
        player.sendBlockChange(block.getLocation(), block.getBlockData());
    }
}

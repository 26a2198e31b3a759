package org.renvaro.services.managers;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.metadata.MetadataValue;
import org.renvaro.main.KLogger;
import org.renvaro.services.VaultEconomy;
import org.renvaro.services.pets.PetInfo;

/**
 * Starts the services of the other plug-ins that the server has, and answers the questions whose answer
 * depends on them (money, NPCs, vanished players, pets).
 */
public final class ServiceHandler {
    private ServiceHandler() {
    }

    /**
     * Enables the service of each other plug-in that the server has; one that fails is logged and left out.
     */
    public static void enableServices() {
        for (SoftService soft : SoftService.values()) {
            // A plug-in the server lacks or hasn't enabled is skipped without a message.
            if (!soft.isAvailable()) continue;
            // Throwable is caught so that any failure of one service, including a LinkageError
            // from a missing class, leaves the others to be enabled.
            try {
                soft.getService().enable();
                // Runs only after enable() has succeeded for the same service.
                soft.onServerLoaded();
                // A plug-in without a description is logged with no version.
                KLogger.info("Hooked into " + soft.getPluginName() + (soft.getPlugin().getDescription() == null ? "" : " v" + soft.getPlugin().getDescription().getVersion()));
            } catch (Throwable ex) {
                KLogger.error("Failed to hook into " + soft.getPluginName() + ": " + ex);
            }
        }
    }

    /** Whether players' money can be used (an economy through Vault). */
    public static boolean bankServiceAvailable() {
        return VaultEconomy.INSTANCE.isAvailable();
    }

    /**
     * Tells the sender when players' money can't be used.
     *
     * @return true when it can't.
     */
    public static boolean bankServiceNotAvailable(CommandSender sender) {
        if (bankServiceAvailable()) return false;
        sender.sendMessage(ChatColor.RED + "No economy is available: the server needs Vault and an economy plug-in.");
        return true;
    }

    /** Whether the entity is an NPC of another plug-in, which marks them with the "NPC" metadata. */
    public static boolean isNPC(Entity entity) {
        // Only whether the key is present counts, not its value.
        return entity.hasMetadata("NPC");
    }

    /** Whether a vanish plug-in hides the player, which it marks with a true "vanished" metadata. */
    public static boolean isVanished(Player player) {
        return hasTrueMetadata(player, "vanished");
    }

    /** Whether a plug-in keeps the player from taking damage, marked with a true "godmode" metadata. */
    public static boolean isInGodMode(Player player) {
        return hasTrueMetadata(player, "godmode");
    }

    private static boolean hasTrueMetadata(Entity entity, String key) {
        for (MetadataValue value : entity.getMetadata(key)) {
            // One true value from any plug-in is enough. No metadata at all gives false.
            if (value.asBoolean()) return true;
        }
        return false;
    }

    /** The owner of a tamed animal, or null when it has none. */
    public static UUID getPetOwner(Entity entity) {
        if (!(entity instanceof Tameable)) return null;
        Tameable pet = (Tameable) entity;
        // The owner of an untamed animal is never read, so it counts as no pet.
        AnimalTamer owner = pet.isTamed() ? pet.getOwner() : null;
        return owner == null ? null : owner.getUniqueId();
    }

    /** The pet's owner for a tamed animal, which can be attacked; null for an entity that is no pet. */
    public static PetInfo getPetInfo(Entity entity) {
        UUID owner = getPetOwner(entity);
        // The second argument is always true here.
        return owner == null ? null : new PetInfo(owner, true);
    }
}

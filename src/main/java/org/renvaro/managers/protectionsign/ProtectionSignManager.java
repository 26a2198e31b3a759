package org.renvaro.managers.protectionsign;

import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.renvaro.abstraction.processor.KingdomsProcess;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.ProtectionSign;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.messenger.LanguageEntryMessenger;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.server.location.BlockVector3;

/**
 * Who may break and open the blocks of a protection sign: its owner, the players and kingdoms it
 * lists, and admins.
 */
public final class ProtectionSignManager {
    /**
     * Told to a player who broke a protection sign, or the block it protected, and so removed the
     * protection. {@link KingdomsLang} has no text for it; the language file may give one.
     */
    private static final Messenger PROTECTION_REMOVED = new LanguageEntryMessenger("protection-signs", "removed").safe();

    private ProtectionSignManager() {}

    /**
     * Admins pass whatever the sign lists.
     */
    private static boolean canAccess(Player player, ProtectionSign sign) {
        KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        return kingdomPlayer.isAdmin() || sign.canAccess(kingdomPlayer);
    }

    /**
     * A player breaks the sign or one of the blocks it protects. A player who may not is refused:
     * {@code denied} is set and the refusal returned. Otherwise breaking the sign or the protected
     * block removes the protection (and the sign), and breaking another protected block frees that
     * block only.
     *
     * @return the message for the player: the refusal, or what the break did.
     */
    public static Messenger handleBreak(Player player, Block block, ProtectionSign sign, AtomicBoolean denied) {
        if (!canAccess(player, sign)) {
            denied.set(true);
            return KingdomsLang.OTHER_KINGDOMS_BREAK;
        }

        SimpleLocation location = SimpleLocation.of(block);
        // Breaking the sign or the block it was placed for ends the whole protection.
        if (location.equals(sign.getSign()) || location.equals(sign.getOrigin())) {
            // The flag is true only when the origin, not the sign, was broken; when the two are
            // the same location it is false.
            sign.removeProtection(!location.equals(sign.getSign()));
        } else {
            BlockVector3 position = location.toBlockVector();
            // Any other block is freed on its own: it leaves the sign's blocks and the land's
            // kingdom blocks, and the protection stays.
            sign.unsafeGetBlocks().remove(position);
            Land land = sign.getLand();
            // The two-argument remove takes the position off the land only while it is still tied
            // to this sign.
            if (land != null) land.unsafeGetKingdomBlocks().remove(position, sign);
        }
        return PROTECTION_REMOVED;
    }

    /**
     * A player right-clicks a protected block or its sign.
     *
     * @return null when the player may open it, else the refusal (the event is then cancelled);
     * the process gets the owner's name as "owner".
     */
    public static KingdomsLang handleProtectedBlockOpen(Player player, Block block, PlayerInteractEvent event, ProtectionSign sign,
                                                        KingdomsProcess processor) {
        if (canAccess(player, sign)) return null;
        // The name can be null for a player the server has never seen.
        OfflinePlayer owner = Bukkit.getOfflinePlayer(sign.getOwner());
        processor.var("owner", owner.getName());
        // Cancelling keeps the refused player from opening the block.
        event.setCancelled(true);
        return KingdomsLang.OTHER_KINGDOMS_INTERACT;
    }
}

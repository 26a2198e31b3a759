/*
 * Handles player placement, breaking and interaction for turret blocks, and each path checks
 * permissions before it acts. A right-click placement targets the block next to the clicked face
 * and hands off to turretPlace. That method checks kingdom membership, claim state, regulator and
 * relation permissions, the per-land limit, the style's ground and biome rules and whether the
 * spot is taken, then builds the turret from its style and NBT data and places it through a
 * context. Breaking and interacting repeat similar permission checks, then remove the turret
 * through a remove context or open a GUI after firing a cancellable interact event.
 */
package org.renvaro.managers.turrets;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.abstraction.KingdomItemStyle;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.objects.Regulator;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretType;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.items.KingdomItemInteractEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.managers.land.LandProtectionManager;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.nbt.NBTTagCompound;

public class TurretManager implements Listener {
    public static void onTurretPlace(PlayerInteractEvent e, NBTTagCompound nbt, String path) {
        // Cancelled up front so the held item's normal use never happens, whether or not the
        // turret is placed.
        e.setCancelled(true);

        // The turret goes into the space on the clicked face; for example, clicking the top of a
        // block targets the block above it.
        Block clicked = e.getClickedBlock().getRelative(e.getBlockFace());
        if (!XBlock.isAir(clicked.getType())) {
            KingdomsLang.TURRETS_BLOCK_OCCUPIED.sendError(e.getPlayer(), "material", KingdomsLang.translateMaterial(XMaterial.matchXMaterial(clicked.getType())));
            return;
        }
        Land land = Land.getLand(clicked);
        // The returned place event is not used here.
        turretPlace(KingdomItemPlaceEvent.fromInteractEvent(e, clicked), e.getPlayer(), clicked, nbt, land, path);
    }

    /**
     * Returns null after sending the player the matching error for any rejection; otherwise
     * returns the event produced by placing the turret.
     */
    public static KingdomItemPlaceEvent<Turret> turretPlace(BlockPlaceEvent e, Player player, Block clicked, NBTTagCompound nbt, Land land, String path) {
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        if (!kp.hasKingdom()) {
            KingdomsLang.NO_KINGDOM_TURRETS_USE.sendError(player);
            return null;
        }
        if (land == null || !land.isClaimed()) {
            KingdomsLang.UNCLAIMED_PLACE_TURRETS.sendError(player);
            return null;
        }

        Kingdom ownerKingdom = land.getKingdom();
        // Players with the TURRETS_BUILD_PLACE plugin permission skip the regulator, kingdom
        // permission, relation and limit checks below.
        if (!KingdomsDefaultPluginPermission.TURRETS_BUILD_PLACE.hasPermission(player, true)) {
            boolean shouldCheck = true;
            Structure regulatorStructure = land.getStructure(s -> s instanceof Regulator);

            if (regulatorStructure != null) {
                Regulator regulator = (Regulator) regulatorStructure;
                // Boolean.TRUE.equals treats a null attribute result like false, so only an
                // explicit grant from the land's Regulator lets the player skip the kingdom
                // checks.
                shouldCheck = !Boolean.TRUE.equals(regulator.hasAttribute(player, Regulator.Attribute.MANAGE_TURRETS));
            }

            if (shouldCheck) {
                if (!kp.hasPermission(StandardKingdomPermission.TURRETS)) {
                    StandardKingdomPermission.TURRETS.sendDeniedMessage(player);
                    return null;
                } else {
                    // The placer's kingdom must hold the MANAGE_TURRETS relation attribute toward
                    // the land's kingdom.
                    if (!StandardRelationAttribute.MANAGE_TURRETS.hasAttribute(kp.getKingdom(), land.getKingdom())) {
                        KingdomsLang.OTHER_KINGDOMS_TURRET_PLACE.sendError(player);
                        return null;
                    }
                }
            }

            int total = getTotalTurretLimitPerLand(ownerKingdom);
            // A limit of zero or less means unlimited; with a limit of 3 and 3 turrets already on
            // the land, a fourth is refused.
            if (total > 0 && land.getTurrets().size() >= total) {
                KingdomsLang.TURRETS_LIMIT.sendError(player, "limit", total);
                return null;
            }
        }

        KingdomItemStyle style = TurretRegistry.getStyle(path);

        // Admins may place the turret regardless of the block beneath it and the biome.
        if (!kp.isAdmin()) {
            if (!style.canBePlacedOn(clicked.getRelative(BlockFace.DOWN))) {
                KingdomsLang.TURRETS_CANT_PLACE.sendError(player);
                return null;
            }
            if (!style.canBePlacedInBiome(clicked.getLocation())) {
                KingdomsLang.TURRETS_CANT_PLACE_IN_BIOME.sendError(player);
                return null;
            }
        }

        SimpleLocation turretLoc = SimpleLocation.of(clicked);
        // Refused when a turret already exists at this exact block location.
        if (land.getTurrets().containsKey(turretLoc)) {
            KingdomsLang.TURRETS_ALREADY_PLACED.sendError(player);
            return null;
        }

        KingdomItem turret = ((TurretType) style.getType()).build(new KingdomItemBuilder<>(style, turretLoc, kp));
        // Restores the turret's saved data from the item's NBT before it is placed.
        turret.setDataFromNBT(nbt);

        KingdomItemPlaceContext context = new KingdomItemPlaceContext();
        context.setCause(e);
        context.setPlayer(kp);
        // Records the item in hand as the source of the turret.
        context.setFromItem(e.getItemInHand());

        return (KingdomItemPlaceEvent<Turret>) turret.place(context);
    }

    public static int getTotalTurretLimitPerLand(Kingdom kingdom) {
        // Evaluates the configured limit expression with the kingdom's placeholders plus
        // misc_upgrades_max_turrets set to the MAX_TURRETS upgrade scaling; the int cast
        // truncates, so 4.7 becomes 4.
        return (int) MathUtils.eval(KingdomsConfig.Turrets.LIMIT.getManager().getMathExpression(), new PlaceholderContextBuilder()
                .withContext(kingdom)
                .raw("misc_upgrades_max_turrets", MiscUpgrade.MAX_TURRETS.getScaling(kingdom)));
    }

    public static List<Turret> breakExtraTurrets(Kingdom kingdom, Land l) {
        List<Turret> turrets = new ArrayList<>();
        double totalTurrets = getTotalTurretLimitPerLand(kingdom);

        // Returns an empty list when there is no limit or the land is at or under it; otherwise
        // the turrets beyond the limit are returned.
        if (totalTurrets <= 0 || l.getTurrets().size() <= totalTurrets) return turrets;
        // Takes every turret from index limit onward, in the turret map's iteration order; for
        // example, a limit of 2 with 5 turrets yields the last three. The outer copy detaches the
        // result from the subList view. The turrets are only returned, not removed.
        turrets = new ArrayList<>(new ArrayList<>(l.getTurrets().values()).subList((int) totalTurrets, l.getTurrets().size()));
        return turrets;
    }

    public static void onTurretBreak(BlockBreakEvent e, KingdomPlayer kp, Turret turret) {
        Player player = e.getPlayer();
        Land land = turret.getLand();

        // admins and players with the bypass permission skip these checks
        if (!kp.isAdmin() && !KingdomsDefaultPluginPermission.TURRETS_BUILD_BREAK.hasPermission(player) && land != null && land.isClaimed()) {
            // Same regulator exemption as in turretPlace: an explicit MANAGE_TURRETS grant skips
            // the relation and permission checks.
            boolean shouldCheck = true;
            Structure regulatorStructure = land.getStructure(s -> s instanceof Regulator);

            if (regulatorStructure != null) {
                Regulator regulator = (Regulator) regulatorStructure;
                shouldCheck = !Boolean.TRUE.equals(regulator.hasAttribute(player, Regulator.Attribute.MANAGE_TURRETS));
            }

            if (shouldCheck) {
                Kingdom kingdom = kp.getKingdom();
                if (!StandardRelationAttribute.MANAGE_TURRETS.hasAttribute(kingdom, land.getKingdom())) {
                    KingdomsLang.OTHER_KINGDOMS_TURRET_BREAK.sendError(player);
                    e.setCancelled(true);
                    return;
                } else if (kingdom != null && !kp.hasPermission(StandardKingdomPermission.TURRETS)) {
                    StandardKingdomPermission.TURRETS.sendDeniedMessage(player);
                    e.setCancelled(true);
                    return;
                }
            }
        }

        // When enabled, the turret item goes to the player instead of dropping, so the remove
        // context is told not to drop it.
        boolean inv = KingdomsConfig.Turrets.TO_INVENTORY_ON_BREAK.getManager().getBoolean();
        KingdomItemRemoveContext context = new KingdomItemRemoveContext();
        context.setCause(e);
        context.setPlayer(kp);
        context.setDropsItem(!inv);

        // If a listener cancels the removal, the block break event is left as it is.
        if (turret.remove(context).isCancelled()) return;

        // Stops the block from dropping its own items, so the only item comes from the turret's
        // removal drop or the inventory grant below.
        e.setDropItems(false);
        Kingdom kingdom = land.getKingdom();

        if (inv && turret.getStyle().hasItem()) {
            // Gives the item to the player, or drops it when it cannot be given.
            XItemStack.giveOrDrop(player, turret.getItem(kingdom));
        }

        turret.playSound("break");
        turret.displayParticle("place");
    }

    public static void onTurretInteract(PlayerInteractEvent e, Land land, Turret turret) {
        Player player = e.getPlayer();

        // With shift-click disabled, a sneaking player's click is not handled as a turret
        // interaction.
        if (player.isSneaking() && KingdomsConfig.Turrets.DISABLE_SHIFT_CLICK.getManager().getBoolean()) {
            Material main = player.getInventory().getItemInMainHand().getType();
            // Denies the block's use only for an empty hand or a non-block item, so a held block
            // can still be placed against the turret.
            if (main == Material.AIR || !main.isBlock()) e.setUseInteractedBlock(Event.Result.DENY);
            return;
        }

        // Cancelled before the checks so a denied player neither uses the block nor opens
        // anything.
        e.setCancelled(true);
        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);

        // Unclaimed lands, and players holding TURRETS_INTERACT, skip the relation and permission
        // checks.
        if (land.isClaimed() && !KingdomsDefaultPluginPermission.TURRETS_INTERACT.hasPermission(player, true)) {
            Kingdom kingdom = kp.getKingdom();
            if (!StandardRelationAttribute.MANAGE_TURRETS.hasAttribute(kingdom, land.getKingdom())) {
                KingdomsLang.OTHER_KINGDOMS_TURRET_INTERACT.sendError(player);
                return;
            } else if (kingdom != null && !kp.hasPermission(StandardKingdomPermission.TURRETS)) {
                StandardKingdomPermission.TURRETS.sendDeniedMessage(player);
                return;
            }
        }
        KingdomItemInteractEvent interact = new KingdomItemInteractEvent<>(e, land, turret);
        // Other listeners can cancel the interact event to stop any GUI from opening.
        Bukkit.getPluginManager().callEvent(interact);
        if (interact.isCancelled()) return;

        // On unclaimed land the player gets an error message and the item GUI from
        // LandProtectionManager instead of the turret type's own GUI.
        if (!land.isClaimed()) {
            KingdomsLang.OTHER_KINGDOMS_TURRET_CAN_TAKE.sendError(player);
            LandProtectionManager.openKingdomItemGUI(player, turret, interact);
            return;
        }

        TurretType turretType = turret.getStyle().getType();
        turretType.open(new KingdomItemGUIContext<>(interact));
    }
}

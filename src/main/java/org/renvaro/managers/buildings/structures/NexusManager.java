/*
 * Builds the nexus menus through which a player manages a kingdom or nation. These cover the main
 * nexus, members and a single member, ranks, settings, shields, banners, relations, the turret and
 * structure shops, powerup, miscellaneous and champion upgrades, and the resource point converter.
 * Each NexusManager serves one group and one viewing player; the constructor resolves the viewer's
 * KingdomPlayer and a placeholder provider that the menus start from. The static block lets the
 * GUI config system open most menus directly, each through a fresh NexusManager. Menus chain
 * through pushed "back" handlers, and actions check permissions, often raise cancellable Bukkit
 * events, then apply changes and reopen the menu to refresh it.
 */
package org.renvaro.managers.buildings.structures;

import java.awt.Color;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.renvaro.commands.general.others.CommandKick;
import org.renvaro.commands.general.ranking.CommandPromote;
import org.renvaro.commands.general.resourcepoints.CommandResourcePointsDeposit;
import org.renvaro.commands.general.resourcepoints.CommandResourcePointsWithdraw;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.accessor.ConfigAccessor;
import org.renvaro.config.implementation.KeyedYamlConfigAccessor;
import org.renvaro.config.implementation.YamlConfigAccessor;
import org.renvaro.constants.economy.DualCost;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.flag.GroupBanner;
import org.renvaro.constants.group.flag.GroupBannerProvider;
import org.renvaro.constants.group.flag.GroupBannerRegistry;
import org.renvaro.constants.group.flag.MinecraftBannerGroupBanner;
import org.renvaro.constants.group.flag.URLGroupBanner;
import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.lands.LogKingdomInvaded;
import org.renvaro.constants.group.model.logs.misc.LogKingdomPacifismStateChange;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseStructure;
import org.renvaro.constants.group.model.logs.purchases.kingdomitem.LogPurchaseTurret;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.upgradable.MiscUpgrade;
import org.renvaro.constants.group.upgradable.Powerup;
import org.renvaro.constants.group.upgradable.StandardKingdomUpgrade;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.group.upgradable.champion.StandardChampionUpgrade;
import org.renvaro.constants.item.KingdomItemCreateSettings;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.namespaces.DefaultTaxes;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.constants.themes.MainTheme;
import org.renvaro.events.general.ChampionChangeEvent;
import org.renvaro.events.general.GroupBannerChangeEvent;
import org.renvaro.events.general.GroupResourcePointConvertEvent;
import org.renvaro.events.general.GroupShieldPurchaseEvent;
import org.renvaro.events.general.ranks.PlayerRankChangeContext;
import org.renvaro.events.general.ranks.RankEvent;
import org.renvaro.events.general.ranks.RankIdentifier;
import org.renvaro.events.general.upgrade.GroupUpgradeToggleEvent;
import org.renvaro.events.general.upgrade.KingdomChampionUpgradeUpgradeEvent;
import org.renvaro.events.general.upgrade.KingdomMiscUpgradeToggleEvent;
import org.renvaro.events.general.upgrade.KingdomMiscUpgradeUpgradeEvent;
import org.renvaro.events.general.upgrade.KingdomPowerupUpgradeEvent;
import org.renvaro.events.general.upgrade.UpgradeEvent;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.GUIBuilder;
import org.renvaro.gui.GUIConfig;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.InventoryInteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.gui.OptionCategory;
import org.renvaro.gui.OptionHandler;
import org.renvaro.gui.ReusableOptionHandler;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.compiler.builders.MessageObjectBuilder;
import org.renvaro.locale.messenger.Messenger;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.ThemeManager;
import org.renvaro.managers.buildings.limit.BuildingLimitType;
import org.renvaro.managers.buildings.limit.BuildingLimiter;
import org.renvaro.managers.interrupt.EventInterruptHandle;
import org.renvaro.managers.interrupt.EventInterrupterCenter;
import org.renvaro.managers.interrupt.GUIProtectionInterrupter;
import org.renvaro.managers.land.protection.MiscUpgradeManager;
import org.renvaro.managers.logger.LogAndStatsManager;
import org.renvaro.managers.logger.gui.AuditLogGUI;
import org.renvaro.managers.mails.MailUserAgent;
import org.renvaro.managers.resourcepoints.ConvertedResourcePoints;
import org.renvaro.managers.resourcepoints.ResourcePointManager;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.scheduler.TaskThreadType;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.cooldown.Cooldown;
import org.renvaro.utils.internal.XObject;
import org.renvaro.utils.internal.enumeration.OrderedSet;
import org.renvaro.utils.internal.numbers.Numbers;
import org.renvaro.utils.string.Strings;
import org.renvaro.utils.time.CooldownCalc;
import org.renvaro.utils.time.TimeFormatter;
import org.renvaro.utils.time.TimeUtils;

public final class NexusManager {
    /**
     * Static, so the cooldown is shared by every NexusManager and keyed by group id rather than by
     * player. A cooldown entry is added only after a flag is successfully changed in openBanners,
     * and the left-click flag handler checks it for non-admins.
     */
    private static final Cooldown<UUID> flagCooldown = new Cooldown<>();

    /**
     * The kingdom or nation that every menu reads and changes; the constructor rejects null.
     */
    private final Group group;
    /**
     * The player the menus are opened for and who receives every message.
     */
    private final Player viewer;
    /**
     * Resolved from the viewer once in the constructor; used for admin bypasses, rank permission
     * checks and as the actor recorded on raised events.
     */
    private final KingdomPlayer kingdomPlayer;
    /**
     * Built once per instance. prepareGui hands it to the GUI as is, while openSettings and
     * openMembers clone it before adding menu-specific values so those values do not leak into
     * other menus.
     */
    private final MessagePlaceholderProvider placeholders;
    /**
     * The group cast to Kingdom, or null when the group is a nation; code reading kingdom-only
     * data such as upgrades, nexus chest or invasions goes through this field.
     */
    private final Kingdom kingdom;
    /**
     * True for nation groups; picks the nation variants of the banner and relation GUIs.
     */
    private final boolean nation;

    static {
        // Each registration maps a GUI type to a factory that gets the opening context, builds a
        // new NexusManager for the context's kingdom and sender, and returns the opened GUI (null
        // when nothing opened). Menus opened this way have no parent, so their "back" buttons
        // close the inventory instead of reopening the nexus.
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_NEXUS, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openNexus());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_STRUCTURES, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openStructures());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_TURRETS, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openTurrets());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_SETTINGS, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openSettings());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_RELATIONS, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openRelations(gui -> gui.push("back", () -> context.senderAsPlayer().closeInventory())));
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_MEMBERS, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openMembers(0));
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_RANKS_RANKS, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openRanks());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_SHIELDS, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openShields());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_CHAMPION$UPGRADES, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openChampionUpgrades());
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_MISC$UPGRADES, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openMiscUpgrades());
        // Returns null when MailUserAgent yields no mailbox for this sender and kingdom; otherwise
        // opens the mailbox and hands it back to the GUI system.
        GUIConfig.registerIndependentGUI(KingdomsGUI.MAILS_MAILBOX, context -> {
            InteractiveGUI mailbox;
            if ((mailbox = MailUserAgent.getMailbox(context.senderAsPlayer(), context.getKingdom(), gui -> gui.push("back", () -> context.senderAsPlayer().closeInventory()))) == null) return null;
            mailbox.open();
            return mailbox;
        });
        // The audit log starts at page 0; its callback adds a closing "back" button and then opens
        // the log GUI itself.
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_LOGS, context -> {
            Player player = context.senderAsPlayer();
            return new AuditLogGUI(player, context.getKingdom(), 0, gui -> {
                gui.push("back", player::closeInventory);
                gui.open();
            }).openGUI();
        });
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_RESOURCE$POINTS$CONVERTER, context -> new NexusManager(context.getKingdom(), context.senderAsPlayer()).openRp(gui -> gui.push("back", () -> context.senderAsPlayer().closeInventory())));
        // With an argument, the named player must resolve and belong to the context kingdom;
        // without one, the sender's own member page is shown.
        GUIConfig.registerIndependentGUI(KingdomsGUI.STRUCTURES_NEXUS_MEMBER, context -> {
            KingdomPlayer member;
            if (context.hasArgs(1)) {
                OfflinePlayer memberOffline;
                // When the first argument resolves to no player, null is returned and nothing
                // opens.
                if ((memberOffline = context.getOfflinePlayer(0)) == null) return null;
                member = KingdomPlayer.getKingdomPlayer(memberOffline);
                // A player outside the sender's kingdom gets an error and no menu, so this entry
                // point cannot show members of other kingdoms.
                if (!context.getKingdom().isMember(member)) {
                    context.sendError(KingdomsLang.NOT_FOUND_IN_YOUR_KINGDOM);
                    return null;
                }
            } else {
                member = context.getKingdomPlayer();
            }
            return new NexusManager(context.getKingdom(), context.senderAsPlayer()).openMember(member, gui -> gui.push("back", () -> context.senderAsPlayer().closeInventory()));
        });
    }

    /**
     * Throws NullPointerException with a message when the group or the player is null, so every
     * menu can use both fields without null checks.
     */
    public NexusManager(Group group, Player player) {
        this.group = Objects.requireNonNull(group, "Group cannot be null");
        this.viewer = Objects.requireNonNull(player, "Viewer player cannot be null");
        // Looked up from the Bukkit player; every later permission and admin check reads this
        // object.
        this.kingdomPlayer = KingdomPlayer.getKingdomPlayer(player);
        this.nation = group instanceof Nation;
        // Nation groups leave this null, which the kingdom-only menus depend on never meeting.
        this.kingdom = group instanceof Kingdom ? (Kingdom) group : null;
        // Built last because buildPlaceholders reads the viewer and kingdom fields assigned just
        // above.
        this.placeholders = buildPlaceholders();
    }

    /**
     * Sets "is_member" and then picks whose placeholders the menus resolve against. A member
     * viewer is used directly; for an outsider it is the kingdom's king (or the nation capital's
     * king) when an owner exists, otherwise the group itself. For example, an outsider viewing an
     * owned kingdom sees values resolved for that kingdom's king. openResourcePoints calls this
     * again to get a fresh provider on each rebuild.
     */
    private MessagePlaceholderProvider buildPlaceholders() {
        MessagePlaceholderProvider placeholders = new MessagePlaceholderProvider();

        if (kingdom != null) {
            boolean isMember = kingdom.isMember(viewer);
            placeholders.raw("is_member", isMember);
            if (isMember) {
                return placeholders.withContext(viewer);
            } else {
                // The king is fetched as an offline player by id, so the context works whether or
                // not the king is online.
                return kingdom.hasOwner() ? placeholders.withContext(Bukkit.getOfflinePlayer(kingdom.getKingId())) : placeholders.withContext(kingdom);
            }
        } else {
            // Reached only when the group is not a Kingdom; the cast assumes the only other group
            // type is Nation and throws ClassCastException for any other.
            Nation nation = (Nation) this.group;

            boolean isMember = nation.isMember(viewer);
            placeholders.raw("is_member", isMember);
            if (isMember) {
                return placeholders.withContext(viewer);
            } else {
                // For nations, ownership is taken from the capital kingdom's king.
                return nation.getCapital().hasOwner() ? placeholders.withContext(nation.getCapital().getKing().getOfflinePlayer()) : placeholders.withContext(nation);
            }
        }
    }

    /**
     * Holders of the structures-interact plugin permission pass every check in hasPermission,
     * whatever their kingdom or rank.
     */
    public static boolean admin(Player player) {
        return KingdomsDefaultPluginPermission.STRUCTURES_INTERACT.hasPermission(player, false);
    }

    /**
     * Empty on purpose as far as the code goes: calling any static method loads the class, which
     * runs the static block above and registers all the independent GUIs.
     */
    public static void init() {
    }

    /**
     * Opens the menu only when nexus() produced one; the return is null when the permission check
     * failed or the GUI could not be prepared.
     */
    public final InteractiveGUI openNexus() {
        InteractiveGUI gui;
        if ((gui = nexus()) != null) gui.open();
        return gui;
    }

    /**
     * Builds, without opening, the kingdom nexus: navigation buttons plus one option per
     * registered powerup.
     */
    public final InteractiveGUI nexus() {
        // checkGroup is false here, so only the viewer's rank permission is tested and belonging
        // to this group is not required.
        if (!checkPermission(StandardKingdomPermission.NEXUS, false)) {
            StandardKingdomPermission.NEXUS.sendDeniedMessage(viewer);
            return null;
        }
        InteractiveGUI gui;
        if ((gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_NEXUS)) == null) return null;
        gui
                .push("members", () -> openMembers(0))
                .push("settings", this::openSettings)
                .push("ranks", this::openRanks)
                .push("nexus-chest", this::openNexusChest)
                .push("misc-upgrades", this::openMiscUpgrades)
                .push("champion-upgrades", this::openChampionUpgrades)
                .push("structures", this::openStructures)
                .push("turrets", this::openTurrets)
                .push("resource-points", () -> {
                    // The converter's "back" first returns any items still placed in it and only
                    // then reopens the nexus, so leaving the converter gives those items back.
                    openRp(gui2 -> {
                        gui2.push("back", () -> {
                            ((InventoryInteractiveGUI) gui2).returnItems();
                            openNexus();
                        });
                    });
                })
        ;
        gui.push("mailbox", () -> {
            InteractiveGUI mailbox;
            // Without a mailbox the click does nothing; the mailbox's own "back" leads to the
            // nexus.
            if ((mailbox = MailUserAgent.getMailbox(viewer, kingdom, gui1 -> gui1.push("back", this::openNexus))) == null) return;
            mailbox.open();
        });
        // The audit log opens at page 0 with a "back" button that returns here.
        gui.push("logs", () -> new AuditLogGUI(viewer, kingdom, 0, gui1 -> {
            gui1.push("back", this::openNexus);
            gui1.open();
        }).openGUI());

        // One option per registered powerup. The max level is computed once while building, from
        // the GUI's message context, and each click compares against that captured value.
        for (Powerup powerup : Powerup.getRegistry().getRegistry().values()) {
            Powerup selected = powerup;
            int maxLevel = selected.getMaxLevel(gui.getMessageContext());
            MessagePlaceholderProvider provider = new MessagePlaceholderProvider().raw("powerup", selected.getDisplayName());
            // Fills the shared level, cost and scaling placeholders before the option is
            // configured with this provider.
            fillUpgradePlaceholders(selected, kingdom, provider);

            gui
                    .option(selected.getConfigName())
                    .setSettings(provider)
                    .onNormalClicks(handler -> {
                        Messenger messenger;
                        // evaluateConditions returns a messenger describing the first failed
                        // condition, or null when all pass; here it applies to admins as well.
                        if ((messenger = selected.evaluateConditions(provider)) != null) {
                            messenger.sendError(viewer);
                            return;
                        }

                        // Checked with checkGroup true, so the viewer must belong to this group
                        // and hold the UPGRADE rank permission unless they are a plugin admin.
                        if (!checkPermission(StandardKingdomPermission.UPGRADE, true)) {
                            StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
                            return;
                        }

                        // The level is read again at click time rather than at build time, so
                        // repeated clicks see the newest level.
                        int level = kingdom.getUpgradeLevel(selected);
                        // For example, a powerup at level 5 with max level 5 is refused here
                        // before any cost is checked.
                        if (level >= maxLevel) {
                            handler.sendError(KingdomsLang.UPGRADES_POWERUP_MAX);
                            return;
                        }
                        long cost = kingdom.getUpgradeCost(selected);
                        // Admins skip both the balance check here and the deduction below.
                        if (!kingdomPlayer.isAdmin() && !kingdom.getResourcePoints().has(cost)) {
                            handler.sendError(KingdomsLang.UPGRADES_POWERUP_NOT_ENOUGH_RESOURCEPOINTS);
                            return;
                        }

                        // Listeners can cancel the upgrade or change its new level; the level
                        // stored is the one read back from the event, while the amount deducted is
                        // the cost computed here.
                        UpgradeEvent event = new KingdomPowerupUpgradeEvent(kingdom, selected, kingdomPlayer, level, level + 1, cost);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) return;

                        if (!kingdomPlayer.isAdmin()) {
                            kingdom.getResourcePoints().add(-cost);
                        }

                        // Stored after the deduction, so an upgrade is never recorded for a
                        // non-admin whose resource points were not taken.
                        kingdom.setUpgradeLevel(selected, event.getNewLevel());

                        handler.getMessageContext().raw("new_level", event.getNewLevel());
                        handler.sendMessage(KingdomsLang.UPGRADES_POWERUP_UPGRADE);

                        // Reopening rebuilds every option, so level, cost and max placeholders
                        // reflect the upgrade.
                        openNexus();
                    }).done();
        }
        return gui;
    }

    /**
     * All menus built through this share the instance's placeholder provider directly, without a
     * clone.
     */
    private InteractiveGUI prepareGui(KingdomsGUI gui) {
        return GUIAccessor.prepare(viewer, gui, placeholders);
    }

    /**
     * Sells turret items. Requires the TURRETS rank permission in this group. A style with no item
     * configured throws IllegalStateException, so one bad style stops the whole menu from opening.
     */
    public final InteractiveGUI openTurrets() {
        if (!checkPermission(StandardKingdomPermission.TURRETS, true)) {
            StandardKingdomPermission.TURRETS.sendDeniedMessage(viewer);
            return null;
        }

        InteractiveGUI gui;
        if ((gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_TURRETS)) == null) return null;

        gui.push("back", this::openNexus);

        // Captured once; each click checks the live inventory through this reference.
        PlayerInventory inventory = viewer.getInventory();
        for (Map.Entry<String, TurretStyle> entry : TurretRegistry.get().getStyles().entrySet()) {
            TurretStyle turretStyle = entry.getValue();
            // The cost is computed when the menu is built, so the price shown is the price charged
            // until the menu is reopened.
            DualCost cost = turretStyle.getCost(kingdom);
            if (!turretStyle.hasItem()) throw new IllegalStateException("Misconfigured turret '" + turretStyle.getName() + "' no 'item' option present.");

            gui
                    .option(Strings.configOption(entry.getKey()))
                    .var("cost", cost.getResourcePoints())
                    .var("rp", cost.getResourcePoints())
                    .var("money", cost.getMoney())
                    .var("turret", turretStyle.getDisplayName())
                    .onNormalClicks(handler -> {
                        Messenger messenger;
                        // Non-admins must pass the style's "purchase" conditions, evaluated with
                        // the kingdom as context.
                        if (!kingdomPlayer.isAdmin() && (messenger = turretStyle.evaluateConditions(new MessagePlaceholderProvider().withContext(kingdom), "purchase")) != null) {
                            messenger.sendError(viewer);
                            return;
                        }

                        // firstEmpty returns -1 when no slot is free; the purchase is refused
                        // before anything is charged and the menu closes.
                        if (inventory.firstEmpty() == -1) {
                            KingdomsLang.NEXUS_TURRET_INVENTORY_FULL.sendMessage(viewer);
                            viewer.closeInventory();
                            return;
                        }

                        if (!kingdomPlayer.isAdmin()) {
                            // Both resource points and bank money must cover the price before
                            // either is deducted, so a failed purchase never takes one of the two.
                            if (!kingdom.getResourcePoints().has(cost.getResourcePoints()) || !kingdom.getBank().has(cost.getMoney())) {
                                handler.sendError(KingdomsLang.NEXUS_TURRET_COST);
                                return;
                            }
                            kingdom.getResourcePoints().add(-cost.getResourcePoints());
                            kingdom.getBank().add(-cost.getMoney());
                        }

                        // The item is built for this kingdom and buyer; admins receive it without
                        // paying.
                        ItemStack item = turretStyle.buildItem(new KingdomItemCreateSettings(kingdom, kingdomPlayer)).getItem();
                        inventory.addItem(item);

                        // Publish message and log
                        handler.sendMessage(KingdomsLang.NEXUS_TURRET_PURCHASED);
                        // Records the purchase: a fresh log for one turret, plus a function that
                        // rebuilds a turret log from an existing log's cost and amount for this
                        // viewer and style; how the two are combined is left to
                        // LogAndStatsManager.
                        LogAndStatsManager.handlePurchase(kingdom,
                                new LogPurchaseTurret((long) cost.getResourcePoints(), viewer.getUniqueId(), 1, turretStyle),
                                log -> new LogPurchaseTurret(log.getResourcePointsCost(), viewer.getUniqueId(), log.getAmount(), turretStyle)
                        );
                    }).done();
        }

        gui.open();
        return gui;
    }

    /**
     * Sells structure items, following the same flow as openTurrets with structure messages and
     * logs.
     */
    public final InteractiveGUI openStructures() {
        if (!checkPermission(StandardKingdomPermission.STRUCTURES, true)) {
            StandardKingdomPermission.STRUCTURES.sendDeniedMessage(viewer);
            return null;
        }

        InteractiveGUI gui;
        if ((gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_STRUCTURES)) == null) return null;

        gui.push("back", this::openNexus);

        PlayerInventory inventory = viewer.getInventory();
        // Unlike turrets, options are named by the style's name rather than by a converted config
        // key.
        for (StructureStyle structureStyle : StructureRegistry.get().getStyles().values()) {
            // Nexus-type styles are skipped, so a nexus can never be bought from this menu.
            if (structureStyle.getType().isNexus()) continue;

            DualCost cost = structureStyle.getCost(kingdom);
            if (!structureStyle.hasItem())
                throw new IllegalStateException("Misconfigured structure '" + structureStyle.getName() + "' no 'item' option present.");

            gui.option(structureStyle.getName())
                    .var("cost", cost.getResourcePoints())
                    .var("rp", cost.getResourcePoints())
                    .var("money", cost.getMoney())
                    .var("structure", structureStyle.getDisplayName())
                    .onNormalClicks(handler -> {
                        // The free-slot check comes first and applies to admins too; unlike the
                        // turret shop, the menu stays open.
                        if (inventory.firstEmpty() == -1) {
                            KingdomsLang.NEXUS_STRUCTURE_INVENTORY_FULL.sendError(viewer);
                            return;
                        }

                        // Conditions and both costs apply only to non-admins; as in the turret
                        // shop, both balances are checked before either is deducted.
                        if (!kingdomPlayer.isAdmin()) {
                            Messenger messenger;
                            if ((messenger = structureStyle.evaluateConditions(new MessagePlaceholderProvider().withContext(kingdom), "purchase")) != null) {
                                messenger.sendError(viewer);
                                return;
                            }

                            if (!kingdom.getResourcePoints().has(cost.getResourcePoints()) || !kingdom.getBank().has(cost.getMoney())) {
                                handler.sendError(KingdomsLang.NEXUS_STRUCTURE_COST);
                                return;
                            }
                            kingdom.getResourcePoints().add(-cost.getResourcePoints());
                            kingdom.getBank().add(-cost.getMoney());
                        }

                        // Built for this kingdom and buyer, then added through XItemStack rather
                        // than PlayerInventory.addItem.
                        ItemStack item = structureStyle.buildItem(new KingdomItemCreateSettings(kingdom, kingdomPlayer)).getItem();
                        XItemStack.addItems(viewer.getInventory(), false, item);

                        // Publish message and log
                        handler.sendMessage(KingdomsLang.NEXUS_STRUCTURE_PURCHASED);
                        // Logged the same way as turrets, with one unit per click and the resource
                        // point part of the cost.
                        LogAndStatsManager.handlePurchase(kingdom,
                                new LogPurchaseStructure((long) cost.getResourcePoints(), viewer.getUniqueId(), 1, structureStyle),
                                log -> new LogPurchaseStructure(log.getResourcePointsCost(), viewer.getUniqueId(), log.getAmount(), structureStyle)
                        );
                    }).done();
        }

        gui.open();
        return gui;
    }

    /**
     * Opens the kingdom's shared nexus chest inventory. Three gates apply in order: the
     * NEXUS_CHEST rank permission in this group, a creative-mode block, and membership for
     * non-admins. Returns nothing, since the chest is a plain inventory rather than an
     * InteractiveGUI.
     */
    public final void openNexusChest() {
        if (!checkPermission(StandardKingdomPermission.NEXUS_CHEST, true)) {
            StandardKingdomPermission.NEXUS_CHEST.sendDeniedMessage(viewer);
            return;
        }
        // Non-admins in creative mode are refused unless they hold the creative bypass permission.
        if (!kingdomPlayer.isAdmin() && viewer.getGameMode() == GameMode.CREATIVE && !KingdomsDefaultPluginPermission.GUIS_BYPASS_CREATIVE.hasPermission(viewer, false)) {
            KingdomsLang.GUIS_CREATIVE.sendError(viewer);
            return;
        }

        if (!kingdomPlayer.isAdmin() && !kingdom.isMember(kingdomPlayer)) {
            KingdomsLang.NEXUS_CHEST_OTHERS.sendMessage(viewer);
            viewer.closeInventory();
            return;
        }

        XSound.BLOCK_CHEST_OPEN.record().soundPlayer().forPlayers(viewer).play();
        // Opens the inventory returned by getOriginal, so players edit the chest's contents
        // directly.
        viewer.openInventory(kingdom.getNexusChest().getOriginal());
    }

    /**
     * Entry point for a new converter: passing no GUI to reopen makes openResourcePoints build a
     * fresh GUI with a fresh lock.
     */
    public final InventoryInteractiveGUI openRp(Consumer<InteractiveGUI> then) {
        return openResourcePoints(then, null, null);
    }

    /**
     * Two modes. With reopen null it creates a lock and a new inventory GUI with total_worth 0 and
     * opens it. With reopen set, called after items move, it resets the options of that same GUI,
     * recomputes total_worth from the items now placed, registers all options again and refreshes
     * the remaining slots without reopening. Every rebuild of one converter shares one
     * ReentrantLock, held for the whole build and released in finally, so rebuilds of that GUI run
     * one at a time.
     */
    private InventoryInteractiveGUI openResourcePoints(Consumer<InteractiveGUI> then, InventoryInteractiveGUI reopen, Lock lock) {
        if (reopen == null) {
            lock = new ReentrantLock();
        }

        lock.lock();
        try {
            InventoryInteractiveGUI gui;
            // A fresh provider on every build, because total_worth changes as items are added or
            // removed.
            MessagePlaceholderProvider placeholders = buildPlaceholders();

            if (reopen == null) {
                placeholders.raw("total_worth", 0);
                // Kingdoms and nations get different converter layouts.
                gui = (InventoryInteractiveGUI) new GUIBuilder(group instanceof Kingdom ? KingdomsGUI.STRUCTURES_NEXUS_RESOURCE$POINTS$CONVERTER : KingdomsGUI.STRUCTURES_NEXUS_NATION_RESOURCE$POINTS$CONVERTER)
                        .forPlayer(viewer)
                        .withSettings(placeholders)
                        .inventoryGUIOnly()
                        .build();
            } else {
                gui = reopen;
                gui.resetOptions();
                // Only the items in interactable slots count; they are stacked before conversion
                // so the preview sees the same list that "apply" converts.
                List<ItemStack> items = XItemStack.stack(gui.getInteractableItems());
                // The preview value is the converted total worth; for example, once items are
                // placed, the rebuilt menu shows their combined worth instead of 0.
                gui.setMessageContext(placeholders.raw("total_worth", ResourcePointManager.convertToResourcePoints(items, null).getTotalWorth()));
            }

            // The builder can yield null, in which case nothing is registered and the caller gets
            // null.
            if (gui == null) {
                return null;
            }

            KingdomPlayer clickingPlayer = KingdomPlayer.getKingdomPlayer(viewer);
            Lock finalLock = lock;
            // Each delayed change to an interactable slot rebuilds this same GUI through the
            // reopen path with the same lock and the same then callback.
            gui.onDelayedInteractableSlot(handler -> {
                openResourcePoints(then, gui, finalLock);
            });

            // Set only after a donation that was not cancelled; the close handler returns the
            // placed items only while it is false.
            AtomicBoolean applied = new AtomicBoolean(false);
            // Converts everything placed and donates it through the viewer's KingdomPlayer;
            // listeners of the returned event may cancel it or change the amount and leftovers.
            gui.push("apply", () -> {
                List<ItemStack> items = XItemStack.stack(gui.getInteractableItems());
                ConvertedResourcePoints resourcePoints = ResourcePointManager.convertToResourcePoints(items, null);

                GroupResourcePointConvertEvent event;
                if (!(event = clickingPlayer.donate(group, resourcePoints)).isCancelled()) {
                    double rp = event.getAmount();
                    Collection<ItemStack> leftOvers = event.getLeftOvers();

                    // The group gains the event's amount, not necessarily the converted worth;
                    // leftovers are handed back or dropped at the viewer.
                    group.getResourcePoints().add(rp);
                    if (leftOvers != null)
                        XItemStack.giveOrDrop(viewer, true, leftOvers.toArray(new ItemStack[0]));

                    KingdomsLang.NEXUS_RESOURCE_POINTS.sendMessage(viewer, "amount", Numbers.toFancyNumber(rp));
                    applied.set(true);
                }

                // A new converter opens whether or not the donation went through.
                openRp(then);
            });

            // Deposit and withdraw exist only for kingdoms; a nation converter offers only
            // "apply".
            Kingdom kingdom = group instanceof Kingdom ? (Kingdom) group : null;
            if (kingdom != null) {
                // Before prompting, placed items are returned and the returnable list cleared, so
                // the items are not handed back a second time when the GUI later closes. The
                // second lambda receives the text the player types in the conversation.
                gui.push("deposit", () -> {
                    if (ServiceHandler.bankServiceNotAvailable(viewer)) return;
                    gui.returnItems();
                    gui.clearReturnableItems();
                    KingdomsLang.NEXUS_RESOURCE_POINTS_ENTER_VALUE.sendMessage(viewer);
                    gui.startConversation("deposit", true);
                }, value -> {
                    long points;
                    try {
                        // Text that is not a whole number, such as "12.5" or "abc", gets the
                        // invalid-number error and the conversation is not ended.
                        points = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        KingdomsLang.INVALID_NUMBER.sendError(viewer, new MessagePlaceholderProvider().raws("needed", "rp", "arg", value).withContext(viewer));
                        return;
                    }

                    // Zero and negative amounts are refused with their own messages; for example
                    // "0" gets the zero message and "-5" the negative one.
                    if (points == 0) {
                        KingdomsLang.COMMAND_RESOURCEPOINTS_ZERO.sendError(viewer);
                        return;
                    }
                    if (points < 0) {
                        KingdomsLang.COMMAND_RESOURCEPOINTS_NEGATIVE.sendError(viewer);
                        return;
                    }

                    // The deposit runs as a sync task through the scheduler. Only a successful
                    // deposit ends the conversation and opens a new converter.
                    Kingdoms.taskScheduler().run(TaskThreadType.SYNC, () -> {
                        if (CommandResourcePointsDeposit.handleDeposit(clickingPlayer, viewer, kingdom, points)) {
                            gui.endConversation();
                            openRp(then);
                        }
                    });
                }).push("withdraw", () -> {
                    if (ServiceHandler.bankServiceNotAvailable(viewer)) return;
                    gui.returnItems();
                    gui.clearReturnableItems();
                    KingdomsLang.NEXUS_RESOURCE_POINTS_ENTER_VALUE.sendMessage(viewer);
                    gui.startConversation("withdraw", true);
                }, value -> {
                    long points;
                    try {
                        points = Long.parseLong(value);
                    } catch (NumberFormatException e) {
                        KingdomsLang.INVALID_NUMBER.sendError(viewer, new MessagePlaceholderProvider().raws("needed", "rp", "arg", value).withContext(viewer));
                        return;
                    }

                    if (points == 0) {
                        KingdomsLang.COMMAND_RESOURCEPOINTS_ZERO.sendError(viewer);
                        return;
                    }
                    if (points < 0) {
                        KingdomsLang.COMMAND_RESOURCEPOINTS_NEGATIVE.sendError(viewer);
                        return;
                    }

                    Kingdoms.taskScheduler().run(TaskThreadType.SYNC, () -> {
                        // As with deposit, the conversation ends and a new converter opens only
                        // when the withdrawal succeeds.
                        if (CommandResourcePointsWithdraw.handleWithdraw(clickingPlayer, viewer, kingdom, points)) {
                            gui.endConversation();
                            openRp(then);
                        }
                    });
                });
            }

            // Closing without a successful apply gives the placed items back.
            gui.onClose(() -> {
                if (!applied.get()) {
                    gui.returnItems();
                }
            });
            // Runs on every build, including rebuilds after resetOptions, so caller-added buttons
            // such as "back" are registered again each time.
            then.accept(gui);
            // Only the first build opens the GUI; rebuilds refresh the slots of the already open
            // one.
            if (reopen == null) gui.open();
            else gui.setRemainingOptions();

            return gui;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The normal in-game entry, so membership is enforced for non-admins.
     */
    public final InteractiveGUI openMiscUpgrades() {
        return openMiscUpgrades(false);
    }

    /**
     * Non-admins must belong to this kingdom unless apiCall is true, and always need the UPGRADE
     * rank permission in this group; plugin admins skip both checks. Failing either closes the
     * inventory.
     */
    public final InteractiveGUI openMiscUpgrades(boolean apiCall) {
        if (!admin(viewer)) {
            if (!apiCall && !kingdom.isMember(kingdomPlayer)) {
                KingdomsLang.NEXUS_MISC_UPGRADES_OTHERS.sendError(viewer);
                viewer.closeInventory();
                return null;
            }

            if (!checkPermission(StandardKingdomPermission.UPGRADE, true)) {
                StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
                viewer.closeInventory();
                return null;
            }
        }

        InteractiveGUI gui;
        gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_MISC$UPGRADES);
        gui.push("back", this::openNexus);
        // Stored misc upgrade levels carry their state in the sign: 0 means never upgraded, a
        // positive level means enabled and a negative one means disabled at that absolute level.
        // For example, level 3 becomes -3 when disabled and 3 again when re-enabled.
        for (MiscUpgrade upgrade : MiscUpgrade.getRegistry().getRegistry().values()) {
            MiscUpgrade selected = upgrade;

            Messenger name = selected.getDisplayName();
            // Read at build time only for the "enabled" placeholder; each click reads the level
            // again.
            int currentLevel = kingdom.getMiscUpgrades().getOrDefault(selected.getNamespace(), 0);
            // Taken as an absolute value, so a negative cost result is still shown and charged as
            // a positive amount.
            long cost = Math.abs(kingdom.getUpgradeCost(selected));
            // Invasions counted for this kingdom, 0 when it has no entry; the allowed count is the
            // INVASIONS upgrade's scaling truncated to an int.
            int invasions = MiscUpgradeManager.getInvasionCooldown().getOrDefault(kingdom.getId(), 0);
            int allowedInvasions = (int) MiscUpgrade.INVASIONS.getScaling(kingdom);

            OptionHandler option = gui.option(selected.getNamespace().getConfigOptionName());
            MessagePlaceholderProvider provider = option.getMessageContext().withContext(kingdom);
            fillUpgradePlaceholders(selected, kingdom, provider);

            // Negative limits are shown as NONE in the placeholders below.
            BuildingLimiter structures = BuildingLimiter.ofTurrets(kingdom);
            int maxTurretsPerLand = structures.getLimit(BuildingLimitType.PER_LAND);
            int maxTurretsTotal = structures.getLimit(BuildingLimitType.TOTAL);

            // "toggle" starts false here and is set true only when the commands of a right-click
            // toggle run.
            provider.raws("enabled", currentLevel >= 0,
                    "toggle", false,
                    "invasions", invasions, "invasion-limit", allowedInvasions,
                    "max_turrets_per_land", maxTurretsPerLand < 0 ? KingdomsLang.NONE : maxTurretsPerLand,
                    "max_turrets_total", maxTurretsTotal < 0 ? KingdomsLang.NONE : maxTurretsTotal,
                    "invasion-refresh-cooldown", TimeFormatter.of(MiscUpgradeManager.getInvadeRefreshCd(kingdom))
            );

            option.on(ClickType.LEFT, () -> {
                Messenger messenger;
                // Non-admins must pass the upgrade's conditions, evaluated with this option's
                // provider.
                if (!kingdomPlayer.isAdmin() && (messenger = selected.evaluateConditions(provider)) != null) {
                    messenger.sendError(viewer);
                    return;
                }

                int level = kingdom.getMiscUpgrades().getOrDefault(selected.getNamespace(), 0);
                // A disabled upgrade is re-enabled on left click instead of being upgraded, with
                // no cost charged; the stored level becomes positive again.
                if (level < 0) {
                    GroupUpgradeToggleEvent event = new KingdomMiscUpgradeToggleEvent(kingdom, selected, kingdomPlayer, true);
                    Bukkit.getPluginManager().callEvent(event);
                    if (event.isCancelled()) return;

                    KingdomsLang.UPGRADES_MISC_ENABLED.sendMessage(viewer,
                            "upgrade", name,
                            "level", level + 1,
                            "cost", cost
                    );
                    kingdom.getMiscUpgrades().put(selected.getNamespace(), -level);
                    openMiscUpgrades();
                    return;
                }

                // The max level is computed with the option's provider, so it can depend on the
                // kingdom's placeholders.
                if (level >= selected.getMaxLevel(provider)) {
                    KingdomsLang.UPGRADES_MISC_MAX.sendError(viewer, "upgrade", name);
                    return;
                }
                if (!kingdomPlayer.isAdmin() && !kingdom.getResourcePoints().has(cost)) {
                    KingdomsLang.UPGRADES_MISC_NOT_ENOUGH_RESOURCEPOINTS.sendError(viewer, "upgrade", name,
                            "level", level + 1, "cost", cost);
                    return;
                }

                // The new level stored comes from the event, so listeners can change it; the
                // deduction uses the cost computed at build time.
                UpgradeEvent event = new KingdomMiscUpgradeUpgradeEvent(kingdom, selected, kingdomPlayer, level, level + 1, cost);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;

                if (!kingdomPlayer.isAdmin()) {
                    kingdom.getResourcePoints().add(-cost);
                }
                int newLevel = event.getNewLevel();
                // Commands run with the new level before the level is stored.
                selected.executeCommands(provider, newLevel);
                kingdom.setUpgradeLevel(selected, newLevel);
                KingdomsLang.UPGRADES_MISC_UPGRADE.sendMessage(viewer,
                        "upgrade", name,
                        "level", level,
                        "new_level", newLevel,
                        "cost", cost
                );
                // Raising chest size updates the nexus chest right away.
                if (selected == MiscUpgrade.CHEST_SIZE) kingdom.updateChest();
                openMiscUpgrades();
            }).on(ClickType.RIGHT, () -> {
                int level = kingdom.getMiscUpgrades().getOrDefault(selected.getNamespace(), 0);
                // Upgrades that cannot be disabled only get a message.
                if (!selected.canBeDisabled()) {
                    KingdomsLang.UPGRADES_MISC_CANNOT_BE_DISABLED.sendMessage(viewer,
                            "upgrade", selected.toString(),
                            "level", 0,
                            "cost", cost
                    );
                    return;
                }
                // Level 0 means never upgraded, so there is nothing to toggle.
                if (level == 0) {
                    KingdomsLang.UPGRADES_MISC_NOT_UPGRADED.sendMessage(viewer,
                            "upgrade", name,
                            "level", 0,
                            "cost", cost
                    );
                    return;
                }

                // Negative means currently disabled, so this click enables it.
                boolean willBeEnabled = level < 0;
                GroupUpgradeToggleEvent event = new KingdomMiscUpgradeToggleEvent(kingdom, selected, kingdomPlayer, willBeEnabled);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;

                (willBeEnabled ? KingdomsLang.UPGRADES_MISC_ENABLED : KingdomsLang.UPGRADES_MISC_DISABLED).sendMessage(viewer,
                        "upgrade", name,
                        "level", level + 1,
                        "cost", cost
                );
                // The commands see "enabled" and "toggle" set for this toggle and receive the
                // absolute level.
                selected.executeCommands(
                        provider
                                .raw("enabled", willBeEnabled)
                                .raw("toggle", true)
                        , Math.abs(level)
                );
                // Negating flips the state while keeping the level; for example 2 becomes -2 and
                // -2 becomes 2.
                kingdom.getMiscUpgrades().put(selected.getNamespace(), -level);
                openMiscUpgrades();
            }).done();
        }

        gui.open();
        return gui;
    }

    /**
     * Sets the placeholders shared by upgrade options. "level" and "lvl" use the absolute level,
     * so a disabled misc upgrade at -3 shows level 3. Powerups get a fixed scaling text in place
     * of a computed number. The max level is read last because getMaxLevel receives this provider
     * and can use the values just set; "maxxed" then compares the absolute level, so with max 5 a
     * stored -5 counts as maxed.
     */
    private static void fillUpgradePlaceholders(StandardKingdomUpgrade upgrade, Kingdom kingdom, MessagePlaceholderProvider placeholders) {
        Messenger name = upgrade.getDisplayName();
        int currentLevel = kingdom.getUpgradeLevel(upgrade);
        long cost = kingdom.getUpgradeCost(upgrade);
        String scaling = upgrade instanceof Powerup ? "Context Based Scaling" : Numbers.toFancyNumber(upgrade.getScaling(kingdom));

        placeholders
                .raw("upgrade", name)
                .raw("name", name)
                .raw("level", Math.abs(currentLevel))
                .raw("lvl", Math.abs(currentLevel))
                .raw("cost", cost)
                .raw("scaling", scaling)
        ;

        int maxLevel = upgrade.getMaxLevel(placeholders);
        placeholders.raw("max_level", maxLevel).raw("maxxed", Math.abs(currentLevel) >= maxLevel);
    }

    /**
     * Lists champion upgrades other than equipment, which has its own page in
     * openChampionSettings. Requires the UPGRADE rank permission in this group.
     */
    public final InteractiveGUI openChampionUpgrades() {
        if (!checkPermission(StandardKingdomPermission.UPGRADE, true)) {
            StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
            return null;
        }

        InteractiveGUI gui;
        // Prepared from a path string with the viewer's own offline player as placeholder context.
        if ((gui = GUIAccessor.prepare(viewer, kingdomPlayer.getOfflinePlayer(), "structures/nexus/champion-upgrades")) == null) return null;

        gui.push("back", this::openNexus);
        for (ChampionUpgrade upgrade : StandardChampionUpgrade.getRegistry().getRegistry().values()) {
            ChampionUpgrade upg;
            if ((upg = upgrade) == StandardChampionUpgrade.EQUIPMENT) {
                continue;
            }

            // Captured at build time; the click reports this level to the event while the max
            // check reads the live level.
            int currentLevel = kingdom.getUpgradeLevel(upg);
            long cost = kingdom.getUpgradeCost(upg);
            String configName = upg.getConfigName();

            MessagePlaceholderProvider provider = new MessagePlaceholderProvider()
                    .viewer(kingdomPlayer)
                    .withContext(kingdom);
            fillUpgradePlaceholders(upg, kingdom, provider);

            Duration cooldown;
            // A "cooldown" placeholder is added only when the upgrade's cooldown option yields a
            // time.
            if ((cooldown = upg.getOption("cooldown").getTime(provider)) != null)
                provider.raw("cooldown", TimeFormatter.of(cooldown));

            // Registers a child resolver under "upgrade": for a variable name it looks up the
            // upgrade option of that name and evaluates its math expression with lvl set to the
            // level at build time. It returns null when the option is missing or holds the default
            // expression.
            provider.addChild("upgrade", variable -> {
                KeyedYamlConfigAccessor option;
                if ((option = upg.getOption(Strings.configOption(variable))) == null) return null;
                MathExpression expression;
                if ((expression = option.getMathExpression()).isDefault()) return null;

                return MathUtils.eval(expression, new PlaceholderContextBuilder().raw("lvl", currentLevel));
            });

            gui.option(configName)
                    .setSettings(provider)
                    .onNormalClicks(handler -> {
                        Messenger messenger;
                        if (!kingdomPlayer.isAdmin() && (messenger = upg.evaluateConditions(provider)) != null) {
                            messenger.sendError(viewer);
                            return;
                        }

                        // The max level is computed with no placeholder context.
                        if (kingdom.getUpgradeLevel(upg) >= upg.getMaxLevel(null)) {
                            handler.sendError(KingdomsLang.UPGRADES_CHAMPION_MAX);
                            return;
                        }
                        if (!kingdomPlayer.isAdmin() && !kingdom.getResourcePoints().has(cost)) {
                            handler.sendError(KingdomsLang.UPGRADES_CHAMPION_NOT_ENOUGH_RESOURCEPOINTS);
                            return;
                        }

                        // Listeners can cancel or change the new level; the stored level is the
                        // event's.
                        UpgradeEvent event = new KingdomChampionUpgradeUpgradeEvent(kingdom, upg, kingdomPlayer, currentLevel, currentLevel + 1, cost);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.isCancelled()) return;

                        int newLevel = event.getNewLevel();
                        if (!kingdomPlayer.isAdmin()) {
                            kingdom.getResourcePoints().add(-cost);
                        }
                        kingdom.setUpgradeLevel(upg, newLevel);
                        handler.getMessageContext().raw("new_level", event.getNewLevel());
                        handler.sendMessage(KingdomsLang.UPGRADES_CHAMPION_UPGRADE);

                        openChampionUpgrades();
                    }).done();
        }

        // The settings button leads to the equipment upgrade and champion type pages.
        gui.push("settings", this::openChampionSettings);
        gui.open();
        return gui;
    }

    /**
     * Requires EDIT_RANKS in this group and, for non-admins, membership; the editing itself
     * happens in RankEditor, with "back" returning to the nexus.
     */
    public final InteractiveGUI openRanks() {
        if (!checkPermission(StandardKingdomPermission.EDIT_RANKS, true)) {
            StandardKingdomPermission.EDIT_RANKS.sendDeniedMessage(viewer);
            return null;
        }
        if (!kingdomPlayer.isAdmin() && !kingdom.isMember(kingdomPlayer)) {
            KingdomsLang.NEXUS_RANK_EDITOR_OTHER.sendMessage(viewer);
            viewer.closeInventory();
            return null;
        }

        return RankEditor.openRanks(KingdomsGUI.STRUCTURES_NEXUS_RANKS_RANKS, viewer, kingdomPlayer, kingdom, gui -> gui.push("back", this::openNexus));
    }

    /**
     * Shows the champion equipment upgrade. Its max level and cost come from the kingdom's
     * champion config section, the cost being the "cost" expression evaluated with lvl set to the
     * current equipment level; for example an expression lvl * 100 at level 2 gives 200.
     */
    public final InteractiveGUI openChampionSettings() {
        InteractiveGUI gui;
        if ((gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_CHAMPION$SETTINGS)) == null) return null;

        gui.push("back", this::openChampionUpgrades);

        ConfigAccessor section = kingdom.findChampionSection();
        KingdomsLang name = KingdomsLang.UPGRADES_CHAMPION_EQUIPMENT_NAME;
        int maxLevel = section.getInt("max-level");

        StandardChampionUpgrade equipment = StandardChampionUpgrade.EQUIPMENT;
        int currentLevel = kingdom.getUpgradeLevel(equipment);
        long cost = (long) MathUtils.eval(section.getString("cost"), kingdom, "lvl", currentLevel);

        gui
                .push("change", this::openChampionTypes)
                .push("upgrade", () -> {
                    // The sounds section may be missing; each sound is played only when it exists.
                    ConfigSection sounds = gui.getOptionsSection().getSection("upgrade", "sounds");

                    // Compared against the live level, while messages use the level captured at
                    // build time.
                    if (kingdom.getUpgradeLevel(equipment) >= maxLevel) {
                        KingdomsLang.UPGRADES_CHAMPION_MAX.sendMessage(viewer,
                                "upgrade", name,
                                "level", currentLevel + 1,
                                "cost", cost
                        );
                        if (sounds != null) XSound.play(sounds.getString("max-level"), p -> p.forPlayers(viewer));
                        return;
                    }
                    if (!kingdom.getResourcePoints().has(cost)) {
                        KingdomsLang.UPGRADES_CHAMPION_NOT_ENOUGH_RESOURCEPOINTS.sendMessage(viewer,
                                "upgrade", name,
                                "level", currentLevel + 1,
                                "cost", cost
                        );
                        if (sounds != null) XSound.play(sounds.getString("not-enough-resource-points"), p -> p.forPlayers(viewer));
                    }

                    UpgradeEvent event = new KingdomChampionUpgradeUpgradeEvent(kingdom, equipment, kingdomPlayer, currentLevel, currentLevel + 1, cost);
                    Bukkit.getPluginManager().callEvent(event);
                    if (event.isCancelled()) return;
                    // From here on the cost comes from the event, which listeners may have
                    // changed.
                    long eventCost = event.getResourcePointsCost();

                    int newLevel = event.getNewLevel();
                    // The charge and the level change happen only when the group can pay the
                    // event's cost; otherwise the not-enough message and sound play.
                    if (kingdom.getResourcePoints().has(eventCost)) {
                        kingdom.setUpgradeLevel(equipment, newLevel);
                        kingdom.getResourcePoints().add(-eventCost);
                        if (sounds != null) XSound.play(sounds.getString("upgraded"), p -> p.forPlayers(viewer));
                        KingdomsLang.UPGRADES_CHAMPION_UPGRADE.sendMessage(viewer,
                                "upgrade", name,
                                "new_level", newLevel,
                                "cost", eventCost
                        );
                        // Reopening refreshes the level and cost shown.
                        openChampionSettings();
                    } else {
                        KingdomsLang.UPGRADES_CHAMPION_NOT_ENOUGH_RESOURCEPOINTS.sendMessage(viewer,
                                "upgrade", name,
                                "level", newLevel,
                                "cost", eventCost
                        );
                        if (sounds != null) XSound.play(sounds.getString("not-enough-resource-points"), p -> p.forPlayers(viewer));
                    }
                }, "level", currentLevel, "cost", cost);

        gui.open();
        return gui;
    }

    /**
     * Offers one button per configured champion type except "default", matched without regard to
     * case.
     */
    public final InteractiveGUI openChampionTypes() {
        InteractiveGUI gui;
        if ((gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_CHAMPIONS)) == null) return null;
        gui.push("back", this::openChampionSettings);

        // Champion types are the direct keys of the "champions" section of the champion upgrades
        // config.
        ConfigurationSection section = KingdomsConfig.CHAMPION_UPGRADES.accessor().gotoSection("champions").toBukkitConfigurationSection();
        for (String _name : section.getKeys(false)) {
            String name = _name;
            if (name.equalsIgnoreCase("default")) continue;

            gui.push(name, () -> {
                // Picking the type already in use closes the menu with a message and raises no
                // event.
                if (kingdom.getChampionType().equals(name)) {
                    KingdomsLang.CHAMPION_TYPE_ALREADY_IN_USE.sendMessage(viewer, "champion", name);
                    viewer.closeInventory();
                    return;
                }

                // Listeners can cancel the change or replace the chosen type; the type stored is
                // the event's.
                ChampionChangeEvent event = new ChampionChangeEvent(kingdom, kingdom.getChampionType(), name, kingdomPlayer);
                Bukkit.getPluginManager().callEvent(event);
                if (event.isCancelled()) return;
                String newType = event.getNewType();

                // Members are told before the type is stored, so old_champion still reads the
                // previous type.
                for (Player member : kingdom.getOnlineMembers()) {
                    KingdomsLang.CHAMPION_TYPE_CHANGED.sendMessage(member, "old_champion", kingdom.getChampionType(), "new_champion", newType);
                }
                kingdom.setChampionType(newType);
                openChampionSettings();
            });
        }

        gui.open();
        return gui;
    }

    /**
     * Kingdom or nation settings. Kingdoms being invaded cannot open it. The pacifism cooldown is
     * computed once here and captured by the pacifism button.
     */
    public final InteractiveGUI openSettings() {
        if (kingdom != null && kingdom.isBeingInvaded()) {
            KingdomsLang.GUIS_CANT_OPEN_DURING_INVASION.sendError(viewer);
            return null;
        }
        // Stays 0 for nations, which have no pacifism.
        long pacifismLeft = 0;

        AuditLog log;
        if (kingdom != null) {
            CooldownCalc calculator;
            // The general cooldown runs from the newest pacifism change log. Only when there is no
            // such log or that cooldown has passed is the after-invasion cooldown from the last
            // invasion used. For example, with a 1 hour general cooldown and a change 20 minutes
            // ago, 40 minutes remain and the invasion cooldown is not consulted.
            if ((log = kingdom.getNewestLog(LogKingdomPacifismStateChange.class)) != null && (calculator = new CooldownCalc()
                    .cooldown(KingdomsConfig.Invasions.PACIFISM_COOLDOWNS_GENERAL.getManager().getTime(placeholders))
                    .eventOccurrenceTime(log.getTime())).isInCooldown()) {
                pacifismLeft = calculator.getTimeRemaining();
            } else {
                CooldownCalc afterInvasion = new CooldownCalc()
                        .cooldown(KingdomsConfig.Invasions.PACIFISM_COOLDOWNS_AFTER_INVASION.getManager().getTime(placeholders))
                        .eventOccurrenceTime(kingdom.getLastInvasion());
                if (afterInvasion.isInCooldown()) {
                    pacifismLeft = afterInvasion.getTimeRemaining();
                }
            }
        }
        // Final copy so the pacifism click handler can read it.
        final long pacifismLeftF = pacifismLeft;
        MessageObjectBuilder time = TimeFormatter.of(pacifismLeft);

        KingdomsGUI guiType = this.group instanceof Nation ? KingdomsGUI.STRUCTURES_NEXUS_NATION_SETTINGS_SETTINGS : KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_SETTINGS;

        // The nexus style provides the max level and upgrade cost shown in the settings.
        KingdomBuildingStyle nexusStyle = StructureRegistry.get().getStyle("nexus");
        int maxNexusLevel = nexusStyle.getMaxLevel(placeholders);

        InteractiveGUI gui;
        // A clone of the shared provider, so the settings values stay out of other menus. The tax
        // equation falls back to the configured default when the group has no main tax.
        if ((gui = GUIAccessor.prepare(viewer, guiType, placeholders.clone()
                .raws("tax_equation", XObject.firstNotNull(group.getTaxes().get(DefaultTaxes.MAIN), KingdomsConfig.TAX_KINGDOMS_MEMBERS_DEFAULT_EQUATION.getString()),
                        "pacifism_cooldown", time,
                        "pacifism_left", pacifismLeft,
                        "public_home", group.isHomePublic(),
                        "level", group.getLevel(),
                        "next_level", group.getLevel() + 1,
                        "max_level", maxNexusLevel,
                        "upgrade_cost", nexusStyle.getUpgradeCost(placeholders.clone().raw("level", group.getLevel())),
                        "pacifism", kingdom == null ? null : (kingdom.isPacifist() ? KingdomsLang.ENABLED : KingdomsLang.DISABLED),
                        "invites", group.requiresInvite() ? KingdomsLang.ENABLED : KingdomsLang.DISABLED
                )
        )) == null) return null;

        // Computed once when the menu is built; every settings button checks this captured value.
        boolean canChangeSettings = hasSettingsPermission();
        Color color;
        // Without a main theme colour black is used; colorArgs are key and value pairs for the
        // colour button's placeholders.
        if ((color = group.getThemes().get(MainTheme.INSTANCE)) == null) color = Color.BLACK;
        Object[] colorArgs = new Object[]{"r", color.getRed(), "b", color.getBlue(), "g", color.getGreen()};

        // Nations return to the national nexus, kingdoms to the kingdom nexus.
        gui.push("back", () -> {
            if (group instanceof Nation) nationalNexus();
            else openNexus();
        });

        // Left click toggles the public home. Right click asks in chat for a tax expression
        // charged for the public home.
        gui.option("public-home").on(ClickType.LEFT, () -> {
            if (!canChangeSettings) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }
            group.setPublicHome(!group.isHomePublic());
            (group.isHomePublic() ? KingdomsLang.NEXUS_HOME_PUBLIC : KingdomsLang.NEXUS_HOME_NOT_PUBLIC).sendMessage(viewer);
            openSettings();
        }).on(ClickType.RIGHT, handler -> {
            if (!canChangeSettings) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            KingdomsLang.NEXUS_SETTINGS_TAX_PUBLIC_HOME_PROMPT.sendMessage(viewer);
            // The reply is compiled and tested with the viewer's balance as "money". Expression
            // errors give the invalid-tax message with the reason; any other failure gives a
            // generic chat error and a stack trace. The conversation is ended only after a
            // successful evaluation.
            handler.converse(tax -> {
                double money = ServiceVault.getMoney(viewer);

                double result;
                MathCompiler.Expression expression;
                try {
                    expression = MathCompiler.compile(tax);
                    result = MathUtils.eval(expression, new PlaceholderContextBuilder().withContext(viewer).raw("money", money));
                } catch (MathCompiler.MathEvaluateException errorException) {
                    KingdomsLang.NEXUS_SETTINGS_TAX_INVALID.sendError(viewer, "tax", tax, "reason", errorException.getMessage());
                    return;
                } catch (Throwable throwable) {
                    KingdomsLang.CHAT_INPUT_ERROR.sendError(viewer);
                    throwable.printStackTrace();
                    return;
                }
                handler.endConversation();

                // The compiled expression is stored, and the test result is shown next to it.
                group.setTax(DefaultTaxes.PUBLIC_HOME, expression);
                KingdomsLang.NEXUS_SETTINGS_TAX_SET.sendMessage(viewer, "tax", expression, "test", result);
                openSettings();
            });
        }).done();
        gui
                .push("upgrade", () -> {
                    // The nexus style and the level are read again at click time rather than
                    // reused from the build.
                    KingdomBuildingStyle nexusStyle1 = StructureRegistry.get().getStyle("nexus");
                    final Player open = kingdomPlayer.getPlayer();

                    if (nexusStyle1 == null) {
                        new StaticMessenger("&cNexus style is null").sendError(open);
                        return;
                    }

                    int currentLevel = group.getLevel();
                    int newUpgrade = currentLevel + 1;

                    int maxLevel = nexusStyle1.getMaxLevel(new MessagePlaceholderProvider().withContext(group));

                    // For example, at level 4 with max 5 the upgrade to 5 proceeds, while at level
                    // 5 the next level 6 is refused.
                    if (newUpgrade > maxLevel) {
                        KingdomsLang.STRUCTURES_UPGRADE_MAX_LEVEL.sendError(open);
                        return;
                    }

                    // initiateLevelChange decides whether the upgrade starts; only when it returns
                    // true is the inventory closed.
                    if (!group.initiateLevelChange(newUpgrade, open)) {
                        return;
                    }
                    open.closeInventory();
                });

        // Toggles pacifism through setPacifist, whose event can cancel it. Non-admins are blocked
        // while the cooldown computed at build time is still running.
        gui.push("pacifism", () -> {
            if (!canChangeSettings) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            if (!kingdomPlayer.isAdmin() && pacifismLeftF > 0) {
                KingdomsLang.NEXUS_PACIFISM_COOLDOWN.sendMessage(viewer, "cooldown", time);
                return;
            }

            if (kingdom.setPacifist(!kingdom.isPacifist(), kingdomPlayer, null).isCancelled()) return;
            (kingdom.isPacifist() ? KingdomsLang.NEXUS_PACIFISM_ENABLE : KingdomsLang.NEXUS_PACIFISM_DISABLE).sendMessage(viewer);
            openSettings();
        });

        // Toggles hiding the group; the returned event can cancel it, and the message follows the
        // resulting state.
        gui.push("hidden", () -> {
            if (!canChangeSettings) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            if (group.setHidden(!group.isHidden(), kingdomPlayer).isCancelled()) return;
            (group.isHidden() ? KingdomsLang.NEXUS_HIDDEN_ENABLED : KingdomsLang.NEXUS_HIDDEN_DISABLED).sendMessage(viewer);
            openSettings();
        });

        // Toggles whether joining needs an invite; no event is raised.
        gui.push("invites", () -> {
            if (!canChangeSettings) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            group.setRequiresInvite(!group.requiresInvite());
            (group.requiresInvite() ? KingdomsLang.NEXUS_INVITES_ENABLE : KingdomsLang.NEXUS_INVITES_DISABLE).sendMessage(viewer);
            openSettings();
        });

        // The relations menu's "back" returns to settings.
        gui.push("relations", () -> openRelations(gui1 -> gui1.push("back", this::openSettings)));

        // Sets the main member tax. Needs a bank service and the settings permission; the typed
        // reply goes to the second lambda.
        gui.push("tax", () -> {
            if (ServiceHandler.bankServiceNotAvailable(viewer)) return;
            if (!canChangeSettings) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            KingdomsLang.NEXUS_SETTINGS_TAX_ENTER_VALUE.sendMessage(viewer);
            gui.startConversation("tax");
        }, tax -> {
            int index;
            double money = ServiceVault.getMoney(viewer);

            // A formula that contains any of these tax variables is refused, and the position
            // found is reported.
            if ((index = Strings.indexOfAny(tax, "kingdoms_tax", "kingdoms_fancy_tax", "kingdoms_short_tax")) != -1) {
                KingdomsLang.NEXUS_SETTINGS_TAX_ILLEGAL_VARIABLE.sendMessage(viewer, "tax", tax, "index", index);
                return;
            }
            double result;
            try {
                // Tested with the viewer's balance as "money"; any exception rejects the formula
                // before anything is stored.
                result = MathUtils.eval(tax, viewer, "money", money);
            } catch (Exception ex) {
                KingdomsLang.NEXUS_SETTINGS_TAX_INVALID.sendMessage(viewer, "tax", tax, "reason", ex.getMessage());
                return;
            }

            KingdomsLang.NEXUS_SETTINGS_TAX_SET.sendMessage(viewer, "tax", tax, "test", result);
            // Compiled once more for storage after the test evaluation succeeded.
            group.setTax(DefaultTaxes.MAIN, MathCompiler.compile(tax));
            gui.endConversation();
            openSettings();
        });

        gui.push("banners", () -> openBanners(gui1 -> gui1.push("back", this::openSettings)));

        // Colour editing is delegated to ThemeManager, whose "back" returns to settings.
        gui.push("color", () -> {
            if (!canChangeSettings) {
                StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
                return;
            }

            new ThemeManager(viewer, group)
                    .setHandlers(gui1 -> gui1.push("back", this::openSettings))
                    .groupColorTypes();
        }, colorArgs);

        gui.push("shields", this::openShields);

        gui.open();
        return gui;
    }

    /**
     * The settings permission always includes the group membership check.
     */
    private boolean hasSettingsPermission() {
        return checkPermission(StandardKingdomPermission.SETTINGS, true);
    }

    /**
     * Checks the permission for this viewer and group.
     */
    private boolean checkPermission(StandardKingdomPermission permission, boolean checkGroup) {
        return hasPermission(permission, kingdomPlayer, group, checkGroup);
    }

    /**
     * Plugin admins always pass. For a nation, a group check requires the group id to equal the
     * nation id of the player's kingdom, and a nation permission is required. For a kingdom, a
     * group check requires the player's kingdom id to match, and a rank permission is required.
     * For example, a member whose kingdom belongs to nation X, checking nation Y with checkGroup
     * true, fails even with the nation permission.
     */
    public static boolean hasPermission(StandardKingdomPermission permission, KingdomPlayer player, Group group, boolean checkGroup) {
        if (!admin(player.getPlayer()) && (group instanceof Nation ? (checkGroup && !group.getId().equals(player.getKingdom().getNationId())) || !player.hasNationPermission(permission) : (checkGroup && !group.getId().equals(player.getKingdomId())) || !player.hasPermission(permission))) {
            return false;
        }
        return true;
    }

    /**
     * Lists shield purchases and the refund button. Requires the UPGRADE rank permission in this
     * group.
     */
    public final InteractiveGUI openShields() {
        if (!checkPermission(StandardKingdomPermission.UPGRADE, true)) {
            StandardKingdomPermission.UPGRADE.sendDeniedMessage(viewer);
            return null;
        }

        InteractiveGUI gui = new GUIBuilder("structures/nexus/" + (group instanceof Nation ? "nation/" : "") + "settings/shields")
                .forPlayer(viewer)
                .withSettings(new MessagePlaceholderProvider().withContext(group))
                .build();

        MathExpression shieldRefundExpr = KingdomsConfig.Invasions.SHIELDS_REFUND.getManager().getMathExpression();
        // The refund is computed once, from the configured expression with time_left in
        // milliseconds; it is 0 when no shield is active.
        double refund = !group.getShield().hasShield() ? 0D : MathUtils.eval(shieldRefundExpr, new PlaceholderContextBuilder().withContext(group).raw("time_left", group.getShield().getTimeLeft().toMillis()));

        // Deactivates the shield, then pays the refund computed when the menu was opened.
        gui.push("refund", () -> {
            if (!group.getShield().hasShield()) {
                KingdomsLang.NEXUS_SETTINGS_SHIELD_NOTHING_TO_REFUND.sendMessage(viewer);
                return;
            }
            group.getShield().deactivate();
            group.getResourcePoints().add(refund);
            KingdomsLang.NEXUS_SETTINGS_SHIELD_REFUNDED.sendMessage(viewer, "rp", refund);

            openShields();
        }, "refund", refund);

        // Each "shield" option gives its own cost expression and duration string; options whose
        // time does not parse get no click handler and are just shown.
        for (OptionCategory option : gui.getOptions("shield")) {
            OptionCategory shield = option;

            ConfigSection config = shield.getOption().getConfig();
            // Cost is evaluated once at build time and truncated to a whole number.
            long cost = (long) MathUtils.eval(config.getMathExpression("cost"), gui.getMessageContext());
            Long time = TimeUtils.parseTime(config.getString("time"));
            if (time != null) {
                shield.getOption().setEdits("cost", Numbers.toFancyNumber(cost)).onNormalClicks(() -> {
                    // The check uses the base cost, while the deduction below uses the event's
                    // cost.
                    if (!group.getResourcePoints().has(cost)) {
                        KingdomsLang.NEXUS_SETTINGS_SHIELD_NOT_ENOUGH_RESOURCE_POINTS.sendMessage(viewer);
                        return;
                    }

                    // Kingdoms face extra deny conditions and three purchase cooldowns; nations go
                    // straight to the event.
                    if (kingdom != null) {
                        YamlConfigAccessor deny;
                        Messenger messenger;
                        if ((messenger = ConditionProcessor.mapConditions((deny = KingdomsConfig.Invasions.SHIELDS_EXTRA_DENY_CONDITIONS.getManager().getSection()).getSection()).evaluate(new PlaceholderContextBuilder().withContext(kingdom), true)) != null) {
                            messenger.sendError(viewer, new MessagePlaceholderProvider().withContext(kingdom));
                            return;
                        }

                        long cd, time1, diff;
                        // A configured cooldown of 0 or less disables the check. For example, with
                        // a 2 hour cooldown and the last invasion 30 minutes ago, diff is 30
                        // minutes and 1 hour 30 minutes remain.
                        if ((cd = KingdomsConfig.Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_ATTACKED.getManager().getTimeMillis()) > 0 && (diff = (System.currentTimeMillis() - kingdom.getLastInvasion())) < cd) {
                            KingdomsLang.NEXUS_SETTINGS_SHIELD_COOLDOWN_INVASIONS_ATTACKED.sendError(viewer
                                    , "time", TimeFormatter.of(cd - diff)
                                    , "last", TimeFormatter.of(diff));
                            return;
                        }

                        // Mapped to the time of the newest invaded log only when its result was
                        // successful, otherwise null.
                        Long lastDefended = kingdom.getNewestLog(LogKingdomInvaded.class, log -> {
                            if (log.getResult().isSuccessful()) {
                                return log.getTime();
                            }
                            return null;
                        });
                        cd = KingdomsConfig.Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_INVASION_DEFENDED.getManager().getTimeMillis();
                        // Same check as above, but timed from that defence log.
                        if (lastDefended != null && cd > 0 && (diff = System.currentTimeMillis() - lastDefended) < cd) {
                            KingdomsLang.NEXUS_SETTINGS_SHIELD_COOLDOWN_INVASIONS_DEFENDED.sendError(viewer
                                    , "time", TimeFormatter.of(cd - diff)
                                    , "last", TimeFormatter.of(diff));

                            return;
                        }

                        // For example, with a 10 minute cooldown and 4 minutes left, the hit was 6
                        // minutes ago and 4 minutes remain.
                        cd = KingdomsConfig.Invasions.SHIELDS_PURCHASE_COOLDOWN_LAST_SIEGE_CANNON_HIT.getManager().getTimeMillis();
                        time1 = SiegeManager.SIEGE_LAST_ATTACK.getTimeLeft(kingdom.getId());
                        // time1 is what is left of the cooldown that the last siege cannon hit
                        // started (0 for none), so the hit was cd - time1 ago.
                        if (cd > 0 && time1 > 0 && (diff = cd - time1) < cd) {
                            KingdomsLang.NEXUS_SETTINGS_SHIELD_COOLDOWN_SIEGE_CANNON.sendError(viewer
                                    , "time", TimeFormatter.of(cd - diff)
                                    , "last", TimeFormatter.of(diff));

                            return;
                        }
                    }

                    // Listeners can cancel or change both the cost and the duration; the values
                    // deducted and added are the event's.
                    GroupShieldPurchaseEvent event = new GroupShieldPurchaseEvent(group, kingdomPlayer, time, cost);
                    Bukkit.getPluginManager().callEvent(event);
                    if (event.isCancelled()) return;

                    group.getResourcePoints().add(-event.getResourcePointsCost());
                    // The duration is added to any active shield rather than replacing it.
                    group.getShield().addDuration(Duration.ofMillis(event.getShieldDuration()));

                    KingdomsLang.NEXUS_SETTINGS_SHIELD_ACTIVATED.sendMessage(viewer, "shield_time_left", TimeFormatter.of(group.getShield().getTimeLeft()));

                    openShields();
                }).done();
            }
        }

        // Shields return to the settings menu.
        gui.option("back")
                .onNormalClicks(this::openSettings)
                .done();

        gui.open();
        return gui;
    }

    /**
     * Edits the group's flag and banner. Both pickers are prompted asynchronously, and their
     * results are applied in a sync task. Requires the settings permission.
     */
    public final InteractiveGUI openBanners(Consumer<InteractiveGUI> then) {
        if (!hasSettingsPermission()) {
            StandardKingdomPermission.SETTINGS.sendDeniedMessage(viewer);
            return null;
        }

        InteractiveGUI gui;
        if ((gui = new GUIBuilder(nation ? KingdomsGUI.STRUCTURES_NEXUS_NATION_SETTINGS_BANNERS : KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_BANNERS)
                .forPlayer(viewer)
                .withSettings(new MessagePlaceholderProvider().withContext(kingdomPlayer.getOfflinePlayer()))
                .build()) == null) return null;

        gui
                .option("flag")
                .editMessageContext(ctx -> ctx.raw("banner_description", group.getFlag() == null ? KingdomsLang.NONE : group.getFlag().description()))
                .on(ClickType.LEFT, () -> {
                    long cooldown;
                    // Non-admins wait out the per-group flag cooldown; any time left other than 0
                    // blocks the prompt.
                    if (!kingdomPlayer.isAdmin() && (cooldown = flagCooldown.getTimeLeft(group.getId())) != 0) {
                        KingdomsLang.NEXUS_SETTINGS_FLAG_COOLDOWN.sendMessage(viewer, "cooldown", TimeFormatter.of(cooldown));
                        return;
                    }

                    ((GroupBannerProvider) GroupBannerRegistry.INSTANCE.getRegistered(URLGroupBanner.PROVIDER)).prompt(viewer)
                            .thenAccept(flag -> Kingdoms.taskScheduler().run(TaskThreadType.SYNC, () -> {
                                if (flag == null) {
                                    openBanners(then);
                                    return;
                                }

                                GroupBannerChangeEvent event;
                                // The banner stored can be the event's replacement; a cancelled
                                // change returns without starting the cooldown.
                                if ((event = this.group.setFlag(flag, kingdomPlayer)).isCancelled()) return;
                                GroupBanner newFlag = event.getNewBanner();

                                // The cooldown starts only after a flag change that went through.
                                flagCooldown.add(group.getId(), KingdomsConfig.FLAG_COOLDOWN.getManager().getTimeMillis());
                                KingdomsLang.NEXUS_SETTINGS_FLAG_SET.sendMessage(viewer, "flag", newFlag.description());
                                openBanners(then);
                            }))
                            .exceptionally(ex -> {
                                ex.printStackTrace();
                                return null;
                            });
                })
                .on(ClickType.RIGHT, () -> {
                    // Right click clears the flag directly and reopens the menu.
                    KingdomsLang.NEXUS_SETTINGS_FLAG_REMOVED.sendMessage(viewer);
                    group.setFlag(null, kingdomPlayer);
                    openBanners(then);
                }).done();

        gui
                .option("banner")
                .editMessageContext(ctx -> ctx.raw("banner_description", group.getBanner() == null ? KingdomsLang.NONE : group.getBanner().description()))
                .on(ClickType.LEFT, () -> ((GroupBannerProvider) GroupBannerRegistry.INSTANCE.getRegistered(MinecraftBannerGroupBanner.PROVIDER)).prompt(viewer)
                        .thenAccept(banner -> Kingdoms.taskScheduler().run(TaskThreadType.SYNC,
                                () -> {
                                    if (banner == null) {
                                        openBanners(then);
                                        return;
                                    }

                                    GroupBannerChangeEvent event;
                                    // Same flow as the flag, using the Minecraft banner provider
                                    // and with no cooldown.
                                    if ((event = group.setBanner(banner, kingdomPlayer)).isCancelled()) {
                                        return;
                                    }
                                    GroupBanner newBanner = event.getNewBanner();
                                    KingdomsLang.NEXUS_SETTINGS_BANNER_SET.sendMessage(viewer, "banner", newBanner);
                                    openBanners(then);
                                }
                        )).exceptionally(ex -> {
                            ex.printStackTrace();
                            return null;
                        })
                )
                .on(ClickType.RIGHT, () -> {
                    KingdomsLang.NEXUS_SETTINGS_BANNER_REMOVED.sendMessage(viewer);
                    group.setBanner(null, kingdomPlayer);
                    openBanners(then);
                }).done();

        // The caller adds its buttons, such as "back", before the menu opens.
        then.accept(gui);
        gui.open();
        return gui;
    }

    /**
     * One button per KingdomRelation leads to that relation's attribute editor. Requires the
     * RELATION_ATTRIBUTES rank permission in this group.
     */
    public final InteractiveGUI openRelations(Consumer<InteractiveGUI> then) {
        if (!checkPermission(StandardKingdomPermission.RELATION_ATTRIBUTES, true)) {
            StandardKingdomPermission.RELATION_ATTRIBUTES.sendDeniedMessage(viewer);
            return null;
        }

        InteractiveGUI gui;
        if ((gui = new GUIBuilder(nation ? KingdomsGUI.STRUCTURES_NEXUS_NATION_SETTINGS_RELATIONS : KingdomsGUI.STRUCTURES_NEXUS_SETTINGS_RELATIONS)
                .forPlayer(viewer)
                .withSettings(new MessagePlaceholderProvider().withContext(kingdomPlayer.getOfflinePlayer()))
                .build()) == null) return null;

        for (KingdomRelation relation : KingdomRelation.values()) {
            // Locale.ENGLISH keeps the lowercase button name the same whatever the server's
            // default locale.
            gui.push(relation.name().toLowerCase(Locale.ENGLISH), () -> {
                openRelationEditor(relation, then);
            });
        }

        then.accept(gui);
        gui.open();
        return gui;

    }

    /**
     * The nation's nexus, with settings, nation ranks and the resource point converter. Like
     * nexus(), it does not require the viewer to belong to this group.
     */
    public final InteractiveGUI nationalNexus() {
        if (!checkPermission(StandardKingdomPermission.NEXUS, false)) {
            StandardKingdomPermission.NEXUS.sendDeniedMessage(viewer);
            return null;
        }

        InteractiveGUI gui;
        if ((gui = prepareGui(KingdomsGUI.STRUCTURES_NEXUS_NATION_NEXUS)) == null) return null;

        gui.push("settings", this::openSettings)
                .push("ranks", () -> {
                    // Rank editing still requires the permission with the group check.
                    if (!checkPermission(StandardKingdomPermission.EDIT_RANKS, true)) {
                        StandardKingdomPermission.EDIT_RANKS.sendDeniedMessage(viewer);
                        return;
                    }
                    RankEditor.openRanks(KingdomsGUI.STRUCTURES_NEXUS_NATION_RANKS_RANKS, viewer, kingdomPlayer, group, gui1 -> gui1.push("back", this::nationalNexus));
                }).push("resource-points", () -> openRp(gui1 -> gui1.push("back", () -> {
                    ((InventoryInteractiveGUI) gui1).returnItems();
                    // The converter's "back" returns placed items before going back to the
                    // national nexus.
                    nationalNexus();
                })));

        gui.open();
        return gui;
    }

    /**
     * Toggles which relation attributes the group grants for one relation. When the group has none
     * for that relation, the editor starts from a new empty set.
     */
    public final void openRelationEditor(KingdomRelation relation, Consumer<InteractiveGUI> then) {
        String path = "structures/nexus/" + (group instanceof Nation ? "nation/" : "") + "settings/relation-editor";

        InteractiveGUI gui;
        if ((gui = GUIAccessor.prepare(viewer, kingdomPlayer.getOfflinePlayer(), path)) == null) return;

        Set<RelationAttribute> set = group.getAttributes().get(relation);
        if (set == null) set = new OrderedSet<>(10);
        gui.push("back", () -> openRelations(then));

        Set<RelationAttribute> finalSet = set;
        for (RelationAttribute attrs : Kingdoms.get().getRelationAttributeRegistry().getRegistry().values()) {
            // Captured per build; every click reopens the editor, so each build reflects the
            // current contents.
            boolean containsAttr = finalSet.contains(attrs);
            gui.push(attrs.getNamespace().getConfigOptionName(), () -> {
                if (containsAttr) finalSet.remove(attrs);
                else finalSet.add(attrs);

                // The set is stored in the group's attributes only when it is not empty after the
                // toggle.
                if (!finalSet.isEmpty()) {
                    group.getAttributes().put(relation, finalSet);
                }

                openRelationEditor(relation, then);
            }, "enabled", containsAttr);
        }

        gui.open();
    }

    /**
     * Builds the member list on an async executor and returns null at once, so callers never
     * receive this GUI. The page is zero-based and shown one-based.
     */
    public final InteractiveGUI openMembers(int page) {
        Kingdoms.taskScheduler().async().execute(() -> {
            InteractiveGUI gui = GUIAccessor.prepare(viewer, KingdomsGUI.STRUCTURES_NEXUS_MEMBERS.getGUIPath(), placeholders.clone().raw("page", page + 1));
            gui.push("back", this::openNexus);
            ReusableOptionHandler reusable = Objects.requireNonNull(gui.getReusableOption("members"), "Missing 'members' option from members GUI");

            List<KingdomPlayer> kingdomPlayerList = kingdom.getKingdomPlayers();
            int reusableSlots = reusable.slotsCount();
            // The page count comes from the member count and the number of head slots.
            int pages = MathUtils.getPageNumbers(kingdomPlayerList.size(), reusableSlots);
            gui.getMessageContext().raw("pages", pages);

            gui.push("next-page", () -> {
                // For example, with 3 pages, page index 2 is the last and "next" is refused.
                if (page + 1 >= pages) {
                    KingdomsLang.GUIS_PAGES_NEXT_PAGE_NOT_AVAILABLE.sendError(viewer, "pages", pages, "page", page + 1);
                    return;
                }
                openMembers(page + 1);
            });
            gui.push("previous-page", () -> {
                if (page == 0) {
                    KingdomsLang.GUIS_PAGES_PREVIOUS_PAGE_NOT_AVAILABLE.sendError(viewer, "pages", pages);
                    return;
                }
                openMembers(page - 1);
            });

            // Members are sorted by KingdomPlayer's natural order before paging, so pages stay in
            // a stable order.
            kingdomPlayerList.sort(KingdomPlayer::compareTo);
            // Skips page times slots members; for example, page 2 with 9 slots starts at the 19th
            // member.
            for (KingdomPlayer member : kingdomPlayerList.stream()
                    .skip((long) page * reusableSlots)
                    .limit(reusableSlots)
                    .toArray(KingdomPlayer[]::new)) {
                OfflinePlayer memberOffline = member.getOfflinePlayer();

                // Heads are clickable only for viewers with the MANAGE_RANKS rank permission in
                // this group; the member page's "back" returns to this page.
                if (checkPermission(StandardKingdomPermission.MANAGE_RANKS, true)) {
                    reusable.onNormalClicks(() -> openMember(member, gui1 -> gui1.push("back", () -> openMembers(page))));
                }
                // Each head shows its member's name, and the placeholders about the member.
                reusable.editMessageContext(context -> context.withContext(memberOffline).raw("name", memberOffline.getName()));
                // Called after this member's click handler and context are set.
                reusable.pushHead(memberOffline);
            }
            gui.open();
        });

        return null;
    }

    /**
     * Shows one member with kick, demote and promote. The member's own kingdom is used throughout,
     * and this local shadows the field.
     */
    public final InteractiveGUI openMember(KingdomPlayer player, Consumer<InteractiveGUI> then) {
        InteractiveGUI gui;

        OfflinePlayer member = player.getOfflinePlayer();
        Kingdom kingdom = player.getKingdom();

        // Prepared with the member as placeholder player, so the page's placeholders describe the
        // member.
        gui = GUIAccessor.prepare(viewer, player.getOfflinePlayer(), KingdomsGUI.STRUCTURES_NEXUS_MEMBER.getGUIPath());
        gui.getMessageContext().raw("name", member.getName());
        ReusableOptionHandler reusable = gui.getReusableOption("member");
        reusable.pushHead(member);

        // The handle watches for the member leaving and for the kingdom being disbanded while this
        // GUI is open.
        EventInterruptHandle handle = GUIProtectionInterrupter.createWatcher(gui);
        EventInterrupterCenter.get().getKingdomLeaveEvent().watch(player, handle);
        EventInterrupterCenter.get().getKingdomDisbandEvent().watch(kingdom, handle);

        // Admins or players ranked higher than the member can act on them.
        boolean outranks = kingdomPlayer.isAdmin() || kingdomPlayer.getRank().isHigherThan(player.getRank());
        // These flags only feed the placeholders; the buttons below do their own checks.
        boolean canManageRank = outranks && kingdomPlayer.hasPermission(StandardKingdomPermission.MANAGE_RANKS);
        gui.getMessageContext()
                .raw("can_demote", canManageRank)
                .raw("can_promote", canManageRank)
                .raw("can_kick", outranks && kingdomPlayer.hasPermission(StandardKingdomPermission.KICK));

        // Kicking is delegated to CommandKick with the viewer's admin status, and the menu then
        // closes.
        gui.push("kick", () -> {
            CommandKick.kick(kingdom, viewer, member, admin(viewer));
            viewer.closeInventory();
        });

        // Refused for a king, for non-admins who do not outrank the member, and for members
        // already at the member rank.
        gui.push("demote", () -> {
            if (!checkPermission(StandardKingdomPermission.MANAGE_RANKS, true)) {
                StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(viewer);
                return;
            }
            Rank rank = player.getRank();
            if (rank.isKing()) {
                KingdomsLang.COMMAND_DEMOTE_CANT_DEMOTE_KING.sendError(viewer, "demoted", member.getName());
                return;
            }
            if (!admin(viewer) && !kingdomPlayer.getRank().isHigherThan(rank)) {
                KingdomsLang.COMMAND_DEMOTE_CANT_DEMOTE.sendError(viewer, "demoted", member.getName());
                return;
            }
            if (kingdom.getRanks().isMemberRank(rank)) {
                KingdomsLang.COMMAND_DEMOTE_MEMBER.sendError(viewer);
                return;
            }

            // The rank change goes through an event that can cancel it; the rank announced is the
            // one read back from the event.
            @NonNull
            RankEvent event;
            if ((event = player.changeRank(new PlayerRankChangeContext(group, RankIdentifier.demote()).byPlayer(kingdomPlayer))).isCancelled())
                return;
            rank = event.getRank();

            // Every online member of the kingdom is told of the demotion.
            for (Player who : kingdom.getOnlineMembers()) {
                KingdomsLang.COMMAND_DEMOTE_DEMOTED.sendMessage(who, new MessagePlaceholderProvider().withContext(viewer)
                        .parse("rank", rank.getColor() + rank.getName())
                        .parse("demoted", member.getName())
                );
            }
            openMember(player, then);
        });

        // Promotion rules live in CommandPromote; the page reopens only when it reports success.
        gui.push("promote", () -> {
            if (!checkPermission(StandardKingdomPermission.MANAGE_RANKS, true)) {
                StandardKingdomPermission.MANAGE_RANKS.sendDeniedMessage(viewer);
                return;
            }
            if (CommandPromote.promote(kingdomPlayer, player)) {
                openMember(player, then);
            }
        });

        // The caller's buttons, such as "back", are added before the member page opens.
        then.accept(gui);
        gui.open();
        return gui;
    }
}

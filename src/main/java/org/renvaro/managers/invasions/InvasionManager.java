/*
 * Bukkit listener that enforces the rules of running invasions and ends them when their
 * preconditions disappear. Entities carrying "INVASION" metadata are treated as champions, or as
 * invading players in the item check, and are kept out of boats, portals, transformations and
 * configured damage causes. Player-side handlers restrict commands, items, teleports and gliding
 * during invasions and mass wars. Deaths, quits, kingdom leaves, unclaims and disbands end or
 * score the affected invasions. Champion deaths broadcast a configured message and end the
 * invasion with SUCCESS. Both PlayerQuitEvent handlers run independently: one records the session
 * timestamp, the other ends the invasion and removes boss bars.
 */
package org.renvaro.managers.invasions;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.config.accessor.EnumConfig;
import org.renvaro.constants.base.KingdomsObject;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.group.model.relationships.KingdomRelation;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.stats.DefaultStats;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.invasion.KingdomChampionDamageEvent;
import org.renvaro.events.lands.UnclaimLandEvent;
import org.renvaro.events.members.KingdomLeaveEvent;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.libs.xseries.XTag;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.MessageHandler;
import org.renvaro.locale.compiler.MessageCompiler;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.locale.placeholders.target.PlaceholderTarget;
import org.renvaro.locale.provider.MessageProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.Masswar;
import org.renvaro.managers.PowerupManager;
import org.renvaro.managers.pvp.PvPManager;
import org.renvaro.server.events.EntityMountEvent;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.cache.caffeine.ExpirationStrategy;
import org.renvaro.utils.compilers.expressions.ConditionalExpression;
import org.renvaro.utils.conditions.ConditionProcessor;
import org.renvaro.utils.internal.arrays.ArrayUtils;
import org.renvaro.utils.string.Strings;

public class InvasionManager implements Listener {

    /**
     * Returns true when the command is allowed. The verdict is true when whether any entry matched
     * equals the whitelist flag, and an empty list allows everything. For example, with whitelist
     * false and the list ["home"], "home set" matches through startsWith, so contains is true, the
     * flags differ and the command is blocked. Each entry is tried as a prefix and also as a regex
     * over the whole command. The loop stops at the first match because contains is overwritten on
     * every pass.
     */
    public static boolean handleCommandList(String fullCommand, String args, PluginCommand pluginCommand, boolean plugincommands, EnumConfig COMMANDS, EnumConfig WHITELIST) {
        List<String> commands = COMMANDS.getManager().getStringList();
        if (commands.isEmpty()) return true;
        boolean whitelist = WHITELIST.getManager().getBoolean();
        boolean contains = false;

        for (String command : commands) {
            contains = fullCommand.startsWith(command) || fullCommand.matches(command);

            // We also check for plugin commands. If the user enters
            // "/gamemode creative" and the config has the command "gamemode" blacklisted
            // we will still check for it
            if (plugincommands && pluginCommand != null) {
                // For an entry such as "gamemode creative", i is 8, c is "gamemode" and arg is
                // "creative". Typed text that resolves to the same PluginCommand object then
                // matches when its arguments start with or fully match "creative".
                int i = command.indexOf(' ');
                String c = i == -1 ? command : command.substring(0, i);
                if (pluginCommand == Bukkit.getPluginCommand(c)) {
                    String arg = command.substring(i + 1);
                    // When the entry has no space, i is -1 and arg is the whole entry, but the i
                    // == -1 test matches any arguments. Any typed form of that plugin command is
                    // then caught.
                    if (i == -1 || args.startsWith(arg) || args.matches(arg)) {
                        contains = true;
                    }
                }
            }

            if (contains) break;
        }

        if (whitelist == contains) return true;
        return false;
    }

    /**
     * Attaches every related ranged boss bar to the player. The attacker-side bar is used only
     * when the player's kingdom is the invasion's attacker.
     */
    public static void showBossBars(Player player, Kingdom kingdom) {
        if (kingdom == null) return;
        Invasion.forAllRelatedRangedBossBarInvasions(kingdom, invasion -> {
            invasion.addBossBar(player, kingdom.equals(invasion.getAttacker()));
        });
    }

    /**
     * Also resolves projectiles and other indirect damagers through PvPManager. Runs at HIGH
     * priority so the cancellations here happen before MONITOR listeners.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onDamage(EntityDamageByEntityEvent e) {
        final Entity entity = e.getEntity();
        final Entity damager1 = e.getDamager();
        if (entity == damager1) return;
        if (!(entity instanceof LivingEntity)) return;

        final LivingEntity damager = PvPManager.getGenericDamager(damager1);
        if (damager == null) return;

        // Looks up the invasion through the victim first and then through the damager. This covers
        // both a champion being hit and a champion hitting someone. Either way, the event
        // continues only if one side is that invasion's champion.
        final Invasion invasion = Invasion.getInvasion((LivingEntity) entity);
        final Invasion invasion2 = invasion == null ? Invasion.getInvasion(damager) : invasion;
        if (invasion2 == null) return;
        if (invasion2.getChampion() != damager && invasion2.getChampion() != entity) return;

        // Only players hitting a non-player champion are filtered here, and admins bypass the
        // filter. Every case that is not cancelled fires KingdomChampionDamageEvent, so other
        // listeners can adjust the original damage event.
        if (!(entity instanceof Player) && damager instanceof Player) {
            final KingdomPlayer user = KingdomPlayer.getKingdomPlayer((Player) damager);
            if (!user.isAdmin()) {

                // Disable pacifist kingdoms from damaging champions and friendly champions
                final Kingdom kingdom = user.getKingdom();
                if (kingdom != null && kingdom.isPacifist()) {
                    e.setCancelled(true);
                    return;
                }
                // Friendly damage counts as damage from a kingdom the defender holds CEASEFIRE
                // with. It is blocked only when the config option is on.
                if (KingdomsConfig.Invasions.CHAMPIONS_DISABLE_FRIENDLY_DAMAGE.getManager().getBoolean() && invasion2.getDefender().hasAttribute(kingdom, StandardRelationAttribute.CEASEFIRE)) {
                    e.setCancelled(true);
                    return;
                }
            }
        }

        KingdomChampionDamageEvent event = new KingdomChampionDamageEvent(invasion2, e, damager, (LivingEntity) entity);
        Bukkit.getPluginManager().callEvent(event);
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        // The session duration can differ per player because it is resolved with the player as
        // placeholder context. A null or zero duration disables tracking.
        Duration sessions = KingdomsConfig.Invasions.ONLINE_MEMBERS_SESSION_DURATION.getManager().getTime(new PlaceholderContextBuilder().withContext(PlaceholderTarget.of(player)));
        if (sessions == null || sessions.isZero()) return;

        // Stores the logout time keyed by UUID, expiring after the session duration. Once the
        // entry expires, the player no longer counts toward that window.
        InvasionFactory.TOTAL_PLAYTIME.put(player.getUniqueId(), System.currentTimeMillis(), ExpirationStrategy.all(sessions));
    }

    @EventHandler
    public void onUnclaim(UnclaimLandEvent e) {
        e.getLands().forEach(land -> land.endInvasions(Invasion.Result.UNCLAIMED));
    }

    /**
     * Because it runs at MONITOR with ignoreCancelled, invasions on the kingdom's lands end only
     * when the disband actually goes through.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onUnclaim(KingdomDisbandEvent e) {
        Kingdom kingdom = e.getKingdom();
        kingdom.getLands().forEach(land -> land.endInvasions(Invasion.Result.UNCLAIMED));
    }

    @EventHandler(ignoreCancelled = true)
    public void onChampion_GET_IN_THE_BOAT(EntityMountEvent e) {
        if (e.getEntity() instanceof Player) return;
        if (e.getEntity().hasMetadata("INVASION")) e.setCancelled(true);
    }

    /**
     * The cause enum name is compared case-insensitively against the configured list. For example,
     * an entry "fall" cancels FALL damage to champions.
     */
    @EventHandler(ignoreCancelled = true)
    public void onChampionDamages(EntityDamageEvent e) {
        if (e.getEntity() instanceof Player) return;
        if (!e.getEntity().hasMetadata("INVASION")) return;
        String damage = e.getCause().name();
        for (String disabled : KingdomsConfig.Invasions.CHAMPIONS_DISABLED_DAMAGES.getManager().getStringList())
            if (disabled.equalsIgnoreCase(damage)) {
                e.setCancelled(true);
                return;
            }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onKingdomLeave(KingdomLeaveEvent e) {
        KingdomPlayer user = e.getPlayer();
        Invasion invasion = user.getInvasion();
        if (invasion != null) invasion.end(Invasion.Result.ATTACKER_NO_LONGER_IN_KINGDOM);
    }

    /**
     * Counts the death for the victim's kingdom and the kill for a player killer's kingdom. It
     * also applies keep-inventory rules and, asynchronously, adds invasion scores for the victim's
     * kingdom and its configured partners.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player player = e.getEntity();
        KingdomPlayer user = KingdomPlayer.getKingdomPlayer(player);

        Kingdom kingdom = user.getKingdom();
        Invasion invasion = user.getInvasion();
        PowerupManager.onPlayerDeathPowerLoss(player, user);
        if (kingdom != null) {
            kingdom.getStatistics().inc(DefaultStats.Kingdom.TOTAL_DEATHS);
            LivingEntity ll = PvPManager.getKiller(e);
            if (ll instanceof Player) {
                KingdomPlayer kk = KingdomPlayer.getKingdomPlayer(ll.getUniqueId());
                KingdomsObject kingdomDamager = kk.getKingdom();
                if (kingdomDamager != null) kingdomDamager.getStatistics().inc(DefaultStats.Kingdom.TOTAL_KILLS);
            }
        }

        if (invasion != null) {
            if (KingdomsConfig.Invasions.PLAYER_DEATHS_KEEP_ENABLED.getManager().getBoolean()) {
                ConditionalExpression condition = KingdomsConfig.Invasions.PLAYER_DEATHS_KEEP_INVENTORY_ATTACKERS.getManager().getCondition();
                if (ConditionProcessor.process(condition, invasion.getMessageContext().withContext(player))) {
                    // Clearing the drops stops the items from being dropped as well as kept. Level
                    // keeping is applied whenever the feature is on, whatever the condition says.
                    e.setKeepInventory(true);
                    e.getDrops().clear();
                }
                e.setKeepLevel(KingdomsConfig.Invasions.PLAYER_DEATHS_KEEP_LEVEL.getManager().getBoolean());
            }
            // Plunder invasions survive the invader's death. Every other kind ends with DIED.
            if (!(invasion instanceof Plunder)) invasion.end(Invasion.Result.DIED);

            String kingdomName;

            if (MathUtils.hasChance(5.0) && ((kingdomName = invasion.getDefender().getName()).contains("elden") && kingdomName.contains("ring")))
                MessageHandler.sendPlayerPluginMessage(player, "&4It seems like you're destined to die as a &lnameless&4, &l&nmaidenless&4, &c&l&m&nRUNT&4.");
        } else {
            // For a defender, the condition is evaluated against the first land of the kingdom
            // that is under attack. The remaining lands are not checked.
            List<Land> containedLands = kingdom == null ? null : kingdom.getLandsUnderAttack();
            if (containedLands != null && !containedLands.isEmpty() && KingdomsConfig.Invasions.PLAYER_DEATHS_KEEP_ENABLED.getManager().getBoolean() &&
                    ConditionProcessor.process(KingdomsConfig.Invasions.PLAYER_DEATHS_KEEP_INVENTORY_DEFENDERS.getManager().getCondition(), containedLands.iterator().next().getMessageContext().withContext(player))) {
                e.setKeepInventory(true);
                e.getDrops().clear();
            }
        }

        if (kingdom != null) {
            // Scoring runs off the main thread. Nation members are included only when the nation
            // option is set, and allies and truces only when their own options are set.
            Kingdoms.taskScheduler().async().execute(() -> {
                addInvasionScores(kingdom);

                Nation nation;
                if (KingdomsConfig.Invasions.PLUNDER_KEEP_PARTICIPANTS_NATION.getManager().getBoolean() && (nation = kingdom.getNation()) != null) {
                    for (Kingdom target : nation.getKingdoms()) {
                        addInvasionScores(target);
                    }
                }
                for (Kingdom target : kingdom.getKingdomsWithRelation(ArrayUtils.when(KingdomsConfig.Invasions.PLUNDER_KEEP_PARTICIPANTS_ALLIES.getManager().getBoolean(), KingdomRelation.ALLY)
                        .when(KingdomsConfig.Invasions.PLUNDER_KEEP_PARTICIPANTS_TRUCES.getManager().getBoolean(), KingdomRelation.TRUCE)
                        .toArray(new KingdomRelation[0]))) {
                    addInvasionScores(target);
                }
            });
        }
    }

    /**
     * A member's death gives one defender point to every invasion the kingdom itself holds. It
     * gives one attacker point to every invasion on the kingdom's lands that are under attack.
     */
    private static void addInvasionScores(Kingdom kingdom) {
        kingdom.getInvasions().values().forEach(invasion -> invasion.addDefenderScore(1));
        kingdom.getLandsUnderAttack().forEach(land -> land.getInvasions().values().forEach(invasion -> invasion.addAttackerScore(1)));
    }

    @EventHandler
    public void onChampionDeath(EntityDeathEvent e) {
        LivingEntity champion = e.getEntity();
        if (champion instanceof Player) return;

        Invasion invasion = Invasion.getInvasion(champion);
        if (invasion == null) return;
        // A plunder can be configured to keep running after its champion dies, so nothing is
        // announced or ended in that case.
        if (invasion instanceof Plunder && KingdomsConfig.Invasions.PLUNDER_CONTINUE_IF_CHAMPION_DIES.getManager().getBoolean()) return;

        EntityDamageEvent damage = champion.getLastDamageCause();
        // Picks the message list by damage cause, falling back to "defaults" when there is no
        // recorded cause or the cause has no messages. One entry is then chosen uniformly at
        // random.
        String path = damage == null ? "defaults" : Strings.configOption(damage.getCause());
        List<String> messages = KingdomsConfig.Invasions.CHAMPIONS_DEATH_MESSAGES.getManager().withProperty(path).getStringList();
        if (messages.isEmpty()) messages = KingdomsConfig.Invasions.CHAMPIONS_DEATH_MESSAGES.getManager().withProperty("defaults").getStringList();
        String message = messages.get(ThreadLocalRandom.current().nextInt(0, messages.size()));

        final MessagePlaceholderProvider provider = new MessagePlaceholderProvider().other(invasion.getDefender());
        invasion.addMessageContextEdits(provider);
        // Placeholders name the killing player when there is one. Otherwise they name the invader,
        // for example when the champion dies to lava.
        final LivingEntity killer = PvPManager.getKiller(e);
        if (killer instanceof Player)
            provider.withContext((Player) killer);
        else provider.withContext(invasion.getInvaderPlayer());

        // Compiles the message once and sends it to every online player and to the console. The
        // invasion is ended only after the broadcast.
        MessageProvider compiled = MessageCompiler.compile(message).getSimpleProvider();
        for (Player player : Bukkit.getOnlinePlayers()) {
            compiled.send(player, provider);
        }
        compiled.send(Bukkit.getConsoleSender(), provider);

        invasion.end(Invasion.Result.SUCCESS);
    }

    @EventHandler(ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        final Player player = e.getPlayer();
        KingdomPlayer user = KingdomPlayer.getKingdomPlayer(player);
        if (user.isAdmin()) return;

        // Strips the leading slash. The lowercased copy is used for list matching, while the
        // arguments passed to handleCommandList keep their original case.
        final String fullCommand = e.getMessage().substring(1);
        final String lowerFullCommand = fullCommand.toLowerCase(Locale.ENGLISH);
        final int index = fullCommand.indexOf(' ');
        final String command = index == -1 ? fullCommand : fullCommand.substring(0, index);
        final String args = index == -1 ? "" : fullCommand.substring(index + 1);
        final PluginCommand pluginCommand = Bukkit.getPluginCommand(command);

        final boolean smart = KingdomsConfig.Invasions.COMMANDS_SMART_COMMAND.getManager().getBoolean();
        final Kingdom kingdom = user.getKingdom();

        // During a mass war, plugin-command matching is always on, regardless of the smart
        // setting.
        if (Masswar.getInstance().unsafeIsRunning() && !handleCommandList(lowerFullCommand, args, pluginCommand, true, KingdomsConfig.Invasions.MASSWAR_COMMANDS_LIST, KingdomsConfig.Invasions.MASSWAR_COMMANDS_WHITELIST)) {
            e.setCancelled(true);
            KingdomsLang.MASSWAR_COMMAND_DISALLOWED.sendError(player, "cmd", fullCommand);
            return;
        }

        // Invader rules apply to a player who is invading, or to any member when the kingdom-wide
        // option is on and the kingdom is invading. Defender rules are checked next, so a player
        // can be blocked by either list.
        if (user.isInvading() || (kingdom != null && KingdomsConfig.Invasions.COMMANDS_INVADER_KINGDOM_WIDE.getManager().getBoolean() && kingdom.isInvading())) {
            if (!handleCommandList(lowerFullCommand, args, pluginCommand, smart, KingdomsConfig.Invasions.COMMANDS_INVADER_LIST, KingdomsConfig.Invasions.COMMANDS_INVADER_WHITELIST)) {
                e.setCancelled(true);
                KingdomsLang.INVASION_BLOCKED_COMMAND.sendMessage(player, "cmd", fullCommand);
                return;
            }
        }

        if (kingdom != null && kingdom.isUnderAttack()) {
            if (!handleCommandList(lowerFullCommand, args, pluginCommand, smart, KingdomsConfig.Invasions.COMMANDS_DEFENDER_LIST, KingdomsConfig.Invasions.COMMANDS_DEFENDER_WHITELIST)) {
                e.setCancelled(true);
                KingdomsLang.INVASION_BLOCKED_COMMAND.sendMessage(player, "cmd", fullCommand);
                return;
            }
        }

        // Relations control disabled commands.
        Land land = Land.getLand(player.getLocation());
        Kingdom landKingdom = land == null ? null : land.getKingdom();
        if (landKingdom == null) return;
        KingdomRelation relation = landKingdom.getRelationWith(kingdom);
        for (String disabledCommand : KingdomsConfig.Relations.RELATIONS_DISABLED_COMMANDS.getManager().withOption("relation", Strings.configOption(relation)).getStringList()) {
            if (lowerFullCommand.startsWith(disabledCommand)) {
                KingdomsLang.RELATIONS_DISABLED_COMMANDS.sendMessage(player, "cmd", e.getMessage());
                e.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        // Only right clicks while carrying "INVASION" metadata are checked. Non-admins are blocked
        // when list membership differs from the whitelist flag, as in handleCommandList.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = e.getPlayer();
        if (!player.hasMetadata("INVASION")) return;

        ItemStack theEntireItem = e.getItem();
        if (theEntireItem == null) return;
        KingdomPlayer user = KingdomPlayer.getKingdomPlayer(player);
        if (user.isAdmin()) return;

        XMaterial item = XMaterial.matchXMaterial(e.getItem());
        boolean whitelist = KingdomsConfig.Invasions.ITEMS_WHITELIST.getManager().getBoolean();
        // Configured entries are matched through XTag string matching, so they can name single
        // materials or tags.
        boolean contains = XTag.anyMatch(item, XTag.stringMatcher(KingdomsConfig.Invasions.ITEMS_LIST.getManager().getStringList(), null));
        if (whitelist != contains) {
            e.setCancelled(true);
            KingdomsLang.INVASION_BLOCKED_ITEM.sendMessage(player, "item", item.toString());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onTeleport(PlayerTeleportEvent e) {
        PlayerTeleportEvent.TeleportCause cause = e.getCause();
        // Plugin and unknown causes are exempt, which lets teleports started by code pass through.
        if (cause == PlayerTeleportEvent.TeleportCause.PLUGIN || cause == PlayerTeleportEvent.TeleportCause.UNKNOWN) return;

        Player player = e.getPlayer();
        KingdomPlayer user = KingdomPlayer.getKingdomPlayer(player);
        if (!user.isInvading() || user.isAdmin()) return;

        boolean allow = KingdomsConfig.Invasions.ALLOW_TELEPORTATION.getManager().getBoolean();
        if (!allow) {
            e.setCancelled(true);
            KingdomsLang.INVASION_BLOCKED_TELEPORTATION.sendError(player);
        } else {
            // When teleportation is allowed, only a change of world is blocked.
            if (e.getFrom().getWorld() != e.getTo().getWorld()) {
                e.setCancelled(true);
                KingdomsLang.INVASION_BLOCKED_WORLD_CHANGE.sendError(player);
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onChampionTeleport(EntityPortalEvent e) {
        Entity champion = e.getEntity();
        if (champion instanceof Player) return;
        if (!champion.hasMetadata("INVASION")) return;
        e.setCancelled(true);
    }

    /**
     * Ends the player's own invasion with LOGOUT. It then removes the player from boss bars of
     * invasions related to their kingdom, the counterpart to showBossBars.
     */
    @EventHandler
    public void onLogout(PlayerQuitEvent e) {
        Player player = e.getPlayer();
        KingdomPlayer user = KingdomPlayer.getKingdomPlayer(player);
        Kingdom kingdom = user.getKingdom();
        Invasion invasion = user.getInvasion();
        if (invasion != null) invasion.end(Invasion.Result.LOGOUT);
        if (kingdom != null) {
            Invasion.forAllRelatedRangedBossBarInvasions(kingdom, invasion2 -> invasion2.removeBossBar(player));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onGlide(EntityToggleGlideEvent e) {
        // Only the start of a glide is checked, so stopping a glide is never cancelled.
        if (!e.isGliding()) return;
        if (!(e.getEntity() instanceof Player)) return;
        if (KingdomsConfig.Invasions.ALLOW_ELYTRA.getManager().getBoolean()) return;

        Player player = (Player) e.getEntity();
        KingdomPlayer user = KingdomPlayer.getKingdomPlayer(player);
        if (!user.isInvading()) return;

        e.setCancelled(true);
        KingdomsLang.INVASION_BLOCKED_ELYTRA.sendError(player);
    }

    /**
     * Separate listener that stops entities with "INVASION" metadata from transforming into other
     * entities, which keeps the champion the same entity for the invasion's lookups.
     */
    public final static class AdvancedInvasionManager implements Listener {

        @EventHandler(ignoreCancelled = true)
        public final void championTransformEvent(EntityTransformEvent e) {
            if (e.getEntity().hasMetadata("INVASION")) e.setCancelled(true);
        }
    }
}

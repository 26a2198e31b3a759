/*
 * Teleports a player to a kingdom's home: their own with no arguments, or a named kingdom's with
 * the others permission. execute picks the target and applies the public-home checks and an
 * optional tax. It can swap the target for a nearby safe spot, then either teleports at once or
 * schedules a delayed teleport tracked by the shared teleportManager. Every teleport goes through
 * callEvent, so listeners can cancel it or change its destination. onHomeSet ends the pending
 * teleports of members of a kingdom whose home changes.
 */
package org.renvaro.commands.general.home;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.CommandTabContext;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.constants.land.KingdomBlock;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.namespaces.DefaultTaxes;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.StandardKingdomPermission;
import org.renvaro.events.general.GroupHomeTeleportEvent;
import org.renvaro.events.general.KingdomSetHomeEvent;
import com.github.benmanes.caffeine.cache.Cache;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.PlaceholderContextBuilder;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.teleportation.IsolatedTpManager;
import org.renvaro.managers.teleportation.TeleportTask;
import org.renvaro.managers.teleportation.TpManager;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.platform.bukkit.adapters.BukkitAdapter;
import org.renvaro.scheduler.DelayedRepeatingTask;
import org.renvaro.scheduler.DelayedTask;
import org.renvaro.services.ServiceVault;
import org.renvaro.services.VaultBalance;
import org.renvaro.services.VaultEconomy;
import org.renvaro.utils.LocationUtils;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.PlayerUtils;
import org.renvaro.utils.TeleportUtil;
import org.renvaro.utils.cache.caffeine.CacheHandler;
import org.renvaro.utils.compilers.expressions.MathExpression;
import org.renvaro.utils.internal.functional.Finalizer;

public class CommandHome extends KingdomsCommand implements Listener {
    /**
     * Holds the players who paid the public-home tax. Each entry expires 30 seconds after it is
     * written, so further teleports within that window are not taxed.
     */
    private static final Cache<UUID, Boolean> homeTaxCooldown = CacheHandler.newBuilder()
            .expireAfterWrite(30L, TimeUnit.SECONDS)
            .build();
    /**
     * Static, so pending teleports are shared by the command and by the onHomeSet listener.
     */
    static final IsolatedTpManager teleportManager = new IsolatedTpManager();

    public CommandHome() {
        super("home", true);
    }

    /**
     * Returns null when a listener cancels; otherwise it returns the event's location, which
     * listeners may have replaced. Callers teleport to this returned value, not to their original
     * target.
     */
    public static Location callEvent(Group group, Player player, Location target, GroupHomeTeleportEvent.LocationType locationType) {
        GroupHomeTeleportEvent event = new GroupHomeTeleportEvent(group, player, target, locationType);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        return event.getLocation();
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        if (ctx.assertPlayer()) return CommandResult.FAILED;

        Player player = ctx.senderAsPlayer();
        if (TpManager.alreadyTping(player)) return CommandResult.FAILED;

        KingdomPlayer kp = KingdomPlayer.getKingdomPlayer(player);
        GroupHomeTeleportEvent.LocationType locationType = GroupHomeTeleportEvent.LocationType.HOME;

        Location target;
        Kingdom kingdom;
        boolean self;
        // Collects side effects, here the tax charge, that must run only once every check and
        // confirmation has passed.
        Finalizer finalizer = new Finalizer();

        if (ctx.hasArgs(1)) {
            if (!ctx.hasPermission(KingdomsDefaultPluginPermission.COMMAND_HOME_OTHERS, true)) {
                ctx.sendError(KingdomsLang.COMMAND_HOME_PERMISSION);
                return CommandResult.FAILED;
            }

            if ((kingdom = ctx.getKingdom(0)) == null) return CommandResult.FAILED;

            if ((target = BukkitAdapter.adapt(kingdom.getHome())) == null) {
                ctx.sendError(KingdomsLang.COMMAND_HOME_NOT_SET_OTHERS, "kingdom", kingdom.getName());
                return CommandResult.FAILED;
            }

            // Members of the named kingdom count as going home. This skips the public-home checks
            // and selects the self safe-check setting later.
            self = kingdom.isMember(player);

            // Admins and members skip the public, relation, invasion and tax checks.
            if (!kp.isAdmin() && !self) {

                if (!kingdom.isHomePublic()) {
                    ctx.sendError(KingdomsLang.COMMAND_HOME_NOT_PUBLIC, "kingdom", kingdom.getName());
                    return CommandResult.FAILED;
                }

                // The visitor's own kingdom must be granted the HOME relation attribute by the
                // target kingdom.
                if (!kingdom.hasAttribute(kp.getKingdom(), StandardRelationAttribute.HOME)) {
                    ctx.sendError(KingdomsLang.COMMAND_HOME_CANT_USE_PUBLIC_HOME, "kingdom", kingdom.getName());
                    return CommandResult.FAILED;
                }

                Land homeLand = Land.getLand(BukkitAdapter.adapt(kingdom.getHome()));
                if (homeLand.isBeingInvaded()) {
                    ctx.sendError(KingdomsLang.COMMAND_HOME_BEING_INVADED, "kingdom", kingdom.getName());
                    return CommandResult.FAILED;
                }

                // Public home tax, skipped if the player paid it within the last 30 seconds.
                if (homeTaxCooldown.getIfPresent(player.getUniqueId()) == null && VaultEconomy.INSTANCE.isAvailable()) {
                    MathExpression rawTax = kingdom.getTax(DefaultTaxes.PUBLIC_HOME);
                    if (rawTax != null) {
                        VaultBalance balance = ServiceVault.getBalance(player);
                        double tax = MathUtils.eval(rawTax, new PlaceholderContextBuilder().withContext(player).raw("money", balance));
                        // Negative results are clamped to 0, so a tax expression can never pay the
                        // player.
                        tax = Math.max(0, tax);
                        ctx.var("home_tax", tax).var("balance", balance);

                        if (!balance.has(tax)) {
                            return ctx.fail(KingdomsLang.COMMAND_HOME_TAX_NOT_ENOUGH);
                        }

                        ctx.requireYesNo(KingdomsLang.COMMAND_HOME_TAX_CONFIRM);
                        double finalTax = tax;
                        // The transfer goes from the player to the target kingdom's bank and
                        // starts the 30-second cooldown. It is queued, not run, so it waits until
                        // the safe-location step has finished.
                        finalizer.add(() -> {
                            balance.subtract(finalTax);
                            kingdom.getBank().add(finalTax);
                            ctx.sendMessage(KingdomsLang.COMMAND_HOME_TAX_PAID);

                            homeTaxCooldown.put(player.getUniqueId(), true);
                        });
                    }
                }
            }
        } else {
            if (ctx.assertHasKingdom()) return CommandResult.FAILED;

            if (!kp.hasPermission(StandardKingdomPermission.HOME)) {
                StandardKingdomPermission.HOME.sendDeniedMessage(player);
                return CommandResult.FAILED;
            }

            kingdom = kp.getKingdom();
            // A missing home falls back to the nexus, but only when the config allows it.
            target = kingdom.getHome() == null ? null : BukkitAdapter.adapt(kingdom.getHome());
            if(target == null) {
                if (KingdomsConfig.HOME_USE_NEXUS_IF_NOT_SET.getBoolean() && kingdom.getNexus() != null) {
                    SimpleChunkLocation chunk = kingdom.getNexus().toSimpleChunkLocation();
                    Land land = chunk.getLand();
                    if (land != null) {
                        // Finds the nexus structure in the nexus chunk and aims at the centre of
                        // its origin block (offset 0.5 on x and z) via findSafeLocation. NEXUS is
                        // the location type passed to listeners in this case.
                        KingdomBlock nexus = land.getStructure(block -> block.getStyle().getType().isNexus());
                        if (nexus != null) {
                            target = LocationUtils.findSafeLocation(nexus.getOrigin().toBukkitLocation().add(0.5, 0, 0.5));
                            locationType = GroupHomeTeleportEvent.LocationType.NEXUS;
                        }
                    }
                }

                if(target == null) {
                    ctx.sendError(KingdomsLang.COMMAND_HOME_NOT_SET);
                    return CommandResult.FAILED;
                }
            }
            self = true;
        }

        // Members use the self setting and everyone else uses the others setting. If
        // findSafeLocation returns nothing, the player must confirm teleporting to the unsafe
        // target.
        if ((self ? KingdomsConfig.HOME_CHECK_SAFE_SELF : KingdomsConfig.HOME_CHECK_SAFE_OTHERS).getManager().getBoolean()) {
            Location safe = LocationUtils.findSafeLocation(target, 5);
            if(safe != null) {
                target = safe;
            } else {
                ctx.requireYesNo(KingdomsLang.COMMAND_HOME_UNSAFE);
            }
        }
        // Deferred charges run here, after all checks and confirmations and before either the
        // delayed or the instant teleport.
        finalizer.run();

        int seconds;
        // The delay applies only when it is configured above 0 and the player is not an admin,
        // lacks the bypass permission and is not in an invulnerable game mode. Otherwise the
        // teleport happens at once below.
        if ((seconds = KingdomsConfig.HOME_TELEPORT_DELAY.getInt()) > 0 && !kp.isAdmin() && !ctx.hasPermission(KingdomsDefaultPluginPermission.COMMAND_HOME_BYPASS_TIMER) && !PlayerUtils.invulnerableGameMode(player)) {
            // Effectively final copies of the target, kingdom and location type are needed because
            // the task lambdas capture them.
            final Location teleportTarget = target;
            final Kingdom finalKingdom = kingdom;
            final GroupHomeTeleportEvent.LocationType finalLocationType = locationType;
            DelayedTask delayedTask;

            if (KingdomsConfig.HOME_USE_TIMER_MESSAGE.getBoolean()) {
                // The task runs every second from the start. With seconds = 3 it shows 3, 2 and 1
                // on its first three runs and teleports on the fourth, about 3 seconds later.
                delayedTask = Kingdoms.taskScheduler().sync().repeating(Duration.ZERO, Duration.ofSeconds(1), new Consumer<DelayedRepeatingTask>() {
                    private int countdown = seconds;

                    @Override
                    public void accept(DelayedRepeatingTask task) {
                        if (countdown <= 0) {
                            // Teleport
                            Location home = callEvent(finalKingdom, player, teleportTarget, finalLocationType);
                            if (home != null) {
                                TeleportUtil.teleport(player, home);
                                KingdomsLang.COMMAND_HOME_SUCCESS.sendMessage(player);
                            }

                            // Tracking ends even when a listener cancelled the teleport, so the
                            // player is not left registered as teleporting.
                            teleportManager.end(player);
                            // The repeating task cancels itself here; without this the countdown
                            // branch would keep firing every second.
                            task.cancel();
                            return;
                        }

                        KingdomsLang.COMMAND_HOME_TELEPORTING.sendMessage(player, "countdown", countdown);
                        countdown--;
                    }
                });
            } else {
                // Send message
                KingdomsLang.COMMAND_HOME_TELEPORTING.sendMessage(player, "countdown", seconds);

                // A single delayed run: one message now and the teleport after the full delay.
                delayedTask = Kingdoms.taskScheduler().sync().delayed(Duration.ofSeconds(seconds), () -> {
                    Location home = callEvent(finalKingdom, player, teleportTarget, finalLocationType);
                    if (home != null) {
                        TeleportUtil.teleport(player, home);
                        KingdomsLang.COMMAND_HOME_SUCCESS.sendMessage(player);
                    }

                    teleportManager.end(player);
                });
            }

            // Register teleport
            TeleportTask task = new TeleportTask(player, delayedTask);
            // Any movement while the task is registered sends the moved error to the player.
            task.onAnyMove(t -> {
                KingdomsLang.TELEPORTS_MOVED.sendError(player);
                return true;
            });
            // Registering the task is what lets onHomeSet find it and end it before it fires.
            teleportManager.put(task);
            return CommandResult.SUCCESS;
        }

        // On the instant path the event may cancel, giving null and a failed command, or move the
        // destination.
        target = callEvent(kingdom, player, target, locationType);
        if (target == null) return CommandResult.FAILED;
        TeleportUtil.teleport(player, target);
        ctx.sendMessage(KingdomsLang.COMMAND_HOME_SUCCESS);
        return CommandResult.SUCCESS;
    }

    /**
     * MONITOR with ignoreCancelled means only home changes that went through are handled. Without
     * this, pending teleports would still land at the location they captured earlier.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onHomeSet(KingdomSetHomeEvent e) {
        List<Player> teleporting = new ArrayList<>();

        // Every pending home teleport of any member of the changed kingdom is ended, whichever
        // home it targets. Players are collected first and ended after the loop over getTasks.
        for (TeleportTask task : teleportManager.getTasks()) {
            if (e.getKingdom().isMember(task.player)) {
                KingdomsLang.COMMAND_HOME_CHANGED.sendError(task.player);
                teleporting.add(task.player);
            }
        }

        teleporting.forEach(teleportManager::end);
    }

    @Override
    public @NonNull List<String> tabComplete(CommandTabContext ctx) {
        // Kingdom names are suggested only to senders with the others permission, the same
        // permission execute requires for a kingdom argument.
        if (ctx.isAtArg(0) && ctx.hasPermission(KingdomsDefaultPluginPermission.COMMAND_HOME_OTHERS, true))
            return ctx.getKingdoms(0);

        return emptyTab();
    }
}

/*
 * Collects the plugin's daily taxes. A sync task is scheduled for the next configured time of day;
 * it collects taxes and then reschedules itself. Each kingdom first collects from its members,
 * then pays its nation or the server, and only after all kingdoms are done do nations pay the
 * server. Server-tax payments go through a cancellable event whose amount listeners may change. A
 * kingdom that can't pay gains a day of bankruptcy and may be kicked from its nation, while a
 * nation that can't pay may be disbanded; both actions are deferred to later sync tasks.
 */
package org.renvaro.managers.daily;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.Pair;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.events.general.GroupDisband;
import org.renvaro.events.general.GroupServerTaxPayEvent;
import org.renvaro.events.members.LeaveReason;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.logger.KingdomsLogger;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.internal.numbers.Numbers;

public final class TaxManager {
    /**
     * Runs {@link #collectTaxes()} each day at the time of day of {@code tax.time}, in the server's time zone.
     */
    public static void schedule() {
        ZonedDateTime now = ZonedDateTime.now(TimeZoneHandler.SERVER_TIME_ZONE);
        // Keeps today's date and the zone of now, replacing only the time of day.
        ZonedDateTime next = now.with(LocalTime.parse(KingdomsConfig.TAX_TIME.getString()));
        // A time equal to or earlier than now rolls to tomorrow, e.g. at 18:00 with a 12:00
        // setting the delay is 18 hours.
        if (!next.isAfter(now)) next = next.plusDays(1);
        Kingdoms.taskScheduler().sync().delayed(Duration.between(now, next), () -> {
            collectTaxes();
            // Rescheduling after the run recomputes the delay from the clock, so each day's run
            // targets the configured time afresh.
            schedule();
        });
    }

    /**
     * A tax day: the members of each kingdom that pays taxes pay it their tax; then the kingdom pays its nation's tax
     * if it's in a nation, or else the server's tax. Last, the nations pay the server's tax.
     */
    public static void collectTaxes() {
        KingdomsLogger.getMain().log("Collecting the daily taxes");
        for (final Kingdom kingdom : KingdomsDataCenter.get().getKingdomManager().getKingdoms()) {
            // An exempt kingdom skips both its members' taxes and its own.
            if (!needsToPayTaxes(kingdom)) continue;
            for (final UUID member : kingdom.getMembers()) kingdom.payTaxes(Bukkit.getOfflinePlayer(member));

            final Nation nation = kingdom.getNation();
            if (nation != null) kingdomPayNationTax(nation, kingdom);
            else kingdomPayServerTax(kingdom);
        }
        // Runs once, after every kingdom in the loop has been handled.
        handleNationTaxes(KingdomsDataCenter.get().getNationManager().getNations());
    }

    /**
     * The kingdom pays the server's tax from its bank; one that can't pay pays nothing and counts one more day of
     * bankruptcy.
     */
    public static void kingdomPayServerTax(final Kingdom kingdom) {
        GroupServerTaxPayEvent event = new GroupServerTaxPayEvent(kingdom, kingdom.calculateTax());
        Bukkit.getPluginManager().callEvent(event);
        // A cancelled event skips payment and leaves the bankruptcy counter untouched.
        if (event.isCancelled()) return;

        final double taxAmount = event.getAmount();
        final boolean paid = kingdom.getBank().has(taxAmount);
        // The counter is updated before the zero check, so a zero-amount day still resets or
        // increments it as the balance check decides.
        kingdom.setBankruptcy(paid ? 0 : kingdom.getBankruptcy() + 1);
        if (taxAmount == 0) return;

        final String taxPayString = Numbers.toFancyNumber(taxAmount);
        if (paid) {
            kingdom.getBank().add(-taxAmount);
            for (final Player player : kingdom.getOnlineMembers()) {
                KingdomsLang.TAX_KINGDOM_PAID.sendMessage(player, "tax", taxPayString);
            }
        } else {
            KingdomsLogger.getMain().log(kingdom.getName() + " kingdom could not pay its taxes: " +
                    Numbers.toFancyNumber(kingdom.getBank().get()) + " < " + taxPayString);
            for (final Player player : kingdom.getOnlineMembers()) {
                KingdomsLang.TAX_KINGDOM_CANT_PAY.sendError(player, "tax", taxPayString);
            }
        }
    }

    /**
     * Permanent kingdoms never pay; with no age set every other kingdom pays; otherwise only one
     * older than the age pays, e.g. with 3 days a kingdom founded 2 days ago, or exactly 3 days
     * ago, is exempt.
     */
    public static boolean needsToPayTaxes(final Kingdom kingdom) {
        if (kingdom.isPermanent()) return false;

        final Long timeMillis;
        // A null time means no exemption age is configured.
        if ((timeMillis = KingdomsConfig.TAX_KINGDOMS_AGE.getTimeMillis(TimeUnit.DAYS)) == null) return true;
        if (System.currentTimeMillis() - kingdom.getSince() > timeMillis) return true;

        return false;
    }

    public static void handleNationTaxes(final Collection<Nation> nations) {
        if (!KingdomsConfig.TAX_NATIONS_ENABLED.getBoolean()) return;
        final Long minAge;
        final long now;
        final boolean usePoints;

        minAge = KingdomsConfig.TAX_NATIONS_AGE.getTimeMillis(TimeUnit.DAYS);
        now = System.currentTimeMillis();
        usePoints = KingdomsConfig.TAX_NATIONS_USE_RESOURCE_POINTS.getBoolean();

        for (final Nation nation : nations) {
            // Tax exemption age
            if (minAge != null) {
                // Strictly younger nations are told and skipped, so a nation exactly minAge old
                // pays.
                if (now - nation.getSince() < minAge) {
                    for (final Player player : nation.getOnlineMembers()) {
                        KingdomsLang.TAX_NATION_AGE.sendMessage(player);
                    }
                    continue;
                }
            }

            // The tax comes from the configured formula, evaluated for this nation.
            double taxAmount = MathUtils.eval(KingdomsConfig.TAX_NATIONS_SCALING.getString(), nation);
            GroupServerTaxPayEvent event = new GroupServerTaxPayEvent(nation, taxAmount);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) continue;

            // Listeners may change the amount, so the amount is re-read after the event.
            taxAmount = event.getAmount();
            final String taxPayString = Numbers.toFancyNumber(taxAmount);

            // In resource-point mode the amount is truncated to a long for both the check and the
            // deduction, e.g. 12.7 checks and removes 12 points.
            if (usePoints ? nation.getResourcePoints().has((long) taxAmount) : nation.getBank().has(taxAmount)) {
                // A zero tax passes the check but changes nothing and sends no message.
                if (taxAmount != 0) {
                    if (usePoints) nation.getResourcePoints().add((long) -taxAmount);
                    else nation.getBank().add(-taxAmount);

                    for (final Player player : nation.getOnlineMembers()) {
                        KingdomsLang.TAX_NATION_PAID.sendMessage(player, "tax", taxPayString);
                    }
                }
            } else if (KingdomsConfig.TAX_NATIONS_DISBAND_IF_CANT_PAY.getBoolean()) {
                // Only reached when disbanding is enabled; otherwise a nation that can't pay faces
                // no consequence here.
                KingdomsLogger.getMain().log(nation.getName() + " nation was disbanded due to not being able to pay taxes: " +
                        Numbers.toFancyNumber((usePoints ? nation.getResourcePoints() : nation.getBank()).get()) + " < " + taxPayString);

                // Disbanding runs in a later sync task, and the member and console messages are
                // passed as the callback to the disband.
                Kingdoms.taskScheduler().sync().execute(() -> nation.disband(GroupDisband.Reason.TAXES, () -> {
                    for (final Player player : nation.getOnlineMembers()) {
                        KingdomsLang.TAX_NATION_DISBANDED.sendError(player, "tax", taxPayString);
                    }
                    KingdomsLang.TAX_NATION_DISBANDED_ANNOUNCE.sendConsoleMessage("nation", nation.getName(), "tax", taxPayString);
                }));
            }
        }
    }

    public static void kingdomPayNationTax(final Nation nation, final Kingdom kingdom) {
        // The key tells whether the kingdom paid; the value is the tax amount.
        final Pair<Boolean, Double> pair = nation.collectTaxesFrom(kingdom);
        final double taxAmount = pair.getValue();
        final String taxPayString = Numbers.toFancyNumber(taxAmount);
        // Only chooses which balance the kick log line prints.
        final boolean usePoints = KingdomsConfig.TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS.getBoolean();
        var tax = new MessagePlaceholderProvider()
                .withContext(kingdom)
                .raw("tax", taxPayString);

        // Same bankruptcy rule as the server tax: reset on payment, otherwise one more day.
        kingdom.setBankruptcy(pair.getKey() ? 0 : kingdom.getBankruptcy() + 1);
        if (pair.getKey()) {
            if (taxAmount != 0) {
                for (final Player player : kingdom.getOnlineMembers()) {
                    KingdomsLang.TAX_KINGDOM_PAID_NATION.sendMessage(player, tax);
                }
            }
        } else if (KingdomsConfig.TAX_NATIONS_MEMBERS_KICK_IF_CANT_PAY.getBoolean() && !nation.getCapitalId().equals(kingdom.getId())) {
            // Reached only when kicking is enabled and the kingdom isn't the nation's capital; a
            // capital that can't pay just gains a bankruptcy day.
            final KingdomsLogger mainLogger = KingdomsLogger.getMain();

            mainLogger.log(kingdom.getName() + " kingdom was kicked out of " + nation.getName() + " nation due to not being able to pay taxes: " +
                    Numbers.toFancyNumber((usePoints ? kingdom.getResourcePoints() : kingdom.getBank()).get()) + " < " + taxPayString);

            for (final Player player : nation.getOnlineMembers()) {
                KingdomsLang.TAX_KINGDOM_KICKED.sendMessage(player, tax);
            }
            KingdomsLang.TAX_KINGDOM_KICKED_ANNOUNCE.sendMessage(Bukkit.getConsoleSender(), tax);

            // The kingdom leaves in a later sync task, after the messages have already been sent.
            Kingdoms.taskScheduler().sync().execute(() -> kingdom.leaveNation(LeaveReason.TAX));
        }
    }
}

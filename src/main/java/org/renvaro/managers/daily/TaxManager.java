package org.renvaro.managers.daily;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.data.Pair;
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
    public static boolean needsToPayTaxes(final Kingdom kingdom) {
        if (kingdom.isPermanent()) return false;

        final Long timeMillis;
        // A missing age setting means no grace period, so every non-permanent kingdom pays.
        if ((timeMillis = KingdomsConfig.TAX_KINGDOMS_AGE.getTimeMillis(TimeUnit.DAYS)) == null) return true;
        // Exempt only once the kingdom is older than the configured age; if it is exactly that
        // old, it is still exempt. Example: with 3 days configured, a kingdom founded 3 days and 1
        // ms ago pays.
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
                // Nations younger than the minimum age are told they are exempt and skipped before
                // the tax formula is evaluated or an event is fired.
                if (now - nation.getSince() < minAge) {
                    for (final Player player : nation.getOnlineMembers()) {
                        KingdomsLang.TAX_NATION_AGE.sendMessage(player);
                    }
                    continue;
                }
            }

            double taxAmount = MathUtils.eval(KingdomsConfig.TAX_NATIONS_SCALING.getString(), nation);
            GroupServerTaxPayEvent event = new GroupServerTaxPayEvent(nation, taxAmount);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) continue;

            // Listeners may change the amount, so the amount is re-read after the event.
            taxAmount = event.getAmount();
            final String taxPayString = Numbers.toFancyNumber(taxAmount);

            // With resource points the amount is truncated toward zero. Example: a tax of 12.9
            // checks for and removes 12 points.
            if (usePoints ? nation.getResourcePoints().has((long) taxAmount) : nation.getBank().has(taxAmount)) {
                // A zero tax passes the balance check but changes nothing and sends no message.
                if (taxAmount != 0) {
                    if (usePoints) nation.getResourcePoints().add((long) -taxAmount);
                    else nation.getBank().add(-taxAmount);

                    for (final Player player : nation.getOnlineMembers()) {
                        KingdomsLang.TAX_NATION_PAID.sendMessage(player, "tax", taxPayString);
                    }
                }
            } else if (KingdomsConfig.TAX_NATIONS_DISBAND_IF_CANT_PAY.getBoolean()) {
                KingdomsLogger.getMain().log(nation.getName() + " nation was disbanded due to not being able to pay taxes: " +
                        Numbers.toFancyNumber((usePoints ? nation.getResourcePoints() : nation.getBank()).get()) + " < " + taxPayString);

                // Disbanding is queued on the main thread, so the nation is still intact for the
                // rest of this loop. The players are messaged in the disband callback.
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
        final Pair<Boolean, Double> pair = nation.collectTaxesFrom(kingdom);
        final double taxAmount = pair.getValue();
        final String taxPayString = Numbers.toFancyNumber(taxAmount);
        // This setting only affects the balance shown in the log line; the payment itself is done
        // by collectTaxesFrom.
        final boolean usePoints = KingdomsConfig.TAX_NATIONS_MEMBERS_USE_RESOURCE_POINTS.getBoolean();
        var tax = new MessagePlaceholderProvider()
                .withContext(kingdom)
                .raw("tax", taxPayString);

        kingdom.setBankruptcy(pair.getKey() ? 0 : kingdom.getBankruptcy() + 1);
        if (pair.getKey()) {
            if (taxAmount != 0) {
                for (final Player player : kingdom.getOnlineMembers()) {
                    KingdomsLang.TAX_KINGDOM_PAID_NATION.sendMessage(player, tax);
                }
            }
        } else if (KingdomsConfig.TAX_NATIONS_MEMBERS_KICK_IF_CANT_PAY.getBoolean() && !nation.getCapitalId().equals(kingdom.getId())) {
            final KingdomsLogger mainLogger = KingdomsLogger.getMain();

            mainLogger.log(kingdom.getName() + " kingdom was kicked out of " + nation.getName() + " nation due to not being able to pay taxes: " +
                    Numbers.toFancyNumber((usePoints ? kingdom.getResourcePoints() : kingdom.getBank()).get()) + " < " + taxPayString);

            for (final Player player : nation.getOnlineMembers()) {
                KingdomsLang.TAX_KINGDOM_KICKED.sendMessage(player, tax);
            }
            KingdomsLang.TAX_KINGDOM_KICKED_ANNOUNCE.sendMessage(Bukkit.getConsoleSender(), tax);

            // Leaving is deferred to the main thread, after the kick messages have already gone
            // out.
            Kingdoms.taskScheduler().sync().execute(() -> kingdom.leaveNation(LeaveReason.TAX));
        }
    }
}

/*
 * Records an upgrade of one champion upgrade, adding the upgrade's namespace to the cost and
 * levels kept by LogKingdomUpgrade. Only the namespace is stored, written as its normalized string
 * and parsed back with Namespace.fromString, so the entry never holds the upgrade object itself.
 * getUpgrade resolves it against the champion upgrade registry on each call.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.upgradable.champion.ChampionUpgrade;
import org.renvaro.constants.group.upgradable.champion.StandardChampionUpgrade;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player upgraded a ChampionUpgrade of the kingdom.
 */
public class LogKingdomUpgradeChampion extends LogKingdomUpgrade {
    /**
     * Shared provider tying the kingdoms-namespaced id to this type's constructor reference.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_UPGRADE_CHAMPION"), LogKingdomUpgradeChampion::new);

    /**
     * Because only a Namespace is kept, deserialize never touches the registry, and an entry for
     * an unregistered upgrade still loads.
     */
    private Namespace upgrade;

    protected LogKingdomUpgradeChampion() {}

    public LogKingdomUpgradeChampion(long resourcePointsCost, ChampionUpgrade upgrade, UUID playerId, int oldLevel, int newLevel) {
        super(resourcePointsCost, playerId, oldLevel, newLevel);
        // upgrade must be non-null, since getNamespace is called on it here.
        this.upgrade = upgrade.getNamespace();
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    /**
     * The upgrade, or null if it's no longer registered.
     */
    public ChampionUpgrade getUpgrade() {
        // Queries the registry on every call and casts the result; nothing is cached between
        // calls.
        return (ChampionUpgrade) StandardChampionUpgrade.getRegistry().getRegistered(upgrade);
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        context.getDataProvider().setString("upgrade", upgrade.asNormalizedString());
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        // Parses the normalized string written in serialize; the two forms must stay inverse for
        // the namespace to survive a round trip.
        upgrade = Namespace.fromString(context.getDataProvider().getString("upgrade"));
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The placeholder gets the namespace's config option name, not the normalized string that
        // is stored.
        provider.raw("upgrade", upgrade.getConfigOptionName());
    }
}

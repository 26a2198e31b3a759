/*
 * Records that a player raised a Powerup of the kingdom between two levels for resource points,
 * with the parent LogKingdomUpgrade keeping cost, player and levels. The powerup is kept as its
 * Namespace only; getUpgrade resolves it again through the Powerup registry. serialize and
 * deserialize run the parent first and then store or read the namespace as a normalized string
 * under "upgrade", while addEdits exposes its config option name as a placeholder.
 */
package org.renvaro.constants.group.model.logs.purchases;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.group.upgradable.Powerup;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player upgraded a Powerup of the kingdom.
 */
public class LogKingdomUpgradePowerup extends LogKingdomUpgrade {
    /**
     * The provider's constructor reference builds an empty log whose upgrade stays null until
     * deserialize runs.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("KINGDOM_UPGRADE_POWERUP"), LogKingdomUpgradePowerup::new);

    private Namespace upgrade;

    protected LogKingdomUpgradePowerup() {}

    public LogKingdomUpgradePowerup(long resourcePointsCost, Powerup upgrade, UUID playerId, int oldLevel, int newLevel) {
        super(resourcePointsCost, playerId, oldLevel, newLevel);
        // The namespace is taken at creation; a null Powerup argument would fail here.
        this.upgrade = upgrade.getNamespace();
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    /**
     * The upgrade, or null if it's no longer registered.
     */
    public Powerup getUpgrade() {
        // getRegistered returns a wider type, hence the cast to Powerup.
        return (Powerup) Powerup.getRegistry().getRegistered(upgrade);
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        // Written after the parent's fields into the same data section, under the key that
        // deserialize reads.
        context.getDataProvider().setString("upgrade", upgrade.asNormalizedString());
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        upgrade = Namespace.fromString(context.getDataProvider().getString("upgrade"));
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // Uses the namespace's config option name, not the registered Powerup, so this needs no
        // registry entry.
        provider.raw("upgrade", upgrade.getConfigOptionName());
    }
}

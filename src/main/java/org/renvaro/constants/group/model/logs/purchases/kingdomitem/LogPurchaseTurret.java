/*
 * Marks a LogKingdomItemPurchase as a purchase of turrets by giving it its own provider;
 * everything else is inherited.
 */
package org.renvaro.constants.group.model.logs.purchases.kingdomitem;

import java.util.UUID;

import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.KingdomBuildingStyle;
import org.renvaro.constants.namespace.Namespace;

/**
 * A player bought turrets for the kingdom.
 */
public class LogPurchaseTurret extends LogKingdomItemPurchase {
    /**
     * Its own namespace lets a stored turret purchase be recreated as this class.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("PURCHASE_TURRET"), LogPurchaseTurret::new);

    /**
     * Left empty for the provider; the parent's deserialize fills the fields.
     */
    protected LogPurchaseTurret() {}

    public LogPurchaseTurret(long resourcePoints, UUID playerId, int amount, KingdomBuildingStyle<?, ?, ?> style) {
        super(resourcePoints, playerId, amount, style);
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }
}

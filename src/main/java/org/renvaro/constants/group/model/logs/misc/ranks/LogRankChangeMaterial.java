/*
 * Records a player changing a rank's material, held as an XMaterial. LogRankExistence handles the
 * player and rank first. This class then stores the material by its constant name under
 * "new_material", parses that name back on load, and passes the material to the placeholder of the
 * same name.
 */
package org.renvaro.constants.group.model.logs.misc.ranks;

import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.constants.player.Rank;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * A player changed a rank's material.
 */
public class LogRankChangeMaterial extends LogRankExistence {
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("RANK_CHANGE_MATERIAL"), LogRankChangeMaterial::new);

    private XMaterial newMaterial;

    protected LogRankChangeMaterial() {}

    public LogRankChangeMaterial(KingdomPlayer player, Rank rank, XMaterial newMaterial) {
        super(player, rank);
        this.newMaterial = newMaterial;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public XMaterial getNewMaterial() {
        return newMaterial;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // Storing name() means renaming an XMaterial constant breaks reading entries saved under
        // the old name.
        setter.setString("new_material", newMaterial == null ? null : newMaterial.name());
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        String material = getter.getString("new_material");
        // Only null is treated as absent here. An empty or unknown name makes valueOf throw
        // IllegalArgumentException, unlike LogKingdomLeave, which also maps an empty string to
        // null.
        newMaterial = material == null ? null : XMaterial.valueOf(material);
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The constant itself is passed, not name(), so how it is rendered is left to the
        // placeholder provider.
        provider.raw("new_material", newMaterial);
    }
}

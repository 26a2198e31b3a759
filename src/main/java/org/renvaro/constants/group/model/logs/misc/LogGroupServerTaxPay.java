/*
 * Records a tax payment a group made to the server. It extends AuditLog directly, so it carries
 * only the time and the amount, with no player. The amount is saved as a double under "amount" and
 * passed to the message unformatted.
 */
package org.renvaro.constants.group.model.logs.misc;


import org.renvaro.constants.group.model.logs.AuditLog;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.group.model.logs.StandardAuditLogProvider;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.locale.placeholders.context.MessagePlaceholderProvider;

/**
 * The group paid its tax to the server.
 */
public class LogGroupServerTaxPay extends AuditLog {
    /**
     * The namespace "GROUP_SERVER_TAX_PAY" identifies this kind when it is registered.
     */
    public static final AuditLogProvider PROVIDER = new StandardAuditLogProvider(Namespace.kingdoms("GROUP_SERVER_TAX_PAY"), LogGroupServerTaxPay::new);

    private double amount;

    /**
     * The empty entry for the provider. amount stays 0 until deserialize runs.
     */
    protected LogGroupServerTaxPay() {}

    public LogGroupServerTaxPay(double amount) {
        this.amount = amount;
    }

    @Override
    public AuditLogProvider getProvider() {
        return PROVIDER;
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter setter = context.getDataProvider();
        // The key "amount" must match the one deserialize reads.
        setter.setDouble("amount", amount);
    }

    @Override
    public void deserialize(DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(context);
        SectionableDataGetter getter = context.getDataProvider();
        amount = getter.getDouble("amount");
    }

    @Override
    public void addEdits(MessagePlaceholderProvider provider) {
        super.addEdits(provider);
        // The raw double goes to the message unrounded, so formatting is left to the message.
        provider.raw("amount", amount);
    }
}

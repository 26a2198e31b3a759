package org.renvaro.data.database.sql.statements;

import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.history.SQLAssociatedStatement;
import org.renvaro.data.managers.base.DataManager;

/**
 * A statement on a table, written in the dialect of a {@link DatabaseType}.
 */
public abstract class SQLStatement {
    /**
     * The SQL of this statement for the given table.
     *
     * @throws UnsupportedOperationException if the database can't run this statement.
     */
    public abstract String toSQL(DatabaseType type, String table);

    /**
     * This statement to be run on the table of the given data manager.
     */
    public SQLAssociatedStatement associateTo(DataManager<?> dataManager) {
        // This only pairs the statement with the manager. Nothing is run here.
        return new SQLAssociatedStatement(dataManager, this);
    }
}

/*
 * Holds an SQL statement together with the data manager whose table it runs on, both fixed at
 * construction.
 */
package org.renvaro.data.history;

import org.renvaro.data.database.sql.statements.SQLStatement;
import org.renvaro.data.managers.base.DataManager;

/**
 * A statement to be run on the table of a data manager.
 */
public final class SQLAssociatedStatement {
    private final DataManager<?> dataManager;
    private final SQLStatement statement;

    public SQLAssociatedStatement(DataManager<?> dataManager, SQLStatement statement) {
        this.dataManager = dataManager;
        this.statement = statement;
    }

    public DataManager<?> getDataManager() {
        return dataManager;
    }

    public SQLStatement getStatement() {
        return statement;
    }

    @Override
    public String toString() {
        // Prints as "<statement> on <manager>", where the manager part is its namespace's
        // normalized string from DataManager.toString.
        return statement + " on " + dataManager;
    }
}

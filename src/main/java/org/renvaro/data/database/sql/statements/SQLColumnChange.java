package org.renvaro.data.database.sql.statements;

/**
 * A change of one column of a table.
 */
public abstract class SQLColumnChange extends SQLStatement {
    public abstract String getColumnName();

    @Override
    public String toString() {
        // An added column "level" shows as SQLColumnAdd(level).
        return getClass().getSimpleName() + '(' + getColumnName() + ')';
    }
}

/*
 * Renders the statement that drops one named column; the name is quoted for the dialect, and the
 * SQL has the same shape for every database type.
 */
package org.renvaro.data.database.sql.statements;

import org.renvaro.data.database.sql.DatabaseType;

public final class SQLColumnRemove extends SQLColumnChange {
    private final String columnName;

    public SQLColumnRemove(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public String toSQL(DatabaseType type, String table) {
        return "ALTER TABLE " + type.quote(table) + " DROP COLUMN " + type.quote(columnName);
    }
}

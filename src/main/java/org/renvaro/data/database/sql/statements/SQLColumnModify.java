/*
 * Renders the statement that changes one column's type and nullability in place, in the syntax of
 * the target dialect.
 */
package org.renvaro.data.database.sql.statements;

import org.renvaro.data.database.sql.DatabaseType;

/**
 * Changes the type and nullability of a column.
 */
public final class SQLColumnModify extends SQLColumnChange {
    private final SQLColumn column;

    public SQLColumnModify(SQLColumn column) {
        this.column = column;
    }

    @Override
    public String getColumnName() {
        return column.getName();
    }

    @Override
    public String toSQL(DatabaseType type, String table) {
        String alter = "ALTER TABLE " + type.quote(table);
        String name = type.quote(column.getName());
        String columnType = type.columnType(column.getType());
        // H2, MySQL and MariaDB take the full column definition. PostgreSQL needs a cast through
        // USING and a separate nullability clause. SQLite and the non-SQL types reach the default
        // and throw.
        switch (type) {
            case H2:
                return alter + " ALTER COLUMN " + column.definition(type);
            case MySQL:
            case MariaDB:
                return alter + " MODIFY COLUMN " + column.definition(type);
            case PostgreSQL:
                // For column coins with type INT, nullable, this gives ALTER COLUMN "coins" TYPE
                // INT USING "coins"::INT, ALTER COLUMN "coins" DROP NOT NULL.
                return alter + " ALTER COLUMN " + name + " TYPE " + columnType + " USING " + name + "::" + columnType
                        + ", ALTER COLUMN " + name + (column.isNullable() ? " DROP NOT NULL" : " SET NOT NULL");
            default:
                throw new UnsupportedOperationException(type + " cannot change the type of a column");
        }
    }
}

package org.renvaro.data.database.sql.statements;

import org.renvaro.data.database.sql.DatabaseType;

/**
 * Adds a column, with a default value for the rows already there. DDL takes no parameters, so the default may only
 * be a number or a boolean.
 */
public final class SQLColumnAdd extends SQLColumnChange {
    private final SQLColumn column;
    private final Object defaultValue;

    public SQLColumnAdd(SQLColumn column) {
        this(column, null);
    }

    public SQLColumnAdd(SQLColumn column, Object defaultValue) {
        // null means no DEFAULT clause. The type check keeps arbitrary text out of the DDL.
        if (defaultValue != null && !(defaultValue instanceof Number) && !(defaultValue instanceof Boolean))
            throw new IllegalArgumentException("Only a number or a boolean can be a column's default value: " + defaultValue);
        this.column = column;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getColumnName() {
        return column.getName();
    }

    @Override
    public String toSQL(DatabaseType type, String table) {
        String sql = "ALTER TABLE " + type.quote(table) + " ADD COLUMN " + type.quote(column.getName()) + ' ' + type.columnType(column.getType());
        // The default is written through toString, so 1.5 gives DEFAULT 1.5 and true gives DEFAULT
        // true.
        if (defaultValue != null) sql += " DEFAULT " + defaultValue;
        // DEFAULT comes before NOT NULL. The default is what fills the rows already in the table.
        if (!column.isNullable()) sql += " NOT NULL";
        return sql;
    }
}

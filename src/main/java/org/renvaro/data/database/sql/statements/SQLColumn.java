/*
 * Holds one column's name, portable type name and nullability; definition renders it for a dialect
 * by quoting the name and mapping the type through DatabaseType.columnType.
 */
package org.renvaro.data.database.sql.statements;

import org.renvaro.data.database.sql.DatabaseType;

/**
 * A column: its name, its type (as {@link DatabaseType#columnType(String)} takes it) and whether it may be null.
 */
public final class SQLColumn {
    private final String name;
    private final String type;
    private final boolean nullable;

    public SQLColumn(String name, String type, boolean nullable) {
        this.name = name;
        this.type = type;
        this.nullable = nullable;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isNullable() {
        return nullable;
    }

    String definition(DatabaseType type) {
        // For example, name coins, type DOUBLE and not nullable give "coins" DOUBLE PRECISION NOT
        // NULL on H2.
        return type.quote(name) + ' ' + type.columnType(this.type) + (nullable ? "" : " NOT NULL");
    }

    @Override
    public String toString() {
        return name + ' ' + type + (nullable ? "" : " NOT NULL");
    }
}

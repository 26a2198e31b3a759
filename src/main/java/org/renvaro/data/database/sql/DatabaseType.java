package org.renvaro.data.database.sql;

import org.renvaro.data.database.sql.statements.SQLStatement;

/**
 * The stores the data can be kept in, chosen by {@code database.type} in config.yml. The SQL ones share one store
 * over JDBC and differ only in the few bits of SQL written here.
 */
public enum DatabaseType {
    H2("org.h2.Driver", '"', "CHARACTER LARGE OBJECT"),
    SQLite("org.sqlite.JDBC", '"', "TEXT"),
    MySQL("com.mysql.cj.jdbc.Driver", '`', "LONGTEXT"),
    MariaDB("org.mariadb.jdbc.Driver", '`', "LONGTEXT"),
    PostgreSQL("org.postgresql.Driver", '"', "TEXT"),
    /**
     * These carry no driver, quote or text type. isSQL tells them apart by the null driver, and
     * quote and getTextType only have meaning for the SQL constants.
     */
    MongoDB,
    JSON,
    YAML;

    private final String driverClass;
    private final char identifierQuote;
    private final String textType;

    DatabaseType(String driverClass, char identifierQuote, String textType) {
        this.driverClass = driverClass;
        this.identifierQuote = identifierQuote;
        this.textType = textType;
    }

    DatabaseType() {
        this(null, '\0', null);
    }

    public boolean isSQL() {
        return driverClass != null;
    }

    /**
     * A server the plug-in connects to, rather than a file in its data folder.
     */
    public boolean isRemote() {
        // H2 and SQLite are files. SQLConnectionProvider creates the data folder only for types
        // that are not remote.
        return this == MySQL || this == MariaDB || this == PostgreSQL || this == MongoDB;
    }

    public String getDriverClass() {
        return driverClass;
    }

    /**
     * The type of a column that holds text of any length, such as a JSON section.
     */
    public String getTextType() {
        return textType;
    }

    /**
     * Quotes a table or column name.
     */
    public String quote(String identifier) {
        String quote = String.valueOf(identifierQuote);
        // A quote inside the name is doubled, which is SQL's escape. With '"', the name a"b
        // becomes "a""b".
        return quote + identifier.replace(quote, quote + quote) + quote;
    }

    /**
     * The SQL of the statement for the given table in this database's dialect.
     */
    public String createStatement(SQLStatement statement, String table) {
        if (!isSQL()) throw new UnsupportedOperationException(this + " is not an SQL database");
        return statement.toSQL(this, table);
    }

    /**
     * The column type of this dialect for the type name the statements use (JSON, UUID, DOUBLE, INT, ...).
     */
    public String columnType(String type) {
        // Locale.ENGLISH keeps upper-casing independent of the default locale. Under a Turkish
        // locale, "int" would otherwise not become "INT".
        switch (type.toUpperCase(java.util.Locale.ENGLISH)) {
            case "JSON":
            case "TEXT":
                return textType;
            case "UUID":
                return "VARCHAR(36)";
            case "DOUBLE":
                return "DOUBLE PRECISION";
            default:
                // Other names, such as INT, BIGINT or BOOLEAN, pass through unchanged, so they
                // must be valid in every SQL dialect here.
                return type;
        }
    }
}

/*
 * Maps each record, a map of named values, to one table row keyed by a string id, and back again.
 * The constructor creates the table if needed and fills a cache of its column names. write turns a
 * record into column values through toColumns, adds any column the cache lacks, then replaces the
 * row with a delete and an insert in one transaction. read turns a row back into a record through
 * toRecord. executeStatement runs a dialect statement built by DatabaseType and then refreshes the
 * cache. Each method opens its own connection from the provider and closes it before returning.
 */
package org.renvaro.data.database.sql.base;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvaro.constants.base.Keyed;
import org.renvaro.data.database.JsonDocuments;
import org.renvaro.data.database.KeyedDatabase;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.database.sql.connection.SQLConnectionProvider;
import org.renvaro.data.database.sql.statements.SQLStatement;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;

/**
 * Keeps the objects in an SQL table, a row each under the column {@code id}. Each value at the top of a record has a
 * column of its own, added when it is first written, typed after the value; a section or a collection is kept as
 * JSON text, except the sections that the handler's {@link org.renvaro.data.database.dataprovider.SQLDataHandlerProperties}
 * keeps in {@code section_key} columns. Values are always passed as parameters.
 */
public class SQLDatabase<K, T extends Keyed<K>> extends KeyedDatabase<K, T> {
    /**
     * The key column; toRecord skips it, so a loaded record never holds its own id as a value.
     */
    private static final String ID = "id";

    private final SQLConnectionProvider provider;
    private final DatabaseType type;
    /**
     * Names of top-level sections that are flattened into prefixed columns; toColumns and toRecord
     * both consult it, and they match each other only while this set stays the same.
     */
    private final Set<String> inlinedSections;
    /**
     * Cache of the table's column labels, refilled from metadata by readColumns; addMissingColumns
     * checks against it to decide which ALTER TABLE statements to run.
     */
    private final Set<String> columns = new HashSet<>();

    public SQLDatabase(SQLConnectionProvider provider, String table, KeyedDataHandler<K, T> handler) {
        super(table, handler);
        this.provider = provider;
        this.type = provider.getType();
        this.inlinedSections = handler.getSqlProperties().getInlinedSections();

        // The table starts with only the id column; every other column is added later by
        // addMissingColumns or executeStatement. A failure here is rethrown unchecked, so the
        // object is never built without its table.
        try (Connection connection = provider.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE IF NOT EXISTS " + type.quote(table) + " (" + type.quote(ID) + " VARCHAR(64) NOT NULL PRIMARY KEY)");
            readColumns(connection);
        } catch (SQLException ex) {
            throw new IllegalStateException("Cannot create the table " + table, ex);
        }
    }

    private synchronized void readColumns(Connection connection) throws SQLException {
        // The query matches no row but still returns metadata that lists every column of the
        // table.
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT * FROM " + type.quote(table) + " WHERE 1 = 0")) {
            ResultSetMetaData meta = result.getMetaData();
            // Cleared before refilling, so a column dropped by executeStatement also leaves the
            // cache.
            columns.clear();
            for (int i = 1; i <= meta.getColumnCount(); i++) columns.add(meta.getColumnLabel(i));
        }
    }

    /**
     * Runs a statement (such as a column change) on this table.
     */
    public void executeStatement(SQLStatement statement) {
        String sql = type.createStatement(statement, table);
        try (Connection connection = provider.getConnection(); Statement jdbc = connection.createStatement()) {
            jdbc.execute(sql);
            // Reread on the same connection after the statement, because the statement may add,
            // drop or retype columns that the cache must reflect.
            readColumns(connection);
        } catch (SQLException ex) {
            throw new IllegalStateException("Failed to run " + sql + " on " + table, ex);
        }
    }

    @Override
    protected Map<String, Object> read(String id) throws SQLException {
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM " + type.quote(table) + " WHERE " + type.quote(ID) + " = ?")) {
            statement.setString(1, id);
            try (ResultSet result = statement.executeQuery()) {
                // An id with no row gives null rather than an empty record.
                if (!result.next()) return null;
                return toRecord(result);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> toRecord(ResultSet result) throws SQLException {
        Map<String, Object> record = new LinkedHashMap<>();
        ResultSetMetaData meta = result.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            String column = meta.getColumnLabel(i);
            if (column.equals(ID)) continue;
            Object value = result.getObject(i);
            // A SQL NULL, such as a column added after this row was written, leaves the key out of
            // the record.
            if (value == null) continue;
            // CLOB text is read back as a String, and exact decimals are read as double, so the
            // values have the same kinds as those that were written.
            if (value instanceof Clob) value = result.getString(i);
            else if (value instanceof BigDecimal || value instanceof BigInteger) value = ((Number) value).doubleValue();

            // Finds the first underscore whose prefix is an inlined section. With inlinedSections
            // {shield}, the column shield_start splits at 6 into section shield and key start. The
            // column my_shield_x tries my, then my_shield, runs out of underscores and stays a
            // top-level key. A leading underscore at index 0 is never a split.
            int split = column.indexOf('_');
            while (split > 0 && !inlinedSections.contains(column.substring(0, split))) split = column.indexOf('_', split + 1);
            if (split > 0) {
                // Columns of the same section are gathered into one nested map, in column order.
                Map<String, Object> section = (Map<String, Object>) record.computeIfAbsent(column.substring(0, split), k -> new LinkedHashMap<>());
                section.put(column.substring(split + 1), value);
            } else {
                record.put(column, value);
            }
        }
        return record;
    }

    /**
     * The record as column values: a value of an inlined section under {@code section_key}, other sections and
     * collections as JSON.
     */
    private Map<String, Object> toColumns(Map<String, Object> record) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : record.entrySet()) {
            Object value = entry.getValue();
            // Only a map under an inlined name is flattened; any other map or list becomes one
            // JSON column. For example, shield {start: 5, duration: 10} gives the columns
            // shield_start = 5 and shield_duration = 10.
            if (value instanceof Map && inlinedSections.contains(entry.getKey())) {
                for (Map.Entry<?, ?> inlined : ((Map<?, ?>) value).entrySet()) {
                    // Values inside an inlined section still pass through columnValue, so a nested
                    // map there is stored as JSON text.
                    values.put(entry.getKey() + '_' + inlined.getKey(), columnValue(inlined.getValue()));
                }
            } else {
                values.put(entry.getKey(), columnValue(value));
            }
        }
        return values;
    }

    private static Object columnValue(Object value) {
        // Maps and lists become JSON text; every other value passes through unchanged, to be bound
        // later by setObject.
        return value instanceof Map || value instanceof List ? JsonDocuments.toJson(value, false) : value;
    }

    /**
     * Chooses a new column's type from the first value written to it. Integer or Long becomes
     * BIGINT, any other Number becomes DOUBLE PRECISION, Boolean becomes BOOLEAN, and everything
     * else, JSON included, becomes the dialect's text type. The column keeps that type for all
     * later values.
     */
    private String columnTypeOf(Object value) {
        if (value instanceof Integer || value instanceof Long) return "BIGINT";
        if (value instanceof Number) return "DOUBLE PRECISION";
        if (value instanceof Boolean) return "BOOLEAN";
        return type.getTextType();
    }

    /**
     * Synchronized on this object together with readColumns, so the cache check and the ALTER
     * TABLE run under one lock and two writes here don't both add the same column. The cache is
     * reread once, and only if a column was added.
     */
    private synchronized void addMissingColumns(Connection connection, Map<String, Object> values) throws SQLException {
        boolean added = false;
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (columns.contains(entry.getKey())) continue;
            try (Statement statement = connection.createStatement()) {
                statement.execute("ALTER TABLE " + type.quote(table) + " ADD COLUMN " + type.quote(entry.getKey()) + ' ' + columnTypeOf(entry.getValue()));
            }
            added = true;
        }
        if (added) readColumns(connection);
    }

    @Override
    protected void write(String id, Map<String, Object> record) throws SQLException {
        // Computed before the connection opens, so the column names are known for both the ALTER
        // TABLE and the INSERT.
        Map<String, Object> values = toColumns(record);
        try (Connection connection = provider.getConnection()) {
            addMissingColumns(connection, values);

            List<String> names = new ArrayList<>(values.keySet());
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(type.quote(table)).append(" (").append(type.quote(ID));
            for (String name : names) insert.append(", ").append(type.quote(name));
            // One placeholder for the id plus one for each column; three columns give VALUES (?,
            // ?, ?, ?).
            insert.append(") VALUES (?").append(", ?".repeat(names.size())).append(')');

            // The delete and the insert must commit together; otherwise a failed insert would
            // leave the id with no row at all.
            connection.setAutoCommit(false);
            // Replacing the whole row drops every column value that isn't in this record, and
            // those keys then read back as absent.
            try (PreparedStatement delete = connection.prepareStatement("DELETE FROM " + type.quote(table) + " WHERE " + type.quote(ID) + " = ?");
                 PreparedStatement statement = connection.prepareStatement(insert.toString())) {
                delete.setString(1, id);
                delete.executeUpdate();

                statement.setString(1, id);
                // Parameter 1 is the id, so column i is bound at i + 2, in the same order as the
                // names written into the INSERT.
                for (int i = 0; i < names.size(); i++) statement.setObject(i + 2, values.get(names.get(i)));
                statement.executeUpdate();
                connection.commit();
            } catch (SQLException ex) {
                // Undoes the delete before rethrowing, so the earlier row is kept.
                connection.rollback();
                throw ex;
            }
        }
    }

    @Override
    protected void remove(String id) throws SQLException {
        // Deleting an id that has no row changes nothing and raises no error.
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement("DELETE FROM " + type.quote(table) + " WHERE " + type.quote(ID) + " = ?")) {
            statement.setString(1, id);
            statement.executeUpdate();
        }
    }

    @Override
    protected boolean has(String id) throws SQLException {
        // Selects a constant, so the query reports only whether a row exists and reads none of its
        // columns.
        try (Connection connection = provider.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM " + type.quote(table) + " WHERE " + type.quote(ID) + " = ?")) {
            statement.setString(1, id);
            try (ResultSet result = statement.executeQuery()) {
                return result.next();
            }
        }
    }

    @Override
    protected Collection<String> ids() throws SQLException {
        List<String> ids = new ArrayList<>();
        // Ids come back in whatever order the database returns them, since the query has no ORDER
        // BY.
        try (Connection connection = provider.getConnection();
             Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT " + type.quote(ID) + " FROM " + type.quote(table))) {
            while (result.next()) ids.add(result.getString(1));
        }
        return ids;
    }

    @Override
    protected int countRecords() throws SQLException {
        try (Connection connection = provider.getConnection();
             Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("SELECT COUNT(*) FROM " + type.quote(table))) {
            // COUNT(*) always returns exactly one row, so the cursor moves to it without a check.
            result.next();
            return result.getInt(1);
        }
    }

}

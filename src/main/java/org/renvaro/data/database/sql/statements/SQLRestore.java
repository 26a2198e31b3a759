package org.renvaro.data.database.sql.statements;

import java.nio.file.Path;

import org.renvaro.data.database.sql.DatabaseType;

/**
 * Runs an SQL script written by {@link SQLBackup} (H2 only). The table is not used.
 */
public final class SQLRestore extends SQLStatement {
    private final Path file;

    public SQLRestore(Path file) {
        this.file = file;
    }

    @Override
    public String toSQL(DatabaseType type, String table) {
        if (type != DatabaseType.H2) throw new UnsupportedOperationException(type + " has no restore script");
        // The script covers the whole database, so the table is ignored.
        return "RUNSCRIPT FROM " + pathLiteral(file);
    }

    /**
     * H2's script commands take the file only as a literal.
     */
    static String pathLiteral(Path path) {
        // The path is made absolute so the file does not depend on the database's working
        // directory. Single quotes are doubled, so it's becomes it''s.
        return '\'' + path.toAbsolutePath().toString().replace("'", "''") + '\'';
    }
}

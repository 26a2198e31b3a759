package org.renvaro.data.database.sql.statements;

import java.nio.file.Path;

import org.renvaro.data.database.sql.DatabaseType;

/**
 * Writes the whole database as an SQL script {@code <name>.sql} into the folder (H2 only). The table is not used.
 */
public final class SQLBackup extends SQLStatement {
    private final Path folder;
    private final String name;

    public SQLBackup(Path folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    public Path getFile() {
        // The name "backup" gives the file <folder>/backup.sql.
        return folder.resolve(name + ".sql");
    }

    @Override
    public String toSQL(DatabaseType type, String table) {
        if (type != DatabaseType.H2) throw new UnsupportedOperationException(type + " has no backup script");
        // The same literal form is used as for SQLRestore, so a script can be read back from the
        // path it was written to.
        return "SCRIPT TO " + SQLRestore.pathLiteral(getFile());
    }
}

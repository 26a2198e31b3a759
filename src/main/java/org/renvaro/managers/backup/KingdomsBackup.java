/*
 * Builds and restores zip backups of the plugin folder. The lazily built path visitor picks the
 * config and data folders to zip, and addToZip adds the data part: for SQL-type databases it
 * writes an H2 script of the data plus a backup-properties.yml, and for file databases it adds
 * only the properties file, because the path visitor already takes the data files. On restore, the
 * registered handlers drop the tables the backup.sql script creates and then run that script
 * against an H2 database in the restored data folder. A restore scheduled in globals clears the
 * current data files before handing the zip to the restore routine, and autoBackup repeats
 * scheduledBackup on an async timer.
 */
package org.renvaro.managers.backup;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.database.sql.base.SQLDatabase;
import org.renvaro.data.database.sql.connection.SQLConnectionProvider;
import org.renvaro.data.database.sql.statements.SQLBackup;
import org.renvaro.data.database.sql.statements.SQLRestore;
import org.renvaro.data.history.DataVersion;
import org.renvaro.data.managers.base.DataManager;
import org.renvaro.dependencies.Dependency;
import org.renvaro.gui.GUIConfig;
import org.jetbrains.annotations.NotNull;
import org.renvaro.libs.snakeyaml.api.Dump;
import org.renvaro.libs.snakeyaml.api.DumpSettings;
import org.renvaro.libs.snakeyaml.api.SimpleWriter;
import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.locale.LanguageManager;
import org.renvaro.locale.MessageHandler;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.main.KingdomsGlobalsCenter;
import org.renvaro.managers.BackupInfo;
import org.renvaro.managers.TempKingdomsFolder;
import org.renvaro.managers.chunkrestoration.ChunkSnapshotManager;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.fs.FSUtil;
import org.renvaro.utils.fs.walker.visitors.FunctionalPathVisitor;
import org.renvaro.utils.internal.arrays.FunctionalList;
import org.renvaro.utils.internal.functional.Fn;
import org.renvaro.versioning.LatestMCVersion;

public final class KingdomsBackup extends BackupManager {
    public static final Path BACKUPS_FOLDER = Kingdoms.getPath(KingdomsConfig.BACKUPS_FOLDER.getString());
    private static final String nationsTable = KingdomsConfig.DATABASE_TABLES_NATIONS.getString();
    private static final String kingdomsTable = KingdomsConfig.DATABASE_TABLES_KINGDOMS.getString();
    private static final String landsTable = KingdomsConfig.DATABASE_TABLES_LANDS.getString();
    private static final String playersTable = KingdomsConfig.DATABASE_TABLES_PLAYERS.getString();
    private static final String mailsTable = KingdomsConfig.DATABASE_TABLES_MAILS.getString();
    /**
     * Read once when the class loads, so autoBackup uses this value for every repeat.
     */
    private static final long backupIntervalMillis = KingdomsConfig.BACKUPS_INTERVAL.getTime().toMillis();

    public KingdomsBackup(Kingdoms plugin) {
        super(BACKUPS_FOLDER, Kingdoms.getFolder(), true, null);
        // When true, scheduledBackup takes a backup even if one already exists for today.
        useMultiBackups = KingdomsConfig.BACKUPS_IGNORE_TODAYS_BACKUP.getBoolean();
    }

    /**
     * Made on first use: the GUI and language folders are only known after the start has loaded them,
     * and a scheduled restore runs before that.
     */
    private FunctionalPathVisitor pathVisitor;

    /**
     * Each flag is read only here, and the result is cached in pathVisitor, so later config
     * changes do not alter what is zipped. Configs add the Turrets, Structures, GUI and language
     * folders plus .yml files. Data adds the data folder and the five table folders, and the chunk
     * snapshot folder is skipped unless snapshots are enabled.
     */
    private FunctionalPathVisitor createPathVisitor() {
        return new FunctionalPathVisitor(Kingdoms.getFolder())
            .onlyIf(KingdomsConfig.BACKUPS_ENABLED_CONFIGS.getBoolean(), visitor -> visitor
                    .visitFolder("Turrets")
                    .visitFolder("Structures")
                    .visitFolder(GUIConfig.getFolder())
                    .visitFolder(LanguageManager.LANG_FOLDER)
                    .visitFiles(path -> path.getFileName().toString().endsWith(".yml"))
            )
            .onlyIf(KingdomsConfig.BACKUPS_ENABLED_DATA.getBoolean(), visitor -> visitor
                    .visitFolder(KingdomsDataCenter.DATA_FOLDER)
                    .visitFolder(nationsTable)
                    .visitFolder(kingdomsTable)
                    .visitFolder(landsTable)
                    .visitFolder(playersTable)
                    .visitFolder(mailsTable)
                    .onlyIf(!KingdomsConfig.BACKUPS_ENABLED_CHUNK_SNAPSHOTS.getBoolean(), visitor0 -> visitor0
                            .skipFolder(ChunkSnapshotManager.DATA_FOLDER)
                    )
            );
    }

    @Override
    public final FunctionalPathVisitor getPathVisitor() {
        if (pathVisitor == null) pathVisitor = createPathVisitor();
        return pathVisitor;
    }

    @Override
    public final void configureRestorer(BackupInfo info) {
        // backupData stores each script file under a "data/" prefix, so both that entry and a
        // script at the zip root are handled.
        info.registerRestorer("data/backup.sql", file -> restoreH2Backup(info, file));
        info.registerRestorer("backup.sql", file -> restoreH2Backup(info, file));
        // The properties file gets a restorer that does nothing with it.
        info.registerRestorer("backup-properties.yml", file -> {
        });
    }

    /**
     * Captures schema and table names from the script's CREATE lines, with or without CACHED; for
     * CREATE CACHED TABLE "PUBLIC"."lands" the table group is lands.
     */
    private static final Pattern tableCreatePattern = Pattern.compile("CREATE( CACHED)? TABLE \"(?<namespace>\\w+)\"\\.\"(?<table>\\w+)\"");

    private static void restoreH2Backup(BackupInfo info, BackupInfo.BackupFile file) {
        Path path = file.path;
        file.copy(path);

        // The H2 driver must be loaded before an H2 connection provider can be created below.
        Kingdoms.get().getDependencyManager().loadDependencies(Collections.singleton(Dependency.H2_DRIVER));
        Path dataFolder = info.getRoot().resolve("data");
        Set<String> tableNames = new HashSet<>(10);
        // Table names are gathered only for a direct restore; otherwise the set stays empty and no
        // table is dropped before the script runs.
        if (info.isDirectRestore())
            try {
                // The whole script is read into memory, and a read failure is rethrown unchecked,
                // which aborts the restore before any database work.
                for (String line : Files.readAllLines(path)) {
                    Matcher matcher;
                    if ((matcher = tableCreatePattern.matcher(line)).find()) tableNames.add(matcher.group("table"));
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }

        try (SQLConnectionProvider provider = SQLConnectionProvider.getProvider(dataFolder, DatabaseType.H2)) {
            provider.connect();
            try (Connection connection = provider.getConnection()) {
                if (!tableNames.isEmpty()) {
                    Map<String, Boolean> tableData = new HashMap<>();

                    // Each name is looked up through JDBC metadata; next() is true only when a
                    // matching table exists.
                    for (String s : tableNames)
                        tableData.put(s, connection.getMetaData().getTables(null, null, s, null).next());

                    // Lists every table named in the script, marking whether it exists and will
                    // therefore be dropped.
                    MessageHandler.sendConsoleMessage(
                            "&2Deleting the following tables to restore backup&8:\n  &7 | "
                                    + tableData.entrySet().stream().map(entry -> "&9" + entry.getKey() + " &7-> " + (entry.getValue() ? "&2YES" : "&cNO")).collect(Collectors.joining("\n  &7| "))
                    );

                    // Quoted as the script quotes them: H2 reads an unquoted name in upper case.
                    String existingTables = tableData.entrySet().stream().filter(Map.Entry::getValue).map(entry -> '"' + entry.getKey() + '"').collect(Collectors.joining(","));
                    // Existing tables go in one DROP statement; if kingdoms and lands exist it
                    // becomes DROP TABLE "kingdoms","lands". If none exist, nothing is dropped.
                    if (!existingTables.isEmpty()) {
                        try (Statement statement = connection.createStatement()) {
                            statement.execute("DROP TABLE " + existingTables);
                        }
                    }
                }

                // Runs the restore statement for the script with an empty table name, after the
                // drops so the script's CREATE statements do not meet existing tables.
                try (Statement statement = connection.createStatement()) {
                    statement.execute(DatabaseType.H2.createStatement(
                            new SQLRestore(
                                    path
                            ),
                            ""
                    ));
                }
            }
        } catch (Throwable ex) {
            // Any failure, SQL or otherwise, is wrapped so the caller sees the restore fail; the
            // script file is then not deleted.
            throw new RuntimeException(ex);
        }

        MessageHandler.sendConsoleMessage("&2Deleting the backup.sql file...");
        try {
            // A failed delete is only logged, so the restore still counts as done.
            Files.delete(path);
        } catch (IOException ex) {
            KLogger.warn("Failed to delete backup.sql in " + path);
            ex.printStackTrace();
        }
    }

    /**
     * Restores the backup that {@code /k admin backup restore} left in globals.yml ("restore-backup")
     * into the plugin's folder. Called at the start before the data is opened.
     */
    public static void restoreScheduledBackup() {
        String backup = KingdomsGlobalsCenter.get().getString("restore-backup");
        // No value means no restore was scheduled.
        if (backup == null) return;
        // The key is cleared before the restore runs, so a restore that throws is not started
        // again from this key.
        KingdomsGlobalsCenter.get().set("restore-backup", null);
        KingdomsGlobalsCenter.queryUpdate();

        MessageHandler.sendConsolePluginMessage("&2Restoring the backup &9" + backup + "&2...");
        // The records made after the backup go too: the data files are cleared when the backup holds the data.
        try (ZipFile zip = new ZipFile(backup)) {
            // Data files are removed only when the data folder exists and the zip holds entries
            // under data/; a config-only backup leaves current data alone.
            if (Files.isDirectory(KingdomsDataCenter.DATA_FOLDER) && zip.stream().anyMatch(entry -> entry.getName().startsWith("data/"))) {
                for (Path path : FSUtil.getFiles(KingdomsDataCenter.DATA_FOLDER)) {
                    // The chunk snapshot folder is kept even when the rest of the data folder is
                    // cleared.
                    if (path.equals(ChunkSnapshotManager.DATA_FOLDER)) continue;
                    if (Files.isDirectory(path)) FSUtil.deleteFolder(path);
                    else Files.delete(path);
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        Kingdoms.get().getBackupManager().restore(Path.of(backup), Kingdoms.getFolder(), true);
        MessageHandler.sendConsolePluginMessage("&2Restored the backup &9" + backup);
    }

    /**
     * Loads the H2 system, which allows taking backups with H2.
     */
    public static void loadH2BackupSystem() {
        // SLF4J, H2 and Hikari are loaded together, since performBackup's H2 method builds a full
        // data center on them.
        Kingdoms.get().getDependencyManager().loadDependencies(
                Arrays.asList(
                        Dependency.SLF4J_SIMPLE,
                        Dependency.H2_DRIVER,
                        Dependency.HIKARI
                )
        );
    }

    /**
     * NONE means data is not in the backup; DIRECT_H2 scripts the live H2 database; H2 copies
     * every record into a temporary H2 database and scripts that; COPY_FILES copies the data
     * folder as files.
     */
    public enum DataBackupMethod {
        NONE,
        DIRECT_H2,
        H2,
        COPY_FILES
    }

    /**
     * Result of backupData: the zip entries to add, the backup version recorded in the properties
     * file and the method used.
     */
    public static final class BackupData {
        public final List<ZipEntryCreator> paths;
        public final String backupVersion;
        public final DataBackupMethod backupMethod;

        private BackupData(List<ZipEntryCreator> paths, String backupVersion, DataBackupMethod backupMethod) {
            this.paths = paths;
            this.backupVersion = backupVersion;
            this.backupMethod = backupMethod;
        }
    }

    /**
     * Their names are written to the "elements" list in backup-properties.yml.
     */
    public enum BackupComponents {
        Data,
        Configs,
        ChunkSnapshots
    }

    public static BackupData backupData(Path root) {
        // Without an element list, the properties record only Data.
        return backupData(root, Collections.singletonList(BackupComponents.Data.name()));
    }

    public static BackupData backupData(Path root, List<String> elements) {
        // The folder is emptied and recreated so files from an earlier backup are not zipped
        // again.
        FSUtil.deleteFolder(root);
        try {
            Files.createDirectories(root);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        final DataBackupMethod backupMethod = performBackup(root);
        // A file copy records version 1.0; the other methods record the H2 driver version in use.
        final String backupVersion = backupMethod == DataBackupMethod.COPY_FILES ? "1.0" : Dependency.H2_DRIVER.getUsedVersion().getVersion();
        Dump dump = new Dump(new DumpSettings());
        MappingNode propertiesNode = createBackupProperties(backupMethod, backupVersion, elements);

        Path propertiesPath = root.resolve("backup-properties.yml");
        // Listed before the properties file is written, so every entry here is a backup output
        // placed under "data/", and the properties file is added separately at the zip root.
        List<ZipEntryCreator> paths = FSUtil.getFiles(root).stream()
                .map(path -> new ZipEntryCreatorPath(
                                path,
                                "data/" + path.getFileName(),
                                ZipEntryCreator.DuplicateStrategy.SKIP
                        )
                )
                .collect(Collectors.toList());
        // A failed write is only logged; the properties entry is still added to the list.
        try (BufferedWriter fileWriter = Files.newBufferedWriter(propertiesPath, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            dump.dumpNode(propertiesNode, new SimpleWriter(fileWriter));
        } catch (IOException ex) {
            KLogger.error("Error while attempting to save configuration file " + propertiesPath + ": ");
            ex.printStackTrace();
        }
        paths.add(new ZipEntryCreatorPath(
                        propertiesPath,
                        "backup-properties.yml",
                        ZipEntryCreator.DuplicateStrategy.SKIP
                )
        );
        return new BackupData(paths, backupVersion, backupMethod);
    }

    /**
     * Chooses the method from the live database type, writes the data into backupFolder and
     * returns the method for the properties file.
     */
    private static DataBackupMethod performBackup(Path backupFolder) {
        try {
            Files.createDirectories(backupFolder);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

        DatabaseType type = Kingdoms.get().getDataCenter().getDatabaseType();
        DataBackupMethod backupMethod = detectBackupMethod();

        MessageHandler.sendConsolePluginMessage("&2Taking a backup... Detected &8" + type + " &2database, using &9" + backupMethod + " &2backup method.");

        if (backupMethod == DataBackupMethod.COPY_FILES) {
            MessageHandler.sendConsolePluginMessage("&2Copying backup files from &9" + KingdomsDataCenter.DATA_FOLDER + " &8-> &9" + backupFolder);
            // Copies the live data folder as-is into the backup folder.
            FSUtil.copyFolder(KingdomsDataCenter.DATA_FOLDER, backupFolder);
        } else if (backupMethod == DataBackupMethod.DIRECT_H2) {
            MessageHandler.sendConsolePluginMessage("&2Running backup script on the existing data center...");

            // Uses the live data center's own connection provider, so no second database is
            // opened.
            SQLConnectionProvider databaseProvider = Kingdoms.get().getDataCenter().getSqlConnectionProvider();

            try (Connection connection = databaseProvider.getConnection()) {
                try (Statement statement = connection.createStatement()) {
                    statement.execute(DatabaseType.H2.createStatement(new SQLBackup(
                                    backupFolder,
                                    "backup"
                            ),
                            "{TABLE NOT REQUIRED}"
                    ));
                }
            } catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        } else {
            MessageHandler.sendConsolePluginMessage("&2Loading H2 system for backup...");
            // H2 libraries must be present before the temporary H2 data center is created.
            loadH2BackupSystem();
            try (
                    KingdomsDataCenter backupDataCenter = new KingdomsDataCenter(
                            Namespace.kingdoms("BACKUP"),
                            DatabaseType.H2,
                            backupFolder,
                            null,
                            false,
                            true,
                            false
                    )
            ) {
                MessageHandler.sendConsolePluginMessage("&2Loading all data to take a backup... This might take several minutes.");
                // For each live manager, all records are loaded, copied into the manager with the
                // same namespace in the backup data center and saved there, so the script covers
                // every record, not only those already in memory.
                for (DataManager<?> manager : Kingdoms.get().getDataCenter().getAllDataManagers()) {
                    MessageHandler.sendConsolePluginMessage("  &8+ &2Loading &9" + manager + " &2data...");
                    manager.loadAllData(true);
                    MessageHandler.sendConsolePluginMessage("      &8- &3Loaded &9" + manager.loadedCount() + " &3data. Copying data...");
                    // The backup registry entry for this namespace is cast to a data manager;
                    // copyAllDataTo needs the raw type, hence the unchecked cast.
                    DataManager<?> newManager = (DataManager<?>) backupDataCenter.getRegistry().get(manager.getNamespace());
                    //noinspection unchecked
                    manager.copyAllDataTo((DataManager) Fn.cast(newManager));
                    MessageHandler.sendConsolePluginMessage("      &8- &3Copied data. Saving new data manager...");
                    newManager.saveAll(false);
                    MessageHandler.sendConsolePluginMessage("      &8- &3Saved data.");
                }

                MessageHandler.sendConsolePluginMessage("&2Running backup script on new data center...");

                // Any one manager serves only to reach the backup SQL database; with no managers,
                // next() throws NoSuchElementException.
                DataManager<?> manager = backupDataCenter.getAllDataManagers().iterator().next();
                ((SQLDatabase) manager.getDatabase()).executeStatement(
                        new SQLBackup(
                                backupFolder,
                                "backup"
                        )
                );
            }
            MessageHandler.sendConsolePluginMessage("&2Backup script finished.");
        }

        return backupMethod;
    }

    @NotNull
    private static DataBackupMethod detectBackupMethod() {
        DatabaseType type = Kingdoms.get().getDataCenter().getDatabaseType();
        // H2 is scripted directly, the other SQL and MongoDB types go through a temporary H2
        // database, and JSON and YAML are copied; any other type throws.
        switch (type) {
            case H2:
                return DataBackupMethod.DIRECT_H2;
            // Can be backed up using the backup script.
            case SQLite:
            case MySQL:
            case MariaDB:
            case PostgreSQL:
            case MongoDB:
                return DataBackupMethod.H2;
            // Copy files directly.
            case JSON:
            case YAML:
                return DataBackupMethod.COPY_FILES;
            default:
                throw new UnsupportedOperationException("Unknown database type " + type + " for backup.");
        }
    }

    public final void autoBackup() {
        setAutomatic(true);
        // Runs once right away (zero delay), then once per configured interval, off the main
        // thread.
        Kingdoms.taskScheduler().async().repeating(
                Duration.ZERO,
                Duration.ofMillis(backupIntervalMillis),
                this::scheduledBackup
        );
    }

    private void scheduledBackup() {
        // With multi-backups off, at most one backup is taken per day; an existing one skips this
        // run.
        if (!useMultiBackups && hasBackupToday()) {
            MessageHandler.sendConsolePluginMessage("&2You already have a backup for today!");
            return;
        }

        // Backups older than the configured number of days are removed before the new one is
        // written.
        deleteOldBackups(KingdomsConfig.BACKUPS_DELETE_BACKUPS_OLDER_THAN.getInt(), TimeUnit.DAYS);
        takeBackup();
    }

    @Override
    public final void takeBackup(Path file) {
        MessageHandler.sendConsolePluginMessage("&2Taking a backup...");
        // The changes still in memory are written first, so that the backup has them.
        Kingdoms.get().getDataCenter().signalFullSave();

        // zipFiles returns the number of files written, which is reported below.
        final int amount = zipFiles(file);

        MessageHandler.sendConsolePluginMessage("&2Backed up &6" + amount + " &2files.");
    }

    /**
     * Builds the backup-properties.yml content from the plugin, server and data versions, the time
     * in milliseconds, the database type, method, backup version and element list.
     */
    private static MappingNode createBackupProperties(DataBackupMethod method, String backupVersion, Collection<String> elements) {
        ConfigSection section = new ConfigSection(new MappingNode());
        section.set("kingdoms-version", Kingdoms.get().getDescription().getVersion());
        section.set("server-version", LatestMCVersion.CURRENT_VERSION.asString(false, false));
        // The ordinal is stored, so it matches only while the DataVersion constants keep their
        // order.
        section.set("data-version", DataVersion.getCurrentVersion().ordinal());
        section.set("at", System.currentTimeMillis());
        section.set("database-type", Kingdoms.get().getDataCenter().getDatabaseType().name());
        section.set("backup-method", method);
        section.set("backup-version", backupVersion);
        section.set("elements", elements);

        // When data is in the backup, a "data" section records each manager's record count, keyed
        // by its namespace data string.
        if (method != DataBackupMethod.NONE) {
            ConfigSection dataSection = section.createSection("data");
            for (DataManager<?> manager : Kingdoms.get().getDataCenter().getAllDataManagers())
                dataSection.set(manager.getNamespace().asDataString(), manager.getDatabase().count());
        }

        return section.getNode();
    }

    @Override
    public final Collection<ZipEntryCreator> addToZip() {
        final boolean createData = KingdomsConfig.BACKUPS_ENABLED_DATA.getBoolean();

        // Element names keep the order Data, Configs, ChunkSnapshots, each present only when its
        // backup flag is on.
        List<String> toBackup = FunctionalList
                .<BackupComponents>create()
                .addIf(createData, BackupComponents.Data)
                .addIf(KingdomsConfig.BACKUPS_ENABLED_CONFIGS.getBoolean(), BackupComponents.Configs)
                .addIf(KingdomsConfig.BACKUPS_ENABLED_CHUNK_SNAPSHOTS.getBoolean(), BackupComponents.ChunkSnapshots)
                .stream()
                .map(Enum::name)
                .collect(Collectors.toList());

        // Only SQL-type databases need a script; file databases are zipped by the path visitor.
        if (createData && detectBackupMethod() != DataBackupMethod.COPY_FILES) {
            DatabaseType type = Kingdoms.get().getDataCenter().getDatabaseType();
            if (type != null) {
                // A leftover dump file in the plugin folder is removed before the new backup is
                // made.
                Path dump = Kingdoms.getPath("kingdomsx-db.dump.temp.sql");
                try {
                    Files.deleteIfExists(dump);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }

                // Scripts the data into the temporary "backup" folder and returns its entries plus
                // the properties file.
                return backupData(TempKingdomsFolder.getOrCreateFolder("backup"), toBackup).paths;
            }

            // With no database type nothing is added to the zip.
            return null;
        } else {
            // Data is off (method NONE) or stored in files (COPY_FILES); e.g. with data on and
            // YAML storage, COPY_FILES is recorded and only this in-memory properties file is
            // added, with the data files coming from the path visitor.
            MappingNode properties = createBackupProperties(createData ? detectBackupMethod() : DataBackupMethod.NONE, "1.0", toBackup);
            Dump dumper = new Dump(new DumpSettings());
            String propertiesContent = dumper.dumpToString(properties);

            return Collections.singleton(new ZipEntryCreatorInputStream(
                            "backup-properties.yml",
                            FSUtil.stringToInputStream(propertiesContent)
                    )
            );
        }
    }
}

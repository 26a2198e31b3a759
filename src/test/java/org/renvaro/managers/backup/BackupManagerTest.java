package org.renvaro.managers.backup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.managers.BackupInfo;
import org.renvaro.utils.fs.FSUtil;
import org.renvaro.utils.fs.walker.visitors.FunctionalPathVisitor;

class BackupManagerTest {
    /** Backs up the "data" folder and the .yml files of the root, plus a properties entry. */
    private static final class TestBackups extends BackupManager {
        TestBackups(Path backups, Path root, Clock clock) {
            super(backups, root, false, clock);
        }

        @Override
        public FunctionalPathVisitor getPathVisitor() {
            return new FunctionalPathVisitor(root)
                    .visitFolder("data")
                    .visitFiles(path -> path.getFileName().toString().endsWith(".yml"));
        }

        @Override
        public void configureRestorer(BackupInfo info) {
            info.registerRestorer("backup-properties.yml", file -> {
            });
        }

        @Override
        public void takeBackup(Path file) {
            zipFiles(file);
        }

        @Override
        public Collection<ZipEntryCreator> addToZip() {
            return Collections.singleton(new ZipEntryCreatorInputStream("backup-properties.yml", FSUtil.stringToInputStream("at: 1")));
        }
    }

    /** A clock that the test moves forward by hand. */
    private static final class TestClock extends Clock {
        Instant now;

        TestClock(Instant now) {
            this.now = now;
        }

        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Instant instant() {
            return now;
        }
    }

    private static void write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** Every file under the folder, by its path inside it, with its content. */
    private static Map<String, String> contents(Path folder) throws IOException {
        Map<String, String> files = new TreeMap<>();
        try (Stream<Path> walk = Files.walk(folder)) {
            for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList()))
                files.put(FolderZipper.entryName(folder, file), new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
        return files;
    }

    @Test
    void backupRestoresThePickedFilesAndHandsRegisteredEntriesToTheirRestorer(@TempDir Path dir) throws IOException {
        Path root = dir.resolve("root");
        write(root.resolve("config.yml"), "debug: true");
        write(root.resolve("data/kingdoms/a.json"), "{\"name\":\"a\"}");
        write(root.resolve("data/players/b.json"), "{}");
        write(root.resolve("notes.txt"), "left out");
        write(root.resolve("logs/today.log"), "left out");

        TestBackups backups = new TestBackups(dir.resolve("backups"), root, null);
        Path zip = dir.resolve("backups/manual.zip");
        backups.takeBackup(zip);

        Path restored = dir.resolve("restored");
        backups.restore(zip, restored, true);

        Map<String, String> expected = contents(root);
        expected.remove("notes.txt");
        expected.remove("logs/today.log");
        assertEquals(expected, contents(restored));
    }

    @Test
    void folderZipperArchiveRestoresTheWholeFolder(@TempDir Path dir) throws IOException {
        Path folder = dir.resolve("folder");
        write(folder.resolve("backup.sql"), "CREATE TABLE x;");
        write(folder.resolve("nested/deeper/file.bin"), "\u0001\u0002");

        Path zip = dir.resolve("out.zip");
        assertEquals(2, FolderZipper.zip(null, folder, zip));

        Path restored = dir.resolve("restored");
        new TestBackups(dir.resolve("backups"), dir.resolve("root"), null).restore(zip, restored, true);
        assertEquals(contents(folder), contents(restored));
    }

    @Test
    void dailyAutomaticBackupsKeepTheConfiguredNumberOfDays(@TempDir Path dir) throws IOException {
        Path root = dir.resolve("root");
        write(root.resolve("config.yml"), "debug: false");
        Path backupsFolder = dir.resolve("backups");
        write(backupsFolder.resolve("before-update.zip"), "taken by hand");

        TestClock clock = new TestClock(Instant.parse("2024-03-01T10:15:00Z"));
        TestBackups backups = new TestBackups(backupsFolder, root, clock);
        int keepDays = 3;
        // Two runs a day for ten days, each as the scheduled backup does it.
        for (int run = 0; run < 20; run++) {
            if (!backups.hasBackupToday()) {
                backups.deleteOldBackups(keepDays, TimeUnit.DAYS);
                backups.takeBackup();
            }
            clock.now = clock.now.plusSeconds(12 * 60 * 60);
        }

        List<String> names;
        try (Stream<Path> files = Files.list(backupsFolder)) {
            names = files.map(path -> path.getFileName().toString()).sorted().collect(Collectors.toList());
        }
        assertArrayEquals(new String[]{"2024-03-08.zip", "2024-03-09.zip", "2024-03-10.zip", "before-update.zip"}, names.toArray());
        assertFalse(backups.hasBackupToday());
        clock.now = Instant.parse("2024-03-10T23:00:00Z");
        assertTrue(backups.hasBackupToday());
    }
}

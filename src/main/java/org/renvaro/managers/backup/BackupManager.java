package org.renvaro.managers.backup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.Nullable;
import org.renvaro.main.KLogger;
import org.renvaro.managers.BackupInfo;
import org.renvaro.utils.fs.FSUtil;
import org.renvaro.utils.fs.walker.visitors.FunctionalPathVisitor;

/**
 * Takes backups of a folder into zip archives kept in the backups folder, and restores them.
 * <p>
 * Backups taken by {@link #takeBackup()} are named after the day they were taken
 * ({@code 2024-05-01.zip}, or {@code 2024-05-01-1.zip}, {@code -2}... for more than one a day);
 * only those are counted by {@link #hasBackupToday()} and removed by {@link #deleteOldBackups}.
 * Backups with other names (taken by hand) are never removed.
 */
public abstract class BackupManager {
    /**
     * Group 1 is the day and the optional -N suffix counts extra backups of that day. A name can
     * match here and still fail to parse in dateOf.
     */
    private static final Pattern DATED_BACKUP = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(-\\d+)?\\.zip");

    protected final Path backupsFolder;
    protected final Path root;
    /**
     * Whether {@link #takeBackup()} may add a backup on a day that already has one.
     */
    protected boolean useMultiBackups;
    private boolean automatic;
    private final Clock clock;
    /**
     * Taking or restoring a backup holds the write lock.
     */
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * @param backupsFolder where the backup archives are kept.
     * @param root          the folder that is backed up and restored into.
     * @param clock         tells the day of a new backup and the age of old ones; null for the
     *                      system clock in the system's time zone.
     */
    public BackupManager(Path backupsFolder, Path root, boolean useMultiBackups, @Nullable Clock clock) {
        this.backupsFolder = backupsFolder;
        this.root = root;
        this.useMultiBackups = useMultiBackups;
        // With the default clock, the day of a backup follows the server's time zone.
        this.clock = clock == null ? Clock.systemDefaultZone() : clock;
    }

    public Path getBackupsFolder() {
        return backupsFolder;
    }

    public Path getRoot() {
        return root;
    }

    public ReentrantReadWriteLock getLock() {
        return lock;
    }

    /**
     * Whether backups are taken on a schedule.
     */
    public boolean isAutomatic() {
        return automatic;
    }

    public void setAutomatic(boolean automatic) {
        this.automatic = automatic;
    }

    /**
     * The files under the root to back up, after a walk of the root.
     */
    public abstract FunctionalPathVisitor getPathVisitor();

    /**
     * Registers the restorers of the entries that are not simply copied back.
     */
    public abstract void configureRestorer(BackupInfo info);

    /**
     * Writes a backup archive to the file.
     */
    public abstract void takeBackup(Path file);

    /**
     * Entries added to the archive after the files of {@link #getPathVisitor()}; may be null.
     */
    public abstract Collection<ZipEntryCreator> addToZip();

    /**
     * Takes a backup named after today into the backups folder.
     */
    public void takeBackup() {
        // The write lock keeps other backups and restores of this manager out while a name is
        // chosen and written, so two calls can't pick the same file.
        lock.writeLock().lock();
        try {
            Files.createDirectories(backupsFolder);
            // LocalDate.toString gives yyyy-MM-dd, the form that DATED_BACKUP and dateOf read
            // back.
            String today = LocalDate.now(clock).toString();
            Path file = backupsFolder.resolve(today + ".zip");
            // Today's plain name is taken, so the file gets one of the counter names described
            // above.
            if (Files.exists(file)) file = FSUtil.findSlotForCounterFile(backupsFolder, today, "zip");
            takeBackup(file);
        } catch (IOException ex) {
            // Wrapped so callers need no throws clause. The finally below still releases the lock.
            throw new UncheckedIOException(ex);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Zips the files picked by {@link #getPathVisitor()}, named by their path under the root, and
     * then the entries of {@link #addToZip()}.
     *
     * @return the number of entries in the archive.
     */
    public int zipFiles(Path file) {
        FunctionalPathVisitor visitor = getPathVisitor();
        List<ZipEntryCreator> entries = new ArrayList<>();
        try {
            Files.walkFileTree(visitor.getRoot(), visitor);
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to list the files to back up in " + visitor.getRoot(), ex);
        }
        for (Path path : visitor.getVisitedFiles()) {
            entries.add(new ZipEntryCreatorPath(
                    path,
                    FolderZipper.entryName(visitor.getRoot(), path.toAbsolutePath().normalize()),
                    ZipEntryCreator.DuplicateStrategy.SKIP
            ));
        }
        Collection<ZipEntryCreator> extra = addToZip();
        // A null collection means there are no extra entries.
        if (extra != null) entries.addAll(extra);
        return FolderZipper.write(entries, file);
    }

    /**
     * The day in the name of a backup taken by {@link #takeBackup()}, or null for other files.
     */
    private static LocalDate dateOf(Path backup) {
        Matcher matcher = DATED_BACKUP.matcher(backup.getFileName().toString());
        // Hand-made names stop here, which is why they are never counted or deleted.
        if (!matcher.matches()) return null;
        try {
            return LocalDate.parse(matcher.group(1));
        } catch (DateTimeParseException ex) {
            // A name like 2024-02-30.zip matches the pattern but is no real day, so it is treated
            // as undated.
            return null;
        }
    }

    private List<Path> datedBackups() {
        List<Path> backups = new ArrayList<>();
        // A backups folder that doesn't exist yet means there are no backups, not an error.
        if (!Files.isDirectory(backupsFolder)) return backups;
        for (Path path : FSUtil.getFiles(backupsFolder))
            if (Files.isRegularFile(path) && dateOf(path) != null) backups.add(path);
        return backups;
    }

    public boolean hasBackupToday() {
        LocalDate today = LocalDate.now(clock);
        for (Path backup : datedBackups()) if (today.equals(dateOf(backup))) return true;
        return false;
    }

    /**
     * Deletes the backups of the days that began longer ago than the given time. Taken once a day,
     * right before a new backup, this keeps as many backups as the time has days.
     */
    public void deleteOldBackups(int time, TimeUnit unit) {
        // For 7 DAYS at noon, the limit is noon seven days ago. The backup of that day began at
        // midnight before the limit and is deleted, while the six later days and today's are kept.
        // A time of 0 deletes today's backup too, unless it is exactly midnight.
        Instant limit = clock.instant().minusMillis(unit.toMillis(time));
        for (Path backup : datedBackups()) {
            // dateOf can't be null here, because datedBackups only keeps the names it parses.
            if (dateOf(backup).atStartOfDay(clock.getZone()).toInstant().isBefore(limit)) {
                try {
                    Files.delete(backup);
                    KLogger.info("Deleted the old backup " + backup.getFileName());
                } catch (IOException ex) {
                    // A failed delete is logged, and the remaining backups are still tried.
                    KLogger.warn("Failed to delete the old backup " + backup);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Restores the backup archive into the destination folder: the entries with a restorer
     * ({@link #configureRestorer}) are handed to it after all the others have been copied.
     *
     * @param overwrite whether files that already exist in the destination are replaced.
     */
    public void restore(Path backup, Path destination, boolean overwrite) {
        // The archive stays open until the restorers have run, because each BackupFile reads from
        // it.
        try (ZipFile zip = new ZipFile(backup.toFile())) {
            // Direct only when the destination is the backed-up root itself, compared as
            // normalized absolute paths.
            BackupInfo info = new BackupInfo(zip, destination, isSameFolder(destination, root));
            // Registered before any entry is read, so the loop below knows which entries to hold
            // back.
            configureRestorer(info);

            List<BackupInfo.BackupFile> restoredLater = new ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Folder entries need no copy, because copy creates the parent folders of each
                // file.
                if (entry.isDirectory()) continue;

                BackupInfo.BackupFile file = info.getFile(entry);
                // Entries with a restorer are always handed over, whatever overwrite says.
                if (info.getRestorer(entry.getName()) != null) restoredLater.add(file);
                else if (overwrite || !Files.exists(file.path)) file.copy(file.path);
            }

            // Run last so each restorer finds the other files already in place.
            for (BackupInfo.BackupFile file : restoredLater) {
                Consumer<BackupInfo.BackupFile> restorer = info.getRestorer(file.entry.getName());
                restorer.accept(file);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException("Failed to restore the backup " + backup, ex);
        }
    }

    private static boolean isSameFolder(Path first, Path second) {
        return first.toAbsolutePath().normalize().equals(second.toAbsolutePath().normalize());
    }
}

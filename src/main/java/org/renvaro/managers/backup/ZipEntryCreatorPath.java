package org.renvaro.managers.backup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Writes one file into the archive under the given entry name.
 */
public final class ZipEntryCreatorPath implements ZipEntryCreator {
    private final Path file;
    private final String entryName;
    private final DuplicateStrategy duplicateStrategy;

    public ZipEntryCreatorPath(Path file, String entryName, DuplicateStrategy duplicateStrategy) {
        this.file = file;
        this.entryName = entryName;
        this.duplicateStrategy = duplicateStrategy;
    }

    /**
     * @param zipFile the archive being written.
     * @return the name of the entry that holds the file: the earlier entry of that name when this
     * one was skipped as a duplicate.
     */
    @Override
    public String processStream(Path zipFile, ZipOutputStream zipOutputStream) throws IOException {
        ZipEntry entry = new ZipEntry(entryName);
        // The entry keeps the file's modification time. A missing file throws here, before any
        // entry is started.
        entry.setLastModifiedTime(Files.getLastModifiedTime(file));
        // A skipped duplicate started no entry, so there is nothing to copy or close.
        if (!putEntry(zipOutputStream, entry, duplicateStrategy)) return entryName;
        Files.copy(file, zipOutputStream);
        zipOutputStream.closeEntry();
        return entryName;
    }

    /**
     * Starts the entry, or returns false when the name is already in the archive and the strategy
     * is to skip it.
     */
    static boolean putEntry(ZipOutputStream zipOutputStream, ZipEntry entry, DuplicateStrategy strategy) throws IOException {
        try {
            // putNextEntry closes any entry still open before starting this one.
            zipOutputStream.putNextEntry(entry);
            return true;
        } catch (ZipException ex) {
            // With the default DEFLATED method, the only ZipException putNextEntry throws is for
            // a name already in the archive.
            if (strategy == DuplicateStrategy.SKIP) return false;
            // Every strategy but SKIP rethrows, so FAIL stops the archive.
            throw ex;
        }
    }

    @Override
    public String[] getComments() {
        return new String[0];
    }

    @Override
    public Function<Throwable, Boolean> getErrorHandler() {
        return null;
    }

    @Override
    public String toString() {
        return "ZipEntryCreatorPath{" + file + " -> " + entryName + '}';
    }
}

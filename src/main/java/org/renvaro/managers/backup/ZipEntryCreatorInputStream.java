package org.renvaro.managers.backup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the content of a stream (read once, then closed) into the archive under the given entry
 * name. A second entry of the same name stops the archive with an error.
 */
public final class ZipEntryCreatorInputStream implements ZipEntryCreator {
    private final String entryName;
    private final InputStream stream;

    public ZipEntryCreatorInputStream(String entryName, InputStream stream) {
        this.entryName = entryName;
        this.stream = stream;
    }

    /**
     * @param zipFile the archive being written.
     */
    @Override
    public String processStream(Path zipFile, ZipOutputStream zipOutputStream) throws IOException {
        // The stream is closed even when the entry cannot be started, so each creator can write
        // its content only once.
        try (InputStream in = stream) {
            // A duplicate name always throws here, whatever strategy other entries use; the stream
            // is then closed unread.
            ZipEntryCreatorPath.putEntry(zipOutputStream, new ZipEntry(entryName), DuplicateStrategy.FAIL);
            in.transferTo(zipOutputStream);
            // The entry is closed only after the whole stream has been copied, so a read error
            // leaves it open and propagates.
            zipOutputStream.closeEntry();
        }
        return entryName;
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
        return "ZipEntryCreatorInputStream{" + entryName + '}';
    }
}

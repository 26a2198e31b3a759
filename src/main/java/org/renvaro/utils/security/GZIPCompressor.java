/*
 * Compresses and decompresses byte arrays with GZIP entirely in memory. Compress writes the whole
 * array through a GZIPOutputStream into a byte buffer. Decompress reads the stream in 1024-byte
 * chunks until it ends.
 */
package org.renvaro.utils.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses and decompresses byte arrays using GZIP.
 * Null or empty input returns null.
 */
public final class GZIPCompressor {
    public static byte[] compress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;

        try (final ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
             final GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut)) {

            gzipOut.write(bytes);
            // Closing here writes the GZIP trailer before toByteArray, so the returned array is
            // complete.
            gzipOut.close();

            return byteOut.toByteArray();
        } catch (Throwable ex) {
            // Every failure is rethrown unchecked, so callers get either a full result or an
            // exception.
            throw new RuntimeException(ex);
        }
    }

    public static byte[] decompress(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return null;

        try (final GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            final byte[] buffer = new byte[1024];
            final ByteArrayOutputStream bao = new ByteArrayOutputStream();

            int available;
            // read returns -1 at end of stream, which ends the loop.
            while ((available = gzipIn.read(buffer)) > 0)
                bao.write(buffer, 0, available);

            return bao.toByteArray();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}

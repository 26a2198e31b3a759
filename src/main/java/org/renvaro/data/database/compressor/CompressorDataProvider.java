package org.renvaro.data.database.compressor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.renvaro.data.database.JsonDocuments;
import org.renvaro.data.database.dataprovider.MapDataSetter;

/**
 * Writes a record to be kept compressed, as gzipped JSON. Objects written through it may save only what they can't
 * rebuild ({@code SerializationContext.isSmartSaving()}).
 */
public class CompressorDataProvider extends MapDataSetter {
    private final Map<String, Object> record;

    public CompressorDataProvider() {
        this(new LinkedHashMap<>());
    }

    /**
     * The same map is kept, so compress() serializes what the inherited setters wrote into it.
     */
    private CompressorDataProvider(Map<String, Object> record) {
        super(record);
        this.record = record;
    }

    /**
     * What was written, compressed.
     */
    public byte[] compress() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer. The bytes are taken only after the try block
        // has closed it, otherwise they would be incomplete.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            // Compact JSON, encoded as UTF-8.
            gzip.write(JsonDocuments.toJson(record, false).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return bytes.toByteArray();
    }
}

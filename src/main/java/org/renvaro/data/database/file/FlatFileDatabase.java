/*
 * Stores each record as one file under dataFolder/table, named by its id text plus ".json" or
 * ".yml", with the format fixed in the constructor. Reads parse a whole file into a map tree and
 * turn YAML keys into text to match what JSON gives. Writes go to a ".tmp" file that is then moved
 * over the record. Listing and counting scan the folder for files with the extension, so they open
 * no file.
 */
package org.renvaro.data.database.file;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.renvaro.constants.base.Keyed;
import org.renvaro.data.database.JsonDocuments;
import org.renvaro.data.database.KeyedDatabase;
import org.renvaro.data.database.sql.DatabaseType;
import org.renvaro.data.handlers.abstraction.KeyedDataHandler;
import org.snakeyaml.engine.v2.api.Dump;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.api.Load;
import org.snakeyaml.engine.v2.api.LoadSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;

/**
 * Keeps the objects as files in a folder named after the table, a JSON or YAML file each, named after its id.
 */
public class FlatFileDatabase<K, T extends Keyed<K>> extends KeyedDatabase<K, T> {
    private final Path folder;
    private final DatabaseType type;
    private final String extension;

    public FlatFileDatabase(Path dataFolder, DatabaseType type, String table, KeyedDataHandler<K, T> handler) {
        super(table, handler);
        // Only the two file formats are accepted; any other DatabaseType throws here.
        if (type != DatabaseType.JSON && type != DatabaseType.YAML)
            throw new IllegalArgumentException(type + " is not a file database");
        this.type = type;
        this.extension = type == DatabaseType.JSON ? ".json" : ".yml";
        this.folder = dataFolder.resolve(table);
        try {
            // Creates the folder and its parents when absent, and fails the constructor when it
            // can't.
            Files.createDirectories(folder);
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot create the data folder " + folder, ex);
        }
    }

    private Path file(String id) {
        // The id text is used as the file name unchanged: id "abc" maps to "abc.json" or
        // "abc.yml".
        return folder.resolve(id + extension);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, Object> read(String id) throws IOException {
        Path file = file(id);
        // An absent file reads as null, meaning there is no record for that id.
        if (!Files.exists(file)) return null;
        String text = Files.readString(file, StandardCharsets.UTF_8);
        Object record = type == DatabaseType.JSON
                ? JsonDocuments.fromJson(text)
                : new Load(LoadSettings.builder().build()).loadFromString(text);
        // A file whose top level is a list or a single value is rejected.
        if (!(record instanceof Map)) throw new IOException("Not a record: " + file);
        return type == DatabaseType.JSON ? (Map<String, Object>) record : withTextKeys((Map<?, ?>) record);
    }

    /**
     * YAML reads keys such as a slot number as numbers; the records have text keys.
     */
    private static Map<String, Object> withTextKeys(Map<?, ?> map) {
        Map<String, Object> record = new LinkedHashMap<>();
        // Keys become text through String.valueOf, e.g. 3 becomes "3", and nested maps and lists
        // are converted the same way.
        for (Map.Entry<?, ?> entry : map.entrySet()) record.put(String.valueOf(entry.getKey()), withTextKeys(entry.getValue()));
        return record;
    }

    private static Object withTextKeys(Object value) {
        if (value instanceof Map) return withTextKeys((Map<?, ?>) value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) list.add(withTextKeys(element));
            return list;
        }
        return value;
    }

    @Override
    protected void write(String id, Map<String, Object> record) throws IOException {
        String text = type == DatabaseType.JSON
                ? JsonDocuments.toJson(record, true)
                : new Dump(DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build()).dumpToString(record);
        // Written beside it first, so a failed write leaves the old file whole.
        Path temp = folder.resolve(id + extension + ".tmp");
        Files.writeString(temp, text, StandardCharsets.UTF_8);
        // REPLACE_EXISTING lets the move overwrite the record's previous file.
        Files.move(temp, file(id), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    protected void remove(String id) throws IOException {
        // Removing an id that has no file does nothing.
        Files.deleteIfExists(file(id));
    }

    @Override
    protected boolean has(String id) {
        return Files.exists(file(id));
    }

    @Override
    protected Collection<String> ids() throws IOException {
        List<String> ids = new ArrayList<>();
        // The glob "*.json" doesn't match a leftover "abc.json.tmp", so temporary files are never
        // listed as ids.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, '*' + extension)) {
            for (Path file : files) {
                String name = file.getFileName().toString();
                // Strips the extension, so "abc.json" gives id "abc".
                ids.add(name.substring(0, name.length() - extension.length()));
            }
        }
        return ids;
    }

    @Override
    protected int countRecords() throws IOException {
        return ids().size();
    }

}

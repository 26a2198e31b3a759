/*
 * Collects the input to parse through chained calls that each return this same context: a stream,
 * plus a name for error messages that stays "unknown" until named.
 */
package org.renvaro.utils.config.adapters;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * What {@link YamlContainer#parse(YamlParseContext)} reads: a stream and the name shown in errors.
 */
public final class YamlParseContext {
    private String name = "unknown";
    private InputStream stream;

    public YamlParseContext named(String name) {
        this.name = name;
        return this;
    }

    public YamlParseContext stream(InputStream stream) {
        this.stream = stream;
        return this;
    }

    /**
     * The text is encoded as UTF-8 bytes and wrapped in an in-memory stream, replacing any stream
     * set before.
     */
    public YamlParseContext stream(String text) {
        return stream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    public String getName() {
        return name;
    }

    public InputStream getStream() {
        return stream;
    }
}

// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): sends a Dump's output to
// a java.io.Writer.
package org.renvaro.libs.snakeyaml.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

import org.snakeyaml.engine.v2.api.StreamDataWriter;

public final class SimpleWriter implements StreamDataWriter {
    private final Writer writer;

    public SimpleWriter(Writer writer) {
        this.writer = writer;
    }

    @Override
    public void write(String str) {
        try {
            writer.write(str);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void write(String str, int off, int len) {
        try {
            writer.write(str, off, len);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void flush() {
        try {
            writer.flush();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}

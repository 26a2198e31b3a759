// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): a position in a YAML source.
package org.renvaro.libs.snakeyaml.markers;

public final class Mark {
    private final int line, column;

    public Mark(int line, int column) {
        this.line = line;
        this.column = column;
    }

    /** The line, counted from 0 as snakeyaml-engine does. */
    public int getLine() {return line;}
    public int getColumn() {return column;}

    @Override
    public String toString() {return "line " + (line + 1) + ", column " + (column + 1);}
}

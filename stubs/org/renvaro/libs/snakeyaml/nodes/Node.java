// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): a YAML node.
package org.renvaro.libs.snakeyaml.nodes;

import org.renvaro.libs.snakeyaml.markers.Mark;

public abstract class Node {
    private final Mark startMark;

    protected Node(Mark startMark) {
        this.startMark = startMark;
    }

    /** Where the node starts in its source, or null for a node built in code. */
    public Mark getStartMark() {return startMark;}
}

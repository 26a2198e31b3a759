// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): a YAML list.
package org.renvaro.libs.snakeyaml.nodes;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.libs.snakeyaml.markers.Mark;

public final class SequenceNode extends Node {
    private final List<Node> value;

    public SequenceNode(List<Node> value, Mark startMark) {
        super(startMark);
        this.value = value;
    }

    public SequenceNode() {
        this(new ArrayList<>(), null);
    }

    public List<Node> getValue() {return value;}

    @Override
    public String toString() {return value.toString();}
}

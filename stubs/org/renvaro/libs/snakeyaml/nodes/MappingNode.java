// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): a YAML mapping whose
// entries can be changed in place.
package org.renvaro.libs.snakeyaml.nodes;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.libs.snakeyaml.markers.Mark;

public final class MappingNode extends Node {
    private final List<NodeTuple> value;

    public MappingNode(List<NodeTuple> value, Mark startMark) {
        super(startMark);
        this.value = value;
    }

    /** An empty mapping. */
    public MappingNode() {
        this(new ArrayList<>(), null);
    }

    public List<NodeTuple> getValue() {return value;}

    @Override
    public String toString() {return value.toString();}
}

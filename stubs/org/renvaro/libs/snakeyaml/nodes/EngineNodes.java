// Stand-in helper for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): converts the
// stand-in's nodes to and from snakeyaml-engine's, which does the parsing and writing.
package org.renvaro.libs.snakeyaml.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.renvaro.libs.snakeyaml.markers.Mark;
import org.snakeyaml.engine.v2.common.FlowStyle;
import org.snakeyaml.engine.v2.common.ScalarStyle;
import org.snakeyaml.engine.v2.nodes.Tag;

public final class EngineNodes {
    private EngineNodes() {}

    public static org.snakeyaml.engine.v2.nodes.Node toEngine(Node node) {
        if (node instanceof ScalarNode) {
            ScalarNode scalar = (ScalarNode) node;
            return new org.snakeyaml.engine.v2.nodes.ScalarNode(scalar.getTag(), scalar.getValue(), ScalarStyle.PLAIN);
        }
        if (node instanceof SequenceNode) {
            List<org.snakeyaml.engine.v2.nodes.Node> items = new ArrayList<>();
            for (Node item : ((SequenceNode) node).getValue()) items.add(toEngine(item));
            return new org.snakeyaml.engine.v2.nodes.SequenceNode(Tag.SEQ, items, FlowStyle.AUTO);
        }
        List<org.snakeyaml.engine.v2.nodes.NodeTuple> tuples = new ArrayList<>();
        for (NodeTuple tuple : ((MappingNode) node).getValue())
            tuples.add(new org.snakeyaml.engine.v2.nodes.NodeTuple(toEngine(tuple.getKeyNode()), toEngine(tuple.getValueNode())));
        return new org.snakeyaml.engine.v2.nodes.MappingNode(Tag.MAP, tuples, FlowStyle.AUTO);
    }

    public static Node fromEngine(org.snakeyaml.engine.v2.nodes.Node node) {
        Mark mark = toMark(node.getStartMark());
        if (node instanceof org.snakeyaml.engine.v2.nodes.ScalarNode) {
            return new ScalarNode(node.getTag(), ((org.snakeyaml.engine.v2.nodes.ScalarNode) node).getValue(), mark);
        }
        if (node instanceof org.snakeyaml.engine.v2.nodes.SequenceNode) {
            List<Node> items = new ArrayList<>();
            for (org.snakeyaml.engine.v2.nodes.Node item : ((org.snakeyaml.engine.v2.nodes.SequenceNode) node).getValue())
                items.add(fromEngine(item));
            return new SequenceNode(items, mark);
        }
        List<NodeTuple> tuples = new ArrayList<>();
        for (org.snakeyaml.engine.v2.nodes.NodeTuple tuple : ((org.snakeyaml.engine.v2.nodes.MappingNode) node).getValue())
            tuples.add(new NodeTuple(fromEngine(tuple.getKeyNode()), fromEngine(tuple.getValueNode())));
        return new MappingNode(tuples, mark);
    }

    private static Mark toMark(Optional<org.snakeyaml.engine.v2.exceptions.Mark> mark) {
        return mark.map(m -> new Mark(m.getLine(), m.getColumn())).orElse(null);
    }
}

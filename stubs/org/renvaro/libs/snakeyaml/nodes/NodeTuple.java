// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): one key and value of a mapping.
package org.renvaro.libs.snakeyaml.nodes;

public final class NodeTuple {
    private final Node keyNode, valueNode;

    public NodeTuple(Node keyNode, Node valueNode) {
        this.keyNode = keyNode;
        this.valueNode = valueNode;
    }

    public Node getKeyNode() {return keyNode;}
    public Node getValueNode() {return valueNode;}

    @Override
    public String toString() {return keyNode + ": " + valueNode;}
}

// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): a scalar with its
// resolved tag (str, int, float, bool or null).
package org.renvaro.libs.snakeyaml.nodes;

import org.renvaro.libs.snakeyaml.markers.Mark;
import org.snakeyaml.engine.v2.nodes.Tag;

public final class ScalarNode extends Node {
    private final Tag tag;
    private final String value;

    public ScalarNode(Tag tag, String value, Mark startMark) {
        super(startMark);
        this.tag = tag;
        this.value = value;
    }

    public ScalarNode(Tag tag, String value) {
        this(tag, value, null);
    }

    public Tag getTag() {return tag;}
    public String getValue() {return value;}

    @Override
    public String toString() {return value;}
}

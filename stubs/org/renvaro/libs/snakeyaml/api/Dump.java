// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): writes nodes as YAML
// through snakeyaml-engine.
package org.renvaro.libs.snakeyaml.api;

import java.io.StringWriter;

import org.renvaro.libs.snakeyaml.nodes.EngineNodes;
import org.renvaro.libs.snakeyaml.nodes.MappingNode;
import org.renvaro.libs.snakeyaml.nodes.Node;

public final class Dump {
    private final org.snakeyaml.engine.v2.api.Dump dump;

    public Dump(DumpSettings settings) {
        this.dump = new org.snakeyaml.engine.v2.api.Dump(settings.engine());
    }

    public void dumpNode(Node node, SimpleWriter writer) {
        dump.dumpNode(EngineNodes.toEngine(node), writer);
        writer.flush();
    }

    public String dumpToString(MappingNode node) {
        StringWriter out = new StringWriter();
        dumpNode(node, new SimpleWriter(out));
        return out.toString();
    }
}

// Stand-in for the plug-in's shaded, modified snakeyaml fork (org.renvaro.libs.snakeyaml): the settings of a Dump,
// block style by default.
package org.renvaro.libs.snakeyaml.api;

import org.snakeyaml.engine.v2.common.FlowStyle;

public final class DumpSettings {
    private final org.snakeyaml.engine.v2.api.DumpSettings settings =
            org.snakeyaml.engine.v2.api.DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();

    public DumpSettings() {}

    org.snakeyaml.engine.v2.api.DumpSettings engine() {return settings;}
}

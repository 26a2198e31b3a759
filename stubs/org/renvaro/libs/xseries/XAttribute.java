// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version attribute names, with
// only the members that the plug-in calls.
package org.renvaro.libs.xseries;

import org.bukkit.attribute.Attribute;

public enum XAttribute {
    MAX_HEALTH(Attribute.MAX_HEALTH);

    private final Attribute attribute;

    XAttribute(Attribute attribute) {this.attribute = attribute;}

    /** The server's attribute. */
    public Attribute get() {return attribute;}
}

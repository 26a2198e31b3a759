// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a handle on a class that is known.
package org.renvaro.libs.xseries.reflection.jvm;

import java.util.Objects;

public final class StaticClassHandle extends ClassHandle {
    private final Class<?> type;

    public StaticClassHandle(Class<?> type) {this.type = Objects.requireNonNull(type);}

    @Override public Class<?> reflect() {return type;}
}

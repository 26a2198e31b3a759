// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a class of the server's internals,
// found by its package and the names it has under each naming scheme. On a server without those internals it
// does not exist, and the callers take their plain-API path.
package org.renvaro.libs.xseries.reflection.minecraft;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.renvaro.libs.xseries.reflection.jvm.ClassHandle;

public final class MinecraftClassHandle extends ClassHandle {
    private MinecraftPackage rootPackage;
    private String subPackage = "";
    private final List<String> names = new ArrayList<>();
    private MinecraftClassHandle outer;
    private boolean array;

    public MinecraftClassHandle inPackage(MinecraftPackage rootPackage) {
        return inPackage(rootPackage, "");
    }

    public MinecraftClassHandle inPackage(MinecraftPackage rootPackage, String subPackage) {
        this.rootPackage = rootPackage;
        this.subPackage = subPackage;
        return this;
    }

    /** A name the class has under the naming scheme; each name is tried in turn. */
    public MinecraftClassHandle map(MinecraftMapping mapping, String name) {
        // The scheme is ignored and every name tried; the library keeps the server's.
        names.add(name);
        return this;
    }

    public MinecraftClassHandle named(String name) {
        names.add(name);
        return this;
    }

    /** The handle, now naming a class nested in this one. */
    public MinecraftClassHandle inner(MinecraftClassHandle inner) {
        inner.outer = this;
        return inner;
    }

    /** A handle on the array type of this class. */
    public MinecraftClassHandle asArray() {
        MinecraftClassHandle handle = new MinecraftClassHandle();
        handle.rootPackage = rootPackage;
        handle.subPackage = subPackage;
        handle.names.addAll(names);
        handle.outer = outer;
        handle.array = true;
        return handle;
    }

    private List<String> candidates() throws ClassNotFoundException {
        List<String> candidates = new ArrayList<>();
        if (outer != null) {
            String outerName = outer.reflect().getName();
            for (String name : names) candidates.add(outerName + '$' + name);
            return candidates;
        }
        if (rootPackage == null) throw new ClassNotFoundException("No package for the class " + names);
        String packageName = subPackage.isEmpty() ? rootPackage.getPackageName() : rootPackage.getPackageName() + '.' + subPackage;
        for (String name : names) candidates.add(packageName + '.' + name);
        return candidates;
    }

    @Override
    public Class<?> reflect() throws ClassNotFoundException {
        ClassNotFoundException failure = null;
        for (String name : candidates()) {
            try {
                Class<?> type = Class.forName(name, false, MinecraftClassHandle.class.getClassLoader());
                return array ? Array.newInstance(type, 0).getClass() : type;
            } catch (ClassNotFoundException e) {
                if (failure == null) failure = new ClassNotFoundException("None of the classes exist: " + names);
                failure.addSuppressed(e);
            }
        }
        throw failure == null ? new ClassNotFoundException("No names for the class") : failure;
    }
}

// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): the names a member of a class may
// have under the naming schemes of the server.
package org.renvaro.libs.xseries.reflection.jvm;

import java.util.ArrayList;
import java.util.List;

import org.renvaro.libs.xseries.reflection.minecraft.MinecraftMapping;

abstract class MemberHandle<H extends MemberHandle<H>> {
    final ClassHandle owner;
    final List<String> names = new ArrayList<>();
    Class<?> returnType;
    boolean isStatic;

    MemberHandle(ClassHandle owner) {this.owner = owner;}

    @SuppressWarnings("unchecked")
    private H self() {return (H) this;}

    /** A name the member has under the naming scheme; each name is tried in turn. */
    public H map(MinecraftMapping mapping, String name) {
        // The scheme is ignored and every name tried; the library keeps the server's.
        names.add(name);
        return self();
    }

    public H named(String name) {
        names.add(name);
        return self();
    }

    public H returns(Class<?> type) {
        this.returnType = type;
        return self();
    }

    /** The type is the class of the handle, or Object when it does not exist on this server. */
    public H returns(ClassHandle type) {
        Class<?> resolved = type.unreflect();
        return returns(resolved == null ? Object.class : resolved);
    }

    public H asStatic() {
        this.isStatic = true;
        return self();
    }

    static Class<?> toClass(Object type) throws ClassNotFoundException {
        if (type instanceof Class<?> c) return c;
        if (type instanceof ClassHandle handle) return handle.reflect();
        throw new IllegalArgumentException("Not a class or class handle: " + type);
    }
}

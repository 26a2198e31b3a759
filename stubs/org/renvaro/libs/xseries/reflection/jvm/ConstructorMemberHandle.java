// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a constructor looked up by
// reflection.
package org.renvaro.libs.xseries.reflection.jvm;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public final class ConstructorMemberHandle {
    private final ClassHandle owner;
    private final Class<?>[] parameters;

    ConstructorMemberHandle(ClassHandle owner, Class<?>[] parameters) {
        this.owner = owner;
        this.parameters = parameters.clone();
    }

    /** The constructor; throws when the class, a parameter type or the constructor does not exist. */
    public MethodHandle reflect() throws ReflectiveOperationException {
        Class<?> type = owner.reflect();
        for (Class<?> parameter : parameters) {
            if (parameter == null) throw new ClassNotFoundException("A parameter type of a constructor of " + type.getName() + " does not exist");
        }
        return MethodHandles.privateLookupIn(type, MethodHandles.lookup()).findConstructor(type, MethodType.methodType(void.class, parameters));
    }

    /** The constructor, or null when it does not exist on this server. */
    public MethodHandle unreflect() {
        try {
            return reflect();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a method looked up by reflection.
package org.renvaro.libs.xseries.reflection.jvm;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public final class MethodMemberHandle extends MemberHandle<MethodMemberHandle> {
    private Object[] parameters = {};

    MethodMemberHandle(ClassHandle owner) {super(owner);}

    /** The parameter types: classes or class handles. */
    public MethodMemberHandle parameters(Object... parameters) {
        this.parameters = parameters.clone();
        return this;
    }

    /** The method, trying each of its names; throws when the class or the method does not exist. */
    public MethodHandle reflect() throws ReflectiveOperationException {
        Class<?> type = owner.reflect();
        Class<?>[] parameterTypes = new Class<?>[parameters.length];
        for (int i = 0; i < parameters.length; i++) parameterTypes[i] = toClass(parameters[i]);
        MethodType methodType = MethodType.methodType(returnType == null ? void.class : returnType, parameterTypes);
        MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(type, MethodHandles.lookup());

        NoSuchMethodException failure = new NoSuchMethodException(type.getName() + "." + names + methodType);
        for (String name : names) {
            try {
                return isStatic ? lookup.findStatic(type, name, methodType) : lookup.findVirtual(type, name, methodType);
            } catch (NoSuchMethodException e) {
                failure.addSuppressed(e);
            }
        }
        throw failure;
    }
}

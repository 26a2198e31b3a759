// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a field read by reflection.
package org.renvaro.libs.xseries.reflection.jvm;

import java.lang.reflect.Field;

public final class FieldMemberHandle extends MemberHandle<FieldMemberHandle> {
    FieldMemberHandle(ClassHandle owner) {super(owner);}

    /** Reads the field (the instance is null for a static field). */
    public FieldMemberHandle getter() {
        return this;
    }

    /** The value of the field, trying each of its names; throws when the class or the field does not exist. */
    public Object get(Object instance) throws ReflectiveOperationException {
        Class<?> type = owner.reflect();
        NoSuchFieldException failure = new NoSuchFieldException(type.getName() + "." + names);
        for (String name : names) {
            try {
                Field field = type.getDeclaredField(name);
                if (returnType != null && !returnType.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException e) {
                failure.addSuppressed(e);
            }
        }
        throw failure;
    }
}

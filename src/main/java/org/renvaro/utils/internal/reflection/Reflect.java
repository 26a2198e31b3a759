package org.renvaro.utils.internal.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public final class Reflect {
    private Reflect() {
    }

    public static boolean classExists(String className) {
        try {
            // false skips static initializers. LinkageError covers a class that is found but
            // cannot be loaded.
            Class.forName(className, false, Reflect.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ex) {
            return false;
        }
    }

    /**
     * The instance fields of the object's class, and of its superclasses too when
     * {@code includeSuperclasses} is set. Static and synthetic fields are left out.
     */
    private static List<Field> instanceFields(Class<?> clazz, boolean includeSuperclasses) {
        List<Field> fields = new ArrayList<>();
        do {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                // Lets private fields be read. On modular runtimes this can throw
                // InaccessibleObjectException for packages that are not opened.
                field.setAccessible(true);
                fields.add(field);
            }
            clazz = clazz.getSuperclass();
        } while (includeSuperclasses && clazz != null && clazz != Object.class);
        return fields;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException ex) {
            // IllegalAccessException is checked, so it is wrapped to keep it out of the public
            // signatures.
            throw new IllegalStateException("Cannot read field " + field, ex);
        }
    }

    /**
     * Lists the object's own instance fields, e.g. {@code Info{name=nexus, level=2}}.
     */
    public static String toString(Object object) {
        return toString(object, false);
    }

    /**
     * Like {@link #toString(Object)}, also listing inherited fields when
     * {@code includeSuperclasses} is set.
     */
    public static String toString(Object object, boolean includeSuperclasses) {
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName()).append('{');
        boolean first = true;
        for (Field field : instanceFields(object.getClass(), includeSuperclasses)) {
            if (!first) builder.append(", ");
            first = false;
            // A null field prints as null. Other values use their own toString.
            builder.append(field.getName()).append('=').append(read(field, object));
        }
        return builder.append('}').toString();
    }

    /**
     * @throws IllegalStateException naming every instance field that is null.
     */
    public static void validateAllFieldsNotNull(Object object, boolean includeSuperclasses) {
        List<String> nullFields = new ArrayList<>();
        for (Field field : instanceFields(object.getClass(), includeSuperclasses)) {
            // Every null field is collected before throwing, so one message names them all.
            if (read(field, object) == null) nullFields.add(field.getName());
        }
        if (!nullFields.isEmpty()) {
            throw new IllegalStateException("Fields of " + object.getClass().getName() + " are null: " + nullFields);
        }
    }
}

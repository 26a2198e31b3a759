// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a class looked up by reflection,
// with only the members that the plug-in calls.
package org.renvaro.libs.xseries.reflection.jvm;

public abstract class ClassHandle {
    /** The class; throws when it does not exist on this server. */
    public abstract Class<?> reflect() throws ClassNotFoundException;

    /** The class, or null when it does not exist on this server. */
    public Class<?> unreflect() {
        try {
            return reflect();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public boolean exists() {
        return unreflect() != null;
    }

    public MethodMemberHandle method() {
        return new MethodMemberHandle(this);
    }

    /** A method named by its Java declaration, such as {@code "public static Foo bar(int x)"}. */
    public MethodMemberHandle method(String declaration) {
        // Only the name is read here; the library also takes the types and static.
        String beforeParameters = declaration.substring(0, declaration.indexOf('(')).trim();
        return new MethodMemberHandle(this).named(beforeParameters.substring(beforeParameters.lastIndexOf(' ') + 1));
    }

    public FieldMemberHandle field() {
        return new FieldMemberHandle(this);
    }

    /** A field named by its Java declaration, such as {@code "private static final Foo bar"}. */
    public FieldMemberHandle field(String declaration) {
        String trimmed = declaration.trim();
        return new FieldMemberHandle(this).named(trimmed.substring(trimmed.lastIndexOf(' ') + 1));
    }

    public ConstructorMemberHandle constructor(Class<?>... parameters) {
        return new ConstructorMemberHandle(this, parameters);
    }
}

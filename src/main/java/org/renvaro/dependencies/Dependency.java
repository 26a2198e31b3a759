package org.renvaro.dependencies;

/**
 * Libraries the plugin looks for at run time, each known by one of its classes. They are either
 * part of the plugin's build (required) or not used by it at all (optional), so nothing is ever
 * downloaded: {@link DependencyManager} only checks that they are there.
 */
public enum Dependency {
    /**
     * Each constant names the library for logs, a class that marks it as present, and whether it
     * is required.
     */
    H2_DRIVER("H2", "org.h2.Driver", true),
    SLF4J_SIMPLE("SLF4J Simple", "org.slf4j.simple.SimpleLogger", false),
    HIKARI("HikariCP", "com.zaxxer.hikari.HikariDataSource", false);

    private final String displayName;
    private final String mainClass;
    private final boolean required;

    Dependency(String displayName, String mainClass, boolean required) {
        this.displayName = displayName;
        this.mainClass = mainClass;
        this.required = required;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Whether the plugin cannot do without it. Optional ones are not in the build: nothing in
     * it uses them.
     */
    public boolean isRequired() {
        return required;
    }

    public Class<?> getMainClass() throws ClassNotFoundException {
        // initialize=false finds the class without running its static initializers, through the
        // plugin's class loader.
        return Class.forName(mainClass, false, Dependency.class.getClassLoader());
    }

    public boolean isPresent() {
        try {
            getMainClass();
            return true;
        } catch (ClassNotFoundException ex) {
            // Only a missing class counts as absent; other linkage errors propagate.
            return false;
        }
    }

    /**
     * The version that is on the class path, as its jar's manifest gives it.
     *
     * @throws IllegalStateException if the library is missing or its jar names no version.
     */
    public UsedVersion getUsedVersion() {
        Class<?> clazz;
        try {
            clazz = getMainClass();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(displayName + " is not on the class path", ex);
        }
        // getPackage can be null, and the version is null when the jar's manifest has no
        // Implementation-Version.
        String version = clazz.getPackage() == null ? null : clazz.getPackage().getImplementationVersion();
        if (version == null) throw new IllegalStateException("The jar of " + displayName + " names no version");
        return new UsedVersion(this, version);
    }

    /**
     * A version of a library found on the class path.
     */
    public static final class UsedVersion {
        private final Dependency dependency;
        private final String version;

        /**
         * Private, so only getUsedVersion creates one, and it never passes a null version.
         */
        private UsedVersion(Dependency dependency, String version) {
            this.dependency = dependency;
            this.version = version;
        }

        public Dependency getDependency() {
            return dependency;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return dependency.getDisplayName() + ' ' + version;
        }
    }
}

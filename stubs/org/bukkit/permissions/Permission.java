// Stand-in for the game server's API (Bukkit): a permission registered with the server, with its default.
package org.bukkit.permissions;

public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private String description;
    private PermissionDefault defaultValue;

    public Permission(String name) {this(name, null, null);}

    public Permission(String name, String description) {this(name, description, null);}

    public Permission(String name, PermissionDefault defaultValue) {this(name, null, defaultValue);}

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this.name = name;
        this.description = description == null ? "" : description;
        this.defaultValue = defaultValue == null ? DEFAULT_PERMISSION : defaultValue;
    }

    public String getName() {return name;}
    public String getDescription() {return description;}
    public void setDescription(String description) {this.description = description == null ? "" : description;}
    public PermissionDefault getDefault() {return defaultValue;}
    /**
     * Only stores the value, while Bukkit's setDefault also recalculates the permissions of those
     * that hold this one.
     */
    public void setDefault(PermissionDefault value) {this.defaultValue = value;}
}

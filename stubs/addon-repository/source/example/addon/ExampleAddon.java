// Stand-in for an add-on of the add-on repositories: a plug-in whose main class is an Addon. build.sh (and the
// tests) build it into a jar for each repository path and version, with a plugin.yml naming it. It is kept out of
// the plug-in's build (see pom.xml).
package example.addon;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;
import org.renvaro.addons.Addon;

public final class ExampleAddon extends JavaPlugin implements Addon {
    @Override
    public void onEnable() {
        registerAddon();
        getLogger().info("Addon " + getAddonName() + " v" + getDescription().getVersion() + " is enabled.");
    }

    @Override
    public void reloadAddon() {
        getLogger().info("Addon " + getAddonName() + " was reloaded.");
    }

    /** The repository path, which plugin.yml gives as the plug-in's name. */
    @Override
    public String getAddonName() {
        return getName();
    }

    @Override
    public File getFile() {
        return super.getFile();
    }
}

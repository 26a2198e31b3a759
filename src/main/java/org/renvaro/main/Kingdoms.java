package org.renvaro.main;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.renvaro.addons.AddonRegistry;
import org.renvaro.addons.AddonRepository;
import org.renvaro.commands.KingdomsCommandHandler;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.locale.compiler.placeholders.StandardKingdomsPlaceholder;
import org.renvaro.managers.KingdomsTimings;
import org.renvaro.managers.buildings.structures.NexusManager;
import org.renvaro.managers.buildings.structures.SiegeManager;
import org.renvaro.managers.buildings.turrets.ManualTurretHandler;
import org.renvaro.managers.buildings.turrets.TurretFactory;
import org.renvaro.managers.interrupt.EventInterrupterCenter;
import org.renvaro.managers.invasions.InvasionManager;
import org.renvaro.managers.land.KingdomBuildingManager;
import org.renvaro.managers.land.KingdomItemGUIProtection;
import org.renvaro.managers.land.LandProtectionManager;
import org.renvaro.managers.land.indicator.LandVisualizer;
import org.renvaro.managers.land.protection.KingdomVaultManager;
import org.renvaro.managers.land.protection.LandPistonManager;
import org.renvaro.managers.land.protection.explosions.LandExplosionManager;
import org.renvaro.managers.logger.LogAndStatsManager;
import org.renvaro.services.managers.ServiceHandler;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.model.logs.StandardAuditLogs;
import org.renvaro.data.centers.KingdomsDataCenter;
import org.renvaro.data.history.DataStructureHistory;
import org.renvaro.data.history.DataVersion;
import org.renvaro.constants.group.model.logs.AuditLogProvider;
import org.renvaro.constants.land.KingdomsBlockRegistry;
import org.renvaro.constants.namespace.NamespacedRegistry;
import org.renvaro.constants.group.model.relationships.RelationAttribute;
import org.renvaro.constants.group.model.relationships.StandardRelationAttribute;
import org.renvaro.dependencies.DependencyManager;
import org.renvaro.gui.GUIConfig;
import org.renvaro.gui.InteractiveGUIManager;
import org.renvaro.locale.LanguageManager;
import org.renvaro.scheduler.MinecraftTaskScheduler;
import org.renvaro.scheduler.PluginTaskScheduler;
import org.renvaro.scheduler.TaskThreadType;
import org.renvaro.server.core.Server;
import org.renvaro.managers.chat.ChatInputManager;
import org.renvaro.managers.logger.KingdomsLogger;
import org.renvaro.managers.backup.KingdomsBackup;
import org.renvaro.managers.daily.elections.Elections;
import org.renvaro.managers.teleportation.TpManager;
import org.renvaro.permissions.BukkitPermission;
import org.renvaro.permissions.KingdomsDefaultPluginPermission;
import org.renvaro.utils.hash.EntityHashHandler;
import org.renvaro.utils.internal.ProxyBytecodeManipulator;
import org.renvaro.utils.nms.TemporaryEntity;
import org.renvaro.utils.playerselector.PlayerSelectorRegistry;

/**
 * The plugin's main class, named in plugin.yml: the server creates it, loads it and enables it.
 * Each part of the plugin is created and joined in {@link #onEnable()}.
 */
public final class Kingdoms extends JavaPlugin {
    private static Kingdoms instance;
    private PluginState state;

    public Kingdoms() {
        // Set at construction, so get() works in onLoad and onEnable; it is null before the server
        // creates the plugin.
        instance = this;
    }

    public static Kingdoms get() {
        return instance;
    }

    public PluginState getState() {
        return state;
    }

    public boolean isDisabled() {
        return state == PluginState.DISABLED;
    }

    @Override
    public void onLoad() {
        // onLoad runs before onEnable; state stays null until it does.
        state = PluginState.LOADED;
    }

    @Override
    public void onEnable() {
        // Created first, since later steps may schedule tasks through taskScheduler(), which reads
        // this field.
        taskScheduler = new PluginTaskScheduler(this);
        KingdomsConfig.load(getDataFolder().toPath());
        KingdomsGlobalsCenter.load(getDataFolder().toPath());
        // Restores a scheduled backup before the data center is created below, so the data is read
        // from the restored files.
        KingdomsBackup.restoreScheduledBackup();
        // Audit log kinds are registered before the data loads, since saved logs are read through
        // this registry.
        StandardAuditLogs.registerDefaults(getAuditLogRegistry());
        DataVersion.load();
        // Before the data: the lands' buildings are loaded with their styles.
        StructureRegistry.get().loadStyles(getDataFolder().toPath().resolve("structures"));
        TurretRegistry.get().loadStyles(getDataFolder().toPath().resolve("turrets"));
        // Stays null if an earlier step throws; onDisable checks for null before closing it.
        dataCenter = KingdomsDataCenter.createDefault();
        DataStructureHistory.convertDatabase();
        GUIConfig.copyDefaults(getDataFolder().toPath());
        LanguageManager.load(getDataFolder().toPath());
        AddonRepository.registerDefaults();
        // Set before listeners and tasks are registered, so code they run sees the plugin as
        // enabled.
        state = PluginState.ENABLED;
        registerPermissions();
        registerEvent(new EntityHashHandler(this));
        registerEvent(new InteractiveGUIManager());
        registerEvent(new ChatInputManager());
        registerEvent(new org.renvaro.managers.BlockLogManager());
        registerEvent(new org.renvaro.managers.entity.KingdomEntityRegistry());
        registerEvent(new org.renvaro.managers.pvp.PvPManager());
        registerEvent(new TpManager());
        // Registers the defaults only when nothing registered selectors earlier, so earlier
        // registrations are kept.
        if (PlayerSelectorRegistry.INSTANCE.getRegistry().isEmpty()) PlayerSelectorRegistry.registerDefaults();
        Elections.schedule();
        org.renvaro.managers.daily.TaxManager.schedule();
        StandardKingdomsPlaceholder.register();
        NexusManager.init();
        getKingdomsBlockRegistry().register(org.renvaro.managers.buildings.structures.StructureManager.INSTANCE);
        getKingdomsBlockRegistry().register(org.renvaro.managers.buildings.turrets.TurretManager.INSTANCE);
        org.renvaro.utils.debugging.KingdomsDebug.values(); // its constants register the debug namespaces that the commands look up
        new KingdomsCommandHandler(this);
        // Registered after the data, languages and registries above exist, so these listeners can
        // use them from the first event.
        for (Listener listener : new Listener[]{new LandProtectionManager(), new LandVisualizer(), new KingdomBuildingManager(),
                new KingdomItemGUIProtection(), new KingdomVaultManager(), new LandPistonManager(), new LandExplosionManager(),
                new LogAndStatsManager(), new InvasionManager(), new InvasionManager.AdvancedInvasionManager(),
                EventInterrupterCenter.get(), new SiegeManager(), new ManualTurretHandler(), new TurretFactory()})
            registerEvent(listener);
        KingdomsTimings.enable();
        ServiceHandler.enableServices();
        AddonRegistry.registerForgottenAddons();
        new org.renvaro.utils.network.UpdateChecker();
        getBackupManager().autoBackup();
        org.renvaro.managers.tips.KingdomsTipSystem.getGLOBAL().showTips(new org.renvaro.locale.SimpleContextualMessageSender(
                getServer().getConsoleSender(), new org.renvaro.locale.placeholders.context.MessagePlaceholderProvider()));
        KLogger.info("Kingdoms v" + getDescription().getVersion() + " has been enabled.");
    }

    @Override
    public void onDisable() {
        TemporaryEntity.removeAllTemporaryEntities();
        // Null when onEnable failed before the data center was created.
        if (dataCenter != null) {
            // A backup that is running (autoBackup() starts one at enable) finishes before the data closes.
            getBackupManager().getLock().writeLock().lock();
            // Unlocks in finally so a failing close never leaves the backup lock held.
            try {
                dataCenter.close();
            } finally {
                getBackupManager().getLock().writeLock().unlock();
            }
        }
        KingdomsLogger.stop();
        // Set last, so isDisabled() stays false while the data is closing.
        state = PluginState.DISABLED;
        KLogger.info("Kingdoms has been disabled.");
    }

    private PluginTaskScheduler taskScheduler;

    /** The schedulers for the server's main thread and for threads off it. */
    public static PluginTaskScheduler taskScheduler() {
        // Null before onEnable runs, and instance is null before the plugin is created.
        return instance.taskScheduler;
    }

    /** The schedulers for work that touches a place or an entity, run on threads of the given kind. */
    public static MinecraftTaskScheduler minecraftTaskScheduler(TaskThreadType type) {
        // A new wrapper on each call around the shared plugin scheduler.
        return new MinecraftTaskScheduler(taskScheduler(), type);
    }

    public static Server getServerX() {
        return Server.get();
    }

    /** Registers the plugin's own permissions with the server, with their defaults. */
    private void registerPermissions() {
        List<Permission> permissions = new ArrayList<>();
        for (KingdomsDefaultPluginPermission permission : KingdomsDefaultPluginPermission.values())
            permissions.add(permission.getSystematicObject(BukkitPermission.class).getSystematicObject());
        ProxyBytecodeManipulator.injectPermissions(this, permissions);
    }

    public void registerEvent(Listener listener) {
        getServer().getPluginManager().registerEvents(listener, this);
    }

    /** The plugin's folder (its data folder). */
    public static Path getFolder() {
        // Needs the plugin created; instance is null before that.
        return instance.getDataFolder().toPath();
    }

    /** A path relative to the plugin's folder. */
    public static Path getPath(String path) {
        return getFolder().resolve(path);
    }

    private final DependencyManager dependencyManager = new DependencyManager();

    public DependencyManager getDependencyManager() {
        return dependencyManager;
    }

    private final NamespacedRegistry<AuditLogProvider> auditLogRegistry = new NamespacedRegistry<>();

    /** The kinds of audit logs, to read saved logs with. */
    public NamespacedRegistry<AuditLogProvider> getAuditLogRegistry() {
        return auditLogRegistry;
    }

    private final NamespacedRegistry<RelationAttribute> relationAttributeRegistry = new NamespacedRegistry<>();

    {
        // Runs at construction, so the standard attributes are present before onLoad and onEnable
        // run.
        for (StandardRelationAttribute attribute : StandardRelationAttribute.values()) relationAttributeRegistry.register(attribute);
    }

    /** What a group can grant the groups it has a relation with; add-ons may register their own. */
    public NamespacedRegistry<RelationAttribute> getRelationAttributeRegistry() {
        return relationAttributeRegistry;
    }

    private final KingdomsBlockRegistry kingdomsBlockRegistry = new KingdomsBlockRegistry();

    /** The handlers of the kinds of kingdom blocks, found by the namespace of a kingdom item's data. */
    public KingdomsBlockRegistry getKingdomsBlockRegistry() {
        return kingdomsBlockRegistry;
    }

    /** Whether strict mode is on (config.yml's {@code strict}). */
    public static boolean isStrict() {
        return KingdomsConfig.STRICT.getBoolean();
    }

    private KingdomsDataCenter dataCenter;

    /** The plugin's data (kingdoms, nations, players, lands and mails). */
    public KingdomsDataCenter getDataCenter() {
        return dataCenter;
    }

    /** Replaces the plugin's data center, e.g. after a backup was restored into the data folder. */
    public void setDataCenter(KingdomsDataCenter dataCenter) {
        // onDisable closes whichever data center is set at that time.
        this.dataCenter = dataCenter;
    }

    private KingdomsBackup backupManager;

    /** Takes and restores the backups of the plugin's folder and data. */
    public KingdomsBackup getBackupManager() {
        // Created on first use, so onDisable can get it even when onEnable never reached
        // autoBackup.
        if (backupManager == null) backupManager = new KingdomsBackup(this);
        return backupManager;
    }
}

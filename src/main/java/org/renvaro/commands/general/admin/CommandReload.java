package org.renvaro.commands.general.admin;

import java.nio.file.Path;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsCommandHandler;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.gui.GUIConfig;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.LanguageManager;
import org.renvaro.main.Kingdoms;
import org.renvaro.main.KingdomsGlobalsCenter;

/**
 * Reads the configuration and language files again, as at start-up, and registers the commands again so their
 * options (disabled, cooldowns...) follow the new config.
 */
public class CommandReload extends KingdomsCommand {
    public CommandReload() {
        super("reload", false);
    }

    @Override
    public CommandResult execute(CommandContext context) {
        Path folder = Kingdoms.getFolder();
        // The config is read first, before the other files are loaded.
        KingdomsConfig.load(folder);
        KingdomsGlobalsCenter.load(folder);
        GUIConfig.copyDefaults(folder);
        LanguageManager.load(folder);
        // Commands are registered last, so their options come from the config loaded above.
        KingdomsCommandHandler.reload();

        context.sendMessage(KingdomsLang.COMMAND_RELOAD_RELOADED);
        return CommandResult.SUCCESS;
    }
}

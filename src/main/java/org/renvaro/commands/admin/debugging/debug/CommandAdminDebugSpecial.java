package org.renvaro.commands.admin.debugging.debug;

import java.util.Locale;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.CommandResult;
import org.renvaro.commands.KingdomsCommand;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.utils.debugging.DebugNS;
import org.renvaro.utils.debugging.KingdomsDebug;

/**
 * {@code /k admin debug special <namespace>}: registers a debug namespace beside the plugin's own ones (e.g. one
 * that an add-on logs under), so that {@code /k admin debug toggle} can find it.
 */
public class CommandAdminDebugSpecial extends KingdomsCommand {
    public CommandAdminDebugSpecial(KingdomsParentCommand parent) {
        super("special", parent);
    }

    @Override
    public CommandResult execute(CommandContext ctx) {
        // Ends the command when no namespace was given. Only the first argument is used.
        ctx.requireArgs(1);
        // Upper-cased, as DebugNS.fromString looks names up.
        String namespace = ctx.arg(0).toUpperCase(Locale.ENGLISH);
        // Refuses any name already known, including the plugin's own namespaces, so each is
        // registered once.
        if (DebugNS.fromString(namespace) != null) return ctx.fail(new StaticMessenger("{$e}Already a debug namespace: {$s}" + namespace));
        KingdomsDebug.register(namespace);
        ctx.sendMessage(new StaticMessenger("{$p}Registered the debug namespace {$s}" + namespace));
        return CommandResult.SUCCESS;
    }
}

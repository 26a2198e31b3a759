/*
 * Registers the debug admin subcommand and its seven child commands under the given parent. It
 * also offers a shared guard that other commands can call to stop early when debugging is off.
 */
package org.renvaro.commands.admin.debugging.debug;

import org.renvaro.commands.CommandContext;
import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.main.KLogger;

public class CommandAdminDebug extends KingdomsParentCommand {
    public CommandAdminDebug(KingdomsParentCommand parent) {
        super("debug", parent);
        new CommandAdminDebugToggle(this);
        new CommandAdminDebugFlush(this);
        new CommandAdminDebugList(this);
        new CommandAdminDebugStacktrace(this);
        new CommandAdminDebugSpecial(this);
        new CommandAdminDebugTurret(this);
        new CommandAdminDebugVar(this);
    }

    /**
     * Returns true after sending an error when KLogger is not debugging, so a caller can write "if
     * (warnDebugNotEnabled(ctx)) return". When debugging is on, it returns false and sends no
     * message.
     */
    public static boolean warnDebugNotEnabled(CommandContext ctx) {
        if (KLogger.isDebugging()) return false;
        ctx.sendError(KingdomsLang.COMMAND_ADMIN_DEBUG_NOT_ENABLED);
        return true;
    }
}

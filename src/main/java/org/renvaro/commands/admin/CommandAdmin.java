/*
 * Builds the admin command group: the parent registers itself with an operator-only default
 * permission, then, when enabled, creates each admin subcommand with itself as parent. Each child
 * registers into this parent's per-language children in its own constructor, so creating it is
 * enough. The annotated subcommand at the end finds this parent through the parent registry that
 * the superclass constructor fills.
 */
package org.renvaro.commands.admin;

import org.renvaro.commands.KingdomsParentCommand;
import org.renvaro.commands.admin.backup.CommandAdminBackup;
import org.renvaro.commands.admin.create.CommandAdminCreate;
import org.renvaro.commands.admin.debugging.CommandAdminSkull;
import org.renvaro.commands.admin.debugging.debug.CommandAdminDebug;
import org.renvaro.commands.admin.elections.CommandAdminElections;
import org.renvaro.commands.admin.item.CommandAdminItem;
import org.renvaro.commands.admin.nation.CommandAdminNation;
import org.renvaro.managers.daily.elections.Elections;

/**
 * {@code /k admin}: the commands for server operators.
 */
public class CommandAdmin extends KingdomsParentCommand {
    /**
     * Set only through setInstance; the constructor never assigns it, so it stays null until set
     * from outside.
     */
    private static CommandAdmin instance;

    public CommandAdmin() {
        // false gives PermissionDefault.OP; children built with this parent copy that default from
        // it.
        super("admin", false);
        // A disabled admin group creates no subcommands, so none of them registers.
        if (isDisabled()) return;

        new CommandAdminAddons(this);
        new CommandAdminLanguagePack(this);
        new CommandAdminChat(this);
        new CommandAdminFSCK(this);
        new CommandAdminInvasionEnd(this);
        new CommandAdminNexus(this);
        new CommandAdminRelationship(this);
        new CommandAdminSilent(this);
        new CommandAdminBackup(this);
        new CommandAdminCreate(this);
        new CommandAdminSkull(this);
        new CommandAdminDebug(this);
        new CommandAdminItem(this);
        new CommandAdminNation(this);
        new CommandAdminElections(this, Elections.KINGDOMS);
        // Declared with @Cmd/@CmdParent: it finds this parent among the registered parents.
        new CommandAdminUpdateTop();
    }

    public static CommandAdmin getInstance() {
        return instance;
    }

    public static void setInstance(CommandAdmin instance) {
        CommandAdmin.instance = instance;
    }
}

package org.renvaro.events.general;

import org.bukkit.event.Cancellable;
import org.renvaro.abstraction.GroupOperator;

/**
 * Shared by disband events so listeners can read a reason and cancel whatever the group type.
 */
public interface GroupDisband extends Cancellable, GroupOperator {

    /**
     * CUSTOM is for disbands started by other plugins rather than by this one.
     */
    enum Reason {
        /**
         * When a disband is called by the owner of the kingdom
         */
        SELF,
        /**
         * When a disband is called by an administrator
         */
        ADMIN,
        /**
         * When a kingdom disbands due to inactivity.
         */
        INACTIVITY,
        /**
         * When a kingdom disbands due to taxes.
         */
        TAXES,
        /**
         * When a Kingdom is destroyed due to an invasion.
         */
        INVASION,
        /**
         * Usage of external plugins
         */
        CUSTOM
    }

    /**
     * Returns the reason of the disband
     *
     * @return the disband reason
     */
    Reason getReason();
}

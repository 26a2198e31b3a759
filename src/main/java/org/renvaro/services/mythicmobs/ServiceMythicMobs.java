package org.renvaro.services.mythicmobs;

import org.renvaro.services.Service;

/**
 * MythicMobs: the kingdom relation conditions for its skills.
 */
public final class ServiceMythicMobs implements Service {
    /**
     * Called only when SoftService.MYTHIC_MOBS finds the plug-in and its condition event class.
     */
    @Override
    public void enable() {
        SimpleRelationalMMCondition.registerAll();
    }
}

package org.renvaro.managers.buildings.turrets;

import java.util.List;

/**
 * What one turret found on its last full scan, reused until the turret's cache expires
 * ({@link TurretFactory#ACCURACY} ticks): whether it could work at all, and the targets it found.
 */
public final class TurretStateCache {
    /**
     * False when the turret could not work (no ammo, disabled...), so scans are skipped.
     */
    public boolean canFunction = true;

    /**
     * The accepted targets with their shots; null before the first scan.
     */
    public List<TurretTurretTaskHandler.EntityHandleResult> entities;
}

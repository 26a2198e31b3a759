package org.renvaro.constants.land.turrets.objects;

import java.time.Duration;

import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.libs.xseries.XSound;
import org.renvaro.main.Kingdoms;

/**
 * A turret hidden under a pressure plate that goes off when someone steps on it, after a few
 * beeps.
 */
public class MineTurret extends Turret {
    public MineTurret(TurretStyle style, SimpleLocation origin) {
        super(style, origin);
    }

    /**
     * Plays the sound three times, a quarter second apart, then runs the explosion.
     */
    public void beepBeep(XSound.SoundPlayer beep, Runnable then) {
        for (int i = 0; i < 3; i++) {
            Kingdoms.taskScheduler().sync().delayed(Duration.ofMillis(250L * i), beep::play);
        }
        // This runs a quarter second after the last beep, so the explosion always comes after the
        // beeps.
        Kingdoms.taskScheduler().sync().delayed(Duration.ofMillis(750L), then);
    }
}

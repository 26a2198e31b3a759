// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version particle names, with
// only the members that the plug-in calls.
package org.renvaro.libs.xseries.particles;

import org.bukkit.Particle;

public enum XParticle {
    /**
     * Three particles only; XSeries names them all.
     */
    FLAME(Particle.FLAME), BLOCK(Particle.BLOCK), HAPPY_VILLAGER(Particle.HAPPY_VILLAGER);

    private final Particle particle;

    XParticle(Particle particle) {this.particle = particle;}

    /** The server's particle of this kind. */
    public Particle get() {return particle;}
}

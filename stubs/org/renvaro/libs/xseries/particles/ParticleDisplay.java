// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): a particle with its count, spread,
// speed, data and place, shown to the players of the world or to some players, with only the members that the
// plug-in calls.
package org.renvaro.libs.xseries.particles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.material.MaterialData;

public final class ParticleDisplay {
    private final Particle particle;
    private Location location;
    private int count = 1;
    private double offsetX, offsetY, offsetZ, extra;
    private Object data;
    private Collection<Player> players;

    private ParticleDisplay(Particle particle, Location location) {
        this.particle = Objects.requireNonNull(particle);
        this.location = location;
    }

    public static ParticleDisplay of(XParticle particle) {return new ParticleDisplay(particle.get(), null);}

    public static ParticleDisplay simple(Location location, Particle particle) {return new ParticleDisplay(particle, location);}

    public ParticleDisplay withCount(int count) {
        this.count = count;
        return this;
    }

    /** Spreads the particles up to this far on each axis. */
    public ParticleDisplay offset(double offset) {return offset(offset, offset, offset);}

    public ParticleDisplay offset(double x, double y, double z) {
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
        return this;
    }

    /** The extra value of the particle, usually its speed. */
    public ParticleDisplay withExtra(double extra) {
        this.extra = extra;
        return this;
    }

    public ParticleDisplay withBlock(MaterialData block) {
        this.data = block;
        return this;
    }

    public ParticleDisplay withBlock(BlockData block) {
        this.data = block;
        return this;
    }

    public ParticleDisplay withLocation(Location location) {
        this.location = location;
        return this;
    }

    public Location getLocation() {return location;}

    /** Shows the particles only to these players (by default to every player of the world). */
    public ParticleDisplay onlyVisibleTo(Collection<? extends Player> players) {
        this.players = new ArrayList<>(players);
        return this;
    }

    /** Shows the particles at the display's location. */
    public void spawn() {
        spawn(Objects.requireNonNull(location, "No location to show the particles at"));
    }

    public void spawn(Location location) {
        if (players == null) {
            location.getWorld().spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } else {
            for (Player player : players) player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        }
    }

    /**
     * The display a config section describes: {@code particle} (its name), {@code count}, {@code offset} ("x, y, z"
     * or one spread for all three) and {@code extra} (usually the speed).
     */
    public static ParticleDisplay fromConfig(org.bukkit.configuration.ConfigurationSection config) {
        String name = config.getString("particle");
        if (name == null) throw new IllegalArgumentException("No 'particle' set in the particle section");
        // Only the server's Particle name is read here; XSeries also reads cross-version XParticle
        // names.
        ParticleDisplay display = new ParticleDisplay(Particle.valueOf(name.trim().toUpperCase(java.util.Locale.ENGLISH)), null);
        display.withCount(config.getInt("count", 1));
        display.withExtra(config.getDouble("extra", 0));

        String offset = config.getString("offset");
        if (offset != null) {
            String[] parts = offset.split(",");
            if (parts.length == 1) display.offset(Double.parseDouble(parts[0].trim()));
            else if (parts.length == 3) display.offset(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()));
            else throw new IllegalArgumentException("Particle offset must be 'x, y, z' or one number: " + offset);
        }
        return display;
    }
}

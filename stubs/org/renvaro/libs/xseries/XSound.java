// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version sound names and
// sound records read from config texts ("SOUND[, volume[, pitch]]"), with only the members that the plug-in calls.
package org.renvaro.libs.xseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

public enum XSound {
    UI_BUTTON_CLICK, BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    BLOCK_NOTE_BLOCK_CHIME, BLOCK_ANVIL_USE;

    /** A record of this sound at volume 1 and pitch 1. */
    public Record record() {
        return new Record(this, 1f, 1f);
    }

    /**
     * The record a text names: {@code "SOUND"}, {@code "SOUND, volume"} or {@code "SOUND, volume, pitch"}; null for
     * a blank text, "none" or an unknown sound.
     */
    public static Record parse(String text) {
        if (text == null || text.isBlank() || text.equalsIgnoreCase("none")) return null;
        String[] parts = text.split(",");
        XSound sound;
        try {
            // A leading "~", which XSeries reads as a public sound, makes this return null here.
            sound = valueOf(parts[0].trim().toUpperCase(Locale.ENGLISH).replace(' ', '_').replace('.', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
        float volume = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1f;
        float pitch = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 1f;
        return new Record(sound, volume, pitch);
    }

    /** A sound with its volume and pitch. */
    public static final class Record {
        private final XSound sound;
        private final float volume, pitch;

        public Record(XSound sound, float volume, float pitch) {
            this.sound = sound;
            this.volume = volume;
            this.pitch = pitch;
        }

        public XSound getSound() {return sound;}

        public SoundPlayer soundPlayer() {
            return new SoundPlayer(this);
        }

        /** A copy of this record at the volume. */
        public Record withVolume(float volume) {
            return new Record(sound, volume, pitch).publicSound(publicSound);
        }

        private boolean publicSound;

        /** A copy of this record at the pitch. */
        public Record withPitch(float pitch) {
            return new Record(sound, volume, pitch).publicSound(publicSound);
        }

        /**
         * Whether the sound, when played at a location, is heard by every player of the world rather than only by
         * the players it is played for. Changes this record.
         */
        public Record publicSound(boolean publicSound) {
            this.publicSound = publicSound;
            return this;
        }
    }

    /** Plays a record to players, each at their own place. */
    public static final class SoundPlayer {
        private final Record record;
        private final List<Player> players = new ArrayList<>();

        SoundPlayer(Record record) {this.record = record;}

        public SoundPlayer forPlayers(Player... players) {
            this.players.addAll(Arrays.asList(players));
            return this;
        }

        public void play() {
            if (location != null && (players.isEmpty() || record.publicSound)) {
                for (Player player : location.getWorld().getPlayers()) player.playSound(location, record.sound.name(), record.volume, record.pitch);
                return;
            }
            for (Player player : players) player.playSound(location == null ? player.getLocation() : location, record.sound.name(), record.volume, record.pitch);
        }

        private org.bukkit.Location location;

        /**
         * Plays the sound at the location: to the players of its world, or only to the {@link #forPlayers players}
         * given.
         */
        public SoundPlayer atLocation(org.bukkit.Location location) {
            this.location = location;
            return this;
        }

        /** Plays the sound only to these players (instead of those given before). */
        public SoundPlayer forPlayers(java.util.Collection<? extends Player> players) {
            this.players.clear();
            this.players.addAll(players);
            return this;
        }
    }

    /**
     * Plays the sound a text names ({@link #parse(String)}), set up by the consumer (its players, its location);
     * nothing for a text that names no sound.
     */
    public static void play(String sound, java.util.function.Consumer<SoundPlayer> setup) {
        Record record = parse(sound);
        if (record == null) return;
        SoundPlayer player = record.soundPlayer();
        setup.accept(player);
        player.play();
    }
}

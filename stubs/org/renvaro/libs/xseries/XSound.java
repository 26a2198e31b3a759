// Stand-in for the XSeries library (relocated under org.renvaro.libs.xseries): cross-version sound names and
// sound records read from config texts ("SOUND[, volume[, pitch]]"), with only the members that the plug-in calls.
package org.renvaro.libs.xseries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

public enum XSound {
    UI_BUTTON_CLICK, BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO;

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
            for (Player player : players) player.playSound(player.getLocation(), record.sound.name(), record.volume, record.pitch);
        }
    }

    /**
     * Plays the sound the text names (see {@link #parse(String)}) to whom the setup chooses; nothing for a text that
     * names no sound.
     */
    public static void play(String text, java.util.function.Consumer<SoundPlayer> setup) {
        Record record = parse(text);
        if (record == null) return;
        SoundPlayer player = record.soundPlayer();
        setup.accept(player);
        player.play();
    }
}

/*
 * Keeps one lazily opened MMAPI player per sound channel and plays, stops and releases them by
 * channel index; the constructor can open them all up front. Before playChannel restarts its own
 * player from the start, it checks the priority table filled by setPriority against every player
 * still running. Vibration is static and uses the MIDlet stored by the most recent constructor.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound and vibration of the game: one MMAPI player per sound channel, Display.vibrate for clicks.
 * The sound type picks the file kind (0 MIDI, otherwise WAV); the priority string gives one digit per
 * channel, and a channel does not start while one of higher priority plays.
 */
final class CanvasHelper {
    static boolean enabled;
    static boolean vibration;
    static boolean canvasReady;
    private static Main midlet;
    private final String[] paths;
    private final Player[] players;
    private final String extension;
    private final String contentType;
    private int[] priorities;

    CanvasHelper(Main midlet, GameCanvas canvas, String[] paths, int type, boolean preload) {
        CanvasHelper.midlet = midlet;
        this.paths = paths;
        players = new Player[paths.length];
        priorities = new int[paths.length];
        extension = type == 0 ? ".mid" : ".wav";
        contentType = type == 0 ? "audio/midi" : "audio/x-wav";
        if (preload) {
            for (int i = 0; i < paths.length; i++) {
                open(i);
            }
        }
    }

    void setPriority(String spec) {
        // Each char becomes one channel's number, so "21" gives channel 0 priority 2 and channel 1
        // priority 1. Channels beyond the end of the string keep their old value, which starts at
        // 0.
        for (int i = 0; spec != null && i < spec.length() && i < priorities.length; i++) {
            priorities[i] = spec.charAt(i) - '0';
        }
    }

    private Player open(int channel) {
        if (players[channel] == null) {
            try {
                // A missing file or unsupported format leaves the slot null, so the next call
                // tries to open it again.
                InputStream in = CanvasHelper.class.getResourceAsStream(paths[channel] + extension);
                players[channel] = Manager.createPlayer(in, contentType);
                players[channel].realize();
                players[channel].prefetch();
            } catch (Exception e) {
                players[channel] = null;
            }
        }
        return players[channel];
    }

    void playChannel(byte channel, int loops) {
        for (int i = 0; i < players.length; i++) {
            // Only a strictly higher priority blocks; a channel of equal priority starts over the
            // one that is playing.
            if (priorities[i] > priorities[channel] && players[i] != null && players[i].getState() == Player.STARTED) {
                return;
            }
        }
        Player player = open(channel);
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.setMediaTime(0);
            // MMAPI counts plays, not repeats: loops 0 plays once, loops 2 plays three times, and
            // a negative value loops without end.
            player.setLoopCount(loops < 0 ? -1 : loops + 1);
            player.start();
        } catch (Exception e) {
        }
    }

    void stopChannel(byte channel) {
        try {
            if (players[channel] != null) {
                players[channel].stop();
            }
        } catch (Exception e) {
        }
    }

    void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stopChannel((byte) i);
        }
    }

    void release() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
                // Setting the slot to null lets a later playChannel open a fresh player.
                players[i] = null;
            }
        }
    }

    static void update(int millis) {
        // Does nothing unless the vibration flag is set.
        if (vibration) {
            Display.getDisplay(midlet).vibrate(millis);
        }
    }
}

package app.view.misc;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice file at a time through a shared MediaPlayer.
 */
public class AudioPlayer {
    /**
     * One player for every caller, so starting a file cuts off the one before.
     */
    public static MediaPlayer player;

    /**
     * Stops whatever is playing and plays the file at path; listener hears the end.
     */
    public static void play(Context context, String path, MediaPlayer.OnCompletionListener listener) {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            // reset() brings the player back to idle, the only state in which setDataSource is
            // allowed.
            player.reset();
        }
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(listener);
            // prepare() blocks until the file is ready.
            player.prepare();
            player.start();
        } catch (IOException e) {
            // On failure nothing plays and the listener is never called.
            e.printStackTrace();
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    public static void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            // A released MediaPlayer cannot be reused, so the next play() creates a new one.
            player = null;
        }
    }
}

package com.renderedideas.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** A sound of the game, /audio/NAME.wav; silent where the device can't play it. */
public class SoundClip implements Runnable {

    private final String path;
    private final int loops;
    private Player player;

    public SoundClip(String path, int loops) {
        this.path = path;
        this.loops = loops;
        load();
    }

    /** How many of the game's sounds the device can play: all of them where players can mix. */
    public static int getAudioLevel() {
        return "true".equals(System.getProperty("supports.mixing")) ? 6 : 3;
    }

    public void load() {
        // Loading happens once; while a player exists, further calls do nothing.
        if (player != null) {
            return;
        }
        InputStream in = null;
        try {
            in = SoundClip.class.getResourceAsStream(path + ".wav");
            // A missing file gives a null stream, which createPlayer refuses; that failure is
            // caught below.
            player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            player.prefetch();
            // In MMAPI, -1 loops for ever and 0 is refused, leaving the clip silent.
            player.setLoopCount(loops);
        } catch (Throwable e) {
            System.out.println("no sound " + path + ": " + e);
            // After any failure player stays null, so every other call on this clip does nothing.
            // The stream is closed only here; on success the player keeps it.
            release();
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /** Sets the loudness, 0 to 100. */
    public void setVolume(int level) {
        try {
            if (player != null) {
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
            }
        } catch (Throwable e) {
            System.out.println("no volume " + path + ": " + e);
        }
    }

    /** Plays from the start. */
    public void play() {
        // Stopping first rewinds, so play always starts from the beginning.
        stop();
        resume();
    }

    /** Plays on from where it stopped. */
    public void resume() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Throwable e) {
            System.out.println("can't play " + path + ": " + e);
        }
    }

    public void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Throwable e) {
            System.out.println("can't stop " + path + ": " + e);
        }
    }

    /** Stops and goes back to the start. */
    public void stop() {
        pause();
        try {
            if (player != null) {
                player.setMediaTime(0);
            }
        } catch (Throwable e) {
            System.out.println("can't rewind " + path + ": " + e);
        }
    }

    public void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /** Plays it in a thread of its own, which is returned. */
    public Thread playLooped() {
        // The clip loops only as set at load. The thread just calls play() off the caller's
        // thread.
        Thread thread = new Thread(this);
        thread.start();
        return thread;
    }

    public void run() {
        play();
    }
}

/*
 * Keeps one static SoundPlayer that maps integer keys to sound clips and sends play, stop, pause
 * and resume calls to those clips. init must run before any clip can be added. While Game.volume
 * is 0, or after release, every method returns at once. init picks which clips to load from
 * RaceScreen.game.audioLevel.
 */
package unnamed;

import com.renderedideas.game.SoundClip;
import com.renderedideas.game.SoundPlayer;

public final class SoundManager {

    private static SoundPlayer soundPlayer;
    
    public static void init() {
        if (Game.volume == 0) {
            return;
        }
        // Level 1 creates the player but loads no clips; levels 2 to 4 load more clips at each
        // step, and any other level loads all four.
        soundPlayer = new SoundPlayer();
        if (RaceScreen.game.audioLevel == 1) {
            return;
        }
        if (RaceScreen.game.audioLevel == 2) {
            SoundManager.play(AdStatusCodes.speedupSound, 100, "/audio/speedup", -1);
            return;
        }
        if (RaceScreen.game.audioLevel == 3) {
            SoundManager.play(AdStatusCodes.speedupSound, 100, "/audio/speedup", -1);
            SoundManager.play(AdStatusCodes.skidSound, 40, "/audio/skid", 1);
            return;
        }
        if (RaceScreen.game.audioLevel == 4) {
            SoundManager.play(AdStatusCodes.speedupSound, 100, "/audio/speedup", -1);
            SoundManager.play(AdStatusCodes.skidSound, 40, "/audio/skid", 1);
            // At level 4 the crash clip is added only when mixing is supported.
            if (RaceScreen.game.supportsMixing) {
                SoundManager.play(AdStatusCodes.crashSound, 40, "/audio/crash", 1);
            }
            return;
        }
        SoundManager.play(AdStatusCodes.runSound, 100, "/audio/run", -1);
        SoundManager.play(AdStatusCodes.skidSound, 40, "/audio/skid", 1);
        SoundManager.play(AdStatusCodes.speedupSound, 100, "/audio/speedup", -1);
        SoundManager.play(AdStatusCodes.crashSound, 40, "/audio/crash", 1);
        
    }

    public static void play(Integer key, int volume, String path, int loops) {
        // A key already in the player is ignored, so the first clip stored under it stays and
        // repeated calls add no duplicates.
        if (Game.volume == 0 || soundPlayer == null || soundPlayer.contains(key)) {
            return;
        }
        SoundClip soundClip = new SoundClip(path, loops);
        soundClip.setVolume(volume);
        soundPlayer.put(key, soundClip);
    }

    public static void stop(Integer key) {
        if (Game.volume == 0 || soundPlayer == null) {
            return;
        }
        // A missing key is skipped, so stop, resume and pause do nothing for clips the current
        // audio level never loaded.
        SoundClip soundClip = (SoundClip)soundPlayer.get(key);
        if (soundClip == null) {
            return;
        }
        soundClip.stop();
    }

    public static void resume(Integer key) {
        if (Game.volume == 0 || soundPlayer == null) {
            return;
        }
        SoundClip soundClip = (SoundClip)soundPlayer.get(key);
        if (soundClip == null) {
            return;
        }
        soundClip.resume();
    }

    public static void pause(Integer key) {
        if (Game.volume == 0 || soundPlayer == null) {
            return;
        }
        SoundClip soundClip = (SoundClip)soundPlayer.get(key);
        if (soundClip == null) {
            return;
        }
        soundClip.pause();
    }


    public static void release() {
        if (Game.volume == 0 || soundPlayer == null) {
            return;
        }
        // Every clip is stopped before the player releases them all. The reference is then
        // cleared, so each call does nothing until init runs again.
        Object[] clips = soundPlayer.values();
        int i = 0;
        while (i < clips.length) {
            ((SoundClip)clips[i]).stop();
            ++i;
        }
        soundPlayer.releaseAll();
        soundPlayer = null;
    }
}

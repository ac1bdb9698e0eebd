/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.CompositingMode,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps its blending mode and alpha threshold. */
public class CompositingMode {
    private int blending = 68;  // REPLACE
    private float alphaThreshold = 0.0f;

    public CompositingMode() {
    }

    /** mode: ALPHA 64, ALPHA_ADD 65, MODULATE 66, MODULATE_X2 67, REPLACE 68. */
    public void setBlending(int mode) {
        if (mode < 64 || mode > 68) {
            throw new IllegalArgumentException("bad blending mode");
        }
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0.0f || threshold > 1.0f) {
            throw new IllegalArgumentException("alpha threshold out of [0, 1]");
        }
        alphaThreshold = threshold;
    }
}

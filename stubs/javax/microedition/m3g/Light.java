/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Light,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps its mode, colour and intensity. */
public class Light {
    public static final int AMBIENT = 128;

    private int mode = 129;  // DIRECTIONAL
    private int color = 0x00FFFFFF;
    private float intensity = 1.0f;

    public Light() {
    }

    /** mode: AMBIENT 128, DIRECTIONAL 129, OMNI 130, SPOT 131. */
    public void setMode(int mode) {
        if (mode < 128 || mode > 131) {
            throw new IllegalArgumentException("bad light mode");
        }
        this.mode = mode;
    }

    public void setColor(int rgb) {
        color = rgb & 0x00FFFFFF;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}

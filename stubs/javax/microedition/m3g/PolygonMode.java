/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.PolygonMode,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps its culling mode and perspective-correction flag. */
public class PolygonMode {
    public static final int CULL_BACK = 160;

    private int culling = CULL_BACK;
    private boolean perspectiveCorrection = false;

    public PolygonMode() {
    }

    public void setCulling(int mode) {
        if (mode < 160 || mode > 162) {  // CULL_BACK, CULL_FRONT, CULL_NONE
            throw new IllegalArgumentException("bad culling mode");
        }
        culling = mode;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}

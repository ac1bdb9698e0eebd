/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.TriangleStripArray,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Implicit indices starting at firstIndex, split into strips of the given lengths. */
public class TriangleStripArray extends IndexBuffer {
    private final int firstIndex;
    private final int[] stripLengths;

    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        if (stripLengths == null) {
            throw new NullPointerException("stripLengths");
        }
        if (stripLengths.length == 0) {
            throw new IllegalArgumentException("no strips");
        }
        int total = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3) {
                throw new IllegalArgumentException("strip shorter than 3");
            }
            total += stripLengths[i];
        }
        if (firstIndex < 0 || firstIndex + total > 65535) {
            throw new IllegalArgumentException("indices out of range");
        }
        this.firstIndex = firstIndex;
        this.stripLengths = stripLengths.clone();
    }
}

/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Material,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps its colours and shininess. */
public class Material {
    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int EMISSIVE = 4096;
    public static final int SPECULAR = 8192;

    private int ambient = 0x00333333;
    private int diffuse = 0xFFCCCCCC;
    private int emissive = 0x00000000;
    private int specular = 0x00000000;
    private float shininess = 0.0f;

    public Material() {
    }

    /** target is one or more of AMBIENT, DIFFUSE, EMISSIVE, SPECULAR or-ed together. */
    public void setColor(int target, int argb) {
        if (target == 0 || (target & ~(AMBIENT | DIFFUSE | EMISSIVE | SPECULAR)) != 0) {
            throw new IllegalArgumentException("bad colour target " + target);
        }
        if ((target & AMBIENT) != 0) {
            ambient = argb;
        }
        if ((target & DIFFUSE) != 0) {
            diffuse = argb;
        }
        if ((target & EMISSIVE) != 0) {
            emissive = argb;
        }
        if ((target & SPECULAR) != 0) {
            specular = argb;
        }
    }

    public void setShininess(float shininess) {
        if (shininess < 0.0f || shininess > 128.0f) {
            throw new IllegalArgumentException("shininess out of [0, 128]");
        }
        this.shininess = shininess;
    }
}

/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Texture2D,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps its Image2D (whose sides must be powers of two) and its settings. */
public class Texture2D {
    public static final int FILTER_BASE_LEVEL = 208;
    public static final int FILTER_NEAREST = 210;
    public static final int FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;

    private final Image2D image;
    private int levelFilter = FILTER_BASE_LEVEL;
    private int imageFilter = FILTER_NEAREST;
    private int wrapS = 241;  // WRAP_REPEAT
    private int wrapT = 241;
    private int blending = 227;  // FUNC_MODULATE

    public Texture2D(Image2D image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        if (!isPowerOfTwo(image.getWidth()) || !isPowerOfTwo(image.getHeight())) {
            throw new IllegalArgumentException("texture sides must be powers of two, not "
                    + image.getWidth() + "x" + image.getHeight());
        }
        this.image = image;
    }

    public Image2D getImage() {
        return image;
    }

    public void setFiltering(int levelFilter, int imageFilter) {
        if (levelFilter < 208 || levelFilter > 210 || imageFilter < 209 || imageFilter > 210) {
            throw new IllegalArgumentException("bad filter");
        }
        this.levelFilter = levelFilter;
        this.imageFilter = imageFilter;
    }

    public void setWrapping(int wrapS, int wrapT) {
        if (wrapS < 240 || wrapS > 241 || wrapT < 240 || wrapT > 241) {
            throw new IllegalArgumentException("bad wrapping");
        }
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    public void setBlending(int func) {
        if (func < 224 || func > 228) {
            throw new IllegalArgumentException("bad blending function");
        }
        this.blending = func;
    }

    private static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }
}

/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Image2D,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/** Keeps its texels: RGB, 3 bytes per texel, rows top to bottom. Only the RGB format is held. */
public class Image2D {
    public static final int RGB = 99;

    private final int width;
    private final int height;
    private final byte[] texels;

    /** Copies the RGB of an lcdui Image. */
    public Image2D(int format, Object image) {
        checkFormat(format);
        if (image == null) {
            throw new NullPointerException("image");
        }
        if (!(image instanceof Image)) {
            throw new IllegalArgumentException("image is not a javax.microedition.lcdui.Image");
        }
        Image source = (Image) image;
        width = source.getWidth();
        height = source.getHeight();
        int[] argb = new int[width * height];
        source.getRGB(argb, 0, width, 0, 0, width, height);
        texels = new byte[width * height * 3];
        for (int i = 0, t = 0; i < argb.length; i++) {
            texels[t++] = (byte) (argb[i] >> 16);
            texels[t++] = (byte) (argb[i] >> 8);
            texels[t++] = (byte) argb[i];
        }
    }

    /** A width x height image of opaque white. */
    public Image2D(int format, int width, int height) {
        checkFormat(format);
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width or height <= 0");
        }
        this.width = width;
        this.height = height;
        texels = new byte[width * height * 3];
        for (int i = 0; i < texels.length; i++) {
            texels[i] = (byte) 0xFF;
        }
    }

    /** Writes a width x height rectangle of RGB bytes (3 per texel, row by row) at (x, y). */
    public void set(int x, int y, int width, int height, byte[] image) {
        if (image == null) {
            throw new NullPointerException("image");
        }
        if (x < 0 || y < 0 || width <= 0 || height <= 0
                || x + width > this.width || y + height > this.height) {
            throw new IllegalArgumentException("rectangle (" + x + ", " + y + ", " + width + ", " + height
                    + ") is outside the " + this.width + "x" + this.height + " image");
        }
        if (image.length < width * height * 3) {
            throw new IllegalArgumentException("image.length < width * height * 3");
        }
        for (int row = 0; row < height; row++) {
            System.arraycopy(image, row * width * 3, texels, ((y + row) * this.width + x) * 3, width * 3);
        }
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    private static void checkFormat(int format) {
        if (format != RGB) {
            throw new IllegalArgumentException("format " + format + ": this stand-in holds RGB (99) only");
        }
    }
}

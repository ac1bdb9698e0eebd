/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Background,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps its background image. */
public class Background {
    private Image2D image;

    public Background() {
    }

    public void setImage(Image2D image) {
        this.image = image;
    }
}

/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Appearance,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps its texture (unit 0), material, polygon mode and compositing mode. */
public class Appearance {
    private Texture2D texture;
    private Material material;
    private PolygonMode polygonMode;
    private CompositingMode compositingMode;

    public Appearance() {
    }

    /** Only texture unit 0 is kept: the game uses no other. */
    public void setTexture(int index, Texture2D texture) {
        checkUnit(index);
        this.texture = texture;
    }

    public Texture2D getTexture(int index) {
        checkUnit(index);
        return texture;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    private static void checkUnit(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
    }
}

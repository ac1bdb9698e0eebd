/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Mesh,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** One submesh: keeps its vertex buffer, index buffer and appearance. */
public class Mesh {
    private final VertexBuffer vertices;
    private final IndexBuffer submesh;
    private final Appearance appearance;
    private float alphaFactor = 1.0f;
    private boolean picking = true;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null) {
            throw new NullPointerException("vertices");
        }
        if (submesh == null) {
            throw new NullPointerException("submesh");
        }
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearance = appearance;
    }

    public Appearance getAppearance(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("submesh " + index);
        }
        return appearance;
    }

    public void setAlphaFactor(float alphaFactor) {
        if (alphaFactor < 0.0f || alphaFactor > 1.0f) {
            throw new IllegalArgumentException("alpha factor out of [0, 1]");
        }
        this.alphaFactor = alphaFactor;
    }

    public void setPickingEnable(boolean enable) {
        picking = enable;
    }
}

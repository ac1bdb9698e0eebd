/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.VertexBuffer,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps the arrays (and scale/bias) it is given. */
public class VertexBuffer {
    private VertexArray positions;
    private float positionScale;
    private float[] positionBias;
    private VertexArray normals;
    private VertexArray texCoords;
    private float texCoordScale;
    private float[] texCoordBias;

    public VertexBuffer() {
    }

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        this.positionScale = scale;
        this.positionBias = bias == null ? null : bias.clone();
    }

    public void setNormals(VertexArray normals) {
        this.normals = normals;
    }

    /** Only texture unit 0 is kept: the game uses no other. */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        checkUnit(index);
        this.texCoords = texCoords;
        this.texCoordScale = scale;
        this.texCoordBias = bias == null ? null : bias.clone();
    }

    /** Returns the array set for the unit; fills scaleBias (scale, then bias) when given. */
    public VertexArray getTexCoords(int index, float[] scaleBias) {
        checkUnit(index);
        if (scaleBias != null && texCoords != null) {
            scaleBias[0] = texCoordScale;
            for (int i = 1; i < scaleBias.length; i++) {
                scaleBias[i] = (texCoordBias == null || i - 1 >= texCoordBias.length) ? 0.0f : texCoordBias[i - 1];
            }
        }
        return texCoords;
    }

    private static void checkUnit(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("texture unit " + index);
        }
    }
}

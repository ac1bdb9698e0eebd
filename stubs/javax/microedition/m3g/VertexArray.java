/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.VertexArray,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** Keeps a copy of the vertex data it is set with (bytes or shorts, by component size). */
public class VertexArray {
    private final int vertexCount;
    private final int componentCount;
    private final byte[] bytes;
    private final short[] shorts;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException("bad VertexArray dimensions");
        }
        vertexCount = numVertices;
        componentCount = numComponents;
        if (componentSize == 1) {
            bytes = new byte[numVertices * numComponents];
            shorts = null;
        } else {
            bytes = null;
            shorts = new short[numVertices * numComponents];
        }
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        if (shorts == null) {
            throw new IllegalStateException("component size is not 2");
        }
        copy(firstVertex, numVertices, values, values == null ? 0 : values.length, shorts);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (bytes == null) {
            throw new IllegalStateException("component size is not 1");
        }
        copy(firstVertex, numVertices, values, values == null ? 0 : values.length, bytes);
    }

    private void copy(int firstVertex, int numVertices, Object values, int length, Object target) {
        if (values == null) {
            throw new NullPointerException("values");
        }
        if (numVertices < 0 || length < numVertices * componentCount) {
            throw new IllegalArgumentException("too few values");
        }
        if (firstVertex < 0 || firstVertex + numVertices > vertexCount) {
            throw new IndexOutOfBoundsException("vertex range out of the array");
        }
        System.arraycopy(values, 0, target, firstVertex * componentCount, numVertices * componentCount);
    }
}

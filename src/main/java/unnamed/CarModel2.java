/*
 * Abstract holder for a model's textures, appearances, index and vertex buffers and bounding box;
 * texture coordinates default to null.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.VertexBuffer;

public abstract class CarModel2 {

    public String[] textures;
    public Appearance[] appearances;
    public IndexBuffer indexBuffer;
    public VertexBuffer vertexBuffer;
    public float[] boundingBox;

    public short[] getTexCoordData() {
        return null;
    }
}

/*
 * Builds the tunnel mesh into the fields inherited from CarModel2, using position, normal and
 * strip files from /models/tunnel. Its texture coordinates come from a fixed table in
 * buildTexCoords rather than a file. Textures load as lcdui Images, and each Appearance pairs
 * white ambient with a grey specular highlight. getTexCoordData returns a freshly built, flipped
 * copy of the same table.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class TunnelModel extends CarModel2
{
    public TunnelModel(String aTextures[])
    {
        textures = aTextures;
        try
        {
            // The positions file is read here only to derive boundingBox, then read again for the
            // vertex array.
            boundingBox = ModelScaler.computeScale(com.renderedideas.game.DataFiles.readShorts("/models/tunnel/vertices.dat", 72));
            short aVertices[] = com.renderedideas.game.DataFiles.readShorts("/models/tunnel/vertices.dat", 72);
            // The 72 shorts make 24 vertices, matching 72 normal bytes / 3 and the 48-entry table
            // / 2.
            VertexArray lVertices = new VertexArray(aVertices.length / 3, 3, 2);
            lVertices.set(0, aVertices.length / 3, aVertices);
            byte aNormals[] = com.renderedideas.game.DataFiles.readBytes("/models/tunnel/normals.dat", 72);
            VertexArray lNormals = new VertexArray(aNormals.length / 3, 3, 1);
            lNormals.set(0, aNormals.length / 3, aNormals);
            // The coordinates come from the table below, already flipped in v.
            short aTexCoords[] = buildTexCoords();
            VertexArray lTexCoords = new VertexArray(aTexCoords.length / 2, 2, 2);
            lTexCoords.set(0, aTexCoords.length / 2, aTexCoords);
            vertexBuffer = new VertexBuffer();
            float aScaleAndBias[] = {
                0.003921569F, 0.003921569F, 0.003921569F
            };
            // A stored 127 maps to 127 * 0.007843138 + 0.003921569, which is about 1.0.
            vertexBuffer.setPositions(lVertices, 0.007843138F, aScaleAndBias);
            vertexBuffer.setNormals(lNormals);
            vertexBuffer.setTexCoords(0, lTexCoords, 0.003921569F, null);
            // The strip lengths run over consecutive vertices from 0 and must sum to no more than
            // the 24 vertices.
            indexBuffer = new TriangleStripArray(0, com.renderedideas.game.DataFiles.readInts("/models/tunnel/strip.dat", 8));
            appearances = new Appearance[textures.length];
            for(int x = 0; x < textures.length; x++)
            {
                Image image = Image.createImage(textures[x]);
                // The RGB format drops alpha from the source image.
                Image2D image2D = new Image2D(Image2D.RGB, image);
                Texture2D texture = new Texture2D(image2D);
                texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                // REPLACE takes texel colour in place of the lit colour and keeps the fragment
                // alpha.
                texture.setBlending(Texture2D.FUNC_REPLACE);
                Appearance a = new Appearance();
                a.setTexture(0, texture);
                Material material = new Material();
                // White ambient with a grey specular highlight and the same high shininess as the
                // bike shadow.
                material.setColor(Material.AMBIENT, 0xffffffff);
                material.setColor(Material.EMISSIVE, 0);
                material.setColor(Material.DIFFUSE, -5987164);
                material.setColor(Material.SPECULAR, 0x808080);
                material.setShininess(96.07843F);
                a.setMaterial(material);
                PolygonMode polygonMode = new PolygonMode();
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                a.setPolygonMode(polygonMode);
                appearances[x] = a;
            }

        }
        catch(Exception e)
        {
            // A failing step is printed and skipped. Fields assigned later stay unset.
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array on each call, because the array literal is rebuilt every time. The
     * in-place flip therefore never applies twice to the same data.
     */
    private short[] buildTexCoords()
    {
        short aTextCoordsData[] = {
            42, 5, 1, 255, 1, 5, 42, 5, 42, 255, 
            1, 255, 255, 5, 8, 255, 8, 5, 255, 5, 
            255, 255, 8, 255, 3, 3, 253, 255, 253, 3, 
            3, 3, 3, 255, 253, 255, 39, 7, 0, 255, 
            39, 255, 39, 7, 0, 7, 0, 255
        };
        // flip the v coordinate of every texture coordinate pair
        for(int i = 1; i < aTextCoordsData.length; i += 2)
        {
            // For example, the first pair (42, 5) becomes (42, 250).
            aTextCoordsData[i] = (short)(255 - aTextCoordsData[i]);
        }

        return aTextCoordsData;
    }

    /**
     * Each call builds and flips a new copy, so callers may modify the result without affecting
     * the mesh.
     */
    public final short[] getTexCoordData()
    {
        return buildTexCoords();
    }
}

/*
 * Builds an M3G car from the data files in one folder: positions and texture coordinates as
 * shorts, normals as bytes, and a table of triangle-strip lengths as ints. It also makes one
 * textured, lit, back-face-culled Appearance for each texture name. The constructor fills the
 * inherited vertexBuffer, indexBuffer, appearances and boundingBox. Any exception is printed, and
 * the fields assigned before it keep their values.
 */
package unnamed;

import com.renderedideas.game.GameImage;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class Car3Model extends CarModel2
{
    private final String folder;

    public Car3Model(String aTextures[])
    {
        this(aTextures, "/models/car3");
    }

    // a model of the same make from another folder of /models
    Car3Model(String aTextures[], String folder)
    {
        this.folder = folder;
        textures = aTextures;
        try
        {
            boundingBox = ModelScaler.computeScale(loadVertices());
            short aVertices[] = loadVertices();
            // Each vertex has three components of two bytes each, so the vertex count is the
            // number of shorts divided by 3.
            VertexArray lVertices = new VertexArray(aVertices.length / 3, 3, 2);
            lVertices.set(0, aVertices.length / 3, aVertices);
            byte aNormals[] = com.renderedideas.game.DataFiles.readBytes(folder + "/normals.dat");
            VertexArray lNormals = new VertexArray(aNormals.length / 3, 3, 1);
            lNormals.set(0, aNormals.length / 3, aNormals);
            short aTexCoords[] = loadTexCoords();
            VertexArray lTexCoords = new VertexArray(aTexCoords.length / 2, 2, 2);
            lTexCoords.set(0, aTexCoords.length / 2, aTexCoords);
            vertexBuffer = new VertexBuffer();
            float aScaleAndBias[] = {
                0.003921569F, 0.003921569F, 0.003921569F
            };
            // M3G maps each stored value v to v × scale + bias, so a stored 255 lands at about
            // 2.004 and a stored 0 at about 0.004.
            vertexBuffer.setPositions(lVertices, 0.007843138F, aScaleAndBias);
            vertexBuffer.setNormals(lNormals);
            // With no bias, a stored 255 becomes a coordinate of about 1.0 and 0 stays 0.
            vertexBuffer.setTexCoords(0, lTexCoords, 0.003921569F, null);
            // Indices start at 0, and each int read is the length of one strip.
            indexBuffer = new TriangleStripArray(0, com.renderedideas.game.DataFiles.readInts(folder + "/strip.dat"));
            appearances = new Appearance[textures.length];
            for(int x = 0; x < textures.length; x++)
            {
                GameImage image = new GameImage(textures[x]);
                Image2D image2D = new Image2D(Image2D.RGB, image.getWidth(), image.getHeight());
                // Pixels go in as three RGB bytes each, which matches Image2D.RGB.
                image2D.set(0, 0, image.getWidth(), image.getHeight(), GameImage.getPixels(image));
                Texture2D texture = new Texture2D(image2D);
                // Sampling is nearest-neighbour from the base level only, and coordinates are
                // clamped at the edges.
                texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                texture.setBlending(Texture2D.FUNC_REPLACE);
                Appearance a = new Appearance();
                a.setTexture(0, texture);
                Material material = new Material();
                material.setColor(Material.AMBIENT, 0xffffffff);
                material.setColor(Material.EMISSIVE, 0);
                material.setColor(Material.DIFFUSE, -5987164);
                material.setColor(Material.SPECULAR, 0);
                material.setShininess(1.0F);
                a.setMaterial(material);
                PolygonMode polygonMode = new PolygonMode();
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                a.setPolygonMode(polygonMode);
                appearances[x] = a;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private short[] loadTexCoords()
    {
        short aTextCoordsData[] = com.renderedideas.game.DataFiles.readShorts(folder + "/texture.dat");
        // flip the v coordinate of every texture coordinate pair
        for(int i = 1; i < aTextCoordsData.length; i += 2)
        {
            // Only odd indices change, the second of each pair: a stored 40 becomes 215.
            aTextCoordsData[i] = (short)(255 - aTextCoordsData[i]);
        }

        return aTextCoordsData;
    }

    private short[] loadVertices()
    {
        return com.renderedideas.game.DataFiles.readShorts(folder + "/vertices.dat");
    }
}

/*
 * Builds M3G geometry and one textured appearance per texture name for a vehicle mesh, using
 * fixed-size data files under /models/suv1. The constructor derives boundingBox from the vertex
 * data, loads positions, normals and texture coordinates into VertexArrays, and attaches them to
 * one VertexBuffer with scale and bias. It then reads strip lengths into a TriangleStripArray and
 * builds one Appearance per texture, indexed the same as textures. An exception is printed and
 * stops construction, leaving later fields unset.
 */
package unnamed;

import com.renderedideas.game.DataFiles;
import com.renderedideas.game.GameImage;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class Suv1Model extends CarModel2 {

    public Suv1Model(String[] textureNames) {
        textures = textureNames;
        try {
            boundingBox = ModelScaler.computeScale(loadVertices());
            short[] vertices = loadVertices();
            // Three 2-byte components per vertex, so 1638 shorts give 546 vertices.
            VertexArray positionArray = new VertexArray(vertices.length / 3, 3, 2);
            positionArray.set(0, vertices.length / 3, vertices);
            int size = 1638;
            byte[] normals = DataFiles.readBytes("/models/suv1/normals.dat", size);
            // Normals are single signed bytes per component, and 1638 bytes give 546 normals,
            // matching the position count as one VertexBuffer requires.
            VertexArray normalArray = new VertexArray(normals.length / 3, 3, 1);
            normalArray.set(0, normals.length / 3, normals);
            short[] texCoords = loadTexCoords();
            // Two 2-byte components per vertex, so 1092 shorts give 546 pairs, again one per
            // vertex.
            VertexArray texCoordArray = new VertexArray(texCoords.length / 2, 2, 2);
            texCoordArray.set(0, texCoords.length / 2, texCoords);
            vertexBuffer = new VertexBuffer();
            float[] scaleBias = new float[]{0.003921569F, 0.003921569F, 0.003921569F};
            // M3G computes each position as stored value times scale plus bias, so a stored 255
            // becomes about 2.0 + 0.0039 = 2.0039 on each axis.
            vertexBuffer.setPositions(positionArray, 0.007843138F, scaleBias);
            vertexBuffer.setNormals(normalArray);
            // Scale only, no bias, so a stored texture coordinate of 255 maps to about 1.0.
            vertexBuffer.setTexCoords(0, texCoordArray, 0.003921569F, null);
            int stripLength = 182;
            // With first index 0, the strips use implicit indices, consuming vertices 0, 1, 2 and
            // so on in order across all 182 strip lengths.
            indexBuffer = new TriangleStripArray(0, DataFiles.readInts("/models/suv1/strip.dat", stripLength));
            appearances = new Appearance[textures.length];
            for (int i = 0; i < textures.length; i++) {
                GameImage texImage = new GameImage(textures[i]);
                // Texture2D requires power-of-two image sizes, so a texture file of another size
                // makes the constructor throw and end up in the catch below.
                Image2D texImage2D = new Image2D(Image2D.RGB, texImage.getWidth(), texImage.getHeight());
                texImage2D.set(0, 0, texImage.getWidth(), texImage.getHeight(), GameImage.getPixels(texImage));
                Texture2D texture = new Texture2D(texImage2D);
                texture.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                texture.setBlending(Texture2D.FUNC_REPLACE);
                Appearance appearance = new Appearance();
                appearance.setTexture(0, texture);
                Material material = new Material();
                material.setColor(Material.AMBIENT, 0xFFFFFFFF);
                material.setColor(Material.EMISSIVE, 0x00000000);
                material.setColor(Material.DIFFUSE, 0xFFA4A4A4);
                material.setColor(Material.SPECULAR, 0x00000000);
                material.setShininess(1.0f);
                appearance.setMaterial(material);
                PolygonMode polygonMode = new PolygonMode();
                // Back-face culling drops triangles whose winding faces away, so the strip order
                // in the data decides which side of the body is visible.
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                appearance.setPolygonMode(polygonMode);
                appearances[i] = appearance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private short[] loadTexCoords() {
        int size = 1092;
        short[] texCoords = DataFiles.readShorts("/models/suv1/texture.dat", size);
        // Mirrors every second component, starting at index 1, as 255 - v, e.g. 40 becomes 215,
        // flipping the texture vertically.
        for (int i = 1; i < texCoords.length; i += 2) {
            texCoords[i] = (short) (255 - texCoords[i]);
        }
        return texCoords;
    }

    private static short[] loadVertices() {
        int size = 1638;
        return DataFiles.readShorts("/models/suv1/vertices.dat", size);
    }
}

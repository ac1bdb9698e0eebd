/*
 * Builds the textured magnet mesh for M3G rendering. Vertex positions, normals, texture
 * coordinates and strip lengths are read from fixed data files into one VertexBuffer and
 * TriangleStripArray shared by all appearances. One Appearance is then built for each texture
 * path, so a caller can pick a skin by index.
 */
package unnamed;

import com.renderedideas.game.DataFiles;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class MagnetModel extends CarModel2 {

    /**
     * Any exception is printed and swallowed, so a failed load leaves later fields unset instead
     * of failing the constructor.
     */
    public MagnetModel(String[] texturePaths) {
        this.textures = texturePaths;

        try {
            // The position file is read once here for ModelScaler and again below for the vertex
            // array.
            this.boundingBox = ModelScaler.computeScale(DataFiles.readShorts("/models/objects/magnet/vertices.dat"));
            short[] positions = DataFiles.readShorts("/models/objects/magnet/vertices.dat");
            VertexArray positionArray;
            (positionArray = new VertexArray(positions.length / 3, 3, 2)).set(0, positions.length / 3, positions);
            byte[] normals = DataFiles.readBytes("/models/objects/magnet/normals.dat");
            VertexArray normalArray;
            (normalArray = new VertexArray(normals.length / 3, 3, 1)).set(0, normals.length / 3, normals);
            short[] texCoords = this.loadTexCoords();
            VertexArray texCoordArray;
            (texCoordArray = new VertexArray(texCoords.length / 2, 2, 2)).set(0, texCoords.length / 2, texCoords);
            this.vertexBuffer = new VertexBuffer();
            float[] positionBias = new float[]{0.003921569F, 0.003921569F, 0.003921569F};
            // M3G maps each stored position through scale and bias, so these constants fix how the
            // short values map to model space.
            this.vertexBuffer.setPositions(positionArray, 0.007843138F, positionBias);
            this.vertexBuffer.setNormals(normalArray);
            this.vertexBuffer.setTexCoords(0, texCoordArray, 0.003921569F, null);
            // First index 0 with the lengths array gives implicit, consecutive vertex indices for
            // each strip.
            this.indexBuffer = new TriangleStripArray(0, DataFiles.readInts("/models/objects/magnet/strip.dat"));
            // Sized to the texture list, so an empty list yields no appearances but still builds
            // the mesh.
            this.appearances = new Appearance[this.textures.length];

            for(int i = 0; i < this.textures.length; ++i) {
                Appearance[] appearanceList = this.appearances;
                String texturePath = this.textures[i];
                Image2D image2D = new Image2D(Image2D.RGB, Image.createImage(texturePath));
                Texture2D texture;
                (texture = new Texture2D(image2D)).setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                texture.setBlending(Texture2D.FUNC_REPLACE);
                Appearance appearance;
                (appearance = new Appearance()).setTexture(0, texture);
                Material material;
                (material = new Material()).setColor(Material.AMBIENT, -1);
                material.setColor(Material.EMISSIVE, 0);
                material.setColor(Material.DIFFUSE, -5987164);
                material.setColor(Material.SPECULAR, 8421504);
                material.setShininess(96.07843F);
                appearance.setMaterial(material);
                PolygonMode polygonMode;
                (polygonMode = new PolygonMode()).setCulling(PolygonMode.CULL_BACK);
                appearance.setPolygonMode(polygonMode);
                appearanceList[i] = appearance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Texture coordinates are stored as interleaved (u, v) shorts, so odd indices hold v.
     */
    private short[] loadTexCoords() {
        short[] coords = DataFiles.readShorts("/models/objects/magnet/texture.dat");

        // flip the V coordinate of every (u, v) pair
        for(int i = 1; i < coords.length; i += 2) {
            // For example, v = 0 becomes 255 and v = 200 becomes 55.
            coords[i] = (short)(255 - coords[i]);
        }

        return coords;
    }
}

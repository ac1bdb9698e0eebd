/*
 * Builds the truck mesh for the M3G renderer from resources under /models/truck. Vertex positions,
 * byte normals and flipped texture coordinates are packed into one VertexBuffer. Strip lengths
 * drive an implicit TriangleStripArray over those vertices. Each texture path becomes its own
 * Appearance, with a textured, lit and back-culled material. Everything happens in the
 * constructor, whose catch prints and swallows any failure, so fields set before it keep their
 * values.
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

public final class TruckModel extends CarModel2 {
    
    public TruckModel(String[] textures) {
        this.textures = textures;
        try {
            // loadVertices is read once here for the bounding data and again below for the vertex
            // array.
            this.boundingBox = ModelScaler.computeScale(loadVertices());

            ////////////////////////////////////////////////////////////////////
            // Vertices.                                                      //
            ////////////////////////////////////////////////////////////////////
            short[] shorts = loadVertices();
            // 16-bit values in groups of three. A file of 2772 shorts, for instance, gives 924
            // vertices.
            VertexArray posArray = new VertexArray(shorts.length / 3, 3, 2);
            posArray.set(0, shorts.length / 3, shorts);


            ////////////////////////////////////////////////////////////////////
            // Normals.                                                       //
            ////////////////////////////////////////////////////////////////////
            byte[] bytes = DataFiles.readBytes("/models/truck/normals.dat", 2772);
            // Byte normals must give the same vertex count as the positions, or attaching them to
            // the VertexBuffer throws.
            VertexArray n = new VertexArray(bytes.length / 3, 3, 1);
            n.set(0, bytes.length / 3, bytes);
            
            ////////////////////////////////////////////////////////////////////
            // Texture coordinates.                                           //
            ////////////////////////////////////////////////////////////////////
            VertexArray texArray = new VertexArray((shorts = loadTextureData()).length / 2, 2, 2);
            texArray.set(0, shorts.length / 2, shorts);
            

            ////////////////////////////////////////////////////////////////////
            // Vertex buffer.                                                 //
            ////////////////////////////////////////////////////////////////////
            vertexBuffer = new VertexBuffer();
            float[] posBias = { 0.00392156862745098039f, 0.00392156862745098039f, 0.00392156862745098039f };
            // M3G applies value * scale + bias to every position component, so a stored 50 ends up
            // near 50 * 0.00784 + 0.00392 = 0.396.
            vertexBuffer.setPositions(posArray, 0.00784313725490196078f, posBias);
            vertexBuffer.setNormals(n);
            // With no bias array, texture coordinates are only scaled, so a stored 128 maps to
            // about 0.502.
            vertexBuffer.setTexCoords(0, texArray, 0.00392156862745098039f, (float[])null);
            // These ints are strip lengths, not vertex indices.
            int[] indices = DataFiles.readInts("/models/truck/strip.dat",308);
            
            ////////////////////////////////////////////////////////////////////
            // Indices.                                                       //
            ////////////////////////////////////////////////////////////////////
            indexBuffer = new TriangleStripArray(0, indices);
            
            ////////////////////////////////////////////////////////////////////
            // Appearance.                                                    //
            ////////////////////////////////////////////////////////////////////
            appearances = new Appearance[textures.length];
            int i  = 0;
            while (i < textures.length) {
                Appearance appearance = new Appearance();
                String file = textures[i];
                GameImage gameImage = new GameImage(file);
                // The RGB Image2D gets the loaded image's size, and its full area is then filled
                // from the pixel data.
                Image2D image2D = new Image2D(Image2D.RGB, gameImage.getWidth(), gameImage.getHeight());
                image2D.set(0, 0, gameImage.getWidth(), gameImage.getHeight(), GameImage.getPixels(gameImage));
                Texture2D texture2D = new Texture2D(image2D);
                // Nearest filtering on the base level and clamped wrapping keep texels sharp and
                // stop edge coordinates from repeating. The texel colour replaces the incoming
                // colour.
                texture2D.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture2D.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                texture2D.setBlending(Texture2D.FUNC_REPLACE);
                appearance.setTexture(0, texture2D);

                Material mat = new Material();
                mat.setColor(Material.AMBIENT, 0xFFFFFFFF);
                mat.setColor(Material.EMISSIVE, 0x00000000);
                // A darker grey diffuse and a light grey specular with shininess 1 give this
                // material its own lighting.
                mat.setColor(Material.DIFFUSE, 0xFF7B7B7B);
                mat.setColor(Material.SPECULAR, 0x00E6E6E6);
                mat.setShininess(1f);
                appearance.setMaterial(mat);

                PolygonMode polygonMode = new PolygonMode();
                // Only front-facing triangles are drawn, so the winding order in the mesh matters.
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                appearance.setPolygonMode(polygonMode);
                this.appearances[i] = appearance;
                ++i;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the texture coordinates fresh on every call and mirrors the second value of each pair
     * in place.
     */
    private short[] loadTextureData() {
        short[] s = DataFiles.readShorts("/models/truck/texture.dat", 1848);
        int i = 1;
        while (i < s.length) {
            // 255 minus the value mirrors it across the 0..255 range: 0 becomes 255, and 100
            // becomes 155.
            s[i] = (short)(255 - s[i]);
            i += 2;
        }
        return s;
    }


    /**
     * Supplies the vertex positions. Each call does its own read of the file.
     */
    private static short[] loadVertices() {

       short[] s1 = DataFiles.readShorts("/models/truck/vertices.dat", 2772);

        return s1;
    }
}

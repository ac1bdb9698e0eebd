/*
 * Builds the SUV mesh for the M3G renderer from resources under /models/suv3. Positions, normals
 * and texture coordinates go into one VertexBuffer with fixed scale and bias, and strip lengths go
 * into an implicit TriangleStripArray. The constructor also makes one Appearance per texture path.
 * Texture coordinates are read and flipped on each loadTextureData call, with nothing cached. An
 * exception at any step is printed and swallowed, leaving later fields unset.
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

public final class SuvModel2 extends CarModel2 {
    
    public SuvModel2(String[] textures) {
        this.textures = textures;
        try {

            // The bounding data is computed from one read of the vertex file, and the vertex array
            // below uses a second read.
            this.boundingBox = ModelScaler.computeScale(SuvModel2.loadVertices());

            ////////////////////////////////////////////////////////////////////
            // Vertices.                                                      //
            ////////////////////////////////////////////////////////////////////
            short[] shorts = SuvModel2.loadVertices();
            VertexArray posArray = new VertexArray(shorts.length / 3, 3, 2);
            posArray.set(0, shorts.length / 3, shorts);


            ////////////////////////////////////////////////////////////////////
            // Normals.                                                       //
            ////////////////////////////////////////////////////////////////////
            byte[] bytes = DataFiles.readBytes("/models/suv3/normals.dat",1584);
            // The normal count has to equal the position count, or VertexBuffer throws when the
            // normals are attached.
            VertexArray n = new VertexArray(bytes.length / 3, 3, 1);
            n.set(0, bytes.length / 3, bytes);

            ////////////////////////////////////////////////////////////////////
            // Texture coordinates.                                           //
            ////////////////////////////////////////////////////////////////////
            VertexArray texArray = new VertexArray((shorts = this.loadTextureData()).length / 2, 2, 2);
            texArray.set(0, shorts.length / 2, shorts);
            
            this.vertexBuffer = new VertexBuffer();
            float[] posBias = { 0.00392156862745098039f, 0.00392156862745098039f, 0.00392156862745098039f };
            // A stored position v becomes v * 0.00784 + 0.00392, so 0 maps to about 0.0039 and 255
            // to about 2.004.
            this.vertexBuffer.setPositions(posArray, 0.00784313725490196078f, posBias);
            this.vertexBuffer.setNormals(n);
            this.vertexBuffer.setTexCoords(0, texArray, 0.00392156862745098039f, (float[])null);

            ////////////////////////////////////////////////////////////////////
            // Indices.                                                       //
            ////////////////////////////////////////////////////////////////////

            int[] indices = DataFiles.readInts("/models/suv3/strip.dat",176);

            // The array holds strip lengths and the vertices are used in order from 0, so the
            // lengths must add up to no more than the vertex count.
            this.indexBuffer = new TriangleStripArray(0, indices);

            // A null textures array throws here after the buffers are already set, and the catch
            // leaves appearances unset.
            this.appearances = new Appearance[textures.length];
            for(int i = 0; i < textures.length; ++i) {
                Appearance appearance = new Appearance();
                String file = textures[i];
                GameImage gameImage = new GameImage(file);
                // The Image2D is sized from the loaded image, and the whole width-by-height area
                // is then filled from its pixel data.
                Image2D image2D = new Image2D(Image2D.RGB, gameImage.getWidth(), gameImage.getHeight());
                image2D.set(0, 0, gameImage.getWidth(), gameImage.getHeight(), GameImage.getPixels(gameImage));
                Texture2D texture2D = new Texture2D(image2D);
                texture2D.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture2D.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                // The texel colour replaces the incoming colour, and nearest sampling with
                // clamping keeps texels sharp and unrepeated.
                texture2D.setBlending(Texture2D.FUNC_REPLACE);
                appearance.setTexture(0, texture2D);

                Material mat = new Material();
                mat.setColor(Material.AMBIENT, 0xFFFFFFFF);
                mat.setColor(Material.EMISSIVE, 0x00000000);
                mat.setColor(Material.DIFFUSE,  0xFFA4A4A4);
                // A black specular colour with shininess 1 gives this material no visible
                // highlight.
                mat.setColor(Material.SPECULAR, 0x00000000);
                mat.setShininess(1f);
                appearance.setMaterial(mat);

                PolygonMode polygonMode = new PolygonMode();
                // Culling back faces means only triangles wound toward the camera are drawn.
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                appearance.setPolygonMode(polygonMode);
                this.appearances[i] = appearance;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flip is applied directly to the array returned by readShorts.
     */
    private short[] loadTextureData() {
        short[] s = DataFiles.readShorts("/models/suv3/texture.dat",1056);
        int n = 1;
        // Only the second value of each pair is mirrored: (30, 0) becomes (30, 255).
        while (n < s.length) {
            s[n] = (short)(255 - s[n]);
            n += 2;
        }
        return s;
    }


    /**
     * Called twice by the constructor, once for the bounding data and once for the vertex array.
     */
    private static short[] loadVertices() {

       short[] s1 = DataFiles.readShorts("/models/suv3/vertices.dat",1584);

        return s1;
    }
}

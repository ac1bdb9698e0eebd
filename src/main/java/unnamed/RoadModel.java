/*
 * Builds the road mesh for the M3G renderer from binary resources under /models/road. Positions,
 * normals and texture coordinates go into one VertexBuffer, and strip lengths go into a
 * TriangleStripArray. Each texture path gets its own Appearance. The constructor does all the work
 * in one pass. loadTextureData keeps the raw coordinates in textureCache and hands out flipped
 * copies, which getTexCoordData also exposes. Any exception while loading is printed and
 * swallowed, so fields assigned before the failing step keep their new values and the rest stay
 * unset.
 */
package unnamed;

import com.renderedideas.game.DataFiles;
import com.renderedideas.game.GameImage;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class RoadModel extends CarModel2 {

    /**
     * Raw texture coordinates as read from texture.dat. This is filled on the first
     * loadTextureData call and is not written again by the shown code.
     */
    private short[] textureCache;

    public RoadModel(String[] textures) {
        this.textures = textures;
        try {
            this.boundingBox = ModelScaler.computeScale(DataFiles.readShorts("/models/road/vertices.dat"));

            ////////////////////////////////////////////////////////////////////
            // Vertices.                                                      //
            ////////////////////////////////////////////////////////////////////
            short[] shorts = DataFiles.readShorts("/models/road/vertices.dat");
            // Three 16-bit components per vertex. Integer division drops trailing values that do
            // not form a whole vertex, e.g. 10 shorts give 3 vertices.
            VertexArray posArray = new VertexArray(shorts.length / 3, 3, 2);
            posArray.set(0, shorts.length / 3, shorts);


            ////////////////////////////////////////////////////////////////////
            // Normals.                                                       //
            ////////////////////////////////////////////////////////////////////
            byte[] bytes = DataFiles.readBytes("/models/road/normals.dat");
            // One byte per normal component. The vertex count must equal the position count,
            // because VertexBuffer rejects arrays whose counts differ and the exception lands in
            // the catch below.
            VertexArray n = new VertexArray(bytes.length / 3, 3, 1);
            n.set(0, bytes.length / 3, bytes);

            ////////////////////////////////////////////////////////////////////
            // Texture coordinates.                                           //
            ////////////////////////////////////////////////////////////////////
            VertexArray texArray = new VertexArray((shorts = this.loadTextureData()).length / 2, 2, 2);
            texArray.set(0, shorts.length / 2, shorts);
            
            vertexBuffer = new VertexBuffer();
            float[] posBias = { 0.00392156862745098039f, 0.00392156862745098039f, 0.00392156862745098039f };
            // M3G computes each position as value times scale plus bias, so a stored 100 becomes
            // about 100 * 0.00784 + 0.00392 = 0.788.
            vertexBuffer.setPositions(posArray, 0.00784313725490196078f, posBias);
            vertexBuffer.setNormals(n);
            // Texture coordinates get scale 0.00392 and no bias, so a stored 0 maps to 0.0 and 255
            // to about 1.0.
            vertexBuffer.setTexCoords(0, texArray, 0.00392156862745098039f, (float[])null);

            ////////////////////////////////////////////////////////////////////
            // Indices.                                                       //
            ////////////////////////////////////////////////////////////////////

            int[] indices = DataFiles.readInts("/models/road/strip.dat");

            // Given a start index and an int array, TriangleStripArray reads the array as strip
            // lengths over consecutive vertices. Lengths {4, 3} draw vertices 0 to 3 as two
            // triangles, then 4 to 6 as one.
            indexBuffer = new TriangleStripArray(0, indices);

            // With null textures no Appearance array is built, and appearances keeps whatever it
            // held before.
            if (textures != null) {
                appearances = new Appearance[textures.length];
                for(int i = 0; i < textures.length; ++i) {
                    Appearance appearance = new Appearance();
                    String file = textures[i];
                    Image image = Image.createImage(file);
                    new GameImage(image);
                    // Image2D.RGB keeps only the colour channels of the loaded image.
                    Image2D image2D = new Image2D(Image2D.RGB, image);
                    Texture2D texture2D = new Texture2D(image2D);
                    // Base level with nearest sampling means no mipmaps and no mixing of
                    // neighbouring texels. Clamping stops coordinates outside 0..1 from repeating
                    // the image, and REPLACE makes the texel colour replace the incoming colour.
                    texture2D.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                    texture2D.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                    texture2D.setBlending(Texture2D.FUNC_REPLACE);
                    appearance.setTexture(0, texture2D);

                    Material mat = new Material();
                    mat.setColor(Material.AMBIENT, 0xFFFFFFFF);
                    mat.setColor(Material.EMISSIVE, 0x00000000);
                    mat.setColor(Material.DIFFUSE,  0xFFA4A4A4);
                    mat.setColor(Material.SPECULAR, 0x00808080);
                    mat.setShininess(96.07843f);
                    appearance.setMaterial(mat);

                    PolygonMode polygonMode = new PolygonMode();
                    // Back faces are culled, so the winding order of each strip decides which side
                    // of the road is drawn.
                    polygonMode.setCulling(PolygonMode.CULL_BACK);
                    appearance.setPolygonMode(polygonMode);
                    this.appearances[i] = appearance;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh copy on every call so the flip below never touches textureCache. Flipping
     * the cache in place would undo itself on the second call.
     */
    private short[] loadTextureData() {
        if (this.textureCache == null) {
            short[] s = DataFiles.readShorts("/models/road/texture.dat");
            System.out.println(new StringBuffer().append(s.length).append(" is the lenght of dat file").toString());
            this.textureCache = s;
        }
        short[] s2 = new short[this.textureCache.length];
        System.arraycopy(this.textureCache, 0, s2, 0, this.textureCache.length);
        // Odd indices hold the second coordinate of each pair, and each one becomes 255 minus
        // itself, so (10, 40) turns into (10, 215).
        int n = 1;
        while (n < s2.length) {
            s2[n] = (short)(255 - s2[n]);
            n += 2;
        }
        return s2;
    }


    /**
     * Each call yields a new flipped array, so a caller can modify it without affecting later
     * calls or the mesh already built.
     */
    public final short[] getTexCoordData() {
        return this.loadTextureData();
    }
}

/*
 * Builds the renderable coin mesh. It reads positions, normals, texture coordinates and
 * triangle-strip lengths from data files, scales the shape by 0.65, and fills the inherited
 * bounding box, vertex buffer, strip array and appearances. The constructor does all the work in
 * one pass, with loadTextureData as its only helper; that helper supplies the texture coordinates
 * with their second component inverted. One Appearance is made for each texture path, in the same
 * order, so a texture index selects the matching appearance. Any exception stops the build and is
 * only printed, so fields after the failing step are not assigned here.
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

public final class CoinModel extends CarModel2 {
    
    /**
     * Each entry of textures must name an image resource that Image.createImage can load; an empty
     * array gives an empty appearance array.
     */
    public CoinModel(String[] textures) {
        this.textures = textures;
        try {
            ////////////////////////////////////////////////////////////////////
            // Bounding box.                                                  //
            ////////////////////////////////////////////////////////////////////
            short[] shorts = DataFiles.readShorts("/models/objects/coin/vertices.dat");
            // The box is computed from the unscaled positions and then multiplied by the same 0.65
            // factor the vertices get below, so it matches the drawn mesh.
            this.boundingBox = ModelScaler.computeScale(shorts);
            this.boundingBox = TransformUtil.scaleBounds(0.65f, this.boundingBox);

            ////////////////////////////////////////////////////////////////////
            // Vertices.                                                      //
            ////////////////////////////////////////////////////////////////////
            shorts = DataFiles.readShorts("/models/objects/coin/vertices.dat");
            // The file is read a second time rather than reusing the first array. Each component
            // is multiplied by 0.65 and cast back to short, which truncates toward zero: 101
            // becomes 65 and -101 becomes -65.
            short[] scaled = new short[shorts.length];
            for (int i = 0; i < shorts.length; ++i) {
                scaled[i] = (short)(shorts[i] * 0.65f);
            }
            shorts = scaled;
            // There are three 2-byte components per vertex, so the vertex count is the short count
            // divided by three.
            VertexArray posArray = new VertexArray(shorts.length / 3, 3, 2);
            posArray.set(0, shorts.length / 3, shorts);


            ////////////////////////////////////////////////////////////////////
            // Normals.                                                       //
            ////////////////////////////////////////////////////////////////////
            byte[] norm = DataFiles.readBytes("/models/objects/coin/normals.dat");
            // Normals are stored as signed bytes, three per vertex with one byte per component.
            VertexArray normArray = new VertexArray(norm.length / 3, 3, 1);
            normArray.set(0, norm.length / 3, norm);

            ////////////////////////////////////////////////////////////////////
            // Texture coordinates.                                           //
            ////////////////////////////////////////////////////////////////////
            VertexArray texArray = new VertexArray((shorts = loadTextureData()).length / 2, 2, 2);
            texArray.set(0, shorts.length / 2, shorts);


            ////////////////////////////////////////////////////////////////////
            // Vertex buffer.                                                 //
            ////////////////////////////////////////////////////////////////////
            vertexBuffer = new VertexBuffer();
            float[] bias = { 0.00392156862745098039f, 0.00392156862745098039f, 0.00392156862745098039f };
            // M3G maps each stored component p to p times the scale plus the matching bias, so the
            // final mesh size depends on this scale as well as the 0.65 factor.
            vertexBuffer.setPositions(posArray, 0.00784313725490196078f, bias);
            vertexBuffer.setNormals(normArray);
            // Texture coordinates are only scaled; the null bias leaves them unshifted.
            vertexBuffer.setTexCoords(0, texArray, 0.00392156862745098039f, (float[])null);

            ////////////////////////////////////////////////////////////////////
            // Indices.                                                       //
            ////////////////////////////////////////////////////////////////////
            int[] indices = DataFiles.readInts("/models/objects/coin/strip.dat");
            // This constructor takes strip lengths, not indices. Vertices are used in order from
            // 0, and each int says how many form one strip, so the lengths must not add up to more
            // than the vertex count.
            indexBuffer = new TriangleStripArray(0, indices);
            
            ////////////////////////////////////////////////////////////////////
            // Appearance.                                                    //
            ////////////////////////////////////////////////////////////////////
            appearances = new Appearance[textures.length];
            for(int i = 0; i < textures.length; ++i) {
                Appearance appearance = new Appearance();

                String file = textures[i];
                // RGB format keeps only the colour channels of the loaded image.
                Image2D image2D = new Image2D(Image2D.RGB, Image.createImage(file));
                Texture2D texture2D = new Texture2D(image2D);
                // Only the base level is sampled, with nearest-texel lookup, so no mipmaps are
                // needed; clamping keeps the edge texels from wrapping around.
                texture2D.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
                texture2D.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
                // Replace mode puts the texture colour in place of the lit fragment colour.
                texture2D.setBlending(Texture2D.FUNC_REPLACE);
                appearance.setTexture(0, texture2D);

                // Each appearance gets a fresh Material, so changing one of them leaves the others
                // untouched.
                Material mat = new Material();
                mat.setColor(Material.AMBIENT, 0xFFFFFFFF);
                mat.setColor(Material.EMISSIVE, 0x00000000);
                mat.setColor(Material.DIFFUSE,  0xFFA4A4A4);
                mat.setColor(Material.SPECULAR, 0x00808080);
                mat.setShininess(96.07843f);
                appearance.setMaterial(mat);

                PolygonMode polygonMode = new PolygonMode();
                // Back faces are culled, so the strip winding decides which side of the coin is
                // drawn.
                polygonMode.setCulling(PolygonMode.CULL_BACK);
                appearance.setPolygonMode(polygonMode);
                this.appearances[i] = appearance;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private short[] loadTextureData() {
        // Coordinates come in pairs. Starting at index 1 and stepping by two inverts only the
        // second value of each pair against 255: 0 becomes 255 and 200 becomes 55. The array is
        // changed in place and returned.
        short[] s = DataFiles.readShorts("/models/objects/coin/texture.dat");
        int i = 1;
        while (i < s.length) {
            s[i] = (short)(255 - s[i]);
            i += 2;
        }
        return s;
    }
}

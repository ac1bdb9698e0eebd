/*
 * Builds the tunnel-gate mesh data for M3G in the same steps as the other CarModel2 subclasses:
 * packed positions, normals and flipped texture coordinates go into one VertexBuffer, a
 * TriangleStripArray goes into indexBuffer, and one Appearance per texture path goes into
 * appearances. boundingBox comes from ModelScaler over the vertex data. Any exception is caught
 * and printed, so a failed load still produces an object, with the fields from the failing step
 * onward possibly unset.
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

public final class TunnelGateModel extends CarModel2 {
   private static short[] loadVertexData() {
      return DataFiles.readShorts("/models/tunnelgate/vertices.dat", 738);
   }

   private short[] loadTextureData() {
      short[] texCoords = DataFiles.readShorts("/models/tunnelgate/texture.dat", 492);

      // Flip the V coordinate of every (u, v) pair.
      for(int i = 1; i < texCoords.length; i += 2) {
         // Flips V as 255 - v. With the 1/255 scale set on the texture coordinates below, stored 0
         // and 255 end up as 1.0 and 0.0.
         texCoords[i] = (short)(255 - texCoords[i]);
      }

      return texCoords;
   }

   public TunnelGateModel(String[] textures) {
      this.textures = textures;

      try {
         // The vertex resource is loaded once for the bounding box and again for the VertexArray.
         this.boundingBox = ModelScaler.computeScale(loadVertexData());
         short[] vertices = loadVertexData();
         // Positions use 2-byte components in triples and normals 1-byte components in triples,
         // while texture coordinates come in pairs. The divisions by 3 and 2 give the vertex
         // counts, and these must agree.
         VertexArray positions = new VertexArray(vertices.length / 3, 3, 2);
         positions.set(0, vertices.length / 3, vertices);
         byte[] normalData = DataFiles.readBytes("/models/tunnelgate/normals.dat", 738);
         VertexArray normals = new VertexArray(normalData.length / 3, 3, 1);
         normals.set(0, normalData.length / 3, normalData);
         short[] texCoordData = this.loadTextureData();
         VertexArray texCoords = new VertexArray(texCoordData.length / 2, 2, 2);
         texCoords.set(0, texCoordData.length / 2, texCoordData);
         this.vertexBuffer = new VertexBuffer();
         float[] bias = new float[]{0.003921569F, 0.003921569F, 0.003921569F};
         // A scale of 2/255 with a 1/255 bias on each axis turns a stored short s into s * 2/255 +
         // 1/255.
         this.vertexBuffer.setPositions(positions, 0.007843138F, bias);
         this.vertexBuffer.setNormals(normals);
         this.vertexBuffer.setTexCoords(0, texCoords, 0.003921569F, null);
         // A TriangleStripArray with a first index of 0 uses implicit indices, so the strips run
         // through the vertices in stored order.
         TriangleStripArray strip = new TriangleStripArray(0, DataFiles.readInts("/models/tunnelgate/strip.dat", 82));
         this.indexBuffer = strip;
         this.appearances = new Appearance[this.textures.length];

         for(int i = 0; i < this.textures.length; ++i) {
            Appearance[] targets = this.appearances;
            String texturePath = this.textures[i];
            // If Image.createImage fails for one path, the exception leaves the loop, and that
            // entry and all later entries in appearances stay null.
            Image2D image = new Image2D(Image2D.RGB, Image.createImage(texturePath));
            Texture2D texture;
            (texture = new Texture2D(image)).setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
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
            targets[i] = appearance;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}

/*
 * Works out per-axis sizes of a model from packed x, y, z short triples by taking the maximum
 * minus the minimum of each component, divided by 128. The array must hold at least three entries,
 * since the first triple seeds both the minimum and the maximum.
 */
package unnamed;

public final class ModelScaler {
   // Returns the scaled per-axis extent of packed x, y, z vertex data.
   public static float[] computeScale(short[] vertexData) {
      float[] scale = new float[3];
      short max = vertexData[0];
      short min = vertexData[0];

      int i;
      // Index 0 already seeds max and min, so the scan starts at the next x, index 3. The Y and Z
      // loops start at 4 and 5 in the same way.
      for(i = 3; i < vertexData.length; i += 3) {
         if(vertexData[i] > max) {
            max = vertexData[i];
         }
      }

      for(i = 3; i < vertexData.length; i += 3) {
         if(vertexData[i] < min) {
            min = vertexData[i];
         }
      }

      // For example, x values from -64 to 64 give 128 / 128 = 1.0.
      scale[0] = (float)(max - min) / 128.0F;
      max = vertexData[1];
      min = vertexData[1];

      for(i = 4; i < vertexData.length; i += 3) {
         if(vertexData[i] > max) {
            max = vertexData[i];
         }
      }

      for(i = 4; i < vertexData.length; i += 3) {
         if(vertexData[i] < min) {
            min = vertexData[i];
         }
      }

      scale[1] = (float)(max - min) / 128.0F;
      max = vertexData[2];
      min = vertexData[2];

      for(i = 5; i < vertexData.length; i += 3) {
         if(vertexData[i] > max) {
            max = vertexData[i];
         }
      }

      for(i = 5; i < vertexData.length; i += 3) {
         if(vertexData[i] < min) {
            min = vertexData[i];
         }
      }

      scale[2] = (float)(max - min) / 128.0F;
      // X and Y are then narrowed by factors 0.85 and 0.8, while Z stays unscaled. The 1.0 above
      // becomes 0.85 on X.
      scale[0] *= 0.85F;
      scale[1] = (float)(scale[1] * 0.8D);
      return scale;
   }
}

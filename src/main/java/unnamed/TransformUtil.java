/*
 * Holds a small text record (label, position, end height and kind) and, separately, static helpers
 * for M3G Transforms. Each transform helper copies the transform into a 16-float row-major matrix,
 * where entries 3, 7 and 11 hold the x, y and z translation. It then changes those entries or the
 * rotation and writes the matrix back. The bounds helpers scale three-component vectors into new
 * arrays.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public class TransformUtil {
    // a floating text of the race: it rises from y to endY
    String label;
    int x, y, endY, kind;

    TransformUtil(String label, int x, int y, int endY, int kind) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.endY = endY;
        this.kind = kind;
    }
    public TransformUtil() {

    }

    /**
     * Only the first three entries are read and the input is left unchanged; for example, scale
     * 0.65 turns {100, 20, 40} into {65, 13, 26}.
     */
    public static float[] scaleBounds(float scale, float[] vector) {
        float[] result = new float[3];
        result[0] = vector[0] * scale;
        result[1] = vector[1] * scale;
        result[2] = vector[2] * scale;
        return result;
    }

    // x and y are always scaled by 0.4, the first two factors are ignored
    public static float[] scaleBoundsPerAxis(float scaleX, float scaleY, float scaleZ, float[] vector) {
        // Example: {10, 20, 30} with scaleZ 2 gives {4, 8, 60}.
        float[] result = new float[3];
        result[0] = vector[0] * 0.4f;
        result[1] =vector[1] * 0.4f;
        result[2] = vector[2] * scaleZ;
        return result;
    }

    /**
     * Reads the x translation from the last column of the row-major matrix.
     */
    public static float getTranslationX(Transform transform) {
        float[] matrix = new float[16];
        transform.get(matrix);
        return matrix[3];
    }

    public static float getTranslationZ(Transform transform) {
        float[] matrix = new float[16];
        transform.get(matrix);
        return matrix[11];
    }

    // rotates about each axis while keeping the translation in place
    public static void rotate(Transform transform, float angleX, float angleY, float angleZ) {
        // Each nonzero angle is applied in turn, X then Y then Z. The translation is saved and
        // zeroed, the rotation (in degrees) is post-multiplied, and the translation is restored.
        // The turn therefore changes only the 3x3 orientation part, and the object does not swing
        // around the origin.
        if (angleX != 0.0f) {
            float tx;
            float ty;
            float tz;
            float[] matrix = new float[16];
            transform.get(matrix);
            tx = matrix[3];
            ty = matrix[7];
            tz = matrix[11];
            matrix[3] = 0.0f;
            matrix[7] = 0.0f;
            matrix[11] = 0.0f;
            transform.set(matrix);
            transform.postRotate(angleX, 1.0f, 0.0f, 0.0f);
            transform.get(matrix);
            matrix[3] = tx;
            matrix[7] = ty;
            matrix[11] = tz;
            transform.set(matrix);
        }
        if (angleY != 0.0f) {
            float tx;
            float ty;
            float tz;
            float[] matrix = new float[16];
            transform.get(matrix);
            tx = matrix[3];
            ty = matrix[7];
            tz = matrix[11];
            matrix[3] = 0.0f;
            matrix[7] = 0.0f;
            matrix[11] = 0.0f;
            transform.set(matrix);
            transform.postRotate(angleY, 0.0f, 1.0f, 0.0f);
            transform.get(matrix);
            matrix[3] = tx;
            matrix[7] = ty;
            matrix[11] = tz;
            transform.set(matrix);
        }
        if (angleZ != 0.0f) {
            float tx;
            float ty;
            float tz;
            float[] matrix = new float[16];
            transform.get(matrix);
            tx = matrix[3];
            ty = matrix[7];
            tz = matrix[11];
            matrix[3] = 0.0f;
            matrix[7] = 0.0f;
            matrix[11] = 0.0f;
            transform.set(matrix);
            transform.postRotate(angleZ, 0.0f, 0.0f, 1.0f);
            transform.get(matrix);
            matrix[3] = tx;
            matrix[7] = ty;
            matrix[11] = tz;
            transform.set(matrix);
        }
    }

    /**
     * Deltas are added straight to the translation entries, so the move follows the parent axes
     * whatever the current rotation. For example, an x translation of 2 with dx 1.5 becomes 3.5. A
     * zero delta skips its read and write.
     */
    public static void translate(Transform transform, float dx, float dy, float dz) {
        if (dx != 0.0f) {
            float[] matrix = new float[16];
            transform.get(matrix);
            matrix[3] = matrix[3] + dx;
            transform.set(matrix);
        }
        if (dy != 0.0f) {
            float[] matrix = new float[16];
            transform.get(matrix);
            matrix[7] = matrix[7] + dy;
            transform.set(matrix);
        }
        if (dz != 0.0f) {
            float[] matrix = new float[16];
            transform.get(matrix);
            matrix[11] = matrix[11] + dz;
            transform.set(matrix);
        }
    }

    /**
     * Overwrites the z translation and keeps x, y and the rotation part.
     */
    public static void setTranslationZ(Transform transform, float z) {
        float[] matrix = new float[16];
        transform.get(matrix);
        matrix[11] = z;
        transform.set(matrix);
    }
}

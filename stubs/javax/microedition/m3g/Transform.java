/*
 * Plain stand-in for the JSR-184 (M3G) class javax.microedition.m3g.Transform,
 * for running the game on MicroEmulator, which has no M3G. There is no
 * renderer: Graphics3D.render draws nothing. Only the members the game uses.
 */
package javax.microedition.m3g;

/** A 4x4 float matrix, row-major (element [row * 4 + col]); translation at 3, 7, 11. */
public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(Transform transform) {
        if (transform == null) {
            throw new NullPointerException("transform");
        }
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        if (matrix == null) {
            throw new NullPointerException("matrix");
        }
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix.length < 16");
        }
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        if (matrix == null) {
            throw new NullPointerException("matrix");
        }
        if (matrix.length < 16) {
            throw new IllegalArgumentException("matrix.length < 16");
        }
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        // M = M * T: only the last column changes
        for (int r = 0; r < 4; r++) {
            int row = r * 4;
            m[row + 3] += m[row] * tx + m[row + 1] * ty + m[row + 2] * tz;
        }
    }

    public void postScale(float sx, float sy, float sz) {
        // M = M * S: scale the first three columns
        for (int r = 0; r < 4; r++) {
            int row = r * 4;
            m[row] *= sx;
            m[row + 1] *= sy;
            m[row + 2] *= sz;
        }
    }

    /** M = M * R, R a counter-clockwise rotation of angle degrees about the axis (ax, ay, az). */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0.0f) {
            return;
        }
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0) {
            throw new IllegalArgumentException("rotation axis is zero and angle is not");
        }
        double x = ax / len;
        double y = ay / len;
        double z = az / len;
        double rad = Math.toRadians(angle);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        double t = 1.0 - c;

        float[] rot = new float[16];
        rot[0] = (float) (t * x * x + c);
        rot[1] = (float) (t * x * y - s * z);
        rot[2] = (float) (t * x * z + s * y);
        rot[4] = (float) (t * x * y + s * z);
        rot[5] = (float) (t * y * y + c);
        rot[6] = (float) (t * y * z - s * x);
        rot[8] = (float) (t * x * z - s * y);
        rot[9] = (float) (t * y * z + s * x);
        rot[10] = (float) (t * z * z + c);
        rot[15] = 1.0f;
        postMultiply(rot);
    }

    private void postMultiply(float[] b) {
        float[] result = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int col = 0; col < 4; col++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[r * 4 + k] * b[k * 4 + col];
                }
                result[r * 4 + col] = sum;
            }
        }
        System.arraycopy(result, 0, m, 0, 16);
    }
}

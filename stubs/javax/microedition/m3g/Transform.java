// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class Transform {

    // the 4x4 matrix, row by row
    final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1f : 0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    /** this = this * transform */
    public void postMultiply(Transform transform) {
        float[] b = transform.m;
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                r[i * 4 + j] = m[i * 4] * b[j] + m[i * 4 + 1] * b[4 + j]
                        + m[i * 4 + 2] * b[8 + j] + m[i * 4 + 3] * b[12 + j];
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        Transform t = new Transform();
        t.m[3] = tx;
        t.m[7] = ty;
        t.m[11] = tz;
        postMultiply(t);
    }

    /** this = this * R, R a rotation of angle degrees about the axis (ax, ay, az). */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            throw new IllegalArgumentException("rotation axis is zero and angle is not zero");
        }
        ax /= len;
        ay /= len;
        az /= len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1f - c;
        Transform r = new Transform();
        float[] a = r.m;
        a[0] = t * ax * ax + c;      a[1] = t * ax * ay - s * az; a[2] = t * ax * az + s * ay;
        a[4] = t * ax * ay + s * az; a[5] = t * ay * ay + c;      a[6] = t * ay * az - s * ax;
        a[8] = t * ax * az - s * ay; a[9] = t * ay * az + s * ax; a[10] = t * az * az + c;
        postMultiply(r);
    }

    /** Replaces the matrix with its inverse; throws ArithmeticException if it has none. */
    public void invert() {
        float[] a = new float[32];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                a[i * 8 + j] = m[i * 4 + j];
                a[i * 8 + 4 + j] = (i == j) ? 1f : 0f;
            }
        }
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r * 8 + col]) > Math.abs(a[pivot * 8 + col])) {
                    pivot = r;
                }
            }
            if (a[pivot * 8 + col] == 0f) {
                throw new ArithmeticException("matrix cannot be inverted");
            }
            for (int k = 0; k < 8; k++) {
                float tmp = a[col * 8 + k];
                a[col * 8 + k] = a[pivot * 8 + k];
                a[pivot * 8 + k] = tmp;
            }
            float p = a[col * 8 + col];
            for (int k = 0; k < 8; k++) {
                a[col * 8 + k] /= p;
            }
            for (int r = 0; r < 4; r++) {
                if (r != col) {
                    float f = a[r * 8 + col];
                    for (int k = 0; k < 8; k++) {
                        a[r * 8 + k] -= f * a[col * 8 + k];
                    }
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                m[i * 4 + j] = a[i * 8 + 4 + j];
            }
        }
    }

    /** Multiplies each 4-float (x, y, z, w) vector in vectors by the matrix, in place. */
    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException("vectors.length is not a multiple of 4");
        }
        for (int i = 0; i < vectors.length; i += 4) {
            multiply(vectors[i], vectors[i + 1], vectors[i + 2], vectors[i + 3], vectors, i);
        }
    }

    /**
     * Multiplies the vertices of in by the matrix and writes x, y, z, w of each to out; a
     * missing z is 0 and a missing w is 1 if W is true, 0 otherwise.
     */
    public void transform(VertexArray in, float[] out, boolean W) {
        int n = in.getVertexCount();
        int c = in.getComponentCount();
        if (out.length < n * 4) {
            throw new IllegalArgumentException("out.length < 4 * vertex count");
        }
        for (int v = 0; v < n; v++) {
            float z = c > 2 ? in.value(v, 2) : 0f;
            float w = c > 3 ? in.value(v, 3) : (W ? 1f : 0f);
            multiply(in.value(v, 0), in.value(v, 1), z, w, out, v * 4);
        }
    }

    private void multiply(float x, float y, float z, float w, float[] out, int at) {
        for (int r = 0; r < 4; r++) {
            out[at + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
        }
    }
}

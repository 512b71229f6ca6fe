// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    private float tx, ty, tz;
    // orientation as a unit quaternion (qw, qx, qy, qz)
    private float qw = 1f, qx, qy, qz;

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException("xyz.length < 3");
        }
        xyz[0] = tx;
        xyz[1] = ty;
        xyz[2] = tz;
    }

    /** Sets the orientation to a rotation of angle degrees about the axis (ax, ay, az). */
    public void setOrientation(float angle, float ax, float ay, float az) {
        qw = 1f;
        qx = qy = qz = 0f;
        postRotate(angle, ax, ay, az);
    }

    /** Multiplies the orientation from the right by a rotation of angle degrees about the axis. */
    public void postRotate(float angle, float ax, float ay, float az) {
        if (angle == 0f) {
            return;
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0f) {
            throw new IllegalArgumentException("rotation axis is zero and angle is not zero");
        }
        double half = Math.toRadians(angle) * 0.5;
        float s = (float) Math.sin(half) / len;
        float bw = (float) Math.cos(half), bx = ax * s, by = ay * s, bz = az * s;
        float w = qw * bw - qx * bx - qy * by - qz * bz;
        float x = qw * bx + qx * bw + qy * bz - qz * by;
        float y = qw * by - qx * bz + qy * bw + qz * bx;
        float z = qw * bz + qx * by - qy * bx + qz * bw;
        float n = (float) Math.sqrt(w * w + x * x + y * y + z * z);
        qw = w / n;
        qx = x / n;
        qy = y / n;
        qz = z / n;
    }

    /** Stores the translation and orientation of this object, T R, in transform. */
    public void getCompositeTransform(Transform transform) {
        // M3G's composite transform is T R S M; this stub has no scale or generic matrix, so S and
        // M stay identity.
        float[] m = transform.m;
        float xx = qx * qx, yy = qy * qy, zz = qz * qz;
        float xy = qx * qy, xz = qx * qz, yz = qy * qz;
        float wx = qw * qx, wy = qw * qy, wz = qw * qz;
        m[0] = 1f - 2f * (yy + zz); m[1] = 2f * (xy - wz);        m[2] = 2f * (xz + wy);        m[3] = tx;
        m[4] = 2f * (xy + wz);      m[5] = 1f - 2f * (xx + zz);   m[6] = 2f * (yz - wx);        m[7] = ty;
        m[8] = 2f * (xz - wy);      m[9] = 2f * (yz + wx);        m[10] = 1f - 2f * (xx + yy);  m[11] = tz;
        m[12] = 0f;                 m[13] = 0f;                   m[14] = 0f;                   m[15] = 1f;
    }
}

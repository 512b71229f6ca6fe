// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    private int projectionType = GENERIC;
    private float[] params = new float[4];

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        // M3G throws IllegalArgumentException for out-of-range values; this stub checks none.
        projectionType = PERSPECTIVE;
        params = new float[] { fovy, aspectRatio, near, far };
    }

    /** Fills params with fovy, aspect ratio, near and far (not for GENERIC); returns the type. */
    public int getProjection(float[] params) {
        if (params != null && projectionType != GENERIC) {
            if (params.length < 4) {
                throw new IllegalArgumentException("params.length < 4");
            }
            System.arraycopy(this.params, 0, params, 0, 4);
        }
        return projectionType;
    }

    Object3D copy() {
        Camera c = (Camera) super.copy();
        c.params = params.clone();
        return c;
    }
}

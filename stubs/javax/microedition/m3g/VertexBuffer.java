// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

import java.util.Vector;

public class VertexBuffer extends Object3D {

    private VertexArray positions = null;
    private float scale = 1f;
    private float[] bias = new float[3];

    /** Returns the positions; fills scaleBias, when not null, with scale, bias x, y, z. */
    public VertexArray getPositions(float[] scaleBias) {
        if (scaleBias != null && positions != null) {
            scaleBias[0] = scale;
            scaleBias[1] = bias[0];
            scaleBias[2] = bias[1];
            scaleBias[3] = bias[2];
        }
        return positions;
    }

    public int getVertexCount() {
        return positions != null ? positions.getVertexCount() : 0;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        if (positions != null) {
            refs.addElement(positions);
        }
    }
}

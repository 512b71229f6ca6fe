// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    private int vertexCount;
    private int componentCount;
    private short[] values;

    public int getVertexCount() {
        return vertexCount;
    }

    public int getComponentCount() {
        return componentCount;
    }

    /** Component c of vertex v. */
    short value(int v, int c) {
        return values[v * componentCount + c];
    }
}

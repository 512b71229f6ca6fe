// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class VertexArray extends Object3D {

    private int vertexCount;
    private int componentCount;
    private int componentSize;
    private short[] values;

    /** An array of numVertices vertices of numComponents (2 to 4) components of 1 or 2 bytes. */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || componentSize < 1 || componentSize > 2) {
            throw new IllegalArgumentException();
        }
        this.vertexCount = numVertices;
        this.componentCount = numComponents;
        this.componentSize = componentSize;
        this.values = new short[numVertices * numComponents];
    }

    public void set(int firstVertex, int numVertices, short[] values) {
        if (componentSize != 2) {
            throw new IllegalStateException("componentSize is not 2");
        }
        System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
        if (componentSize != 1) {
            throw new IllegalStateException("componentSize is not 1");
        }
        for (int i = 0, j = firstVertex * componentCount; i < numVertices * componentCount; i++, j++) {
            this.values[j] = values[i];
        }
    }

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

    Object3D copy() {
        VertexArray a = (VertexArray) super.copy();
        a.values = (short[]) values.clone();
        return a;
    }
}

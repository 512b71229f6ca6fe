// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node {

    private VertexBuffer vertices;
    private IndexBuffer submesh;
    private Appearance[] appearances;

    /** A mesh of one submesh with its appearance. */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null || submesh == null) {
            throw new NullPointerException();
        }
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearances = new Appearance[] { appearance };
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        refs.addElement(vertices);
        refs.addElement(submesh);
        for (int i = 0; i < appearances.length; i++) {
            if (appearances[i] != null) {
                refs.addElement(appearances[i]);
            }
        }
    }

    Object3D copy() {
        Mesh m = (Mesh) super.copy();
        m.appearances = (Appearance[]) appearances.clone();
        return m;
    }
}

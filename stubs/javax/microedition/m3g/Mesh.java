// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

import java.util.Vector;

public class Mesh extends Node {

    private VertexBuffer vertices;
    private Appearance[] appearances;

    public VertexBuffer getVertexBuffer() {
        // Always null in this stub, while M3G never returns null.
        return vertices;
    }

    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        refs.addElement(vertices);
        for (int i = 0; i < appearances.length; i++) {
            if (appearances[i] != null) {
                refs.addElement(appearances[i]);
            }
        }
    }
}

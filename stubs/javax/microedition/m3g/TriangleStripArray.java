// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

    private int firstIndex;
    private int[] stripLengths;

    /** Strips of the given lengths over consecutive vertex indices from firstIndex on. */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
        this.firstIndex = firstIndex;
        this.stripLengths = (int[]) stripLengths.clone();
    }
}

// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private int layer = 0;

    public void setLayer(int layer) {
        if (layer < -63 || layer > 63) {
            throw new IndexOutOfBoundsException("layer out of [-63, 63]");
        }
        this.layer = layer;
    }

}

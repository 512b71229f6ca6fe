// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

import java.util.Vector;

public class Background extends Object3D {

    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    private int color = 0x00000000;
    private Image2D image = null;
    private int modeX = BORDER, modeY = BORDER;
    private int cropX, cropY, cropWidth, cropHeight;
    private boolean colorClearEnabled = true;

    public Background() {
    }

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    /** Sets the image (null for none); a new image resets the crop to cover it whole. */
    public void setImage(Image2D image) {
        // Any image format is accepted here; M3G throws IllegalArgumentException unless the image
        // is RGB or RGBA.
        this.image = image;
        if (image != null) {
            setCrop(0, 0, image.getWidth(), image.getHeight());
        }
    }

    public Image2D getImage() {
        return image;
    }

    public void setImageMode(int modeX, int modeY) {
        if ((modeX != BORDER && modeX != REPEAT) || (modeY != BORDER && modeY != REPEAT)) {
            throw new IllegalArgumentException("mode is not BORDER or REPEAT");
        }
        this.modeX = modeX;
        this.modeY = modeY;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative crop size");
        }
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = width;
        this.cropHeight = height;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public boolean isColorClearEnabled() {
        return colorClearEnabled;
    }

    void addReferences(Vector refs) {
        super.addReferences(refs);
        if (image != null) {
            refs.addElement(image);
        }
    }
}

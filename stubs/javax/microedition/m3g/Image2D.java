// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    private int format;
    private int width;
    private int height;
    private byte[] pixels;

    /** An immutable image of the given format and size, copied from image row by row. */
    public Image2D(int format, int width, int height, byte[] image) {
        if (format < ALPHA || format > RGBA) {
            throw new IllegalArgumentException("unknown format");
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("size <= 0");
        }
        int size = width * height * bytesPerPixel(format);
        if (image.length < size) {
            throw new IllegalArgumentException("image.length < width * height * bytes per pixel");
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new byte[size];
        System.arraycopy(image, 0, pixels, 0, size);
    }

    private static int bytesPerPixel(int format) {
        switch (format) {
            case LUMINANCE_ALPHA: return 2;
            case RGB: return 3;
            case RGBA: return 4;
            default: return 1;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    Object3D copy() {
        Image2D i = (Image2D) super.copy();
        i.pixels = pixels.clone();
        return i;
    }
}

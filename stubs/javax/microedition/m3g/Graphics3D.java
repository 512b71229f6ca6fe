// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
// It keeps the rendering state and clears the viewport, but draws no geometry.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance = null;

    private Object target = null;
    private int viewportX, viewportY, viewportWidth, viewportHeight;
    private Camera camera = null;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Binds a Graphics or Image2D target; the viewport becomes the whole target. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException("target is null");
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        if (target instanceof Graphics) {
            Graphics g = (Graphics) target;
            setViewport(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        } else if (target instanceof Image2D) {
            // Any Image2D binds here; M3G throws IllegalArgumentException for an immutable image
            // or a format other than RGB or RGBA.
            setViewport(0, 0, ((Image2D) target).getWidth(), ((Image2D) target).getHeight());
        } else {
            throw new IllegalArgumentException("target is not a Graphics or an Image2D");
        }
        this.target = target;
    }

    /** Releases the bound target; does nothing when none is bound. */
    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("viewport size <= 0");
        }
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /** The camera that render(Node, Transform) views through; its transform is not kept. */
    public void setCamera(Camera camera, Transform transform) {
        // The transform argument is ignored here; M3G uses it to place the camera in the world.
        this.camera = camera;
    }

    /** This stand-in keeps no lights. */
    public void resetLights() {
    }

    /**
     * Clears the viewport to the background colour (transparent black for none, nothing when the
     * background's colour clear is off). The background image is not drawn.
     */
    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        if (target instanceof Graphics && (background == null || background.isColorClearEnabled())) {
            Graphics g = (Graphics) target;
            int old = g.getColor();
            g.setColor(background != null ? background.getColor() & 0xFFFFFF : 0);
            g.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
            g.setColor(old);
        }
    }

    /** Renders the world from its active camera; this stand-in draws nothing. */
    public void render(World world) {
        if (world == null) {
            throw new NullPointerException("world is null");
        }
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        if (world.getActiveCamera() == null) {
            throw new IllegalStateException("world has no active camera");
        }
    }

    /** Renders node with the set camera; this stand-in draws nothing. */
    public void render(Node node, Transform transform) {
        if (node == null) {
            throw new NullPointerException("node is null");
        }
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        if (camera == null) {
            throw new IllegalStateException("no camera set");
        }
    }
}

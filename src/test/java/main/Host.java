package main;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test harness: starts GameMIDlet in MicroEmulator's headless host inside the test JVM (memory
 * RMS, 320x240, the application properties of target/racer.jad), answers the start screen with the
 * canvas's own keys and waits while the game's own path runs: the intro load, then its check for
 * the missing intro scene ends the MIDlet. The canvas is left initialised (strings, commands,
 * settings store) with no frame loop running, so a test drives it itself. A later start() in the
 * same JVM starts the MIDlet again; the memory RMS lasts as long as the JVM.
 *
 * Usage: CartoonRacer racer = Host.start(false); racer.prepareMenuSettings(); Host.frame(racer);
 */
final class Host {

    /**
     * The MIDlet of the latest launch; start() compares the current MIDlet against it to see the
     * game end.
     */
    static MIDlet midlet;

    /** Starts the host and the game, and waits for the start screen. */
    static CartoonRacer launch() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "320", "240", "main.GameMIDlet",
                "--propertiesjad", "target/racer.jad"});
        midlet = MIDletBridge.getCurrentMIDlet();
        CartoonRacer racer = null;
        // Polls for up to 500 × 10 ms = 5 s for the canvas; returns null if it never becomes
        // current.
        for (int i = 0; i < 500 && racer == null; i++) {
            Thread.sleep(10);
            racer = (CartoonRacer) Display.getDisplay(midlet).getCurrent();
        }
        return racer;
    }

    /** launch(), then the start screen's answer (left soft key Yes, right No), then the end. */
    static CartoonRacer start(boolean sound) throws InterruptedException {
        CartoonRacer racer = launch();
        // -6 is the left soft key (Yes, sound on), -7 the right one (No); both are pressed and
        // released.
        racer.keyPressed(sound ? -6 : -7);
        racer.keyReleased(sound ? -6 : -7);
        // Waits for up to 500 × 20 ms = 10 s for the current MIDlet to change; it does not fail if
        // that never happens.
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        return racer;
    }

    /** One frame painted off screen: the canvas's own update and 2D drawing. */
    static Image frame(CartoonRacer racer) {
        // The same 320x240 size as the headless device.
        Image image = Image.createImage(320, 240);
        racer.paint(image.getGraphics());
        return image;
    }

    /** The colour of one pixel of a frame. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking off the alpha byte lets callers compare against plain 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }

    /** A soft key, which the canvas acts on at once. */
    static void soft(CartoonRacer racer, int key) {
        racer.keyPressed(key);
        racer.keyReleased(key);
    }

    /** Another key: the frames act on it (processMenuKeyboard) once the soft keys have slid in. */
    static void key(CartoonRacer racer, int code) {
        racer.keyPressed(code);
        // Runs up to 20 frames until a frame consumes the key; a key left pressed fails the test.
        for (int i = 0; i < 20 && KeyState.m_keyPressed; i++) {
            frame(racer);
        }
        assertFalse(KeyState.m_keyPressed);
    }

    /** A private field of the object's class c, set first where value is not null. */
    static Object field(Object o, Class c, String name, Object value) throws Exception {
        // Looked up on c itself, so a private field of a superclass needs its own class passed in.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // Null cannot be written through here; it only means "read".
        if (value != null) {
            f.set(o, value);
        }
        return f.get(o);
    }

    /**
     * The racers world that menus and dialogs show (the /selection scene, not shipped), built
     * through the M3G stand-in with the nodes that loadRacerChallenge and the best times use, and
     * the challenge store and menu background that the start would have made.
     */
    static void racersWorld(CartoonRacer racer) {
        // Final because the anonymous loader below returns it.
        final World w = new World();
        w.setBackground(new Background());
        Camera c = new Camera();
        c.setUserID(TData.CAMERA_SELECTION); // the selection camera of the best times
        w.addChild(c);
        w.setActiveCamera(c);
        // Empty groups with the user IDs that loadRacerChallenge and the best times look up.
        for (int id : new int[] {TData.SCENE, TData.ALL_THE_SPRITES, TData.FADING, TData.ID_GUYS_END}) {
            Group g = new Group();
            g.setUserID(id);
            w.addChild(g);
        }
        // Overrides world() to return the built world instead of a loaded scene.
        racer.m_LoaderRacers = new LoaderObject("") {
            public World world() {
                return w;
            }
        };
        racer.m_ChallengeRMS = new ChallengeRMS();
        // the menu background, rendered once from the /back scene that is not shipped
        CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_MENUBACKGROUND_LAYOUT] = Image.createImage(320, 240);
        // Each test starts outside the pause menu.
        racer.m_bGameInPauseMenu = false;
    }
}

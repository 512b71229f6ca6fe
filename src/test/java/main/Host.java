package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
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

    static MIDlet midlet;

    /** Starts the host and the game, and waits for the start screen. */
    static CartoonRacer launch() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "320", "240", "main.GameMIDlet",
                "--propertiesjad", "target/racer.jad"});
        midlet = MIDletBridge.getCurrentMIDlet();
        CartoonRacer racer = null;
        for (int i = 0; i < 500 && racer == null; i++) {
            Thread.sleep(10);
            racer = (CartoonRacer) Display.getDisplay(midlet).getCurrent();
        }
        return racer;
    }

    /** launch(), then the start screen's answer (left soft key Yes, right No), then the end. */
    static CartoonRacer start(boolean sound) throws InterruptedException {
        CartoonRacer racer = launch();
        racer.keyPressed(sound ? -6 : -7);
        racer.keyReleased(sound ? -6 : -7);
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        return racer;
    }

    /** One frame painted off screen: the canvas's own update and 2D drawing. */
    static Image frame(CartoonRacer racer) {
        Image image = Image.createImage(320, 240);
        racer.paint(image.getGraphics());
        return image;
    }

    /** The colour of one pixel of a frame. */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}

package main;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMIDletTest {

    /** Yes and No run the game's own path: the intro load, then the missing scene ends the MIDlet. */
    @Test
    public void startScreenAnswersSoundThenTheMissingIntroEndsTheMIDlet() throws Exception {
        CartoonRacer racer = Host.start(true);
        assertTrue(GameSettings.m_bSound);
        assertEquals(0, racer.getGameState());
        // The current MIDlet is no longer the launched one, because the missing intro scene ended
        // it.
        assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());

        racer = Host.start(false);
        assertFalse(GameSettings.m_bSound);
        assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
        // Credits substitute this version string for "$0".
        assertEquals("1.0.0", GameMIDlet.APPLICATION_VERSION);
    }

    /** The host's hide and show pause a running game; the left soft key resumes it. */
    @Test
    public void hideAndShowPauseTheGameAndTheLeftSoftKeyResumesIt() throws Exception {
        CartoonRacer racer = Host.launch();
        racer.showNotify();
        // Before the game is paused, the pixel at (10, 10) is black.
        assertEquals(0x000000, Host.pixel(Host.frame(racer), 10, 10));

        racer.hideNotify();
        racer.showNotify();
        // Hiding and then showing the canvas paints the pause fill.
        assertEquals(Platform.PAUSEAPP_BG_FILL_COLOR, Host.pixel(Host.frame(racer), 10, 10));
        racer.keyPressed(-7);
        // The right soft key keeps the game paused.
        assertEquals(Platform.PAUSEAPP_BG_FILL_COLOR, Host.pixel(Host.frame(racer), 10, 10));
        racer.keyPressed(-6);
        assertEquals(0x000000, Host.pixel(Host.frame(racer), 10, 10));
        assertEquals(-2, racer.getGameState());
    }
}

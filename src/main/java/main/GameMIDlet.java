package main;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts: it creates the game canvas, runs the frame loop and hands the
 * host's pause, resume and destroy on to the canvas.
 */
public class GameMIDlet extends MIDlet implements Runnable {

    /**
     * The suite's version, read from the MIDlet-Version application property at start.
     */
    public static String APPLICATION_VERSION = null;

    private CartoonRacer m_Canvas = null;
    private boolean m_bRunning = false;
    private boolean m_bPaused = false;

    /**
     * The first call creates the canvas and starts the loop; a later call resumes after pauseApp.
     */
    protected void startApp() {
        // The host calls startApp again after each pause, so the canvas is made only on the first
        // call.
        if (m_Canvas == null) {
            APPLICATION_VERSION = getAppProperty("MIDlet-Version");
            m_Canvas = new CartoonRacer(this);
            m_Canvas.startApp(true);
            m_bRunning = true;
            // m_bRunning is set before the thread starts; otherwise run would find it false and
            // end at once.
            new Thread(this).start();
        } else {
            applicationResume();
        }
    }

    protected void pauseApp() {
        applicationPause();
    }

    /**
     * Pauses a running game only, once.
     */
    public void applicationPause() {
        // The host may pause more than once in a row; the canvas hears only the first.
        if (m_bRunning && !m_bPaused) {
            m_bPaused = true;
            m_Canvas.pauseApp();
        }
    }

    /**
     * Resumes only a game that was paused, so the first show keeps the start screen.
     */
    public void applicationResume() {
        if (m_bPaused) {
            m_bPaused = false;
            m_Canvas.resumeApp();
        }
    }

    public void destroyApp(boolean unconditional) {
        // Clearing m_bRunning also ends the frame loop in run, and a second destroy does nothing.
        if (m_bRunning) {
            m_bRunning = false;
            m_Canvas.destroyApp(unconditional);
            notifyDestroyed();
        }
    }

    /**
     * The frame loop: one executeOnce a frame until the MIDlet ends.
     */
    public void run() {
        while (m_bRunning) {
            m_Canvas.executeOnce();
            try {
                // A 10 ms sleep each frame gives the host time; an interruption only cuts that
                // sleep short.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
            }
        }
    }
}

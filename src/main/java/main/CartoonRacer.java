/*
 * Runs a 3D racing game on a MIDP Canvas as one state machine keyed by the integer m_iGameState.
 * executeOnce measures the frame time and forces a repaint. paint then runs updateBeforeRender for
 * input and state changes, renders the M3G world into the current viewport, draws the 2D layer and
 * soft keys, and advances the time counters. The prepare and launch methods set up worlds, menus,
 * dialogs, commands and music, then call changeMode, which resets the per-state clock. Races are
 * built from asynchronously loaded worlds in a fixed order and torn down together by destroyRace.
 * Key, pointer and command events branch on the same state.
 */
package main;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;

/**
 * Most state-changing methods are synchronized on this instance. paint takes the same monitor
 * around paintAll, and the music timer task takes it in run, so a synchronized transition cannot
 * run in the middle of a frame.
 */
public class CartoonRacer extends Canvas {

    /**
     * These three touch-pad flags are recomputed only in state 114 by updateBeforeRender, from the
     * touch regions. processInGameKeyboard ORs them with the matching KeyState flags, so a touch
     * and a key steer or brake the same way.
     */
    public static boolean ms_bLeftButtonPressed;
    public static boolean ms_bRightButtonPressed;
    public static boolean ms_bBreakButtonPressed;
    // ************* debugging *****************************
    public static boolean ON_EMULATOR = true;
    public static boolean SUN_EMULATOR = false;
    /**
     * Gates the debug log written in uploadingWasSuccess.
     */
    public static boolean DEBUG = false;
    /**
     * When true, paintAll and draw2D time the update, 3D render, race HUD and 2D phases into the
     * m_iTiempo fields and call showConsoleInfo after drawing.
     */
    public static boolean CONSOLE = false;
    /**
     * When true, exceptions thrown by updateBeforeRender or draw2D are caught and dropped so the
     * frame still finishes. In this mode the update is also skipped on frames whose delta is 0.
     */
    public static boolean USE_TRY = false;
    public static final boolean TRACE_ERROR = false;
    /**
     * Number of updateCamera frames the camera stays lifted after the user car launches a rocket.
     * Each frame adds countdown*0.03 to y and countdown*0.02 to z, then decrements, so the first
     * frame lifts y by 0.15 and the fifth by 0.03.
     */
    public static final int ROCKET_COUNTDOWN = 5;
    public static final boolean ONLY_ONE_BACKGROUND = true;
    /**
     * Yaw the start sweep begins from. State 112 adds 0.023562 per frame until the angle reaches
     * -0.005, which from -0.7854 takes 34 frames before the countdown starts.
     */
    public static final float INITIAL_START_ANGLE = -0.7854f;  // 45 degrees
    /**
     * Used as an upper bound, not a minimum: in states 114 and above executeOnce clamps larger
     * deltas to it. A 400 ms stall therefore advances the race by only 175 ms.
     */
    public static final int MIN_DELTATIME_TO_BE_PLAYABLE = 175;
    /**
     * Owner MIDlet, used for the Display, pause and resume forwarding, destroyApp and the
     * MIDlet-Version property.
     */
    public GameMIDlet m_midlet = null;
    /**
     * Set in initApp. paintAll and generateBackgroundImage use it in bind, viewport, render,
     * release order; skipping releaseTarget would leave the Graphics bound.
     */
    public Graphics3D ms_g3d = null;
    // ********* current time in ms *********
    private int m_currentTime = 0;
    private int m_iDemoTime = 0;
    /**
     * Race clock in ms. paintAll advances it only in state 114, and resetRace zeroes it. The HUD
     * derives the shown time from it in updateCarsAndMore and resetRace.
     */
    private int m_iRaceTime = 0;
    /**
     * Time limit of a bomb chase, chosen in resetRace from the challenge constant or
     * GameSettings.m_iBombChaseType. The HUD shows m_iBombChaseTime - m_iRaceTime as remaining
     * time.
     */
    private int m_iBombChaseTime = 0;
    private int m_iSkidTime = 0;
    /**
     * Countdown clock in ms. paintAll advances it only in state 113, and preparePlayCountDown
     * zeroes it. drawCountDown and the state 113 update read it.
     */
    private int m_iCountDownTime = 0;
    /**
     * Wall-clock time of the previous executeOnce. 0 means no previous frame; changeMode sets
     * that, so the first frame of every state gets a delta of 0.
     */
    private long m_lastFrame;
    /**
     * Milliseconds since the previous frame, clamped during racing, consumed by updateBeforeRender
     * and added to the clocks in paintAll.
     */
    private int m_deltaTime;
    /**
     * Holds the value World.animate returns, the validity interval M3G reports for the animated
     * world.
     */
    private int m_iValidity;
    /**
     * This and the next three fields hold millisecond durations measured only when CONSOLE is
     * true: 2D drawing, race HUD, 3D render and updateBeforeRender.
     */
    private int m_iTiempo2D = 0;
    private int m_iTiempoSR = 0;
    private int m_iTiempo3D = 0;
    private int m_iTiempoUBR = 0;
    /**
     * Track whose best times the personal best-times menu opens on, passed to CircuitsMenu there.
     */
    private int m_iTrackForBestTimes;
    /**
     * Set by prepareMenuInGamePause and cleared by backToRace, resetRace and destroyRace. While
     * set, the help and settings menus return to the pause menu, loadRacerChallenge parks the race
     * world instead of dropping it, and paintAll renders 3D only in a few dialog states.
     */
    public boolean m_bGameInPauseMenu;
    /**
     * Set by drawLoading and cleared at the start of draw2D. drawSoftKeys returns at once while it
     * is set, so soft keys are neither drawn nor slid on loading screens.
     */
    public boolean m_bWaiting;
    /**
     * processMenuKeyboard ignores all input while this is false.
     */
    public boolean m_bNoKeyForSuppressKeyEvent = true;
    public World m_world = null;
    /**
     * Race world parked while another world is shown, either from the pause menu or from the
     * play-again dialog. backToRace, letsPlayAgain and dontWantToPlayAgain put it back into
     * m_world.
     */
    public World m_raceworldsafecoy = null;
    /**
     * State saved by pauseApp and restored by finishResumingApp.
     */
    private int m_oldGameState;
    /**
     * Race state (113 or 114) saved when the race is paused from commandAction. backToRace returns
     * to it.
     */
    private int m_oldInRaceGameState;
    /**
     * Clock value saved on application pause and on race pause. changeMode restores it when asked
     * to enter the state that is already current.
     */
    private int m_oldCurrentTime;
    /**
     * Race kind, -1 until chosen. prepareHelpQuickRace maps it to state 75 + kind, and only states
     * 75 to 78 have a help text there.
     */
    private int m_iKindOfRace = -1;
    /**
     * Viewport rectangle used by paintAll and for the camera aspect ratio. setViewportValues keeps
     * the height at 1 or more, so the width/height division cannot divide by zero.
     */
    public int m_iClipWidth = 0;
    public int m_iPosX = 0;
    public int m_iClipHeight = 0;
    public int m_iPosY = 0;
    /**
     * The only Sound object held here; loadSound destroys the previous one before creating the
     * next.
     */
    private Sound m_sound = null;
    /**
     * Set when the start sound is played during the countdown. updateRace then loads the race
     * music once m_iRaceTime reaches WAIT_TIME_TO_LOAD_IN_RACE_SOUND and clears the flag, so the
     * music is loaded once per start.
     */
    private boolean m_bSoundStartRace = false;
    /**
     * True from preparePlayRacing until drawGo erases its text, which happens once the race clock
     * passes 1500 ms.
     */
    private boolean m_bGo = false;
    /**
     * When true, draw2D repaints menu titles and the race top band in full, then clears the flag
     * at its end. resumeApp and launchDlgBubble set it so the next frame redraws everything.
     */
    public static boolean bRedrawFullInGameInterface = true;
    public Image m_layerImage = null;
    /**
     * Loaded once in startApp; a load failure is swallowed and leaves it null.
     */
    public static Image ms_CalaveraImage;
    public Graphics m_layerImageGC = null;

    /**
     * Creates the yes/no commands only when missing. removeCanvasCommands calls removeCommand on
     * both without a null check, so this must have run before the first removeCanvasCommands.
     */
    public void initYesNoCommands() {
        if (TData.yesCommand == null) {
            TData.yesCommand = new Command(LanguageManager.GetString("M31"), Command.OK, 3);
        }
        if (TData.noCommand == null) {
            TData.noCommand = new Command(LanguageManager.GetString("M32"), Command.BACK, 3);
        }
    }

    /**
     * Builds every other command with a label looked up by resource ID, so LanguageManager.Init
     * must already have run. The command type decides the soft key: addCommand puts OK, HELP and
     * ITEM on the left and SCREEN, BACK, CANCEL and EXIT on the right.
     */
    public void initCommands() {
        initYesNoCommands();
        TData.skipCommand = new Command(LanguageManager.GetString("M84"), Command.ITEM, 3);
        TData.quitCommand = new Command(LanguageManager.GetString("M8"), Command.EXIT, 1);
        TData.cancelCommand = new Command(LanguageManager.GetString("M80"), Command.CANCEL, 1);
        TData.backCommand = new Command(LanguageManager.GetString("M83"), Command.BACK, 2);
        TData.exitraceCommand = new Command(LanguageManager.GetString("M190"), Command.BACK, 2);
        TData.selectCommand = new Command(LanguageManager.GetString("M14"), Command.ITEM, 3);
        TData.okCommand = new Command(LanguageManager.GetString("M82"), Command.OK, 3);
        TData.helpCommand = new Command(LanguageManager.GetString("M6"), Command.HELP, 3);
        TData.raceCommand = new Command(LanguageManager.GetString("M82"), Command.ITEM, 3);
        TData.pauseCommand = new Command(LanguageManager.GetString("M86"), Command.ITEM, 3);
        TData.continueCommand = new Command(LanguageManager.GetString("M42"), Command.ITEM, 3);
        TData.nextCharSetCommand = new Command(LanguageManager.GetString("M85"), Command.SCREEN, 3);
        TData.uploadCommand = new Command(LanguageManager.GetString("M24"), Command.ITEM, 3);
        TData.changeCommand = new Command(LanguageManager.GetString("M17"), Command.OK, 3);
        // The two empty-label commands fill both soft keys during a race. Either soft key then
        // reaches commandAction in states 113 and 114, which opens the pause menu.
        TData.emptyleftCommand = new Command("", Command.BACK, 2);
        TData.emptyrightCommand = new Command("", Command.OK, 3);
    }

    /**
     * Makes the canvas full screen and current at construction. Everything else waits for startApp
     * and for initApp, which runs once the intro world has loaded.
     */
    public CartoonRacer(GameMIDlet m) {
        m_midlet = m;
        setFullScreenMode(true);
        Display.getDisplay(m_midlet).setCurrent(this);
        TData.SetDisplay(Display.getDisplay(m_midlet));
    }

    /**
     * Cancels any pending music restart, saves the state and clock for finishResumingApp, and
     * stops the music if it is playing.
     */
    public void pauseApp() {
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        m_oldGameState = m_iGameState;
        m_oldCurrentTime = m_currentTime;
        if (GameSettings.m_bSound) {
            if (m_sound != null) {
                if (m_sound.getState() == Player.STARTED) {
                    m_sound.stop();
                }
            }
        }
    }

    private boolean mNeedsResume = false;
    private boolean mStartApp = false;

    /**
     * Only raises flags. paintAll shows the pause screen while mNeedsResume is set, and the next
     * left soft key or select press calls finishResumingApp.
     */
    public void resumeApp() {
        bRedrawFullInGameInterface = true;
        mNeedsResume = true;
    }

    protected void showNotify() {
        m_midlet.applicationResume();
    }

    protected void hideNotify() {
        m_midlet.applicationPause();
    }

    /**
     * Clears action keys so the key that ended the pause screen does not also act in the game.
     * With sound on, it schedules doSoundStuff 2000 ms ahead when no timer is pending; if one is
     * pending, it cancels it and schedules nothing. changeMode with the saved state hits the
     * same-state branch and restores the saved clock.
     */
    private void finishResumingApp() {
        mNeedsResume = false;
        KeyState.resetActionKeys();
        if (GameSettings.m_bSound) {
            if (myTimer == null) {
                myTimer = new Timer();
                myTimer.schedule(new doSoundStuff(this), 2000L);
            } else {
                myTimer.cancel();
                myTimer = null;
            }
        }
        changeMode(m_oldGameState);
    }

    /**
     * Non-null only while a delayed music restart is pending; doSoundStuff.run nulls it under the
     * racer's monitor.
     */
    private Timer myTimer = null;

    // Restarts the music a while after the application is resumed
    private static class doSoundStuff extends TimerTask {
        private final CartoonRacer racer;

        private doSoundStuff(CartoonRacer racer) {
            this.racer = racer;
        }

        /**
         * Holds the racer's monitor, the same one paint and the synchronized transitions use, so
         * the sound swap cannot overlap a frame. In state 114 it reloads the race music; otherwise
         * it plays the menu music only when no race car exists and the state is beyond 1.
         */
        public void run() {
            synchronized (racer) {
                // The timer ends with its one task, so its thread ends too.
                if (racer.myTimer != null) {
                    racer.myTimer.cancel();
                }
                racer.myTimer = null;
                if (GameSettings.m_bSound) {
                    if (racer.m_iGameState == 114) {
                        racer.loadKindOfRaceSound();
                    } else {
                        if (racer.m_UserCar == null && racer.m_iGameState > 1) {
                            racer.loadSound(0);
                            if (racer.m_sound != null) {
                                racer.m_sound.play();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The argument is not read. mStartApp makes paintAll draw the start screen and makes
     * keyPressed treat keys as the sound yes/no choice. prepareEnableSounds initializes the
     * language and enters state -2.
     */
    public void startApp(boolean b) {
        mStartApp = true;
        try {
            ms_CalaveraImage = Image.createImage("/calavera.png");
        } catch (Exception ex) {
        }
        TData.SetCanvas(this);
        KeyState.Init();
        prepareEnableSounds();
        TouchScreenCheck();
        Platform.SetLightOn();
    }

    /**
     * Clears the cached start-screen strings and sets up the 3D instance, the race structures,
     * sounds and commands. The image array is created once, but every slot is nulled on each call,
     * so images are reloaded lazily by the load methods.
     */
    private void initApp() {
        mStartSKRightStr = null;
        mStartSKLeftStr = null;
        mStartTextStr = null;

        TData.Init();
        setViewportValues(0, 0, Platform.SCREEN3D_WIDTH, Platform.SCREEN3D_HEIGHT);
        ms_g3d = Graphics3D.getInstance();

        if (m_Image == null) {
            m_Image = new Image[N_LAYOUT_IMAGES];
        }

        m_tRaceInfo = new TRaceInfo();
        m_tRaceTimes = new TRaceTimes();
        m_tCamera = new TCamera();

        int iIndex = m_Image.length;
        while (--iIndex >= 0) {
            m_Image[iIndex] = null;
        }

        Sound.Init();
        initCommands();
    }

    public World getWorld() {
        return m_world;
    }

    public int getDeltaTime() {
        return m_deltaTime;
    }

    /**
     * Outside weapons races, it resumes the current sound unless it is ID 1, the one
     * preparePlayCountDown loads. In weapons races, a matching ID is resumed; ID 1 is left alone;
     * otherwise the requested sound replaces the current one when the current one is stopped, when
     * 4 is requested, or when 2 is playing and 3 is requested. So a request for 3 over a playing 2
     * switches, but a request for 2 over a playing 3 does nothing.
     */
    public void manageInRaceSound(int iID) {
        if (!GameSettings.m_bSound) {
            return;
        }
        if (m_sound == null) {
            return;
        }

        if (m_iKindOfRace != TData.WEAPONS) {
            if (m_sound.getID() != 1) {
                if (m_sound.getState() != Player.STARTED) {
                    m_sound.play();
                }
            }
        } else {
            if (m_sound.getID() == iID) {
                if (m_sound.getState() != Player.STARTED) {
                    m_sound.play();
                }
            } else {
                if (m_sound.getID() == 1) {
                    // the countdown sound is left alone
                } else if (m_sound.getState() != Player.STARTED || iID == 4 || (m_sound.getID() == 2 && iID == 3)) {
                    loadSound(iID);
                    if (m_sound != null) {
                        m_sound.play();
                    }
                }
            }
        }
    }

    /**
     * Destroys and releases the old player and runs a collection before building the new one, so
     * two players are never held at once.
     */
    public void loadSound(int iID) {
        if (m_sound != null) {
            m_sound.destroy(false);
            m_sound = null;
            Platform.SystemGc();
            m_sound = new Sound(iID);
        } else {
            m_sound = new Sound(iID);
        }
    }

    public Sound getSound() {
        return m_sound;
    }

    /**
     * Frees the four arrow images; loadImagesForEnterInitials recreates any that are null.
     */
    public void unloadImagesForEnterInitials() {
        m_Image[INDEX_IMAGE_ARROW_180_UP] =
                m_Image[INDEX_IMAGE_ARROW_180_DOWN] =
                m_Image[INDEX_IMAGE_ARROW_UP] =
                m_Image[INDEX_IMAGE_ARROW_DOWN] = null;
    }

    /**
     * The rotated variants are derived from the plain arrows, so the plain ones are loaded first.
     * An IOException stops the sequence and leaves the remaining slots null.
     */
    public synchronized void loadImagesForEnterInitials() {
        try {
            if (m_Image[INDEX_IMAGE_ARROW_UP] == null) {
                m_Image[INDEX_IMAGE_ARROW_UP] = Image.createImage("/arrow_up.png");
            }

            if (m_Image[INDEX_IMAGE_ARROW_DOWN] == null) {
                m_Image[INDEX_IMAGE_ARROW_DOWN] = Image.createImage("/arrow_down.png");
            }

            if (m_Image[INDEX_IMAGE_ARROW_180_UP] == null) {
                m_Image[INDEX_IMAGE_ARROW_180_UP] =
                        Image.createImage(m_Image[INDEX_IMAGE_ARROW_UP],
                        0,
                        0,
                        m_Image[INDEX_IMAGE_ARROW_UP].getWidth(),
                        m_Image[INDEX_IMAGE_ARROW_UP].getHeight(),
                        Sprite.TRANS_ROT180);
            }

            if (m_Image[INDEX_IMAGE_ARROW_180_DOWN] == null) {
                m_Image[INDEX_IMAGE_ARROW_180_DOWN] =
                        Image.createImage(m_Image[INDEX_IMAGE_ARROW_DOWN],
                        0,
                        0,
                        m_Image[INDEX_IMAGE_ARROW_DOWN].getWidth(),
                        m_Image[INDEX_IMAGE_ARROW_DOWN].getHeight(),
                        Sprite.TRANS_ROT180);
            }
        } catch (IOException e) {
        }
    }

    public void unloadImagesForMenuBackground() {
        m_Image[INDEX_IMAGE_MENUBACKGROUND_LAYOUT] = null;
    }

    public void unloadImagesForMenu() {
    }

    /**
     * Loads only the slots that are null, so calling this on every menu change costs nothing once
     * they exist. An IOException leaves the remaining slots null.
     */
    public synchronized void loadImagesForMenu() {
        try {
            if (m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP] == null) {
                m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP] =
                        Image.createImage("/banda_superior.png");
            }
            if (m_Image[INDEX_IMAGE_MENU_LEFT] == null) {
                m_Image[INDEX_IMAGE_MENU_LEFT] = Image.createImage("/hueso1.png");
            }
            if (m_Image[INDEX_IMAGE_MENU_RIGHT] == null) {
                m_Image[INDEX_IMAGE_MENU_RIGHT] = Image.createImage("/hueso2.png");
            }
        } catch (IOException e) {
        }
    }

    /**
     * Stores the viewport used by paintAll and, when a world exists, sets its active camera's
     * aspect ratio. For example 320 by 104 gives 320/104 = 3.077. A height of 0 is stored as 1.
     */
    public void setViewportValues(int iX, int iY, int iWidth, int iHeight) {
        m_iPosX = iX;
        m_iPosY = iY;
        m_iClipWidth = iWidth;
        m_iClipHeight = iHeight == 0 ? 1 : iHeight;

        if (m_world != null) {
            if (m_iClipHeight > 0) {
                Utils.setAspectRatioActiveCamera(m_world, ((float) m_iClipWidth) / (float) m_iClipHeight);
            }
        }
    }

    /**
     * Takes the loaded intro world and stretches its background over the screen in BORDER mode
     * with a full-image crop. It collects the four head nodes that manageAnimation swaps at 3250,
     * 6500 and 9750 ms, with only the first visible at start. The fading mesh moves to layer 1 so
     * M3G draws it after layer-0 geometry.
     */
    public synchronized void launchIntro() {
        m_world = null;
        m_world = m_LoaderIntro.world();

        // Use the plain image mode so the background is scaled over the whole screen
        int ih = m_world.getBackground().getImage().getHeight();
        int iw = m_world.getBackground().getImage().getWidth();
        m_world.getBackground().setImageMode(Background.BORDER, Background.BORDER);
        m_world.getBackground().setCrop(0, 0, iw, ih);

        // Start the fade in and stop the sun animation
        Utils.startAnimation(m_world, TData.DEFAULT_ANIM, 0);
        Utils.stopAnimation(m_world, TData.INTRO_FADING_ANIM);

        // Take the racer heads of the intro
        m_IntroHeads = new Node[4];
        m_IntroHeads[0] = (Node) m_world.find(TData.HEAD1);
        m_IntroHeads[1] = (Node) m_world.find(TData.HEAD2);
        m_IntroHeads[2] = (Node) m_world.find(TData.HEAD3);
        m_IntroHeads[3] = (Node) m_world.find(TData.HEAD4);

        ((Mesh) m_world.find(TData.FADING_MESH)).getAppearance(0).setLayer(1);
        m_IntroHeads[0].setRenderingEnable(true);

        m_IntroHeads[1].setRenderingEnable(false);
        m_IntroHeads[2].setRenderingEnable(false);
        m_IntroHeads[3].setRenderingEnable(false);
        if (GameSettings.m_bSound) {
            if (m_sound != null) {
                m_sound.play();
            }
        }
    }

    /**
     * Initializes strings for language "en" from the jar root before any label is looked up, then
     * enters state -2, where updateBeforeRender polls the intro loader after 200 ms.
     */
    public synchronized void prepareEnableSounds() {
        LanguageManager.Init("/", "en", m_midlet);

        changeMode(-2);
    }

    /**
     * Stores the player's sound choice and enters state 0, whose update keeps polling
     * manageLoadIntroFiles.
     */
    public synchronized void prepareSetSoundAndContinue(boolean bSound) {
        GameSettings.m_bSound = bSound;
        changeMode(0);
    }

    /**
     * The first call starts loading the intro world. Later calls advance to the logo only when
     * loading has finished, the state is 0 and more than 200 ms have passed in it. It is polled
     * both from the start screen and from states -2 and 0.
     */
    public synchronized void manageLoadIntroFiles() {
        if (m_LoaderIntro == null) {
            // load introduction world
            m_LoaderIntro = new LoaderObject("/carintro", 0, 0);
        } else {
            if (m_LoaderIntro.finished()) {
                if (m_iGameState == 0) {
                    if (m_currentTime > 200) {
                        prepareKitmakerLogo();
                    }
                }
            }
        }
    }

    /**
     * Runs initApp and loads settings, then shows the logo in state 1 for KITMAKER_TIME. The menu
     * music is loaded here so launchIntro can start it. A missing intro world ends the game.
     */
    public synchronized void prepareKitmakerLogo() {
        initApp();
        m_GameSettingsRMS = new GameSettings();
        if (m_GameSettingsRMS == null) {
            exitGame();
            return;
        }
        if (m_LoaderIntro.world() == null) {
            exitGame();
            return;
        }
        try {
            ms_vKitmakerLogo = Image.createImage("/kitmaker.png");
        } catch (Exception ex) {
        }

        if (GameSettings.m_bSound) {
            loadSound(0);
        }

        changeMode(1);
    }

    // Splash screen
    public synchronized void prepareSplashScreen() {
        // A failed load is swallowed and leaves the image null. State 2 lasts SPLASHSC_TIME before
        // the intro animation.
        try {
            ms_vSplashScreen = Image.createImage("/cover.png");
        } catch (Exception ex) {
        }
        changeMode(2);
    }

    /**
     * Adds the skip command, which commandAction turns into prepareIntroAnim4 during states 3 to
     * 5.
     */
    public synchronized void prepareIntroAnim() {
        launchIntro();
        setViewportValues(0, 0, Platform.SCREEN3D_WIDTH, Platform.SCREEN3D_HEIGHT);
        addCommand(TData.skipCommand);
        changeMode(3);
    }

    boolean gameInPauseMenu() {
        return m_bGameInPauseMenu;
    }

    /**
     * Outside the pause menu the world is dropped so the menu draws over no 3D scene. From the
     * pause menu the race world is kept so backToRace can resume it.
     */
    public synchronized void prepareMenuSettings() {
        if (!m_bGameInPauseMenu) {
            m_world = null;
        }

        loadImagesForMenu();
        removeCanvasCommands();
        addCommand(TData.selectCommand);
        addCommand(TData.backCommand);
        m_CurrentMenu = new SettingsMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP]);
        changeMode(30);
    }

    public synchronized void prepareMenuHelp() {
        if (!m_bGameInPauseMenu) {
            m_world = null;
        }

        loadImagesForMenu();
        removeCanvasCommands();
        addCommand(TData.okCommand);
        addCommand(TData.backCommand);
        m_CurrentMenu = new HelpMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP]);
        changeMode(27);
    }

    /**
     * State 99 renders no 3D in paintAll. The flag set here changes how later menus, dialogs and
     * loadRacerChallenge behave until backToRace or destroyRace clears it.
     */
    public synchronized void prepareMenuInGamePause() {
        loadImagesForMenu();
        removeCanvasCommands();
        addCommand(TData.selectCommand);
        m_CurrentMenu = new InGamePauseMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP]);
        m_bGameInPauseMenu = true;
        changeMode(99);
    }

    /**
     * Shows the racers world behind the circuit menu; no commands are changed here.
     */
    public synchronized void prepareMenuCircuits() {
        m_world = null;
        m_world = m_LoaderRacers.world();
        m_CurrentMenu = new CircuitsMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP], -1);
        changeMode(24);
    }

    public synchronized void prepareMenuRider() {
        setViewportValues(0, 0, Platform.SCREEN3D_WIDTH, Platform.SCREEN3D_HEIGHT);
        unloadImagesForMenu();
        m_world = null;
        m_world = m_LoaderRacers.world();
        m_CurrentMenu = new RiderMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP]);
        changeMode(23);
    }

    public synchronized void prepareBestTimesMenu() {
        removeCanvasCommands();
        loadImagesForMenu();

        m_world = null;

        addCommand(TData.okCommand);
        addCommand(TData.backCommand);
        m_CurrentMenu = new BestTimesMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP]);
        changeMode(25);
    }

    /**
     * Follows the pattern used by most dialogs here. If the racers world is not loaded, it is
     * preloaded with this dialog's state as the target, and prepareResumeFromPreloadRacers calls
     * this method again once loading finishes.
     */
    synchronized void prepareDlgExitGame() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(55);
        } else {
            loadRacerChallenge();
            removeCanvasCommands();
            addCommand(TData.yesCommand);
            addCommand(TData.noCommand);
            launchDlgBubble(LanguageManager.GetString("M26"), 55);
        }
    }

    synchronized void prepareDlgDeleteRecordsConfirmation() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(63);
        } else {
            loadRacerChallenge();
            removeCanvasCommands();
            addCommand(TData.yesCommand);
            addCommand(TData.noCommand);
            launchDlgBubble(LanguageManager.GetString("M191"), 63);
        }
    }

    void setTrackForBestTimes(int aTrack) {
        m_iTrackForBestTimes = aTrack;
    }

    /**
     * Rebuilds the personal-times list and shows the racers world through the selection camera,
     * with the scene, sprites and fading nodes hidden. The backforselect image is loaded once and
     * cached in m_I2DBackForSelect.
     */
    synchronized void prepareBestTimesMenuPersonal() {
        removeCanvasCommands();
        unloadImagesForMenu();
        if (m_LoaderRacers == null) {
            preparePreloadRacers(19);
        } else {
            if (m_tPersonalTimes != null) {
                m_tPersonalTimes.destroy();
                m_tPersonalTimes = null;
            }
            m_tPersonalTimes = new TTimesRecordVector();

            m_world = m_LoaderRacers.world();

            Background aBack = m_world.getBackground();
            if (m_I2DBackForSelect == null) {
                m_I2DBackForSelect = (Image2D) Utils.LoadScene("/backforselect");
            }
            aBack.setImage(m_I2DBackForSelect);
            aBack = null;

            ((Node) m_world.find(TData.SCENE)).setRenderingEnable(false);
            ((Node) m_world.find(TData.ALL_THE_SPRITES)).setRenderingEnable(false);
            ((Node) m_world.find(TData.FADING)).setRenderingEnable(false);
            m_world.setActiveCamera((Camera) m_world.find(TData.CAMERA_SELECTION));

            setViewportValues(0, 0, Platform.SCREEN3D_WIDTH, Platform.SCREEN3D_HEIGHT);

            m_CurrentMenu = new CircuitsMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP], m_iTrackForBestTimes);
            changeMode(26);
        }
    }

    /**
     * Loads sound 1, which the state 113 update plays after SINCRO_COUNTDOWN. The camera yaw and
     * every head are turned back to straight ahead before the countdown state starts.
     */
    void preparePlayCountDown() {
        m_bSoundStartRace = false;
        m_bGo = false;
        if (GameSettings.m_bSound) {
            loadSound(1);
        }

        m_tCamera.oYaw.angle = 0f;
        Symbian.transform_setOrientation(m_tCamera.hYaw, m_tCamera.oYaw);

        m_iCountDownTime = 0;
        m_UserCar.updateBackHead(0f);
        if (m_AICar != null) {
            int iIndex = m_AICar.length;
            while (--iIndex >= 0) {
                m_AICar[iIndex].updateBackHead(0f);
            }
        }
        changeMode(113);
    }

    /**
     * Shifts the user car up once, enables the go text, and clears the touch-pad flag before
     * racing starts in state 114.
     */
    void preparePlayRacing() {
        m_UserCar.shiftGearUp();

        m_bGo = true;

        ms_bGamePadTouched = false;

        changeMode(114);
    }

    /**
     * Loads the arrow images the initials dialog draws, then opens it in state 81 with OK on the
     * left soft key and the next-character-set command on the right.
     */
    public synchronized void prepareEnterName() {
        removeCanvasCommands();
        loadImagesForEnterInitials();
        m_CurrentDialog = new EnterInitials(Platform.DIALOG_ENTER_INITIALS_X, Platform.DIALOG_ENTER_INITIALS_Y, Platform.FONT_DLG, this, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP],
                LanguageManager.GetString("M66"));
        addCommand(TData.okCommand);
        addCommand(TData.nextCharSetCommand);

        changeMode(81);
    }

    /**
     * The screen is cleared and the banner drawn only when the state is below 3 or the previous
     * state was above 9. Setting m_bWaiting stops drawSoftKeys for this frame. The spinner appears
     * in state 0 and in states 3 and above.
     */
    public void drawLoading(Graphics g) {
        if (m_iGameState < 3 || m_iGameStateAnt > 9) {
            g.setStrokeStyle(Graphics.SOLID);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            if (m_Image != null) {
                if (m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP] != null) {
                    g.drawImage(m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP], 160, 0, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

        m_bWaiting = true;

        if (m_iGameState >= 3 || m_iGameState == 0) {
            Utils.drawWaiting(g, 240);
        }
    }

    /**
     * Shows the go text during the first 1500 ms of the race clock. On the first frame after that,
     * it fills the text's box with the race colour, clears m_bGo so this happens once, and asks
     * the HUD to repaint.
     */
    public void drawGo(Graphics g) {
        Font aFont = g.getFont();
        g.setFont(Platform.FONT_SYSTEM_BOLD_LARGE);
        if (m_iRaceTime <= 1500) {
            g.setColor(0xFF0045);
            g.drawString(LanguageManager.GetString("M74"), 160, 96, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (m_bGo) {
            // clear the text only once
            m_bGo = false;
            int iCharsWidth = g.getFont().stringWidth(LanguageManager.GetString("M74"));
            int iCharHeight = g.getFont().getHeight();
            g.setColor(TData.RACE_RGB);
            // The box is centred on x 160 with its bottom at y 96, matching the text anchor. For
            // example a text 60 px wide is cleared from x 130 to 190.
            g.fillRect(160 - (iCharsWidth >> 1), 96 - iCharHeight, iCharsWidth, iCharHeight);
            m_Window.repaint();
        }
        g.setFont(aFont);
    }

    /**
     * Draws the countdown digit over a race-coloured box one digit wide, centred at x 160.
     */
    public void drawCountDown(Graphics g) {
        Font aFont = g.getFont();
        g.setFont(Platform.FONT_SYSTEM_BOLD_LARGE);

        // Integer division truncates, so with t = m_iCountDownTime - DIF_COUNTDOWN the digit is 3
        // for t from -300 to 999, 2 for 1000 to 1999 and 1 for 2000 to 2999. At 3000, i reaches 3
        // and nothing is drawn. For example t = 1500 gives i = 1 and the digit '2'.
        int i = (m_iCountDownTime - Platform.DIF_COUNTDOWN) / 1000;

        if (!(m_iCountDownTime - Platform.DIF_COUNTDOWN < -300 || i == 3)) {
            int iCharWidth = g.getFont().charWidth('0');
            int iCharHeight = g.getFont().getHeight();
            g.setColor(TData.RACE_RGB);
            g.fillRect(160 - (iCharWidth >> 1), 96 - iCharHeight, iCharWidth, iCharHeight);

            g.setColor(0xFF0045);
            g.drawChar((char) ('0' + (3 - (m_iCountDownTime - Platform.DIF_COUNTDOWN) / 1000)), 160, 96, Graphics.BOTTOM | Graphics.HCENTER);
        }
        g.setFont(aFont);
    }

    /**
     * Frees the racers world, the HUD window and the sound, and switches the backlight off.
     */
    public void destroyApp(boolean unconditional) {
        if (m_LoaderRacers != null) {
            m_LoaderRacers.destroy();
            m_LoaderRacers = null;
        }
        if (m_Window != null) {
            m_Window.destroy();
            m_Window = null;
        }
        Platform.SetLightOff();
        if (m_sound != null) {
            m_sound.destroy(true);
            m_sound = null;
        }
    }

    /**
     * removeCommand clears a soft key by command type, so removing the yes (OK) and no (BACK)
     * commands already empties both slots. The rest runs only once initCommands has created the
     * commands.
     */
    public void removeCanvasCommands() {
        removeCommand(TData.yesCommand);
        removeCommand(TData.noCommand);
        if (TData.skipCommand != null) {
            removeCommand(TData.skipCommand);
            removeCommand(TData.quitCommand);
            removeCommand(TData.backCommand);
            removeCommand(TData.cancelCommand);
            removeCommand(TData.exitraceCommand);
            removeCommand(TData.helpCommand);
            removeCommand(TData.okCommand);
            removeCommand(TData.selectCommand);
            removeCommand(TData.raceCommand);
            removeCommand(TData.changeCommand);
            removeCommand(TData.pauseCommand);
            removeCommand(TData.continueCommand);
            removeCommand(TData.nextCharSetCommand);
            removeCommand(TData.emptyleftCommand);
            removeCommand(TData.emptyrightCommand);
            removeCommand(TData.uploadCommand);
        }
        // Offsets of 2 shrink to 1 after one drawSoftKeys call, which is what processMenuKeyboard
        // waits for before accepting keys.
        m_iSKLDespla = m_iSKRDespla = 2;
    }

    /**
     * Every transition goes through here; it resets frame timing so the new state's first delta is
     * 0.
     */
    public synchronized void changeMode(int mode) {
        // Re-entering the current state restores the clock saved by pauseApp or the race pause.
        if (mode == m_iGameState) {
            m_currentTime = m_oldCurrentTime;
        } else {
            // New states 4 to 8 keep the running clock, so the intro timeline continues across
            // states 3 to 7. This is why the thresholds in manageAnimation are cumulative.
            if (mode <= 3 || mode >= 9) {
                m_currentTime = 0;
            }
        }
        m_iGameStateAnt = m_iGameState;
        m_iGameState = mode;

        m_deltaTime = 0;
        m_lastFrame = 0L;
        // A collection is skipped only when entering states 114 to 116 from a state no higher than
        // 116, so racing and the finish do not stall on it.
        if (m_iGameState < 114
                || m_iGameStateAnt > 116) {
            Platform.SystemGc();
        }
    }

    /**
     * Left takes priority over right. Steering while in gear 0 shifts up first, so steering alone
     * gets the car moving. Fire uses the power-up once per press through the repeat flag.
     */
    public void processInGameKeyboard() {
        if (KeyState.m_leftPressed || ms_bLeftButtonPressed) {
            m_UserCar.turnLeft();
            if (m_UserCar.getGear() == 0) {
                m_UserCar.shiftGearUp();
            }
            KeyState.updateActions();
        } else if (KeyState.m_rightPressed || ms_bRightButtonPressed) {
            m_UserCar.turnRight();
            if (m_UserCar.getGear() == 0) {
                m_UserCar.shiftGearUp();
            }
            KeyState.updateActions();
        }

        if (KeyState.m_downPressed || ms_bBreakButtonPressed) {
            m_UserCar.brake();
            KeyState.updateActions();
        }
        if (KeyState.m_softBrakePressed) {
            m_UserCar.softBrake();
            KeyState.updateActions();
        }
        if (KeyState.m_firePressed) {
            // the power up is used once per press
            if (!KeyState.m_firePressedRepeat) {
                KeyState.m_firePressedRepeat = true;
                m_UserCar.setUsePowerUp();
            }
            KeyState.releasefire();
        }

        if (KeyState.m_camSwitchPressed) {
            // Switches only from the front camera to the rear one. updateBeforeRender restores the
            // front camera as soon as the switch key is no longer held.
            if (m_hInRaceCamera == m_Camera[0]) {
                setRearCamera();
            }
            KeyState.updateActions();
        }
    }

    /**
     * Updates in order: user car, camera, AI cars, lap control, then the HUD values. The camera
     * step needs the user car's new yaw and speed.
     */
    public void updateCarsAndMore(int pDeltaTime) {
        CCar aCar = m_UserCar;
        aCar.updateDynamics(pDeltaTime, m_iRaceTime);
        // CAMERA
        if (m_iGameState == 116) {
            if (m_hInRaceCamera != m_Camera[0]) {
                restoreCamera();
            }

            if (m_iKindOfRace == TData.BOMB_CHASE) {
                // On the first finish frame of a bomb chase, the fade is 0. It is set to 1, the
                // device vibrates, and both cars and the track are hidden. Later frames pick a
                // random level from 0.45 to 1.0 for the flash draw2D paints.
                if (m_fBombFade == 0) {
                    m_fBombFade = 1f;
                    if (GameSettings.m_bVibra) {
                        m_UserCar.vibrate(0);
                        TData.GetDisplay().vibrate(TData.VIBRATE_TIME_FOR_BOMB);
                    }

                    m_UserCar.getSpinTransform().setRenderingEnable(false);
                    m_AICar[0].getSpinTransform().setRenderingEnable(false);

                    ((Node) m_world.find(m_tRaceInfo.iIDTrack)).setRenderingEnable(false);
                } else {
                    // flashing of the explosion
                    m_fBombFade = 0.45f + Utils.m_Random.nextFloat() * 0.55f;
                }
            }
            updateCameraFinishRace();
        } else {
            updateCamera();
        }

        // Other cars
        manageAI(pDeltaTime, m_iRaceTime);

        // The race clock stops outside state 114, so after the finish the lap control gets the
        // race time plus the time spent in state 116.
        if (!aCar.getHasFinishedRace()) {
            m_Lapcontrol.update(m_iRaceTime);
        } else {
            m_Lapcontrol.update(m_iRaceTime + m_currentTime);
        }

        m_Window.setSpeed(aCar.getSpeed());
        m_Window.setGear(aCar.getGear());
        m_Window.setGearPercent(aCar.getGearPercent());

        m_Window.setLap(m_Lapcontrol.getCurrentLap(TData.USER_CAR_INDEX));

        // A bomb chase shows the remaining time, for example 60000 - 15000 = 45000. A challenge
        // time trial counts down from CHALLENGE_TIME_TRIAL. Every other race shows elapsed time.
        int iRaceTime = m_iKindOfRace == TData.BOMB_CHASE ? m_iBombChaseTime - m_iRaceTime : (m_bChallenge && m_iKindOfRace == TData.TIME_TRIAL ? TData.CHALLENGE_TIME_TRIAL - m_iRaceTime : m_iRaceTime);

        m_Window.setRaceTime(iRaceTime);
    }

    public int getBombChaseTime() {
        return m_iBombChaseTime;
    }

    public void loadKindOfRaceSound() {
        loadSound(2);
    }

    public void updateRace(int pDeltaTime) {
        // Loads the race music once, after the countdown sound has started and the race clock has
        // reached WAIT_TIME_TO_LOAD_IN_RACE_SOUND.
        if (GameSettings.m_bSound && m_iRaceTime >= Platform.WAIT_TIME_TO_LOAD_IN_RACE_SOUND && m_bSoundStartRace) {
            m_bSoundStartRace = false;
            loadKindOfRaceSound();
        }

        updateCarsAndMore(pDeltaTime);

        if (m_UserCar.getHasFinishedRace()) {
            doStartToFinishRace();
        }
    }

    /**
     * Stops vibration and enters state 116. For a bomb chase it makes sure sound 4 is playing; the
     * inner lock on this is reentrant.
     */
    private synchronized void doStartToFinishRace() {
        m_UserCar.vibrate(0);

        if (m_iKindOfRace == TData.BOMB_CHASE) {
            // Make sure the end music is playing
            if (GameSettings.m_bSound) {
                synchronized (this) {
                    if (m_sound == null || (m_sound != null && m_sound.getID() != 4)) {
                        loadSound(4);
                        if (m_sound != null) {
                            m_sound.play();
                        }
                    }
                }
            }
        }

        changeMode(116);
    }

    /**
     * Skipped when the delta is 0, so manageAI(0, 0) in states 112 and 113 leaves the AI cars
     * untouched.
     */
    private void manageAI(int pDeltaTime, int iRaceTime) {
        // AI cars dynamics update
        if (m_AICar != null && pDeltaTime != 0) {
            int iIndex = m_AICar.length;
            while (--iIndex >= 0) {
                m_AICar[iIndex].updateDynamics(pDeltaTime, iRaceTime);
            }
        }
    }

    private void printInfo() {
        String s = "";
        for (int aIndex = 0; aIndex < 4; aIndex++) {
            s = "Racer " + (aIndex + 1) + "; ";
            for (int iIndice2 = 0; iIndice2 < 3; iIndice2++) {
                s = s + TData.m_fRIDER_ATTR_FACTOR[aIndex][iIndice2] + "\t";
            }
        }
    }

    /**
     * Does nothing unless this canvas is on screen, so the clocks stop while another Displayable
     * is shown.
     */
    public void executeOnce() {
        final Display display = Display.getDisplay(m_midlet);
        if (display.getCurrent() == this) {

            final long frm = System.currentTimeMillis();
            if (m_lastFrame == 0L) {
                m_deltaTime = 0;
            } else {
                m_deltaTime = (int) (frm - m_lastFrame);
            }

            // Only racing and later states clamp the delta; menus and loading take the full
            // elapsed time.
            if (m_iGameState >= 114) {
                if (m_deltaTime > MIN_DELTATIME_TO_BE_PLAYABLE) {
                    m_deltaTime = MIN_DELTATIME_TO_BE_PLAYABLE;
                }
            }

            m_lastFrame = frm;

            // serviceRepaints blocks until paint has run, so each call performs exactly one update
            // and draw.
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Releases both soft keys after every frame, so a soft key counts as pressed for at most one
     * frame.
     */
    public void paint(Graphics g) {
        synchronized (this) {
            paintAll(g);
        }

        KeyState.KeyReleased(Platform.DEVICE_KEY_LSK);
        KeyState.KeyReleased(Platform.DEVICE_KEY_RSK);
    }

    /**
     * Strings for the pause and start screens, looked up lazily on their first paint; initApp
     * clears the start ones.
     */
    private String mPauseAppTextStr = null;
    private String mPauseAppSKLeftStr = null;
    private String mStartTextStr = null;
    private String mStartSKLeftStr = null;
    private String mStartSKRightStr = null;
    private static final int PAUSEAPP_SKLEFTPOSX = 4;
    private static final int PAUSEAPP_SKPOSY = 240;
    private static final int PAUSEAPP_TEXT_BASE_X = 160;
    private static final Font PAUSEAPP_TEXT_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * On the first paint each string is only looked up and nothing is drawn; the labels appear
     * from the next frame on.
     */
    private void paintStartScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFF0045);

        if (mStartSKLeftStr == null) {
            mStartSKLeftStr = LanguageManager.GetString("M31");
        } else {
            g.drawString(mStartSKLeftStr, PAUSEAPP_SKLEFTPOSX, PAUSEAPP_SKPOSY,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        if (mStartSKRightStr == null) {
            mStartSKRightStr = LanguageManager.GetString("M32");
        } else {
            g.drawString(mStartSKRightStr, Platform.SoftKey_Right_PosX, PAUSEAPP_SKPOSY,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }

        g.setColor(0xffffff);
        if (mStartTextStr == null) {
            mStartTextStr = LanguageManager.GetString("M0");
        } else {
            g.drawString(mStartTextStr, PAUSEAPP_TEXT_BASE_X, 120,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Same lazy lookup as paintStartScreen; the text is the M42 string upper-cased.
     */
    private void paintPauseAppScreen(Graphics g) {
        g.setColor(Platform.PAUSEAPP_BG_FILL_COLOR);
        g.fillRect(0, 0, 320, 240);
        g.setFont(PAUSEAPP_TEXT_FONT);
        g.setColor(Platform.PAUSEAPP_TEXT_FG_COLOR);

        if (mPauseAppSKLeftStr == null) {
            mPauseAppSKLeftStr = LanguageManager.GetString("M82");
        } else {
            g.drawString(mPauseAppSKLeftStr, PAUSEAPP_SKLEFTPOSX, PAUSEAPP_SKPOSY,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        if (mPauseAppTextStr == null) {
            mPauseAppTextStr = LanguageManager.GetString("M42").toUpperCase();
        } else {
            g.drawString(mPauseAppTextStr, PAUSEAPP_TEXT_BASE_X, 120,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * During the start and resume screens, nothing is updated or rendered except this screen. The
     * start screen still advances the clock and polls the intro loader so loading continues behind
     * it.
     */
    public void paintAll(Graphics g) {
        if (mStartApp || mNeedsResume) {
            if (mNeedsResume) {
                paintPauseAppScreen(g);
            } else {
                paintStartScreen(g);
                m_currentTime += m_deltaTime;

                manageLoadIntroFiles();
            }
        } else {
            if (CONSOLE) {
                m_iTiempoUBR = (int) System.currentTimeMillis();
            }

            if (USE_TRY) {
                try {
                    if (m_deltaTime > 0) {
                        updateBeforeRender(m_deltaTime);
                    }
                } catch (Exception e) {
                }
            } else {
                updateBeforeRender(m_deltaTime);
            }

            if (CONSOLE) {
                m_iTiempoUBR = ((int) System.currentTimeMillis()) - m_iTiempoUBR;

                m_iTiempo3D = (int) System.currentTimeMillis();
            }

            boolean bRender3D;

            // In the pause menu, 3D is drawn only for the bubble dialogs 70 to 73 and 47, which
            // show racers behind the text. State 99 and help state 27 draw none.
            if (m_bGameInPauseMenu) {
                if (m_iGameState == 99 || m_iGameState == 27) {
                    bRender3D = false;
                } else {
                    if (m_iGameState == 70 || m_iGameState == 71 || m_iGameState == 72 || m_iGameState == 73 || m_iGameState == 47) {
                        bRender3D = true;
                    } else {
                        bRender3D = false;
                    }
                }
            } else {
                // Outside the pause menu, 3D is skipped in states 100 to 111, while the race world
                // is being loaded and assembled.
                bRender3D = m_iGameState < 100 || m_iGameState > 111;
            }

            if (m_world != null && bRender3D) {
                ms_g3d.bindTarget(g);
                ms_g3d.setViewport(m_iPosX, m_iPosY, m_iClipWidth, m_iClipHeight);
                ms_g3d.render(m_world);
                ms_g3d.releaseTarget();
            }

            if (CONSOLE) {
                m_iTiempo3D = ((int) System.currentTimeMillis()) - m_iTiempo3D;
                m_iTiempo2D = (int) System.currentTimeMillis();
            }

            if (USE_TRY) {
                try {
                    // REST OF THE WORLD IN 2D
                    draw2D(g);
                } catch (Exception e) {
                }
            } else {
                draw2D(g);
            }

            if (CONSOLE) {
                m_iTiempo2D = ((int) System.currentTimeMillis()) - m_iTiempo2D;

                showConsoleInfo(g);
            }

            // Clocks advance after drawing, so a state's first frame draws with its clock still at
            // 0, the value draw2D checks to repaint titles.
            m_currentTime += m_deltaTime;

            if (m_iGameState == 114) {
                m_iRaceTime += m_deltaTime;
            } else {
                if (m_iGameState == 113) {
                    m_iCountDownTime += m_deltaTime;
                }
            }
        }
    }

    /**
     * Slides the labels in, clears their boxes when needed, then draws them with a one-pixel black
     * shadow over a 3D scene.
     */
    public void drawSoftKeys(Graphics g, boolean bRepaint) {
        if (m_bWaiting) {
            return;
        }

        g.setFont(Platform.SoftKeyFont);

        int ychange = 0;

        // slide the labels in
        if (m_iSKLDespla > 0) {
            // Each call removes half the offset, rounded down. A 40 px label goes 40, 20, 10, 5,
            // 3, 2, 1 and stays at 1.
            m_iSKLDespla -= (m_iSKLDespla >> 1);
        }

        if (m_iSKRDespla > 0) {
            m_iSKRDespla -= (m_iSKRDespla >> 1);
        }

        // Sliding still advances when both keys are empty, so offsets are settled by the time
        // commands are added or checked.
        if ((leftSoftCommand == null) && (rightSoftCommand == null)) {
            return;
        }

        // Boxes 16 px high at y 224 are painted over non-3D screens or on request. Each is 4 px
        // wider than its label; a 40 px label gets a 44 px box.
        if (m_world == null || bRepaint) {
            g.setColor(0x101010);
            g.setStrokeStyle(Graphics.SOLID);
            if (leftSoftCommand != null) {
                g.fillRect(0, 224, g.getFont().stringWidth(leftSoftCommand.getLabel()) + 4, 16);
            }

            if (rightSoftCommand != null) {
                g.fillRect(320 - g.getFont().stringWidth(rightSoftCommand.getLabel()) - 4, 224,
                        g.getFont().stringWidth(rightSoftCommand.getLabel()) + 4, 16);
            }
        }

        // shadow over the 3D scene
        if (m_world != null) {
            g.setColor(0x0);
            if (leftSoftCommand != null) {
                g.drawString(leftSoftCommand.getLabel(),
                        Platform.SoftKey_Left_PosX - m_iSKLDespla + 1,
                        Platform.SoftKey_Left_PosY + ychange + 1,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            if (rightSoftCommand != null) {
                g.drawString(rightSoftCommand.getLabel(),
                        Platform.SoftKey_Right_PosX + m_iSKRDespla - 1,
                        Platform.SoftKey_Right_PosY + ychange + 1,
                        Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        g.setColor(Platform.SoftKeyColor);
        if (leftSoftCommand != null) {
            g.drawString(leftSoftCommand.getLabel(),
                    Platform.SoftKey_Left_PosX - m_iSKLDespla,
                    Platform.SoftKey_Left_PosY + ychange,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        if (rightSoftCommand != null) {
            g.drawString(rightSoftCommand.getLabel(),
                    Platform.SoftKey_Right_PosX + m_iSKRDespla,
                    Platform.SoftKey_Right_PosY + ychange,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Makes the race camera active and shrinks the viewport to the race area.
     */
    public void changeToCameraRace() {
        Symbian.view_setCamera(m_world, m_Camera[0]);
        setViewportValues(Platform.SCREEN3D_RACE_X, Platform.SCREEN3D_RACE_Y, Platform.SCREEN3D_RACE_WIDTH, Platform.SCREEN3D_RACE_HEIGHT);
    }

    /**
     * Handles input for the frame, runs the current state's logic, then animates the world.
     */
    public void updateBeforeRender(int pDeltaTime) {

        if (m_iGameState == 114) {
            // A touch held or dragged on the race view steers in its left and right parts and
            // brakes in the band between them, above the soft keys in the bottom corners.
            final int iSide = (int) (m_iClipWidth * TOUCH_STEER_WIDTH_FACTOR);
            final int iBottom = (int) (Platform.SCREEN_HEIGHT * (1f - TOUCH_SOFTKEY_HEIGHT_FACTOR));
            // For example, with the viewport at x 0, 320 wide, and a 240 px screen, the steering
            // columns are 96 px wide (x 0 to 96 and 224 to 320). iBottom is 192, and the brake
            // band runs between x 96 and 224 for a third of the viewport height above iBottom. All
            // bounds are strict.
            ms_bLeftButtonPressed = GameScreenTouched(m_iPosX, m_iPosY, m_iPosX + iSide, iBottom, false, true);
            ms_bRightButtonPressed = GameScreenTouched(m_iPosX + m_iClipWidth - iSide, m_iPosY, m_iPosX + m_iClipWidth, iBottom, false, true);
            ms_bBreakButtonPressed = GameScreenTouched(m_iPosX + iSide, iBottom - (int) (m_iClipHeight * TOUCH_BRAKE_HEIGHT_FACTOR), m_iPosX + m_iClipWidth - iSide, iBottom, false, true);
            ms_bGamePadTouched = ms_bLeftButtonPressed || ms_bRightButtonPressed || ms_bBreakButtonPressed;
            // The rear camera stays on only while the switch key is held; any frame without it
            // restores the front camera.
            if (!KeyState.m_keyPressed && !ms_bGamePadTouched) {
                if (m_hInRaceCamera == m_Camera[1]) {
                    restoreCamera();
                }
            } else {
                processInGameKeyboard();
                if (!KeyState.m_camSwitchPressed && m_hInRaceCamera == m_Camera[1]) {
                    restoreCamera();
                }
            }
        } else {
            ms_bGamePadTouched = false;
            if (KeyState.m_keyPressed) {
                processMenuKeyboard();
            }
        }

        switch (m_iGameState) {
            case -2:
                // Waits 200 ms in state -2 before polling the intro loader.
                if (m_currentTime >= 200) {
                    manageLoadIntroFiles();
                }
                break;

            case 0:
                manageLoadIntroFiles();
                break;

            case 1:
                if (m_currentTime > KITMAKER_TIME) {
                    prepareSplashScreen();
                }
                break;

            case 2:
                if (m_currentTime > SPLASHSC_TIME) {
                    prepareIntroAnim();
                }
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            // States 3 to 9 and 12 run the intro timeline on the cumulative clock.
            case 12:
                manageAnimation(m_currentTime);
                break;

            // Waits for the racers world, then continues with the state saved by
            // preparePreloadRacers.
            case 11:
                if (m_LoaderRacers.finished()) {
                    prepareResumeFromPreloadRacers();
                }
                break;

            // Runs one frame after entering state 64, when the clock has moved past 0, so the
            // loading screen is drawn once first.
            case 64:
                if (m_currentTime > 0) {
                    prepareDlgChallengeNow();
                }
                break;

            case 100:
            case 101:
            case 102:
                manageLoadingRace();
                break;

            case 105:
                prepareRace();
                break;

            // Keeps the loading screen for 3000 ms after a race is built or restarted.
            case 110:
                if (m_currentTime > 3000) {
                    unloadImagesForMenu();
                    changeMode(111);
                }
                break;

            case 111:
                preparePlayStarAnim();
                break;

            case 112:
                // Time trials start the camera sweep at once; other races wait
                // TIME_START_ANIM_RACE for the start animation.
                if (m_currentTime > TData.TIME_START_ANIM_RACE || m_iKindOfRace == TData.TIME_TRIAL) {
                    // resetRace assigned this exact value, so the test is true only on the first
                    // sweep frame, which switches to the race camera and viewport.
                    if (m_tCamera.oYaw.angle == INITIAL_START_ANGLE) {
                        changeToCameraRace();
                    }

                    m_tCamera.oYaw.angle += 0.023562f;
                    Symbian.transform_setOrientation(m_tCamera.hYaw, m_tCamera.oYaw);

                    // Clamps at -0.005 and starts the countdown.
                    if (m_tCamera.oYaw.angle >= -0.005f) {
                        m_tCamera.oYaw.angle = -0.005f;
                        preparePlayCountDown();
                    }

                    // The background scrolls by angle*88 each frame, so the scroll slows as the
                    // yaw nears 0; the first step from about -0.762 moves it about -67 px.
                    moveBackground(m_tCamera.oYaw.angle);
                }

                m_Lapcontrol.update(0);
                m_UserCar.updateDynamics(0f, 0);
                m_UserCar.updateBackHead(m_tCamera.oYaw.angle);
                // In a bomb chase the single AI head turns half as far and the opposite way.
                if (m_iKindOfRace == TData.BOMB_CHASE) {
                    m_AICar[0].updateBackHead(-m_tCamera.oYaw.angle * 0.5f);
                } else {
                    if (m_AICar != null) {
                        int iIndex = m_AICar.length;
                        while (--iIndex >= 0) {
                            m_AICar[iIndex].updateBackHead(m_tCamera.oYaw.angle);
                        }
                    }
                }

                manageAI(0, 0);
                break;

            case 113:
                m_Lapcontrol.update(0);
                m_UserCar.updateDynamics(0f, 0);

                manageAI(0, 0);

                // The countdown ends after TOTAL_COUNTDOWN ms. The start sound plays once, after
                // SINCRO_COUNTDOWN, with m_bSoundStartRace preventing repeats.
                if (m_iCountDownTime > Platform.TOTAL_COUNTDOWN) {
                    preparePlayRacing();
                } else {
                    if (m_iCountDownTime > Platform.SINCRO_COUNTDOWN && GameSettings.m_bSound && !m_bSoundStartRace) {
                        if (m_sound != null) {
                            m_sound.play();
                        }
                        m_bSoundStartRace = true;
                    }
                }
                break;

            // Returns early, so the world is not animated here during racing.
            case 114:
                updateRace(pDeltaTime);
                return;

            case 116:
                updateCarsAndMore(pDeltaTime);
                // After 2000 ms in the finish state: a time trial shows the user's time, a bomb
                // chase goes straight to finishingRace, and other races show the race times.
                if (m_currentTime > 2000) {
                    if (m_iKindOfRace == TData.TIME_TRIAL) {
                        prepareDlgShowUserTime();
                    } else {
                        if (m_iKindOfRace == TData.BOMB_CHASE) {
                            finishingRace();
                        } else {
                            prepareDlgShowRaceTimes();
                        }
                    }
                }
                break;

            default:
                break;
        }

        // Loading and assembly states 100 to 111 do not animate the world.
        if (m_world != null
                && (m_iGameState < 100 || m_iGameState > 111)) {
            m_iValidity = m_world.animate(m_currentTime);
        }
    }

    // Scrolls the race background horizontally following the camera yaw
    public void moveBackground(float aRad) {
        // The crop accumulates in a float so fractional steps add up. It is kept within one image
        // width either side of 0, so with a width of 256 a crop of 260 becomes 4.
        mBackgroundCropX += aRad * BACKGROUNDROTATIONSPEED;

        if (mBackgroundCropX > m_iBackgroundWidth) {
            mBackgroundCropX -= m_iBackgroundWidth;
        } else if (mBackgroundCropX < -m_iBackgroundWidth) {
            mBackgroundCropX += m_iBackgroundWidth;
        }

        // The cast truncates toward zero; with REPEAT mode set by resetBackground, any crop x
        // tiles the image.
        mBackground.setCrop((int) mBackgroundCropX, 0, m_iBackgroundWidth, m_iBackgroundHeight);
    }

    /**
     * Draws the 2D layer for the state, then the soft keys, then clears the full-redraw flag.
     */
    public void draw2D(Graphics g) {
        m_bWaiting = false;
        boolean bRepaintSK = false;

        // In race states the 96 px band above the race view is cleared only on the state's first
        // frame or on a full redraw; the HUD repaints its own parts.
        if ((m_iGameState >= 112) && (m_iGameState <= 116)) {
            // clear the area above the race viewport
            if ((m_currentTime == 0) || (bRedrawFullInGameInterface)) {
                g.setColor(TData.RACE_RGB);
                g.fillRect(0, 0, 320, 96);
                m_Window.repaint();
            }
            // The bomb explosion fills the whole screen with a grey whose level is the fade times
            // 255; for example 0.5 gives 127.
            if (m_iGameState == 116 && m_iKindOfRace == TData.BOMB_CHASE) {
                g.setColor((int) (m_fBombFade * 0xff), (int) (m_fBombFade * 0xff), (int) (m_fBombFade * 0xff));
                g.setStrokeStyle(Graphics.SOLID);
                g.fillRect(0, 0, 320, 240);
            } else {
                if (CONSOLE) {
                    m_iTiempoSR = (int) System.currentTimeMillis();
                }

                m_Window.showRace(g);

                if (CONSOLE) {
                    m_iTiempoSR = ((int) System.currentTimeMillis()) - m_iTiempoSR;
                }

                if (m_iGameState == 113) {
                    drawCountDown(g);
                } else if (m_iGameState == 114 && m_bGo) {
                    drawGo(g);
                }
            }
        } else {
            // drawLoading covers the loading states; the other cases draw the logo, splash, intro,
            // menus and dialogs.
            switch (m_iGameState) {
                case 0:
                case 11:
                case 12:
                case 19:
                case 64:
                case 100:
                case 101:
                case 102:
                case 110:
                case 111:
                    drawLoading(g);
                    break;

                case 1:
                    // The logo is centred by subtracting half its width and height from (160,
                    // 120).
                    g.setColor(0x0FFFFFFF);
                    g.fillRect(0, 0, 320, 240);
                    g.drawImage(ms_vKitmakerLogo, 160 - (ms_vKitmakerLogo.getWidth() >> 1), 120 - (ms_vKitmakerLogo.getHeight() >> 1), 0);
                    break;

                case 2:
                    g.drawImage(ms_vSplashScreen, 0, 0, 0);
                    break;

                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    drawIntroAnim(g, m_currentTime);
                    break;

                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 27:
                case 28:
                case 30:
                case 31:
                case 99:
                    // Menu titles are painted only on the state's first frame or on a full redraw;
                    // bodies are painted every frame.
                    if (m_currentTime == 0 || bRedrawFullInGameInterface) {
                        this.m_CurrentMenu.paintTitle(g);
                    }

                    if (m_iGameState == 23) {
                        ((RiderMenu) m_CurrentMenu).update();
                    } else {
                        if (m_iGameState == 24) {
                            ((CircuitsMenu) m_CurrentMenu).update(g);
                        }
                    }

                    if (m_iGameState == 31) {
                        ((QuickRaceMenu) m_CurrentMenu).paintBody(g);
                    } else {
                        this.m_CurrentMenu.paintBody(g);
                    }

                    // In the pause menu the soft-key boxes are repainted every frame, because a 3D
                    // world is still set.
                    if (m_bGameInPauseMenu) {
                        bRepaintSK = true;
                    }
                    break;

                case 26:
                    if (m_currentTime == 0 || bRedrawFullInGameInterface) {
                        this.m_CurrentMenu.paintTitle(g);
                    }

                    // animated triangles at both sides of the title
                    RiderMenu.ms_iTriFrame++;
                    // Three triangles per side, 20 px apart, each taking a colour shifted one step
                    // further along TRI_COLORS as the frame counter grows.
                    int iExtraX = 0;
                    for (int i = 0; i < 3; i++) {
                        g.setColor(RiderMenu.TRI_COLORS[(RiderMenu.ms_iTriFrame + i) % RiderMenu.TRI_COLORS.length]);

                        g.fillTriangle(50 + iExtraX, 30,
                                90 + iExtraX, 15,
                                90 + iExtraX, 45);

                        g.setColor(RiderMenu.TRI_COLORS[(RiderMenu.ms_iTriFrame + i) % RiderMenu.TRI_COLORS.length]);

                        g.fillTriangle(270 - iExtraX, 30,
                                230 - iExtraX, 45,
                                230 - iExtraX, 15);
                        iExtraX += 20;
                    }

                    this.m_CurrentMenu.paintBody(g);
                    ((CircuitsMenu) m_CurrentMenu).update(g);
                    break;

                case 46:
                case 47:
                case 55:
                case 58:
                case 62:
                case 63:
                case 65:
                case 70:
                case 71:
                case 72:
                case 73:
                case 75:
                case 76:
                case 77:
                case 78:
                    // Challenge bubbles sit over 3D, so soft-key boxes are repainted every frame.
                    bRepaintSK = true;
                    drawChallenge(g);
                    break;

                case 51:
                case 54:
                case 59:
                case 60:
                case 68:
                case 69:
                case 81:
                    drawDialog(g);
                    break;

                default:
                    break;
            }
        }

        // Soft keys are drawn last so they sit above every other layer.
        drawSoftKeys(g, bRepaintSK);
        if (bRedrawFullInGameInterface) {
            bRedrawFullInGameInterface = false;
        }
    }

    /**
     * Only changes and restores the font and colour; it draws nothing.
     */
    void showConsoleInfo(Graphics g) {
        Font aFont = g.getFont();
        int aColor = g.getColor();
        g.setFont(Platform.FONT_SYSTEM_BOLD_SMALL);
        g.getFont().getHeight();
        g.setColor(0xFF4444);
        g.setFont(aFont);
        g.setColor(aColor);
        aFont = null;
    }

    /**
     * Draws the 2D part of the intro over the 3D render, restoring the caller's font at the end.
     */
    void drawIntroAnim(Graphics g, int iTime) {
        Font aFont = g.getFont();
        g.setFont(Platform.FONT_SYSTEM_BOLD_LARGE);
        g.setColor(0xFFFFFF);

        if (m_iGameState == 9) {
            int aTime = iTime;
            if (aTime > 0) {
                // slide the top layout in
                int iY = (int) (((float) aTime / 1250f) * (float) m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP].getHeight());
                // The banner slides down over 1250 ms: iY = t/1250*height, clamped to the height.
                // A 40 px banner at t 625 sits at 20.
                if (iY > m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP].getHeight()) {
                    iY = m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP].getHeight();
                }

                g.drawImage(m_Image[INDEX_IMAGE_MENUBACKGROUND_LAYOUT], 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP], 160, iY, Graphics.BOTTOM | Graphics.HCENTER);
            }
        } else {
            if (m_iGameState == 8) {
                g.drawImage(m_Image[INDEX_IMAGE_MENUBACKGROUND_LAYOUT], 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                // State 7 draws nothing. States 3 to 6 caption each racer: the name shows once the
                // cumulative clock passes 500, 3750, 7000 or 10250 ms.
                if (m_iGameState != 7) {
                    String aDriver = "";
                    // aDriver is still empty here, so iX is 160, the centre the HCENTER anchor
                    // uses.
                    int iX = 160 - (g.getFont().stringWidth(aDriver) >> 1);
                    int iY = 240;
                    if (m_iGameState == 3) {
                        if (m_currentTime > 500) {
                            aDriver = LanguageManager.GetString("M120");
                        }
                    } else if (m_iGameState == 4) {
                        if (m_currentTime > 3750) {
                            aDriver = LanguageManager.GetString("M121");
                        }
                    } else if (m_iGameState == 5) {
                        if (m_currentTime > 7000) {
                            aDriver = LanguageManager.GetString("M122");
                        }
                    } else if (m_currentTime > 10250) {
                        aDriver = LanguageManager.GetString("M123");
                    }

                    g.drawString(aDriver, iX, iY, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
        g.setFont(aFont);
    }

    // Events: on command
    public void commandAction(Command cmd, Displayable disp) {

        // Routes the command to the intro, the current menu or the current dialog, depending on
        // the state.
        switch (m_iGameState) {

            case 3:
            case 4:
            case 5:
                if (cmd == TData.skipCommand) {
                    prepareIntroAnim4();
                }
                break;

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 99:
                m_CurrentMenu.cmdAction(cmd, this);
                break;

            case 46:
            case 47:
            case 55:
            case 58:
            case 62:
            case 63:
            case 65:
            case 70:
            case 71:
            case 72:
            case 73:
            case 75:
            case 76:
            case 77:
            case 78:
                ((DialogChallenge) m_CurrentDialog).cmdAction(cmd, this);
                break;

            case 51:
            case 54:
            case 59:
            case 60:
            case 68:
            case 69:
            case 81:
                m_CurrentDialog.cmdAction(cmd, this);
                break;

            case 113:
            case 114:
                // During the countdown and race, only the two empty soft-key commands react; they
                // pause the race.
                if (cmd != TData.emptyleftCommand && cmd != TData.emptyrightCommand) {
                    break;
                }
                // Saves the race state and clock and stops vibration and music before the pause
                // menu opens.
                m_oldInRaceGameState = m_iGameState;
                m_oldCurrentTime = m_currentTime;

                m_UserCar.vibrate(0);

                if (GameSettings.m_bSound && m_sound != null) {
                    m_sound.stop();
                }
                prepareMenuInGamePause();
                break;

            default:
                break;
        }
    }

    /**
     * Delegates shutdown to the MIDlet.
     */
    synchronized void exitGame() {
        m_midlet.destroyApp(false);
    }

    /**
     * Challenge bubbles paint their title only on the first frame or a full redraw. State 65 adds
     * the track preview unless progress is 6, which has no track.
     */
    void drawChallenge(Graphics g) {
        if (m_currentTime == 0 || bRedrawFullInGameInterface) {
            ((DialogChallenge) m_CurrentDialog).paintTitle(g);
        }
        ((DialogChallenge) m_CurrentDialog).paintBody(g);

        if (m_iGameState == 65) {
            g.setFont(Platform.FONT_MENU);
            if (getProgress() != 6) {
                m_Window.showTrackInfo2(g, m_tRaceInfo.tTrackInfo.iImageHudShape, Platform.SHOWTRACKINFO_CHALLENGE_Y, getTrack());
            }
        }
    }

    /**
     * States 59 and 60 get a white full-screen background. States 54, 68 and 69 add the user time,
     * race times or personal best times from the HUD window.
     */
    void drawDialog(Graphics g) {
        if (m_iGameState == 59 || m_iGameState == 60) {
            g.setColor(0xffffff);
            g.setStrokeStyle(Graphics.SOLID);
            g.fillRect(0, 0, 320, 240);
        }
        m_CurrentDialog.paintBody(g);
        if (m_iGameState == 54) {
            m_Window.displayUserTime(g);
        } else if (m_iGameState == 68) {
            m_Window.displayRaceTimes(g);
        } else if (m_iGameState == 69) {
            m_Window.showPersonalBestTimes(g);
        }
    }

    // Manage keyboard input
    public void keyPressed(int keyCode) {
        // Maps a few device-specific codes onto the codes the rest of the input handling expects,
        // and some onto 0. keyReleased repeats the same table, so the press and release of a key
        // report the same code.
        try {
            // remap device specific key codes
            switch (keyCode) {
                case -5:
                    keyCode = 53;
                    break;
                case 8:
                    keyCode = -8;
                    keyCode = -1;
                    break;
                case 98:
                    keyCode = -2;
                    break;
                case 100:
                case 106:
                case 107:
                case 109:
                case 114:
                case 118:
                    keyCode = 0;
                    break;
                case 102:
                    keyCode = -3;
                    break;
                case 103:
                    keyCode = 53;
                    break;
                case 104:
                    keyCode = -4;
                    break;
                case 116:
                    keyCode = -1;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        // KeyState records every press; menus and races read it later in updateBeforeRender.
        KeyState.m_LastkeyCode = keyCode;

        KeyState.KeyPressed(keyCode);

        // In normal play, the soft keys fire their command right away and are released at once;
        // other keys wait for the next update.
        if (!mStartApp && !mNeedsResume) {
            if (keyCode == Platform.DEVICE_KEY_LSK && leftSoftCommand != null) {
                commandAction(leftSoftCommand, this);
                KeyState.KeyReleased(keyCode);
                return;
            }
            if (keyCode == Platform.DEVICE_KEY_RSK && rightSoftCommand != null) {
                commandAction(rightSoftCommand, this);
                KeyState.KeyReleased(keyCode);
                return;
            }
            return;
        }

        // On the resume screen, the left soft key or select finishes resuming. On the start
        // screen, it chooses sound on, and the right soft key chooses sound off.
        if (keyCode == Platform.DEVICE_KEY_LSK || KeyState.m_ACTION_MENU_SELECT) {
            if (mNeedsResume) {
                finishResumingApp();
            } else if (mStartApp) {
                mStartApp = false;
                prepareSetSoundAndContinue(true);
            }
        } else if (keyCode == Platform.DEVICE_KEY_RSK && !mNeedsResume && mStartApp) {
            mStartApp = false;
            prepareSetSoundAndContinue(false);
        }
        // Clears action flags so the choosing key does nothing in the next state.
        KeyState.resetActionKeys();
    }

    /**
     * Releases are forwarded only in state 114. Menu keys are cleared instead by resetActionKeys
     * after each menu update.
     */
    public void keyReleased(int keyCode) {
        try {
            // remap device specific key codes
            switch (keyCode) {
                case -5:
                    keyCode = 53;
                    break;
                case 8:
                    keyCode = -8;
                    keyCode = -1;
                    break;
                case 98:
                    keyCode = -2;
                    break;
                case 100:
                case 106:
                case 107:
                case 109:
                case 114:
                case 118:
                    keyCode = 0;
                    break;
                case 102:
                    keyCode = -3;
                    break;
                case 103:
                    keyCode = 53;
                    break;
                case 104:
                    keyCode = -4;
                    break;
                case 116:
                    keyCode = -1;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        // Releasing the key ends continuous steering or braking in the race.
        if (m_iGameState == 114) {
            KeyState.KeyReleased(keyCode);
        }
    }

    // Manage touch screen input
    static boolean TOUCHSCREEN_SUPPORTED = false;
    /**
     * Values of ms_iScreenTouched_Map: the last pointer action seen.
     */
    static final int ACTION_UP = 0;
    static final int ACTION_DOWN = 1;
    static final int ACTION_MOVE = 2;
    static int ms_iScreenTouched_X;
    static int ms_iScreenTouched_Y;
    // ORIGIN is where a drag started
    static int ms_iScreenOrigin_X;
    static int ms_iScreenOrigin_Y;
    /**
     * Starts as ACTION_UP, so no touch is reported before the first press.
     */
    static int ms_iScreenTouched_Map = 0;
    /**
     * Counts drag events since the press; moves in the first 5 still count as a press in
     * GameScreenTouched.
     */
    static int ms_iScreenTouched_Frames = 0;
    static boolean ms_bScreenTouchReset;
    /**
     * Option under the finger when it went down; release selects only if it lands on the same
     * option.
     */
    public static int ms_iMenuTouchedIndex;
    /**
     * True in a race frame when any touch-pad region is held. preparePlayRacing clears it, and it
     * is cleared every frame outside state 114.
     */
    public static boolean ms_bGamePadTouched;
    static final int TOUCH_L_SOFTK = 0;
    static final int TOUCH_R_SOFTK = 1;
    /**
     * Armed while a touch is inside a soft-key corner; GameScreenSoftkey fires once on release and
     * disarms it.
     */
    static boolean ms_bSoftLeft;
    static boolean ms_bSoftRight;
    /**
     * Fractions of the race viewport used for the steering columns, the brake band height, and the
     * screen strip kept clear for soft keys.
     */
    public static final float TOUCH_STEER_WIDTH_FACTOR = 0.3f;
    public static final float TOUCH_BRAKE_HEIGHT_FACTOR = 0.3333f;
    public static final float TOUCH_SOFTKEY_HEIGHT_FACTOR = 0.2f;

    /**
     * Touch is used only when the device reports both pointer presses and pointer motion.
     */
    void TouchScreenCheck() {
        TOUCHSCREEN_SUPPORTED = hasPointerEvents() && hasPointerMotionEvents();
    }

    /**
     * Records the press as the start of a drag, then does a menu hit-test or handles the scroll
     * arrows.
     */
    protected void pointerPressed(int _iX, int _iY) {
        ms_iScreenTouched_Map = ACTION_DOWN;
        ms_iScreenTouched_X = _iX;
        ms_iScreenTouched_Y = _iY;
        ms_iScreenTouched_Frames = 0;

        ms_iScreenOrigin_X = ms_iScreenTouched_X;
        ms_iScreenOrigin_Y = ms_iScreenTouched_Y;

        switch (m_iGameState) {
            case 20:
            case 25:
            case 27:
            case 30:
            case 31:
            case 99: {
                int iMenuH = m_CurrentMenu.m_Font.getHeight();
                int iMenuY = m_CurrentMenu.m_BaseY;

                for (int i = 0; i < m_CurrentMenu.m_OpcionMaxima; i++) {
                    // Each option is a band one font height tall, centred on m_BaseY + i*height.
                    // With base 100 and height 20, option 1 takes y 111 to 129.
                    iMenuY = m_CurrentMenu.m_BaseY + (i * iMenuH) - (iMenuH >> 1);
                    if (_iY > iMenuY && _iY < (iMenuY + iMenuH)) {
                        ms_iMenuTouchedIndex = i;
                        m_CurrentMenu.setCurrentOption(i);
                        break;
                    }
                }
                break;
            }

            // In the rider and circuit menus, the top 60 px act as arrows: the left half moves up
            // and the right half moves down. The circuit menus then run lastActions.
            case 23:
            case 24:
            case 26:
                if (_iY < 60) {
                    if (_iX < 160) {
                        m_CurrentMenu.menuUp();
                    } else {
                        m_CurrentMenu.menuDown();
                    }

                    if (m_iGameState != 23) {
                        m_CurrentMenu.lastActions(this);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dragging moves the highlight but not ms_iMenuTouchedIndex, so releasing over a different
     * option than the pressed one does not select it.
     */
    protected void pointerDragged(int _iX, int _iY) {
        ms_iScreenTouched_Map = ACTION_MOVE;
        ms_iScreenTouched_X = _iX;
        ms_iScreenTouched_Y = _iY;
        ms_iScreenTouched_Frames++;

        switch (m_iGameState) {
            case 20:
            case 25:
            case 27:
            case 30:
            case 31:
            case 99: {
                int iMenuH = m_CurrentMenu.m_Font.getHeight();
                int iMenuY = m_CurrentMenu.m_BaseY;

                for (int i = 0; i < m_CurrentMenu.m_OpcionMaxima; i++) {
                    iMenuY = m_CurrentMenu.m_BaseY + (i * iMenuH) - (iMenuH >> 1);
                    if (_iY > iMenuY && _iY < (iMenuY + iMenuH)) {
                        m_CurrentMenu.setCurrentOption(i);
                        break;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * A release selects a menu option only over the pressed one, forwards dialog taps, and turns a
     * release in a 32 px bottom corner into a soft-key press.
     */
    protected void pointerReleased(int _iX, int _iY) {
        ms_iScreenTouched_Map = ACTION_UP;
        ms_iScreenTouched_X = _iX;
        ms_iScreenTouched_Y = _iY;
        ms_iScreenTouched_Frames = 0;

        switch (m_iGameState) {
            case 20:
            case 25:
            case 27:
            case 30:
            case 31:
            case 99: {
                int iMenuH = m_CurrentMenu.m_Font.getHeight();
                int iMenuY = m_CurrentMenu.m_BaseY;

                for (int i = 0; i < m_CurrentMenu.m_OpcionMaxima; i++) {
                    iMenuY = m_CurrentMenu.m_BaseY + (i * iMenuH) - (iMenuH >> 1);
                    if (_iY > iMenuY && _iY < (iMenuY + iMenuH)) {
                        // select the option only when released on the pressed one
                        if (ms_iMenuTouchedIndex == i) {
                            keyPressed(Platform.DEVICE_KEY_LSK);
                        }
                        break;
                    }
                }
                break;
            }

            // Dialog states hand the tap to the current dialog's processTouched.
            case 46:
            case 47:
            case 51:
            case 54:
            case 55:
            case 58:
            case 59:
            case 60:
            case 62:
            case 63:
            case 65:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 75:
            case 76:
            case 77:
            case 78:
            case 81:
                ((DialogChallenge) m_CurrentDialog).processTouched(this, _iX, _iY);
                break;

            default:
                break;
        }
        // In a race, a corner release sends the soft key to keyPressed, whose empty command opens
        // the pause menu.
        if (ms_iScreenTouched_X < 32 && ms_iScreenTouched_Y > 208) {
            keyPressed(Platform.DEVICE_KEY_LSK);
        } else if (ms_iScreenTouched_X > 288 && ms_iScreenTouched_Y > 208) {
            keyPressed(Platform.DEVICE_KEY_RSK);
        }
    }

    /**
     * A touch counts as pressed when down, when moved in its first 5 drag frames, or when moved at
     * all if the caller accepts moves. It never counts without touch support.
     */
    static boolean GameScreenTouched(boolean _bResetTouch, boolean _bGetMove) {
        boolean bPressed = (ms_iScreenTouched_Map == ACTION_DOWN)
                || ((ms_iScreenTouched_Map == ACTION_MOVE) && (ms_iScreenTouched_Frames < 5))
                || ((ms_iScreenTouched_Map == ACTION_MOVE) && _bGetMove);
        bPressed &= TOUCHSCREEN_SUPPORTED;

        // Reset consumes the press by setting the action to up, but only for callers not tracking
        // moves.
        if (bPressed && _bResetTouch) {
            if (!_bGetMove) {
                ms_iScreenTouched_Map = ACTION_UP;
            }
        }

        return bPressed;
    }

    /**
     * Same test as the other overload, limited to an open rectangle with all bounds strict.
     */
    static boolean GameScreenTouched(int _iX0, int _iY0, int _iX1, int _iY1, boolean _bResetTouch, boolean _bGetMove) {
        boolean bPressed = (ms_iScreenTouched_Map == ACTION_DOWN)
                || ((ms_iScreenTouched_Map == ACTION_MOVE) && (ms_iScreenTouched_Frames < 5))
                || ((ms_iScreenTouched_Map == ACTION_MOVE) && _bGetMove);
        bPressed &= TOUCHSCREEN_SUPPORTED
                && (ms_iScreenTouched_X > _iX0)
                && (ms_iScreenTouched_X < _iX1)
                && (ms_iScreenTouched_Y > _iY0)
                && (ms_iScreenTouched_Y < _iY1);

        if (bPressed && _bResetTouch) {
            if (!_bGetMove) {
                ms_iScreenTouched_Map = ACTION_UP;
            }
        }

        return bPressed;
    }

    /**
     * Arms the chosen corner while the finger is down or moving inside it, and reports true once
     * on release, disarming it. Sliding out before release disarms it.
     */
    static boolean GameScreenSoftkey(int _iSoftKey) {
        boolean bPressed = false;

        if ((ms_iScreenTouched_Map == ACTION_DOWN)
                || (ms_iScreenTouched_Map == ACTION_MOVE)) {
            if (_iSoftKey == TOUCH_L_SOFTK) {
                ms_bSoftLeft = (ms_iScreenTouched_X < 32) && (ms_iScreenTouched_Y > 208);
            } else if (_iSoftKey == TOUCH_R_SOFTK) {
                ms_bSoftRight = (ms_iScreenTouched_X > 288) && (ms_iScreenTouched_Y > 208);
            }
        } else if (ms_iScreenTouched_Map == ACTION_UP) {
            if (_iSoftKey == TOUCH_L_SOFTK && ms_bSoftLeft) {
                bPressed = true;
                ms_bSoftLeft = false;
            } else if (_iSoftKey == TOUCH_R_SOFTK && ms_bSoftRight) {
                bPressed = true;
                ms_bSoftRight = false;
            }
        }

        return bPressed;
    }

    /**
     * Right soft key only: the touch must both start and stay in the bottom-right corner.
     * ms_bSoftRight is updated whatever key is asked.
     */
    static boolean GameScreenSoftkeyOrigin(int _iSoftKey) {
        boolean bPressed = false;

        if ((ms_iScreenTouched_Map == ACTION_DOWN)
                || (ms_iScreenTouched_Map == ACTION_MOVE)) {
            ms_bSoftRight = (ms_iScreenTouched_X > 288) && (ms_iScreenTouched_Y > 208)
                    && (ms_iScreenOrigin_X > 288) && (ms_iScreenOrigin_Y > 208);
        } else if (ms_iScreenTouched_Map == ACTION_UP) {
            if (_iSoftKey == TOUCH_R_SOFTK && ms_bSoftRight) {
                bPressed = true;
                ms_bSoftRight = false;
            }
        }

        return bPressed;
    }

    /**
     * Returns true only when the stored touch X is -1.
     */
    public boolean TouchScreenReleased() {
        if (ms_iScreenTouched_X == -1) {
            return true;
        }

        return false;
    }

    /**
     * Menu and dialog input, run only on frames with a key down outside the race.
     */
    public void processMenuKeyboard() {
        // While the soft-key labels are sliding, offsets above 1 hold keys back. For example a 40
        // px label holds keys for six frames.
        if (!m_bNoKeyForSuppressKeyEvent) {
            return;
        }

        // ignore keys while the soft key labels are still sliding in
        if (m_iSKLDespla > 1 || m_iSKRDespla > 1) {
            return;
        }

        switch (m_iGameState) {

            case 3:
            case 4:
            case 5:
                if (KeyState.m_ACTION_MENU_SELECT) {
                    prepareIntroAnim4();
                }
                break;

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 99:
                m_CurrentMenu.processKey(this);
                break;

            case 46:
            case 47:
            case 55:
            case 58:
            case 62:
            case 63:
            case 65:
            case 70:
            case 71:
            case 72:
            case 73:
            case 75:
            case 76:
            case 77:
            case 78:
                ((DialogChallenge) m_CurrentDialog).processKey(this);
                break;

            case 51:
            case 54:
            case 59:
            case 60:
            case 68:
            case 69:
            case 81:
                m_CurrentDialog.processKey(this);
                break;

            // Any key during the start sweep skips it: the race camera is set and the countdown
            // begins.
            case 112:
                changeToCameraRace();
                preparePlayCountDown();
                break;

            case 116:
                break;

            // Other states pass to Platform.ToJumpOrNotToJump.
            default:
                Platform.ToJumpOrNotToJump(m_iGameState);
                break;
        }

        // Clearing action keys after each handled frame makes one press act once.
        KeyState.resetActionKeys();
    }

    // Commands are shown as own drawn soft keys
    public void addCommand(Command c) {
        // Does not call the Canvas version. The command is stored as this side's soft key and
        // drawn by drawSoftKeys, and a new command of the same side replaces the old one.
        switch (c.getCommandType()) {

            case Command.SCREEN:
            case Command.BACK:
            case Command.CANCEL:
            case Command.EXIT:
                rightSoftCommand = c;
                // The slide offset starts at the label width, so the label begins one label width
                // off its place and halves in.
                m_iSKRDespla = m_iSKRLong = Platform.SoftKeyFont.stringWidth(rightSoftCommand.getLabel());
                break;

            case Command.OK:
            case Command.HELP:
            case Command.ITEM:
                leftSoftCommand = c;
                m_iSKLDespla = m_iSKLLong = Platform.SoftKeyFont.stringWidth(leftSoftCommand.getLabel());
                break;

            default:
                break;
        }
    }

    /**
     * Clears the slot by command type; the command passed in does not need to be the one shown.
     */
    public void removeCommand(Command c) {
        switch (c.getCommandType()) {

            case Command.SCREEN:
            case Command.BACK:
            case Command.CANCEL:
            case Command.EXIT:
                rightSoftCommand = null;
                break;

            case Command.OK:
            case Command.HELP:
            case Command.ITEM:
                leftSoftCommand = null;
                break;

            default:
                break;
        }
    }

    /**
     * Advances the intro by cumulative time, since changeMode keeps the clock through states 4 to
     * 8.
     */
    public void manageAnimation(int aTiempo) {

        switch (m_iGameState) {
            case 3:
                if (aTiempo > 3250) {
                    m_IntroHeads[0].setRenderingEnable(false);
                    m_IntroHeads[1].setRenderingEnable(true);
                    changeMode(4);
                }
                break;

            case 4:
                if (aTiempo > 6500) {
                    m_IntroHeads[1].setRenderingEnable(false);
                    m_IntroHeads[2].setRenderingEnable(true);
                    changeMode(5);
                }
                break;

            case 5:
                if (aTiempo > 9750) {
                    m_IntroHeads[2].setRenderingEnable(false);
                    m_IntroHeads[3].setRenderingEnable(true);
                    removeCanvasCommands();
                    changeMode(6);
                }
                break;

            case 6:
                if (aTiempo > 13000) {
                    prepareIntroAnim4();
                }
                break;

            // State 7 starts at 13000 from prepareIntroAnim4, so this fires 1250 ms later. It
            // renders the menu background from the intro world, frees the intro, and preloads
            // racers with target 12, which leads to state 9.
            case 7:
                if (aTiempo > 14250) {
                    generateBackgroundImage();

                    m_LoaderIntro.destroy();
                    m_LoaderIntro = null;

                    m_world = null;
                    preparePreloadRacers(12);
                }
                break;

            // State 8 moves straight on to 9.
            case 8:
                changeMode(9);
                break;

            // State 9 starts from clock 0 after the racers preload. The banner slides for 1250 ms,
            // and the main menu opens at 1500 ms.
            case 9:
                if (aTiempo > 1500) {
                    endIntroAnimation();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Jumps the intro to its fade-out: the default animation stops and the fading animation starts
     * at 13000 ms.
     */
    public synchronized void prepareIntroAnim4() {
        loadImagesForMenu();

        removeCanvasCommands();
        Utils.stopAnimation(m_world, TData.DEFAULT_ANIM);
        Utils.startAnimation(m_world, TData.INTRO_FADING_ANIM, 13000);
        // The clock is set before changeMode(7), which keeps clocks in states 4 to 8, so state 7
        // starts at 13000.
        m_currentTime = 13000;
        ((Node) m_world.find(TData.INTRO_FADING)).setRenderingEnable(true);

        // Drops the head references; the intro does not use them after this.
        for (int iIndex = 0; iIndex < m_IntroHeads.length; iIndex++) {
            m_IntroHeads[iIndex] = null;
        }
        m_IntroHeads = null;

        // Loads challenge progress from the record store; this happens the first time through
        // here, before the menus.
        m_ChallengeRMS = new ChallengeRMS();

        m_iProgress = getProgressRMS();
        m_iPersistentProgress = getProgressPersistenteRMS();
        changeMode(7);
    }

    /**
     * Reseeds the random generator, resets the viewport, starts the menu music, and opens the main
     * menu. The first visit preloads racers with target 10, which also renders the menu
     * background.
     */
    public synchronized void prepareMenuMain() {

        Utils.m_Random.setSeed(System.currentTimeMillis());

        setViewportValues(0, 0, Platform.SCREEN3D_WIDTH, Platform.SCREEN3D_HEIGHT);
        unloadImagesForEnterInitials();

        if (GameSettings.m_bSound) {
            boolean bPlay = true;

            // Loads sound 0 when a different sound or none is held. If 0 is already loaded, it is
            // played only when it is not already playing.
            if (m_sound == null || (m_sound != null && m_sound.getID() != 0)) {
                loadSound(0);
                if (m_sound == null) {
                    bPlay = false;
                }
            } else {
                // the menu music is already loaded; play it only if it is not playing
                if (m_sound == null || (m_sound != null && m_sound.getState() == Player.STARTED)) {
                    bPlay = false;
                }
            }
            if (bPlay) {
                m_sound.play();
            }
        }

        if (m_LoaderRacers == null) {
            preparePreloadRacers(10);
        } else {
            removeCanvasCommands();
            loadImagesForMenu();

            m_world = null;
            m_CurrentMenu = new MainMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP]);
            addCommand(TData.okCommand);
            addCommand(TData.quitCommand);

            changeMode(20);
        }
    }

    /**
     * Ends any race and enters challenge mode. Progress 0-1 selects track 1, 2-3 track 2, and 4-5
     * track 3; any other value keeps the current track. State 64 opens the challenge dialog one
     * frame later.
     */
    synchronized void prepareDlgForChallenge() {

        destroyRace();

        m_bChallenge = true;

        if (m_LoaderRacers == null) {
            preparePreloadRacers(65);
        } else {
            switch (m_iProgress) {
                case 0:
                case 1:
                    setTrack(1);
                    break;

                case 2:
                case 3:
                    setTrack(2);
                    break;

                case 4:
                case 5:
                    setTrack(3);
                    break;

                default:
                    break;
            }
            changeMode(64);
        }
    }

    // Current challenge from progress
    synchronized void prepareDlgChallengeNow() {

        // Progress 6 has no track to preview.
        if (getProgress() != 6) {
            loadTrackPreview(getTrack());
        }

        loadRacerChallenge();
        prepareDlgChallenge(65);
    }

    synchronized void prepareDlgChallengeFail() {
        destroyRace();

        if (m_LoaderRacers == null) {
            preparePreloadRacers(46);
        } else {
            loadRacerChallenge();
            prepareDlgChallenge(46);
        }
    }

    synchronized void prepareDlgResetChallenges() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(73);
        } else {
            removeCanvasCommands();
            addCommand(TData.yesCommand);
            addCommand(TData.noCommand);
            loadRacerChallenge();
            launchDlgBubble(LanguageManager.GetString("MRstCh"), 73);
        }
    }

    // Continues with the state that asked for the racers world once it is loaded
    synchronized void prepareResumeFromPreloadRacers() {
        // Re-enters the method that asked for the racers preload; target 10 renders the menu
        // background before the main menu.
        switch (m_iPreloadGameState) {
            case 10:
                generateBackgroundImage();
                prepareMenuMain();
                break;

            case 12:
                changeMode(9);
                break;

            case 19:
                prepareBestTimesMenuPersonal();
                break;

            case 46:
                prepareDlgChallengeFail();
                break;

            case 55:
                prepareDlgExitGame();
                break;

            case 58:
                prepareDlgAskToPlayAgain();
                break;

            case 62:
                launchYouMustProgressInChallenges();
                break;

            case 63:
                prepareDlgDeleteRecordsConfirmation();
                break;

            case 65:
                prepareDlgForChallenge();
                break;

            case 70:
                launchCredits();
                break;

            case 71:
                launchHelp();
                break;

            case 72:
                launchAbout();
                break;

            case 73:
                prepareDlgResetChallenges();
                break;

            case 75:
            case 76:
            case 77:
            case 78:
                prepareHelpQuickRace();
                break;

            default:
                break;
        }
    }

    /**
     * Leaves challenge mode and returns to the main menu, rendering its background first if it was
     * freed.
     */
    synchronized void prepareChallenge2MainMenu() {
        m_world = null;
        m_bChallenge = false;

        generateBackgroundImage();
        prepareMenuMain();
    }

    /**
     * Leaves challenge mode and opens the quick race menu with no 3D behind it.
     */
    public synchronized void prepareQuickRaceMenu() {
        m_bChallenge = false;
        removeCanvasCommands();
        m_world = null;
        loadImagesForMenu();

        m_CurrentMenu = new QuickRaceMenu(Platform.FONT_MENU, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP]);

        changeMode(31);
    }

    /**
     * Dialog 59 is shown for a won bomb chase and 60 for a lost one; both have a white background.
     */
    public synchronized void prepareDlgEndBombChase() {
        if (m_bWinRace) {
            prepareDlgFont(59, Platform.FONT_SYSTEM_BOLD_SMALL);
        } else {
            prepareDlgFont(60, Platform.FONT_SYSTEM_BOLD_SMALL);
        }
    }

    /**
     * Stores the user's total time for the current track and racer under the entered name.
     */
    public synchronized void updateScore(String aDriver) {
        removeCanvasCommands();
        ArcadeRMS.SetScore(getTrack(), getRacer(), aDriver, m_Lapcontrol.getTotalTime(TData.USER_CAR_INDEX));
    }

    public synchronized void updateScoreAndShowBestTimes(String aDriver) {
        updateScore(aDriver);
        unloadImagesForEnterInitials();
        prepareShowBestTimesAfterRace();
    }

    /**
     * Builds a fresh personal-times list, reads the track position before the times, passes it to
     * the HUD, and opens dialog 69.
     */
    public synchronized void prepareShowBestTimesAfterRace() {
        removeCanvasCommands();
        addCommand(TData.okCommand);

        if (m_tPersonalTimes != null) {
            m_tPersonalTimes.destroy();
            m_tPersonalTimes = null;
        }

        m_tPersonalTimes = new TTimesRecordVector();
        m_tPersonalTimes.iPosition = ArcadeRMS.GetPosition(getTrack());
        ArcadeRMS.LoadPersonalTimes(getTrack(), m_tPersonalTimes);

        m_Window.setPersonalTimes(m_tPersonalTimes);
        m_Window.repaint();

        prepareDlg(69);
    }

    /**
     * Expects m_tPersonalTimes to exist, as prepareShowBestTimesAfterRace leaves it. Then it
     * offers a replay outside challenges, and in a challenge either advances or fails.
     */
    synchronized void prepareAfterEnterInitialsAndShowBestTimes() {

        m_tPersonalTimes.destroy();
        m_tPersonalTimes = null;

        if (!m_bChallenge) {
            prepareDlgAskToPlayAgain();
        } else {
            if (m_bWinRace) {
                prepareProgressInChallenge();
            } else {
                prepareDlgChallengeFail();
            }
        }
    }

    /**
     * Computes the final order into m_tRaceTimes before the dialog shows it; finishingRace reads
     * the first entry later.
     */
    synchronized void prepareDlgShowRaceTimes() {
        m_Lapcontrol.calculateOrderAndGetRaceTimes(m_tRaceTimes);
        m_Window.repaint();
        prepareDlg(68);
    }

    synchronized void prepareDlgShowUserTime() {
        m_Window.repaint();
        prepareDlg(54);
    }

    // The same bubble dialog is used for many messages
    public synchronized void launchDlgBubble(String sText, int p_iState) {
        // Builds the bubble dialog with an empty title and forces a full redraw so its title is
        // painted.
        loadImagesForMenu();
        m_CurrentDialog = new DialogChallenge(0, Platform.CHALLENGE_BODY_Y, Platform.FONT_MENU, this, m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP], "", sText);

        bRedrawFullInGameInterface = true;

        changeMode(p_iState);
    }

    /**
     * Passes true to loadRacerChallenge so the race world is parked and letsPlayAgain can restart
     * without reloading.
     */
    public synchronized void prepareDlgAskToPlayAgain() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(58);
        } else {
            loadRacerChallenge(true);
            removeCanvasCommands();
            addCommand(TData.yesCommand);
            addCommand(TData.noCommand);

            launchDlgBubble(LanguageManager.GetString("MPlayA"), 58);
        }
    }

    public synchronized void launchCredits() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(70);
        } else {
            loadRacerChallenge();
            removeCanvasCommands();
            addCommand(TData.okCommand);
            // Platform.parseText fills the "$0" placeholder with GameMIDlet.APPLICATION_VERSION.
            String sText = LanguageManager.GetString("M7t"), sSub = "$0";
            sText = Platform.parseText(sText, sSub, GameMIDlet.APPLICATION_VERSION);
            launchDlgBubble(sText, 70);
        }
    }

    /**
     * Progress -2 makes setProgress reset progress to 0 and store the reset.
     */
    public synchronized void resetChallenges() {
        setProgress(-2);

        prepareDlgChallengesResetOK();
    }

    public synchronized void prepareDlgChallengesResetOK() {
        loadRacerChallenge();
        removeCanvasCommands();
        addCommand(TData.okCommand);
        launchDlgBubble(LanguageManager.GetString("MChRstOk"), 47);
    }

    public synchronized void launchAbout() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(72);
        } else {
            loadRacerChallenge();

            removeCanvasCommands();

            addCommand(TData.okCommand);
            String aboutText = LanguageManager.GetString("M11t"), toSearch = "$0";
            // Replaces the first "$0" with the MIDlet-Version property; without a placeholder the
            // text is unchanged.
            int pos = aboutText.indexOf(toSearch);

            if (pos != -1) {
                aboutText = aboutText.substring(0, pos)
                        + m_midlet.getAppProperty("MIDlet-Version") +
                        aboutText.substring(pos + (toSearch.length()));
            }
            launchDlgBubble(aboutText, 72);
        }
    }

    public synchronized void launchHelp() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(71);
        } else {
            loadRacerChallenge();
            removeCanvasCommands();
            addCommand(TData.okCommand);
            launchDlgBubble(LanguageManager.GetString("M6T"), 71);
        }
    }

    public synchronized void launchYouMustProgressInChallenges() {
        if (m_LoaderRacers == null) {
            preparePreloadRacers(62);
        } else {
            loadRacerChallenge();
            removeCanvasCommands();
            addCommand(TData.okCommand);
            launchDlgBubble(LanguageManager.GetString("MExtras"), 62);
        }
    }

    public synchronized void prepareHelpQuickRace() {
        // States 75 to 78 pick the help text for the race kind; any other kind gives an empty
        // text.
        int iState = 75 + m_iKindOfRace;

        if (m_LoaderRacers == null) {
            preparePreloadRacers(iState);
        } else {
            loadRacerChallenge();
            removeCanvasCommands();
            addCommand(TData.okCommand);
            addCommand(TData.backCommand);

            String sText = "";

            switch (iState) {
                case 75:
                    sText = LanguageManager.GetString("M6Td");
                    break;

                case 76:
                    sText = LanguageManager.GetString("M6Tc");
                    break;

                case 77:
                    sText = LanguageManager.GetString("M6Tb");
                    break;

                case 78:
                    sText = LanguageManager.GetString("M6Ta");
                    break;

                default:
                    break;
            }
            launchDlgBubble(sText, iState);
        }
    }

    /**
     * The fail dialog 46 gets yes and no. Other challenge dialogs get OK, plus back unless
     * persistent progress is 6.
     */
    public synchronized void prepareDlgChallenge(int p_iDlg) {
        String sLabel = "";

        removeCanvasCommands();

        if (p_iDlg == 46) {
            sLabel = ChallengeRMS.GetRSCFail(m_iPersistentProgress);

            addCommand(TData.yesCommand);
            addCommand(TData.noCommand);
        } else {
            sLabel = ChallengeRMS.GetRSCFile(m_iPersistentProgress);

            addCommand(TData.okCommand);
            if (m_iPersistentProgress != 6) {
                addCommand(TData.backCommand);
            }
        }

        launchDlgBubble(LanguageManager.GetString(sLabel), p_iDlg);
    }

    /**
     * Drops the world before the message dialog so no 3D is drawn behind it.
     */
    public synchronized void prepareDlgExtrasFromCircuitsMenu() {
        m_world = null;
        launchYouMustProgressInChallenges();
    }

    public synchronized void prepareDlg(int p_iDlg) {
        prepareDlgFont(p_iDlg, Platform.FONT_DLG);
    }

    /**
     * Builds dialogs 54, 59, 60, 68 and 69 with OK and their title or text. Other IDs get an empty
     * title and text.
     */
    public synchronized void prepareDlgFont(int p_iDlg, Font p_Font) {

        removeCanvasCommands();
        loadImagesForMenu();

        String sRID = "";
        String sLabel = null;

        switch (p_iDlg) {

            case 54:
                sRID = "M140";
                addCommand(TData.okCommand);
                break;

            case 59:
                sLabel = LanguageManager.GetString("M12");
                addCommand(TData.okCommand);
                break;

            case 60:
                sLabel = LanguageManager.GetString("M13");
                addCommand(TData.okCommand);
                break;

            case 68:
                sRID = "M140";
                addCommand(TData.okCommand);
                break;

            case 69:
                unloadImagesForMenu();
                sRID = "M5";
                addCommand(TData.okCommand);
                break;

            default:
                break;
        }

        if (sLabel == null) {
            sLabel = "";
        }

        // An empty resource ID gives an empty title; otherwise the string is upper-cased.
        String sDialogTitle = sRID.compareTo("") != 0 ? LanguageManager.GetString(sRID).toUpperCase() : "";

        // The dialog is built while the game state already holds the dialog state
        final int aGameStateCopy = m_iGameState;
        // The state holds the dialog ID only while the dialog is built, and is restored before
        // changeMode. Without the restore, changeMode would see the current state and restore an
        // old clock instead of starting at 0.
        m_iGameState = p_iDlg;
        m_CurrentDialog = new DialogResource(0, 0, p_Font, this, m_Image != null ? m_Image[INDEX_IMAGE_MENU_LAYOUT_TOP] : null, sDialogTitle, sLabel);
        m_iGameState = aGameStateCopy;

        changeMode(p_iDlg);
    }

    // Renders the menu background once into an image
    public synchronized void generateBackgroundImage() {

        // Renders once, while the slot is empty. prepareRace frees it, so after a race the menu
        // background is rendered again.
        if (m_Image[INDEX_IMAGE_MENUBACKGROUND_LAYOUT] == null) {
            m_Image[INDEX_IMAGE_MENUBACKGROUND_LAYOUT] = Image.createImage(320, 240);
            Graphics g = m_Image[INDEX_IMAGE_MENUBACKGROUND_LAYOUT].getGraphics();

            World aWorld = null;

            // While the intro loader exists, the current intro world is used with its car group
            // hidden. Otherwise the "/back" scene is loaded and stretched the same way launchIntro
            // does.
            if (m_LoaderIntro != null) {
                aWorld = m_world;
                ((Node) aWorld.find(TData.CAR_INTRO_ALL)).setRenderingEnable(false);
            } else {
                aWorld = (World) Utils.LoadScene("/back");

                // Use the plain image mode so the background is scaled over the whole screen
                int ih = aWorld.getBackground().getImage().getHeight();
                int iw = aWorld.getBackground().getImage().getWidth();
                aWorld.getBackground().setImageMode(Background.BORDER, Background.BORDER);
                aWorld.getBackground().setCrop(0, 0, iw, ih);
            }

            // Renders into an off-screen 320 by 240 image, which drawIntroAnim later draws as the
            // menu background.
            ms_g3d.bindTarget(g);
            ms_g3d.setViewport(0, 0, Platform.SCREEN3D_WIDTH, Platform.SCREEN3D_HEIGHT);
            ms_g3d.render(aWorld);
            ms_g3d.releaseTarget();

            aWorld = null;
        }
    }

    /**
     * Ends the intro on the full-screen viewport and opens the main menu.
     */
    public synchronized void endIntroAnimation() {
        setViewportValues(0, 0, Platform.SCREEN3D_WIDTH, Platform.SCREEN3D_HEIGHT);
        prepareMenuMain();
    }

    synchronized boolean loadRacerChallenge() {
        return loadRacerChallenge(false);
    }

    /**
     * Switches to the racers world when another world is current. When a race is paused or
     * bSafeCopy is set, the current world is parked in m_raceworldsafecoy only if nothing is
     * parked yet, so the first parked race world is never overwritten.
     */
    synchronized boolean loadRacerChallenge(boolean bSafeCopy) {

        if (m_world != m_LoaderRacers.world()) {
            if (!m_bGameInPauseMenu && !bSafeCopy) {
                m_world = null;
            } else {
                // keep the race world to come back to it
                if (m_raceworldsafecoy == null) {
                    m_raceworldsafecoy = m_world;
                }
            }
            m_world = m_LoaderRacers.world();
        }

        // Stops every animation except the head one and shows only the scene, so the bubble shows
        // racers without sprites or fading.
        Utils.stopAnimation(m_world, TData.INTRO_CAMERA_ANIM);
        Utils.stopAnimation(m_world, TData.INTRO_FADING_ANIM);
        Utils.stopAnimation(m_world, TData.DEFAULT_ANIM);
        Utils.stopAnimation(m_world, TData.SPRITE_ACELERATION_ANIM);
        Utils.stopAnimation(m_world, TData.SPRITE_ARROWS_ANIM);
        Utils.stopAnimation(m_world, TData.SPRITE_ARROWS_LEFT_ANIM);
        Utils.stopAnimation(m_world, TData.SPRITE_ARROWS_RIGHT_ANIM);
        Utils.stopAnimation(m_world, TData.SPRITE_CORNERING_ANIM);
        Utils.stopAnimation(m_world, TData.SPRITE_TOP_SPEED_ANIM);
        Utils.startAnimation(m_world, TData.INTRO_HEAD_ANIM, 0);
        ((Node) m_world.find(TData.SCENE)).setRenderingEnable(true);
        ((Node) m_world.find(TData.ALL_THE_SPRITES)).setRenderingEnable(false);
        ((Node) m_world.find(TData.FADING)).setRenderingEnable(false);
        Node hGuys = (Node) m_world.find(TData.ID_GUYS_END);

        float[] proj = new float[4];

        // Finished challenges (progress above 5) show the ending group on a 320 by 104 viewport at
        // y 120. The perspective's aspect 3.0769231 is 320/104, and the field of view is 14.5
        // degrees with the camera's own near and far planes.
        if (m_bChallenge && m_iProgress > 5) {

            Utils.startAnimation(m_world, TData.GUYS_END_ANIM, 0);
            hGuys.setRenderingEnable(true);

            setViewportValues(0, 120, 320, 104);

            Camera aCamera = (Camera) m_world.find(TData.ID_CAMERA_CHALLENGE_END);

            if (aCamera != null) {
                m_world.setActiveCamera(aCamera);
                aCamera.getProjection(proj);
                aCamera.setPerspective(14.5f, 3.0769231f, proj[2], proj[3]);
            }

            if (m_I2DBackForSelect == null) {
                m_I2DBackForSelect = (Image2D) Utils.LoadScene("/backforselect");
            }
            m_world.getBackground().setImage(m_I2DBackForSelect);
        } else {
            Utils.stopAnimation(m_world, TData.GUYS_END_ANIM);
            // Other bubbles use a black cleared background and the challenge camera, keeping its
            // field of view, near and far planes.
            Background aBack = m_world.getBackground();
            aBack.setImage(null);
            aBack.setColorClearEnable(true);
            aBack.setColor(0);

            hGuys.setRenderingEnable(false);
            setViewportValues(Platform.CHALLENGE3D_POSX, Platform.CHALLENGE3D_POSY, Platform.CHALLENGE3D_WIDTH, Platform.CHALLENGE3D_HEIGHT);

            Camera aCamera = (Camera) m_world.find(TData.ID_CAMERA_CHALLENGE);
            if (aCamera != null) {
                m_world.setActiveCamera(aCamera);
                aCamera.getProjection(proj);
                aCamera.setPerspective(proj[0], 0.9423077f, proj[2], proj[3]);
            }
        }

        // The HUD window is created and given the track info only outside the pause and replay
        // cases, which still need the race's window.
        if (!m_bGameInPauseMenu && !bSafeCopy) {
            if (m_Window == null) {
                m_Window = new Window(this);
            }
            m_Window.setTrackInfo(m_tRaceInfo.tTrackInfo);
        }

        return true;
    }

    /**
     * Shows the racers world through the selection camera on the backforselect image, with the
     * aspect taken from the current viewport, and remembers the chosen racer.
     */
    synchronized boolean loadRacer(int p_iID) {

        if (m_world != m_LoaderRacers.world()) {
            m_world = null;
            m_world = m_LoaderRacers.world();
        }

        Background aBack = m_world.getBackground();

        if (m_I2DBackForSelect == null) {
            m_I2DBackForSelect = (Image2D) Utils.LoadScene("/backforselect");
        }
        aBack.setImage(m_I2DBackForSelect);
        aBack = null;

        m_world.setActiveCamera((Camera) m_world.find(TData.CAMERA_SELECTION));

        Utils.setAspectRatioActiveCamera(m_world, ((float) m_iClipWidth) / (float) m_iClipHeight);

        setRacer(p_iID);
        ((Node) m_world.find(TData.SCENE)).setRenderingEnable(true);
        ((Node) m_world.find(TData.FADING)).setRenderingEnable(false);

        return true;
    }

    /**
     * Tracks are numbered from 1. The tables index track - 1, so only tracks 1 to 3 are valid;
     * others throw ArrayIndexOutOfBoundsException.
     */
    void extractTrackInfo(int p_iTrack) {

        m_tRaceInfo.tTrackInfo.iImageHud = null;
        m_tRaceInfo.tTrackInfo.iImageHudShape = null;
        m_tRaceInfo.tTrackInfo.iLongitud = 0;
        m_tRaceInfo.tTrackInfo.iTiempo = 0;

        int[] iLongitud = {2686, 3719, 3525};

        int[] iSense = {0, 1, 0};

        m_tRaceInfo.tTrackInfo.iLongitud = iLongitud[p_iTrack - 1];
        m_tRaceInfo.tTrackInfo.iSense = iSense[p_iTrack - 1];

        // The shown reference time is the best stored time for the track.
        m_tRaceInfo.tTrackInfo.iTiempo = ArcadeRMS.GetBestTime(p_iTrack);
    }

    TTrackInfo getCurrentTrackInfo() {
        return m_tRaceInfo.tTrackInfo;
    }

    /**
     * Deletes the stores of tracks 1 to MAX_CIRCUITS.
     */
    synchronized void resetRMSTimes() {
        for (int aIndex = 0; aIndex < TData.MAX_CIRCUITS; aIndex++) {
            ArcadeRMS.deleteStore(aIndex + 1);
        }
    }

    synchronized void resetRMSTimesAndMainMenu() {
        resetRMSTimes();
        prepareMenuMain();
    }

    /**
     * Loads the shape image first and the in-game image second, so bRotatedHud ends up describing
     * the in-game one.
     */
    synchronized boolean loadTrackPreview(int p_iTrack) {
        extractTrackInfo(p_iTrack);

        m_tRaceInfo.tTrackInfo.iImageHudShape = loadTrackShape(false, p_iTrack);
        m_tRaceInfo.tTrackInfo.iImageHud = loadTrackShape(true, p_iTrack);

        return true;
    }

    synchronized Image loadTrackShape(boolean bInGame, int p_iTrack) {
        Image aImage;
        try {
            if (bInGame) {
                aImage = Image.createImage("/track" + p_iTrack + ".png");
            } else {
                aImage = Image.createImage("/track" + p_iTrack + "_shape.png");
            }
            // tall images are rotated to landscape
            if (aImage.getHeight() > aImage.getWidth()) {
                // Portrait images are rotated 270 degrees so every HUD image is landscape; the
                // flag tells the HUD which happened.
                aImage = Image.createImage(aImage, 0, 0, aImage.getWidth(), aImage.getHeight(), Sprite.TRANS_ROT270);
                m_tRaceInfo.tTrackInfo.bRotatedHud = true;
            } else {
                m_tRaceInfo.tTrackInfo.bRotatedHud = false;
            }
        } catch (IOException e) {
            aImage = null;
        }
        return aImage;
    }

    /**
     * Frees the menu music and any previous race, then starts loading the base circuit. When sound
     * is on, it expects a sound to be loaded.
     */
    synchronized void prepareStartLoadingRace(int p_iTrack) {
        removeCanvasCommands();
        loadImagesForMenu();

        m_CurrentMenu = null;

        if (GameSettings.m_bSound) {
            m_sound.destroy(false);
            m_sound = null;
            Platform.SystemGc();
        }

        destroyRace();

        m_world = null;

        // Two slots: 0 holds the base circuit world and 1 the track scene.
        if (m_RaceLoader == null) {
            m_RaceLoader = new LoaderObject[2];
        }

        m_RaceLoader[0] = new LoaderObject("/circuito_base", 0, 0);

        changeMode(100);
    }

    synchronized void manageLoadingRace() {

        switch (m_iGameState) {

            case 100:
                // The track scene starts loading only after the base circuit has finished.
                if (m_RaceLoader[0].finished()) {
                    m_tRaceInfo.tTrackInfo.iImageHudShape = null;
                    m_RaceLoader[1] = new LoaderObject("/track" + getTrack(), 0, 0);

                    changeMode(102);
                }
                break;

            case 102:
                if (m_RaceLoader[1].finished()) {
                    m_world = m_RaceLoader[0].world();
                    // The track's node is attached to the base world; destroyRace removes it again
                    // before freeing both loaders.
                    m_world.addChild((Node) m_RaceLoader[1].object3D());

                    changeMode(105);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Puts a built race back at its start: camera by race kind, clocks, bomb ownership, start and
     * finish markers, HUD, camera yaw, background, soft keys and viewport.
     */
    synchronized void resetRace() {
        m_bGo = false;
        m_bGameInPauseMenu = false;

        m_raceworldsafecoy = null;

        Camera aCamera = null;

        // Races with AI use the four-car start camera; a bomb chase uses the two-car one and also
        // sets its time limit.
        if (m_iKindOfRace == TData.RACE || m_iKindOfRace == TData.WEAPONS) {
            aCamera = (Camera) Symbian.wworld_findNode(m_world, TData.ID_CAMERA_START_RACE_4);
        } else if (m_iKindOfRace == TData.BOMB_CHASE) {
            aCamera = (Camera) Symbian.wworld_findNode(m_world, TData.ID_CAMERA_START_RACE_2);

            if (m_bChallenge) {
                m_iBombChaseTime = TData.BOMB_CHASE_CHALLENGE_TIMEOUT;
            } else {
                switch (GameSettings.m_iBombChaseType) {
                    case 0:
                        m_iBombChaseTime = TData.BOMB_CHASE_TIMEOUT1;
                        break;
                    case 1:
                        m_iBombChaseTime = TData.BOMB_CHASE_TIMEOUT2;
                        break;
                    case 2:
                        m_iBombChaseTime = TData.BOMB_CHASE_TIMEOUT3;
                        break;
                    default:
                        break;
                }
            }

            m_Lapcontrol.setBombChaseTime(m_iBombChaseTime);
        } else {
            aCamera = (Camera) Symbian.wworld_findNode(m_world, TData.ID_CAMERA_RACE);
        }
        m_bRearCamera = false;
        Symbian.view_setCamera(m_world, aCamera);
        Symbian.engine_ReleaseHandle(aCamera);

        m_iRaceTime = 0;
        m_iSkidTime = 0;
        m_bBestTimeInRace = false;
        m_bWinRace = false;

        if (m_iKindOfRace == TData.BOMB_CHASE) {
            m_UserCar.setBombed(true);
            m_AICar[0].setBombed(false);
        }

        ((Node) m_world.find(TData.META_START)).setRenderingEnable(true);
        ((Node) m_world.find(TData.META_END)).setRenderingEnable(false);
        Symbian.setBackgroundColor(m_world, TData.TRgbRaceFloor);

        m_tCamera.fYawAnt = m_UserCar.getYawAngle();

        m_Window.resetRace();
        // Same HUD time rule as updateCarsAndMore, with the race clock at 0, so a bomb chase shows
        // its full limit.
        int iRaceTime = m_iKindOfRace == TData.BOMB_CHASE ? m_iBombChaseTime - m_iRaceTime : (m_bChallenge && m_iKindOfRace == TData.TIME_TRIAL ? TData.CHALLENGE_TIME_TRIAL - m_iRaceTime : m_iRaceTime);
        m_Window.setRaceTime(iRaceTime);
        resetCamera();
        // Turns the camera to the start angle the state 112 sweep starts from.
        m_tCamera.oYaw.angle = INITIAL_START_ANGLE;
        Symbian.transform_setOrientation(m_tCamera.hYaw, m_tCamera.oYaw);

        resetBackground();

        removeCanvasCommands();
        // Empty soft-key commands make either soft key pause the race.
        addCommand(TData.emptyleftCommand);
        addCommand(TData.emptyrightCommand);

        m_bSoundStartRace = false;

        m_UserCar.vibrate(0);

        m_fBombFade = 0f;

        setViewportValues(Platform.SCREEN3D_RACE_X, Platform.SCREEN3D_RACE_Y, Platform.SCREEN3D_RACE_WIDTH, Platform.SCREEN3D_RACE_HEIGHT);
    }

    /**
     * Restores the parked race world, viewport and soft keys, then resumes the saved race state.
     */
    synchronized void backToRace() {
        m_CurrentMenu = null;

        removeCanvasCommands();
        addCommand(TData.emptyleftCommand);
        addCommand(TData.emptyrightCommand);

        m_bGameInPauseMenu = false;

        if (m_raceworldsafecoy != null) {
            m_world = m_raceworldsafecoy;
            m_raceworldsafecoy = null;
        }

        setViewportValues(Platform.SCREEN3D_RACE_X, Platform.SCREEN3D_RACE_Y, Platform.SCREEN3D_RACE_WIDTH, Platform.SCREEN3D_RACE_HEIGHT);
        KeyState.resetActionKeys();

        // A pause during the countdown restarts it. The state is set to 99 first so
        // changeMode(113) counts as a real change and starts the countdown clock at 0.
        if (m_oldInRaceGameState == 113) {
            // paused during the countdown: start it again
            m_iGameState = 99;
            preparePlayCountDown();
        } else {
            // A pause during racing reloads the race music. The race clock is kept, while the
            // per-state clock restarts from 0.
            if (GameSettings.m_bSound) {
                loadKindOfRaceSound();
            }

            changeMode(m_oldInRaceGameState);
        }
    }

    /**
     * Help returns to the pause menu during a race and to the main menu otherwise.
     */
    synchronized void finishHelpMenu() {
        if (m_bGameInPauseMenu) {
            prepareMenuInGamePause();
        } else {
            prepareMenuMain();
        }
    }

    synchronized void finishSettingsMenu() {
        if (m_bGameInPauseMenu) {
            prepareMenuInGamePause();
        } else {
            prepareMenuMain();
        }
    }

    /**
     * Resets lap control, collisions and every car, reassigns AI racers and abilities, resets the
     * race, and waits in state 110.
     */
    synchronized void prepareRestartRace() {
        m_Lapcontrol.reset();
        m_Colisiones.reset();
        m_UserCar.Reset();
        if (m_AICar != null) {
            int iIndex = m_AICar.length;
            while (--iIndex >= 0) {
                m_AICar[iIndex].Reset();
            }

            resetAIs(m_AICar.length);
        }

        resetRace();
        changeMode(110);
    }

    /**
     * Progress selects the race: 0 time trial on track 1, 1 race on 1, 2 race on 2, 3 weapons on
     * 2, 4 weapons on 3, and 5 bomb chase on 3. Other values keep the previous kind and track.
     */
    void prepareForChallengeRace() {
        switch (getProgress()) {
            case 0:
                setTrack(1);
                m_iKindOfRace = TData.TIME_TRIAL;
                break;

            case 1:
                m_iKindOfRace = TData.RACE;
                setTrack(1);
                break;

            case 2:
                m_iKindOfRace = TData.RACE;
                setTrack(2);
                break;

            case 3:
                m_iKindOfRace = TData.WEAPONS;
                setTrack(2);
                break;

            case 4:
                m_iKindOfRace = TData.WEAPONS;
                setTrack(3);
                break;

            case 5:
                m_iKindOfRace = TData.BOMB_CHASE;
                setTrack(3);
                break;

            default:
                break;
        }
        prepareStartLoadingRace(getTrack());
    }

    /**
     * Builds the race in dependency order. An inconsistent track curve, user car, AI set or failed
     * lap control returns to the main menu through dontWantToPlayAgain.
     */
    synchronized void prepareRace() {
        unloadImagesForMenu();
        unloadImagesForMenuBackground();

        m_tRaceInfo.iTrack = getTrack();
        m_tRaceInfo.iIDTrack = Utils.GenerateID("track" + getTrack() + "Transform");
        m_tRaceInfo.iIDMotoTransform = TData.carTransform;
        m_tRaceInfo.iIDMotoAI1Transform = TData.carAI_01Transform;
        m_tRaceInfo.iIDMotoAI2Transform = TData.carAI_02Transform;
        m_tRaceInfo.iIDMotoAI3Transform = TData.carAI_03Transform;

        int iRacer = getRacer();
        int iTotalAIRiders = 0;
        boolean bCreateAI = true;

        // Time trials have no AI; a bomb chase has one; other races have MAX_AI_CARS.
        if (m_iKindOfRace == TData.TIME_TRIAL) {
            bCreateAI = false;
        } else {
            if (m_iKindOfRace == TData.BOMB_CHASE) {
                iTotalAIRiders = 1;
            } else {
                iTotalAIRiders = TData.MAX_AI_CARS;
            }
        }
        if (m_Window != null) {
            m_Window.destroy();
            m_Window = null;
        }

        m_tRaceInfo.iTotalRiders = iTotalAIRiders + 1;
        m_tRaceInfo.iKindOfRace = m_iKindOfRace;

        m_Window = new Window(this,
                m_tRaceInfo,
                Platform.FONT_SYSTEM_BOLD_SMALL);

        // The cars must be placed before the track curve, collisions and car objects read their
        // positions.
        positionCarsInGrid(m_tRaceInfo.iIDTrack, bCreateAI, m_tRaceInfo.iTotalRiders);

        m_BezierTrack = new CBezierTrack(m_world, m_tRaceInfo.iIDTrack);

        if (null == m_BezierTrack || !m_BezierTrack.isConsistent()) {
            m_BezierTrack = null;
            dontWantToPlayAgain();
            return;
        }

        m_Colisiones = new Colisions(m_world, m_tRaceInfo);
        if (null == m_Colisiones) {
            dontWantToPlayAgain();
            return;
        }

        m_UserCar = new CCar(m_world, m_tRaceInfo.iIDMotoTransform, m_BezierTrack, m_Colisiones, m_Window, iRacer, m_tRaceInfo.tTrackInfo.iSense);

        if (null == m_UserCar || !m_UserCar.isConsistent()) {
            m_UserCar = null;
            dontWantToPlayAgain();
            return;
        }

        String sRacerName = "";
        switch (iRacer) {
            case 0:
                sRacerName = "M120";
                break;
            case 1:
                sRacerName = "M121";
                break;
            case 2:
                sRacerName = "M122";
                break;
            case 3:
                sRacerName = "M123";
                break;
            default:
                break;
        }

        m_UserCar.setAlias("User " + LanguageManager.GetString(sRacerName));
        m_tRaceInfo.m_Cars[TData.USER_CAR_INDEX] = m_UserCar;

        // The race cameras must be found before resetRace uses them.
        loadHandleCameras();

        if (bCreateAI) {
            if (!createAICars(m_tRaceInfo.tTrackInfo.iSense, iTotalAIRiders)) {
                dontWantToPlayAgain();
                return;
            }
        }

        // Lap control is created last because it registers the cars already built.
        m_Lapcontrol = creaLapControl(m_tRaceInfo);
        if (null == m_Lapcontrol) {
            dontWantToPlayAgain();
            return;
        }

        // resetBackground and moveBackground work on this background until destroyRace drops it.
        mBackground = m_world.getBackground();
        resetRace();

        changeMode(110);
    }

    // The cars must already exist
    public CLapControl creaLapControl(TRaceInfo aRaceInfo) {
        // Registers the user car first, then each AI car in array order.
        CLapControl aLC = new CLapControl(m_world, m_Window, aRaceInfo, m_Colisiones);
        if (aLC != null) {
            aLC.addUserCar(m_UserCar);
            if (m_AICar != null) {
                for (int iIndex = 0; iIndex < m_AICar.length; iIndex++) {
                    aLC.addAICar(m_AICar[iIndex]);
                }
            }
        }
        return aLC;
    }

    /**
     * Clears the smoothing history so the first updateCamera starts from yaw 0, x 0 and the
     * initial z, then puts the camera back at its initial position and selects the front camera.
     */
    void resetCamera() {
        m_tCamera.fYawWork = 0;
        m_tCamera.fPosXWork = 0;
        m_tCamera.fPosZWork = m_tCamera.vInitialPos.z;

        swvOrientation.setO(
                m_tCamera.oYaw,
                0, 0, 0, 1);

        m_tCamera.hDyn.setTranslation(
                m_tCamera.vInitialPos.x,
                m_tCamera.vInitialPos.y,
                m_tCamera.vInitialPos.z);

        m_hInRaceCamera = m_Camera[0];
    }

    void loadHandleCameras() {
        // Slot 0 is the front race camera and slot 1 the rear one; any other slots stay null.
        if (m_Camera == null) {
            m_Camera = new Camera[TData.MAX_CAMERAS];
        }
        for (int iIndex = 0; iIndex < TData.MAX_CAMERAS; iIndex++) {
            m_Camera[iIndex] = null;
        }

        m_Camera[0] = (Camera) Symbian.wworld_findNode(m_world, TData.ID_CAMERA_RACE);
        m_Camera[1] = (Camera) Symbian.wworld_findNode(m_world, TData.ID_CAMERA_REAR);

        // the camera hangs from a geometry, a yaw and a dynamic transform
        m_tCamera.hGeo = m_Camera[0].getParent();
        // The race camera hangs under a geometry transform, a yaw transform and a dynamic
        // transform. The code turns the yaw node and moves the dynamic node.
        m_tCamera.hYaw = m_tCamera.hGeo.getParent();
        m_tCamera.hDyn = m_tCamera.hYaw.getParent();

        // The dynamic node's starting position is the rest position every camera offset is added
        // to.
        Symbian.transform_getPosition(m_tCamera.hDyn, m_tCamera.vInitialPos);
        resetCamera();
    }

    // Create the AI cars
    boolean createAICars(int p_iSentido, int iTotalAIRiders) {

        // Only three AI transform IDs exist, so at most three AI cars can be created.
        m_AICar = new CCarAI[iTotalAIRiders];

        int[] iIDMotoAITransform = {m_tRaceInfo.iIDMotoAI1Transform, m_tRaceInfo.iIDMotoAI2Transform,
                m_tRaceInfo.iIDMotoAI3Transform};

        boolean bOK = true;
        for (int iIndex = 0; iIndex < iTotalAIRiders; iIndex++) {
            m_AICar[iIndex] = null;
            m_AICar[iIndex] = new CCarAI(m_world, iIDMotoAITransform[iIndex], m_BezierTrack, m_Colisiones, m_Window, p_iSentido, false);
            if (m_AICar[iIndex] == null) {
                bOK = false;
                break;
            }
        }

        // Every car must be consistent, or the whole set is rejected.
        if (bOK) {
            for (int iIndex = 0; iIndex < iTotalAIRiders; iIndex++) {
                if (!m_AICar[iIndex].isConsistent()) {
                    bOK = false;
                    break;
                }
            }
        }

        if (!bOK) {
            return false;
        }

        resetAIs(iTotalAIRiders);

        return true;
    }

    void resetAIs(int iTotalAIRiders) {
        // racers used by the AI: all except the user's one
        int[] iIndices = new int[4];
        // Fills iIndices with the racers from 3 down to 0, skipping the user's; a user on racer 1
        // gives 3, 2, 0. A bomb chase stores 3 at the first non-user step and stops.
        int i = 0;
        int indx = 4;
        while (--indx >= 0) {
            if (getRacer() == indx) {
                continue;
            }

            if (m_iKindOfRace == TData.BOMB_CHASE) {
                iIndices[i] = 3;
                break;
            }
            iIndices[i] = indx;
            i++;
        }

        for (int iCar = 0; iCar < iTotalAIRiders; iCar++) {
            int aTrack = getTrack() - 1;

            CCarAI cAICar = m_AICar[iCar];

            // Ability comes from TRACKRIDERABILITY by track and racer, and selects the starting
            // value with its increase and decrease rates.
            int iIndexAbility = TData.TRACKRIDERABILITY[aTrack][iIndices[iCar]];

            float iniAb = TData.ABILITY[iIndexAbility];
            float incAb = TData.INCABILITY[iIndexAbility];
            float decAb = TData.DECABILITY[iIndexAbility];
            cAICar.setRacer(iIndices[iCar]);
            cAICar.setInitialAbility(iniAb, incAb, decAb);

            // Slot 0 of m_Cars is the user car, so AI car n goes to slot n + 1.
            m_tRaceInfo.m_Cars[iCar + 1] = cAICar;
            String sRacerName = "";
            switch (iIndices[iCar]) {
                case 0:
                    sRacerName = "M120";
                    break;
                case 1:
                    sRacerName = "M121";
                    break;
                case 2:
                    sRacerName = "M122";
                    break;
                case 3:
                    sRacerName = "M123";
                    break;
                default:
                    break;
            }

            cAICar.setAlias("AI" + (iCar + 1) + "/" + LanguageManager.GetString(sRacerName));
            cAICar.setProgressDisplacementX(0f);
        }
    }

    // Places the cars on the starting grid
    void positionCarsInGrid(int p_iIDTrack, boolean p_bCreateAI, int p_iTotalRiders) {
        // Moves the track and cars into place from marker nodes in the track: grid slots, minimum
        // and maximum corners, and the finish line. The process exits when a required marker is
        // missing.
        Node grid = null;
        swvVector3D l_vpos = new swvVector3D();
        swvVector3D l_vposparent = new swvVector3D();

        float[] afPos = new float[3];
        int[] iGrid = {TData.ID_GRID_0, TData.ID_GRID_1, TData.ID_GRID_2, TData.ID_GRID_3};
        int[] iMoto = {TData.car_DynTransform, TData.carAI_01_DynTransform, TData.carAI_02_DynTransform, TData.carAI_03_DynTransform};
        int[] iMotoGeo = {0, TData.carAI_01Transform, TData.carAI_02Transform, TData.carAI_03Transform};
        boolean[] bAI = {false, true, true, true};

        // Translating the track center to the origin
        Node hTrackT = (Node) Symbian.wworld_findNode(m_world, p_iIDTrack);
        // Each marker's local position is combined with the track's position through sumaV.
        Symbian.transform_getPosition(hTrackT, l_vposparent);

        grid = (Node) Symbian.wworld_findNode(hTrackT, TData.ID_GRID_0);
        Symbian.transform_getPosition(grid, l_vpos);
        swvVector3D.sumaV(l_vpos, l_vposparent);

        // The negated z of grid slot 0 becomes the track's new z once the minimum corner offset
        // has been applied.
        float z = -l_vpos.z;

        Symbian.engine_ReleaseHandle(grid);

        Node hMinimo = (Node) Symbian.wworld_findNode(hTrackT, TData.ID_MINIMO);
        Node hMaximo = (Node) Symbian.wworld_findNode(hTrackT, TData.ID_MAXIMO);
        if (hMinimo == null || hMaximo == null) {
            System.exit(-1);
        }

        Symbian.transform_getPosition(hMinimo, l_vpos);
        swvVector3D.negV(l_vpos);

        swvVector3D.sumaV(l_vposparent, l_vpos);

        l_vposparent.z = z;

        Symbian.transform_setPosition(hTrackT, l_vposparent);

        Node hBaseAICar = null;
        hBaseAICar = (Node) Symbian.wworld_findNode(m_world, TData.carAI_01_DynTransform);
        if (hBaseAICar == null) {
            System.exit(-1);
        }

        Node hBaseGeoCar = (Node) m_world.find(TData.carAI_01Transform);
        Group hUserCarRoll = (Group) m_world.find(TData.car_RollTransform);

        // The user car's geometry is a copy of the first AI car's geometry under the user roll
        // transform; destroyRace removes it again.
        Node aUserCar = (Node) hBaseGeoCar.duplicate();

        aUserCar.setUserID(TData.carTransform);

        hUserCarRoll.addChild(aUserCar);

        Platform.DuplicateMeshes(hBaseAICar);

        Node hCar = null;

        // Grid slot n holds the user car for n = 0 and AI car n otherwise.
        for (int iIndex = 0; iIndex < p_iTotalRiders; iIndex++) {
            grid = (Node) Symbian.wworld_findNode(hTrackT, iGrid[iIndex]);
            if (grid == null) {
                System.exit(-1);
            }

            Symbian.transform_getPosition(grid, l_vpos);
            swvVector3D.sumaV(l_vpos, l_vposparent);

            hCar = null;
            if (bAI[iIndex]) {
                if (p_bCreateAI) {
                    // The first AI car reuses the base node; the others are copies with their own
                    // meshes, added to the world.
                    if (iMoto[iIndex] == TData.carAI_01_DynTransform) {
                        hCar = hBaseAICar;
                    } else {
                        hCar = (Node) hBaseAICar.duplicate();
                        m_world.addChild(hCar);
                        Platform.DuplicateMeshes(hCar);
                    }
                    if (hCar == null) {
                        System.exit(-1);
                    }

                    hCar.setUserID(iMoto[iIndex]);

                    // give the geometry its own ID
                    Node aGeo = (Node) Symbian.wworld_findNode(hCar, TData.carAI_01Transform);
                    // Each copy's geometry gets its own ID so later lookups by ID find the right
                    // car.
                    aGeo.setUserID(iMotoGeo[iIndex]);
                    aGeo = null;
                }
            } else {
                hCar = (Node) Symbian.wworld_findNode(m_world, iMoto[iIndex]);
            }

            // AI cars are placed with z 0; the user car takes the slot's full position.
            if (hCar != null) {
                if (bAI[iIndex]) {
                    hCar.getTranslation(afPos);
                    l_vpos.z = 0f;
                }
                Symbian.transform_setPosition(hCar, l_vpos);
            }

            Symbian.engine_ReleaseHandle(hCar);

            Symbian.engine_ReleaseHandle(grid);
        }
        // With no AI, the base AI car stays in the world but is hidden.
        if (!p_bCreateAI) {
            hBaseAICar.setRenderingEnable(false);
        }
        Symbian.engine_ReleaseHandle(hBaseAICar);

        // Put the collision dummy at the start of the track
        grid = null;
        grid = (Node) Symbian.wworld_findNode(hTrackT, TData.ID_META);

        if (grid == null) {
            System.exit(-1);
        }

        Symbian.transform_getPosition(grid, l_vpos);
        swvVector3D.sumaV(l_vpos, l_vposparent);

        Node hDummy = (Node) Symbian.wworld_findNode(m_world, TData.ID_DUMMY_START_RACE);
        if (hDummy == null) {
            System.exit(-1);
        }
        Symbian.transform_setPosition(hDummy, l_vpos);
        // On tracks with sense 1, the start dummy is turned a quarter turn about z.
        swvOrientation anOri = new swvOrientation((float) Math.PI / 2, 0.0f, 0.0f, 1.0f);
        if (m_tRaceInfo.tTrackInfo.iSense == 1) {
            Symbian.transform_setOrientation(hDummy, anOri);
        }
        Symbian.engine_ReleaseHandle(hDummy);
        Symbian.engine_ReleaseHandle(grid);

        // Collect the bounding box (world coords)
        Symbian.transform_getPosition(hMinimo, m_tRaceInfo.tTrackInfo.vMin);
        // The bounding box is stored with the track offset applied, and its size is max minus min.
        Symbian.transform_getPosition(hMaximo, m_tRaceInfo.tTrackInfo.vMax);
        swvVector3D.sumaV(m_tRaceInfo.tTrackInfo.vMin, l_vposparent);
        swvVector3D.sumaV(m_tRaceInfo.tTrackInfo.vMax, l_vposparent);

        Symbian.engine_ReleaseHandle(hMinimo);
        Symbian.engine_ReleaseHandle(hMaximo);

        swvVector3D.copyV(m_tRaceInfo.tTrackInfo.vSize, m_tRaceInfo.tTrackInfo.vMax);
        swvVector3D.restaV(m_tRaceInfo.tTrackInfo.vSize, m_tRaceInfo.tTrackInfo.vMin);

        Symbian.engine_ReleaseHandle(hTrackT);

        hBaseAICar = null;
        iMotoGeo = null;
        iMoto = null;
        iGrid = null;
        l_vposparent = null;
        l_vpos = null;
        bAI = null;
        anOri = null;
        afPos = null;
    }

    void resetBackground() {
        // REPEAT horizontally lets moveBackground scroll without edges. The crop height is the
        // image height times BACKGROUND_HEIGHT_FACTOR.
        mBackground.setImageMode(Background.REPEAT, Background.BORDER);
        m_iBackgroundWidth = mBackground.getImage().getWidth();
        m_iBackgroundHeight = (int) (mBackground.getImage().getHeight() * Platform.BACKGROUND_HEIGHT_FACTOR);
        mBackground.setCrop(0, 0, m_iBackgroundWidth, m_iBackgroundHeight);
        moveBackground(m_tCamera.oYaw.angle);
    }

    /**
     * Starts the start animation except in time trials, aligns heads with the start camera, and
     * enters the sweep state 112.
     */
    void preparePlayStarAnim() {
        if (m_iKindOfRace != TData.TIME_TRIAL) {
            Utils.startAnimation(m_world, TData.DEFAULT_ANIM, 0);
        }

        m_UserCar.updateBackHead(m_tCamera.oYaw.angle);
        if (m_iKindOfRace == TData.BOMB_CHASE) {
            m_AICar[0].updateBackHead(-m_tCamera.oYaw.angle * 0.5f);
        } else {
            if (m_AICar != null) {
                int iIndex = m_AICar.length;
                while (--iIndex >= 0) {
                    m_AICar[iIndex].updateBackHead(m_tCamera.oYaw.angle);
                }
            }
        }

        changeMode(112);
    }

    /**
     * After the finish, the camera slowly turns around the car and sinks with speed.
     */
    void updateCameraFinishRace() {
        TCamera aCamera = m_tCamera;
        swvOrientation oYaw = aCamera.oYaw;

        // slowly turn the camera around the car
        if (MyMath.fabs(oYaw.angle) < 0.65) {
            // Turns 0.00025 rad per ms, so 0.0125 per 50 ms frame, until the yaw magnitude reaches
            // 0.65.
            oYaw.angle += m_deltaTime * 0.00025f;
        }

        Symbian.transform_setOrientation(aCamera.hYaw, oYaw);

        swvVector3D aPos = aCamera.vPos;
        // The camera drops 0.005 per unit of speed below its rest position.
        swvVector3D.setV(aPos,
                0,
                -m_UserCar.getSpeed() * 0.005f,
                0);

        swvVector3D.sumaV(aPos, aCamera.vInitialPos);
        aCamera.hDyn.setTranslation(
                aPos.x,
                aPos.y,
                aPos.z);
    }

    /**
     * Returns to the front camera and tells lap control and every AI car that the view changed.
     */
    void restoreCamera() {
        m_hInRaceCamera = m_Camera[0];
        Symbian.view_setCamera(m_world, m_hInRaceCamera);
        m_bRearCamera = false;

        m_Lapcontrol.notifyChangeCamera();

        if (m_AICar != null) {
            int iIndex = m_AICar.length;
            while (--iIndex >= 0) {
                m_AICar[iIndex].setRearView(false);
            }
        }
    }

    boolean usingRearCamera() {
        return m_bRearCamera;
    }

    /**
     * The rear camera is refused while the user car drives backwards.
     */
    void setRearCamera() {
        if (!m_UserCar.isDrivingBackwards()) {
            m_hInRaceCamera = m_Camera[1];
            Symbian.view_setCamera(m_world, m_hInRaceCamera);
            m_bRearCamera = true;

            m_Lapcontrol.notifyChangeCamera();

            if (m_AICar != null) {
                int iIndex = m_AICar.length;
                while (--iIndex >= 0) {
                    m_AICar[iIndex].setRearView(true);
                }
            }
        }
    }

    // Follows the user car with the yaw and the position of the race camera
    void updateCamera() {
        // Follows the user car: the yaw lags the car's turning, and the position lowers and backs
        // off with speed.
        TCamera aCamera = m_tCamera;

        swvOrientation aYaw = aCamera.oYaw;

        if (m_UserCar.launchedRocket()) {
            aCamera.iRocketCountDown = CartoonRacer.ROCKET_COUNTDOWN;
        }

        // Yaw, taking care of the wrap around at PI
        float aDespla = 0;
        // When the yaw jumps across ±PI, the previous yaw is shifted by 2PI so the short way round
        // is used, and it is not doubled. For example, 3.1 to -3.1 gives -0.083.
        if (MyMath.fabs(aCamera.fYawAnt - m_UserCar.getYawAngle()) > MyMath.PI) {
            if ((aCamera.fYawAnt - m_UserCar.getYawAngle()) < 0) {
                aCamera.fYawAnt = MyMath.PI + (MyMath.PI + aCamera.fYawAnt);
                aDespla = aCamera.fYawAnt - m_UserCar.getYawAngle();
            } else {
                aCamera.fYawAnt = -MyMath.PI + (aCamera.fYawAnt - MyMath.PI);
                aDespla = aCamera.fYawAnt - m_UserCar.getYawAngle();
            }
        } else {
            // Without a wrap, the turn since the last frame is doubled to exaggerate the lag.
            aDespla = (aCamera.fYawAnt - m_UserCar.getYawAngle()) * 2.0f;
        }

        // The camera drops 0.0095 and moves back 0.0048 per unit of speed. Back-off stops at
        // 0.085, reached at about speed 17.7.
        aCamera.vPos.y = aCamera.vInitialPos.y - m_UserCar.getSpeed() * 0.0095f;
        aCamera.vPos.z = aCamera.vInitialPos.z + m_UserCar.getSpeed() * 0.0048f;

        if (aCamera.vPos.z > aCamera.vInitialPos.z + 0.085f) {
            aCamera.vPos.z = aCamera.vInitialPos.z + 0.085f;
        }

        aCamera.fYawAnt = m_UserCar.getYawAngle();

        // No turn and no rocket centres the camera sideways.
        if (aDespla == 0 && aCamera.iRocketCountDown == 0) {
            m_tCamera.vPos.x = 0f;
        } else {
            int iSgn = aDespla >= 0 ? 1 : -1;

            // The turn is clamped to ±0.2.
            if (MyMath.fabs(aDespla) > 0.2f) {
                aDespla = 0.2f * iSgn;
            }

            // Above speed 30 the offset grows with relative speed; below, it shrinks with it. For
            // example, a turn of 0.1 at relative speed 0.5 gives 0.05.
            if (m_UserCar.getSpeed() > 30.0f) {
                aCamera.vPos.x = aDespla * m_UserCar.getRelSpeedToMaxSpeed();
            } else {
                aCamera.vPos.x = aDespla * (1f - m_UserCar.getRelSpeedToMaxSpeed());
            }

            if (aCamera.iRocketCountDown != 0) {
                aCamera.vPos.y += aCamera.iRocketCountDown * 0.03f;
                aCamera.vPos.z += aCamera.iRocketCountDown * 0.02f;
                aCamera.iRocketCountDown--;
            }
        }

        // While a rocket lift is running, the yaw keeps its value from the last frame.
        if (aCamera.iRocketCountDown == 0) {
            if (m_UserCar.getSpeed() > 30.0f) {
                aYaw.angle = aDespla * m_UserCar.getRelSpeedToMaxSpeed();
            } else {
                aYaw.angle = aDespla * (1f - m_UserCar.getRelSpeedToMaxSpeed());
            }
        }

        // smooth with the previous values
        aYaw.angle = (aYaw.angle + m_tCamera.fYawWork) * 0.5f;

        // Each value is averaged with the previous frame's, so a jump from 0 to 0.2 shows as 0.1
        // first.
        aCamera.vPos.x = (m_tCamera.vPos.x + m_tCamera.fPosXWork) * 0.5f;
        aCamera.vPos.z = (m_tCamera.vPos.z + m_tCamera.fPosZWork) * 0.5f;

        // Tiny offsets snap to 0 so the averaging settles exactly.
        if (MyMath.fabs(aCamera.vPos.x) < 0.001f) {
            aCamera.vPos.x = 0f;
        }

        // The background scrolls with the smoothed yaw before the yaw is stored and applied.
        moveBackground(aYaw.angle);

        aCamera.fYawWork = aYaw.angle;
        aCamera.fPosXWork = aCamera.vPos.x;
        aCamera.fPosZWork = aCamera.vPos.z;

        Symbian.transform_setOrientation(aCamera.hYaw, aYaw);
        aCamera.hDyn.setTranslation(
                aCamera.vPos.x,
                aCamera.vPos.y,
                aCamera.vPos.z);
    }

    // Destroys the race model and its 3D objects to free memory
    synchronized void destroyRace() {

        // Only a built race, one with a user car, is torn down. The order frees lap control first,
        // then the cars and their duplicated meshes, collisions, track curve, cameras and loaders,
        // and finally the HUD and world.
        if (m_bGameInPauseMenu) {
            m_bGameInPauseMenu = false;
        }

        if (m_UserCar != null) {

            if (m_Lapcontrol != null) {
                m_Lapcontrol.destroy();
                m_Lapcontrol = null;
            }

            // The user car's copied geometry is unlinked before the car is destroyed.
            Group hUserCarRoll = (Group) m_world.find(TData.car_RollTransform);
            Node aGeo = (Node) hUserCarRoll.find(TData.carTransform);
            Platform.RemoveDuplicatedMeshes(aGeo);
            hUserCarRoll.removeChild(aGeo);
            aGeo = null;

            m_UserCar.destroy();
            m_UserCar = null;

            if (m_AICar != null) {
                for (int iIndex = 0; iIndex < m_AICar.length; iIndex++) {
                    Node aNode = m_AICar[iIndex].getDynTransform();
                    Platform.RemoveDuplicatedMeshes(aNode);
                    m_AICar[iIndex].destroy();
                    m_world.removeChild(aNode);
                    m_AICar[iIndex] = null;
                }
                m_AICar = null;
            }

            if (m_Colisiones != null) {
                m_Colisiones.destroy();
                m_Colisiones = null;
            }

            if (m_BezierTrack != null) {
                m_BezierTrack.destroy();
                m_BezierTrack = null;
            }

            for (int iIndex = 0; iIndex < TData.MAX_CAMERAS; iIndex++) {
                m_Camera[iIndex] = null;
            }

            // The track node is detached from the base world before both loaders are freed.
            m_world.removeChild((Node) m_RaceLoader[1].object3D());
            m_RaceLoader[0].destroy();
            m_RaceLoader[1].destroy();
            m_RaceLoader[0] = null;
            m_RaceLoader[1] = null;

            m_tCamera.hDyn = null;
            m_tCamera.hYaw = null;
            m_tCamera.hGeo = null;

            for (int aIndex = 0; aIndex < TData.MAX_CARS; aIndex++) {
                m_tRaceInfo.m_Cars[aIndex] = null;
            }

            m_tRaceInfo.tTrackInfo.iImageHud = null;
            m_tRaceInfo.tTrackInfo.iImageHudShape = null;

            if (m_Window != null) {
                m_Window.destroy();
                m_Window = null;
            }

            // Dropping the world and collecting frees the race memory before a menu loads.
            mBackground = null;
            m_world = null;
            Platform.SystemGc();
        }
    }

    /**
     * Restores the parked race world and restarts the race in place, without reloading.
     */
    synchronized void letsPlayAgain() {
        m_world = m_raceworldsafecoy;
        m_raceworldsafecoy = null;
        prepareRestartRace();
    }

    /**
     * Restores any parked race world so destroyRace can free it, then returns to the main menu.
     */
    synchronized void dontWantToPlayAgain() {
        if (m_raceworldsafecoy != null) {
            m_world = m_raceworldsafecoy;
            m_raceworldsafecoy = null;
        }
        destroyRace();

        generateBackgroundImage();
        prepareMenuMain();
    }

    // Launches the task that ends the race for each game mode
    synchronized void finishingRace() {
        // Decides the outcome and opens the next screen.
        removeCanvasCommands();

        int iTime = 0;

        // A bomb chase is won when the user does not hold the bomb; the explosion flash is stopped
        // and the track shown again.
        if (m_iKindOfRace == TData.BOMB_CHASE) {
            m_bWinRace = !m_UserCar.hasTheBomb();
            m_UserCar.vibrate(0);

            if (m_fBombFade != 0) {
                m_fBombFade = 0;
                ((Node) m_world.find(m_tRaceInfo.iIDTrack)).setRenderingEnable(true);
            }
        } else {
            // A missing store is created, leaving the threshold at 0. Otherwise the threshold is
            // the worst of the stored best times.
            if (!ArcadeRMS.openStore(false, getTrack())) {
                ArcadeRMS.createStore(getTrack());
            } else {
                iTime = ArcadeRMS.GetWorstBestTime(getTrack());
            }
            // The race is won when the first car in the final order is the user's, index 0. A time
            // trial has no other car and computes no order.
            if (m_iKindOfRace == TData.TIME_TRIAL || m_tRaceTimes.viCarIndex[0] == TData.USER_CAR_INDEX) {
                m_bWinRace = true;
            } else {
                m_bWinRace = false;
            }

            if (m_bChallenge && m_iKindOfRace == TData.TIME_TRIAL) {
                iTime = TData.CHALLENGE_TIME_TRIAL;
            }

            // The time is a best when there is no threshold or the total is below it. For example,
            // 63000 against 65000 is a best, and so is any time when the threshold is 0.
            if (iTime != 0 && m_Lapcontrol.getTotalTime(TData.USER_CAR_INDEX) >= iTime) {
                m_bBestTimeInRace = false;
            } else {
                m_bBestTimeInRace = true;
            }
        }

        // A best time outside bomb chases asks for initials.
        if (m_bBestTimeInRace && m_iKindOfRace != TData.BOMB_CHASE) {
            prepareEnterName();
        } else {
            if (!m_bChallenge) {
                if (m_iKindOfRace == TData.BOMB_CHASE) {
                    prepareDlgEndBombChase();
                } else {
                    prepareDlgAskToPlayAgain();
                }
            } else {
                // Challenge time trials are excluded by the first test. One that reaches this
                // branch, its time not under CHALLENGE_TIME_TRIAL, fails; other challenge races
                // advance only when won.
                if ((m_iKindOfRace != TData.TIME_TRIAL) && (m_bWinRace || m_iKindOfRace == TData.TIME_TRIAL)) {
                    prepareProgressInChallenge();
                } else {
                    prepareDlgChallengeFail();
                }
            }
        }
    }

    /**
     * Raises progress by one for 0 to 5 and stores it; 6 or higher is left as is. Then it opens
     * the next challenge dialog.
     */
    public synchronized void prepareProgressInChallenge() {
        int iProgreso = -1;
        switch (getProgress()) {
            case 0:
                iProgreso = 1;
                break;
            case 1:
                iProgreso = 2;
                break;
            case 2:
                iProgreso = 3;
                break;
            case 3:
                iProgreso = 4;
                break;
            case 4:
                iProgreso = 5;
                break;
            case 5:
                iProgreso = 6;
                break;
            default:
                break;
        }

        if (iProgreso != -1) {
            setProgress(iProgreso);
        }
        prepareDlgForChallenge();
    }

    // Loads the racers world and remembers which state to continue with
    public void preparePreloadRacers(int p_iState) {
        // Remembers which state to return to, starts loading the racers world, and polls it in
        // state 11.
        m_iPreloadGameState = p_iState;
        if (ON_EMULATOR) {
            m_LoaderRacers = new LoaderObject("/selection", 0, 0);
        } else {
            m_LoaderRacers = new LoaderObject("/selection", 0, 250);
        }
        changeMode(11);
    }

    CLapControl getLapControl() {
        return m_Lapcontrol;
    }

    int getCurrentTime() {
        return m_currentTime;
    }

    /**
     * Lets other code reposition the per-state clock.
     */
    void setCurrentTime(int aTime) {
        m_currentTime = aTime;
    }

    int getGameState() {
        return m_iGameState;
    }

    void setRacer(int p_iRacer) {
        m_iRacer = p_iRacer;
    }

    int getRacer() {
        return m_iRacer;
    }

    void setTrack(int p_iTrack) {
        m_iTrack = p_iTrack;
    }

    int getTrack() {
        return m_iTrack;
    }

    public TRaceTimes getRaceTimes() {
        return m_tRaceTimes;
    }

    public TTimesRecordVector getPersonalTimes() {
        return m_tPersonalTimes;
    }

    public Window getWindow() {
        return m_Window;
    }

    public int getKindOfRace() {
        return m_iKindOfRace;
    }

    public void setKindOfRace(int p_iKOQR) {
        m_iKindOfRace = p_iKOQR;
    }

    int getProgress() {
        return m_iProgress;
    }

    int getProgressRMS() {
        return m_ChallengeRMS.getProgress();
    }

    boolean inChallengeMode() {
        return m_bChallenge;
    }

    int getProgressPersistenteRMS() {
        return m_ChallengeRMS.getPersistentProgress();
    }

    int getPersistentProgress() {
        return m_iPersistentProgress;
    }

    /**
     * -2 resets progress to 0. The record store returns the persistent progress for both cases.
     */
    synchronized void setProgress(int p_iProgress) {
        if (p_iProgress == -2) {
            m_iProgress = 0;
            m_iPersistentProgress = m_ChallengeRMS.setAndStoreProgress(-2);
        } else {
            m_iProgress = p_iProgress;
            m_iPersistentProgress = m_ChallengeRMS.setAndStoreProgress(m_iProgress);
        }
    }

    public GameSettings getSettingsRMS() {
        return m_GameSettingsRMS;
    }

    public void uploadingWasSuccess() {
        if (DEBUG) {
            Utils.SystemOut("CartoonRacer - uploadingWasSuccess()");
        }
        m_GameSettingsRMS.uploadingWasSuccess();
    }

    String m_sString = "";
    int m_iGameState;
    /**
     * Previous state; drawLoading and changeMode's collection rule read it.
     */
    int m_iGameStateAnt = -1;
    /**
     * Target state re-entered by prepareResumeFromPreloadRacers once the racers world is loaded.
     */
    int m_iPreloadGameState;
    int m_iRacer = 0;
    int m_iTrack;
    boolean m_bChallenge = false;
    static Image ms_vKitmakerLogo;
    static Image ms_vSplashScreen;
    /**
     * Display times of the logo and splash screens, in ms of the per-state clock.
     */
    static final long KITMAKER_TIME = 3000L;
    static final long SPLASHSC_TIME = 3000L;
    LoaderObject m_LoaderIntro = null;
    LoaderObject m_LoaderRacers = null;
    /**
     * Created by prepareStartLoadingRace, which fills slot 0; manageLoadingRace fills slot 1;
     * destroyRace frees both.
     */
    LoaderObject[] m_RaceLoader;
    Colisions m_Colisiones = null;
    int m_iProgress;
    int m_iPersistentProgress;
    private Camera[] m_Camera = null;
    /**
     * The race camera in use, front (slot 0) or rear (slot 1).
     */
    private Camera m_hInRaceCamera = null;
    private boolean m_bRearCamera = false;
    /**
     * Menu that receives paint, key, touch and command calls in the menu states.
     */
    private Menu m_CurrentMenu;
    private Dialog m_CurrentDialog = null;
    /**
     * Commands shown on the drawn soft keys, set through addCommand and fired from keyPressed.
     */
    Command leftSoftCommand = null;
    Command rightSoftCommand = null;
    private boolean m_menu_keys_nrep = true;
    /**
     * Explosion brightness for the bomb finish: 0 until the first finish frame, then 1 and random
     * levels from 0.45 to 1.
     */
    private float m_fBombFade;
    /**
     * Label widths recorded when commands are added.
     */
    private int m_iSKLLong;
    private int m_iSKRLong;
    /**
     * Current slide offsets of the soft-key labels, halved by drawSoftKeys until they reach 1.
     */
    private int m_iSKLDespla;
    private int m_iSKRDespla;
    private TRaceInfo m_tRaceInfo = null;
    private TCamera m_tCamera = null;
    private TRaceTimes m_tRaceTimes = null;
    private CCar m_UserCar = null;
    private CCarAI[] m_AICar = null;
    private CBezierTrack m_BezierTrack = null;
    private Window m_Window = null;
    private CLapControl m_Lapcontrol = null;
    private TTimesRecordVector m_tPersonalTimes = null;
    private boolean m_bBestTimeInRace = false;
    private boolean m_bWinRace = false;
    // ********* interface images ***********
    private static final int N_LAYOUT_IMAGES = 8;
    /**
     * Static, shared interface images indexed by the constants below; null slots are loaded on
     * demand.
     */
    public static Image[] m_Image = null;
    public static final int INDEX_IMAGE_MENU_LAYOUT_TOP = 0;
    public static final int INDEX_IMAGE_MENUBACKGROUND_LAYOUT = 1;
    public static final int INDEX_IMAGE_ARROW_180_UP = 2;
    public static final int INDEX_IMAGE_ARROW_UP = 3;
    public static final int INDEX_IMAGE_ARROW_180_DOWN = 4;
    public static final int INDEX_IMAGE_ARROW_DOWN = 5;
    public static final int INDEX_IMAGE_MENU_LEFT = 6;
    public static final int INDEX_IMAGE_MENU_RIGHT = 7;
    /**
     * Background image for selection views, loaded once and reused.
     */
    Image2D m_I2DBackForSelect = null;
    /**
     * The four intro head nodes, alive only between launchIntro and prepareIntroAnim4.
     */
    private Node[] m_IntroHeads = null;
    /**
     * Challenge progress store, created in prepareIntroAnim4.
     */
    protected ChallengeRMS m_ChallengeRMS = null;
    protected GameSettings m_GameSettingsRMS = null;
    /**
     * Race world background the camera scrolls; valid from prepareRace until destroyRace.
     */
    private Background mBackground = null;
    /**
     * Crop x kept as a float so small per-frame yaw steps accumulate.
     */
    private float mBackgroundCropX = 0;
    private int m_iBackgroundWidth;
    private int m_iBackgroundHeight;
    /**
     * Pixels of background scroll per radian of camera yaw.
     */
    private static final int BACKGROUNDROTATIONSPEED = 88;
}

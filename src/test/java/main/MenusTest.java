package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help, in-race pause and circuits menus driven through the canvas's own keys (frames run
 * processMenuKeyboard -> processKey) and soft keys (commandAction -> cmdAction). The racers world
 * (the /selection scene, not shipped) is built through the M3G stand-in.
 */
public class MenusTest {

    static CartoonRacer racer;

    @BeforeClass
    public static void start() throws Exception {
        racer = Host.start(false);
    }

    @Before
    public void racersWorld() {
        Host.racersWorld(racer);
        // These statics keep the last chosen option between openings, so each test resets them to
        // the first option.
        HelpMenu.m_iPreviousOption = InGamePauseMenu.m_iPreviousOption = CircuitsMenu.m_iPreviousOption = 0;
        BestTimesMenu.m_iPreviousOption = 0;
        // Removes the best-time stores of circuits 1 to 3, so a test sees only the times it stores
        // itself.
        for (int t = 1; t <= 3; t++) ArcadeRMS.deleteStore(t);
    }

    static void soft(int key) {
        Host.soft(racer, key);
    }

    static void key(int code) {
        Host.key(racer, code);
    }

    static void state(int expected) {
        assertEquals(expected, racer.getGameState());
    }

    @Test
    public void helpMenuOpensEachTextAndGoesBackWhereItCameFrom() {
        racer.prepareMenuHelp();
        state(27);
        key(53);
        state(71); // controls: launchHelp
        racer.prepareMenuHelp();
        key(56);
        key(53);
        state(70); // credits
        racer.prepareMenuHelp(); // back on credits
        key(56);
        soft(-6);
        state(72); // about
        racer.prepareMenuHelp();
        soft(-7);
        state(20); // finishHelpMenu: main menu
        racer.m_bGameInPauseMenu = true;
        racer.prepareMenuHelp();
        soft(-7);
        state(99); // finishHelpMenu: back to the pause menu
    }

    @Test
    public void pauseMenuResumesOpensSettingsAndHelpAndLeaves() throws Exception {
        Field old = CartoonRacer.class.getDeclaredField("m_oldInRaceGameState");
        old.setAccessible(true);
        // The race state that Resume returns to; 114 is then checked after backToRace.
        old.set(racer, 114);
        racer.prepareMenuInGamePause();
        state(99);
        soft(-6); // Resume: backToRace
        state(114);
        assertFalse(racer.gameInPauseMenu());
        assertEquals("", racer.leftSoftCommand.getLabel()); // the blank race soft keys

        racer.prepareMenuInGamePause();
        // 56 moves down one option.
        key(56);
        soft(-6);
        state(30); // Settings
        soft(-7);
        state(99); // finishSettingsMenu
        key(56);
        soft(-6);
        state(27); // Help, from the option Settings came back to
        soft(-7);
        state(99);
        key(56);
        key(53);
        state(20); // Leave race: dontWantToPlayAgain
        assertFalse(racer.gameInPauseMenu());

        racer.prepareMenuInGamePause(); // a new pause starts on Resume
        soft(-6);
        state(114);
    }

    static Window menuWindow() throws Exception {
        // m_Window is read through CircuitsMenu.class because Host.field looks only at the class
        // it is given.
        return (Window) Host.field(Host.field(racer, CartoonRacer.class, "m_CurrentMenu", null), CircuitsMenu.class, "m_Window", null);
    }

    @Test
    public void circuitsMenuShowsTheCircuitItStandsOnAndLocksByProgress() throws Exception {
        ArcadeRMS.createStore(3);
        ArcadeRMS.SetScore(3, 0, "AAA", 61000);
        racer.setProgress(-2);
        racer.prepareMenuCircuits();
        state(24);
        // The menu opens on circuit 1, which has no stored time, so the time is blank.
        assertEquals("2686 mts.", menuWindow().sLongitud);
        assertEquals("", menuWindow().sTiempo);
        key(52); // left wraps round to circuit 3, with its best time
        assertEquals(3525, racer.getCurrentTrackInfo().iLongitud);
        assertEquals("3525 mts.", menuWindow().sLongitud);
        assertEquals(Utils.timeToString(61000), menuWindow().sTiempo);
        Host.frame(racer);
        // (300, 30) is the right arrow.
        racer.pointerPressed(300, 30); // the right arrow: circuit 1
        racer.pointerPressed(300, 30); // circuit 2, locked at progress 0
        assertEquals("3719 mts.", menuWindow().sLongitud);
        // On a locked circuit the left soft key is Help, and it opens the extras dialog (62).
        assertSame(TData.helpCommand, racer.leftSoftCommand);
        soft(-6);
        state(62); // prepareDlgExtrasFromCircuitsMenu

        racer.setProgress(2); // circuit 2 opens, 3 stays locked
        racer.prepareMenuCircuits(); // back on circuit 2
        // Once the circuit is unlocked, the left soft key is OK.
        assertSame(TData.okCommand, racer.leftSoftCommand);
        // 54 steps right to circuit 3, which is still locked, so fire gives the same dialog.
        key(54);
        key(53);
        state(62);
        racer.prepareMenuCircuits();
        // 52 steps back left to circuit 2, the one the race starts on.
        key(52);
        soft(-6);
        state(100); // prepareStartLoadingRace
        assertEquals(2, racer.getTrack());

        racer.prepareMenuCircuits();
        try {
            soft(-7);
            fail("the rider menu needs the /selection scene");
        } catch (NullPointerException e) { // Back went to the rider menu
            // The top stack frame shows that Back entered RiderMenu before the missing scene
            // stopped it.
            assertEquals("RiderMenu", e.getStackTrace()[0].getClassName().replace("main.", ""));
        }
    }

    @Test
    public void personalBestTimesStepBetweenCircuits() {
        ArcadeRMS.createStore(1);
        ArcadeRMS.SetScore(1, 2, "AAA", 70000);
        ArcadeRMS.createStore(2);
        ArcadeRMS.SetScore(2, 1, "BBB", 80000);
        // Circuit 2 holds two times; the lower time, 75000 by CCC, is listed first ahead of 80000.
        ArcadeRMS.SetScore(2, 3, "CCC", 75000);
        racer.prepareBestTimesMenu();
        soft(-6); // Personal: circuit 1
        state(26);
        assertEquals(1, racer.getPersonalTimes().iHowMany);
        assertEquals("AAA", racer.getPersonalTimes().tTimes[0].sName);
        Host.frame(racer);
        key(54);
        assertEquals(2, racer.getPersonalTimes().iHowMany);
        assertEquals("CCC", racer.getPersonalTimes().tTimes[0].sName);
        // -1 marks a list with no newly placed time.
        assertEquals(-1, racer.getPersonalTimes().iPosition);
        key(54);
        assertEquals(0, racer.getPersonalTimes().iHowMany); // circuit 3 has no store
        key(53); // fire chooses nothing here
        state(26);
        soft(-7);
        state(25);
    }
}

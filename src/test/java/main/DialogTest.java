package main;

import static org.junit.Assert.*;


import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every kind of dialog answered through the canvas's own soft keys (keyPressed -> commandAction),
 * select key (processMenuKeyboard on the next frames) and touches (pointerReleased). The racers
 * world that the dialogs show (the /selection scene, not shipped) is built through the M3G
 * stand-in with the nodes that loadRacerChallenge uses.
 */
public class DialogTest {

    /**
     * One canvas serves the whole class; quitConfirmation ends its MIDlet, so it starts a new one
     * and later tests use that.
     */
    static CartoonRacer racer;

    @BeforeClass
    public static void start() throws Exception {
        racer = Host.start(false);
    }

    @Before
    public void racersWorld() {
        // Each test gets a fresh racers world, challenge store and menu background, because a test
        // may leave them changed or released.
        Host.racersWorld(racer);
        // A test that passed through a challenge must not start the next one in challenge mode.
        racer.m_bChallenge = false;
    }

    /**
     * Only fields declared on o's runtime class are found, not inherited ones; a null value only
     * reads the field.
     */
    static Object field(Object o, String name, Object value) throws Exception {
        return Host.field(o, o.getClass(), name, value);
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

    /** An answer that opens a screen whose scene the test world lacks: it must get that far. */
    static void reaches(String method, Runnable answer) {
        // Passes only if the answer throws a NullPointerException with the named method somewhere
        // in its stack; returning normally fails, and any other exception is rethrown.
        try {
            answer.run();
        } catch (NullPointerException e) {
            KeyState.resetActionKeys(); // the frame stopped before processMenuKeyboard's reset
            // Any frame may match, not just the top one, because the exception is thrown below the
            // screen's prepare method.
            for (StackTraceElement s : e.getStackTrace()) if (s.getMethodName().equals(method)) return;
            throw e;
        }
        fail(method + " not reached");
    }

    @Test
    public void quitConfirmation() throws Exception {
        racer.prepareMenuMain();
        // The right soft key on the main menu opens the quit confirmation.
        soft(-7);
        state(55);
        Host.frame(racer);
        racer.pointerReleased(300, 230); // No
        state(20);
        soft(-7);
        // the start already ended the MIDlet (no intro scene): make it a running one again
        field(Host.midlet, "m_bRunning", Boolean.TRUE);
        key(53); // select: Yes
        // Yes stops the MIDlet and releases the racers loader.
        assertEquals(Boolean.FALSE, field(Host.midlet, "m_bRunning", null));
        assertNull(racer.m_LoaderRacers);
        racer = Host.start(false); // the others load their images through a running host
    }

    @Test
    public void challengeDialogs() {
        racer.setProgress(-2);
        racer.prepareDlgForChallenge();
        state(64);
        racer.prepareDlgChallengeNow();
        state(65);
        Host.frame(racer);
        soft(-7); // Back
        state(20);
        racer.prepareDlgForChallenge();
        racer.prepareDlgChallengeNow();
        // The left soft key goes on to the rider menu, whose scene the test world lacks.
        reaches("prepareMenuRider", () -> soft(-6));
        racer.prepareDlgChallengeFail();
        state(46);
        key(53); // Yes: try again, from the challenge's dialog with the track loaded again
        state(64);
        racer.setCurrentTime(1); // the loading screen's next frame
        Host.frame(racer);
        state(65);
        // Trying again loads the track's HUD image again.
        assertNotNull(racer.getCurrentTrackInfo().iImageHud);
        racer.prepareDlgChallengeFail();
        racer.pointerReleased(300, 230); // No
        state(20);
        // all won: no Back, and OK leaves the challenges
        racer.setProgress(6);
        racer.prepareDlgForChallenge();
        racer.prepareDlgChallengeNow();
        // With every challenge won, the dialog has no right soft command.
        assertNull(racer.rightSoftCommand);
        soft(-6);
        state(20);
        assertFalse(racer.inChallengeMode());
    }

    @Test
    public void settingsAndRecords() {
        racer.setProgress(3);
        racer.prepareDlgResetChallenges();
        state(73);
        soft(-7);
        state(30);
        racer.prepareDlgResetChallenges();
        key(53);
        state(47);
        // Yes clears the stored progress, here from 3 to 0.
        assertEquals(0, racer.getPersistentProgress());
        racer.pointerReleased(10, 230); // OK
        state(30);

        // One stored time on circuit 1 gives the delete something to remove; afterwards the best
        // time reads 0.
        ArcadeRMS.createStore(1);
        ArcadeRMS.SetScore(1, 0, "ABC", 60000);
        racer.prepareDlgDeleteRecordsConfirmation();
        state(63);
        soft(-7);
        state(25);
        racer.prepareDlgDeleteRecordsConfirmation();
        soft(-6);
        state(20);
        assertEquals(0, ArcadeRMS.GetBestTime(1));
    }

    @Test
    public void helpFromThePauseMenuReturnsToIt() {
        // Set before the help opens, so OK and Back lead back into the pause menu.
        racer.m_bGameInPauseMenu = true;
        racer.prepareMenuHelp();
        racer.launchAbout();
        state(72);
        Host.frame(racer);
        key(53); // OK
        state(27);
        assertTrue(racer.m_bGameInPauseMenu);
        soft(-7); // the help menu's Back
        state(99);
    }

    @Test
    public void quickRaceHelpAndLocks() {
        racer.prepareQuickRaceMenu();
        racer.setKindOfRace(3);
        racer.prepareHelpQuickRace();
        state(78);
        racer.pointerReleased(300, 230); // Back
        state(31);
        racer.prepareHelpQuickRace();
        reaches("prepareMenuRider", () -> key(53));
        racer.prepareQuickRaceMenu();
        racer.launchYouMustProgressInChallenges();
        state(62);
        soft(-6);
        state(31);
        // a circuit kept locked: back to the circuits menu
        racer.prepareMenuCircuits();
        racer.prepareDlgExtrasFromCircuitsMenu();
        racer.pointerReleased(10, 230);
        state(24);
    }

    @Test
    public void raceEndToInitialsAndBestTimes() throws Exception {
        racer.setTrack(2);
        racer.setRacer(1);
        racer.setKindOfRace(0);
        racer.loadRacerChallenge(); // the race Window
        racer.prepareDlgEndBombChase();
        state(60);
        Host.frame(racer);
        key(53);
        state(58);
        soft(-7);
        state(20);

        // the user's laps in a lap control of a small track world
        TRaceInfo ri = new TRaceInfo();
        ri.iIDTrack = 7;
        World w = new World();
        Group track = new Group(), pieces = new Group();
        track.setUserID(7);
        pieces.setUserID(TData.GTrackGeometryT);
        w.addChild(track);
        track.addChild(pieces);
        CLapControl lc = new CLapControl(w, null, ri, null);
        // The laps add up to 30000 + 31000 + 32000 = 93000, the time checked below; the zero
        // entries are laps not driven.
        field(lc, "m_LapTime", new int[] {30000, 31000, 32000, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        field(racer, "m_Lapcontrol", lc);
        // With no store for circuit 2, any time is a best time, so OK leads to entering initials.
        ArcadeRMS.deleteStore(2);

        racer.prepareDlgShowUserTime();
        state(54);
        soft(-6); // OK: finishingRace finds a best time
        state(81);
        key(KeyState.ACTION_MENU_UP); // A -> B
        key(53); // next place
        key(KeyState.ACTION_MENU_DOWN); // A -> 9, round from the first
        key(KeyState.ACTION_MENU_RIGHT);
        soft(-7); // next character set
        key(KeyState.ACTION_MENU_DOWN);
        Host.frame(racer);
        // a touch above the first letter only makes it the current one
        Object name = field(racer, "m_CurrentDialog", null);
        // One slot width left of the centre x 160 is the first letter; y is one pixel below
        // m_iArrowsUpY.
        racer.pointerReleased(160 - (Integer) field(name, "m_iSlotWidth", null), (Integer) field(name, "m_iArrowsUpY", null) + 1);
        racer.pointerReleased(10, 230); // OK
        state(69);
        TTimesRecordVector t = racer.getPersonalTimes();
        // Position 0: the new time ranks first.
        assertEquals(0, t.iPosition);
        assertEquals("B9\u00DC", t.tTimes[0].sName);
        assertEquals(93000, t.tTimes[0].iTime);
        Host.frame(racer);
        key(53);
        state(58);
        reaches("letsPlayAgain", () -> soft(-6));
    }

    @Test
    public void longTextWrapsInsideTheBubble() throws Exception {
        racer.loadRacerChallenge();
        StringBuffer s = new StringBuffer("\u00B6");
        // Eighty words make more lines than the bubble shows, so it has to scroll.
        for (int i = 0; i < 80; i++) s.append("word").append(i).append(' ');
        // A word wider than the bubble has to be broken between its letters.
        s.append("a-single-word-that-is-much-wider-than-the-whole-bubble-and-has-to-be-cut-between-its-letters");
        racer.launchDlgBubble(s.toString(), 71);
        DialogChallenge d = (DialogChallenge) field(racer, "m_CurrentDialog", null);
        assertEquals("", d.m_vLines.elementAt(0));
        for (int i = 0; i < d.m_vLines.size(); i++) {
            String line = (String) d.m_vLines.elementAt(i);
            assertTrue(line, Platform.FONT_MENU.stringWidth(line) <= d.m_iTextW);
        }
        assertTrue(d.m_iTextX > 0 && d.m_iTextX + d.m_iTextW < 320);
        assertTrue(d.m_iTextY > 0 && d.m_iTextY + d.m_iTextH <= racer.m_iPosY); // above the racer
        assertTrue(d.m_vLines.size() > d.m_iVisibleLines);
        // A frame is painted before the touches read the bubble's area.
        Host.frame(racer);
        racer.pointerReleased(160, d.m_iTextY + d.m_iTextH - 2); // lower half: scrolls down
        racer.pointerReleased(160, d.m_iTextY + d.m_iTextH - 2);
        // Two touches in the lower half scroll down one line each, from 0 to 2; the up key then
        // goes back to 1.
        assertEquals(2, d.m_iFirstLine);
        key(KeyState.ACTION_MENU_UP);
        assertEquals(1, d.m_iFirstLine);
    }

    /** The credits text is shown whole, with the suite's version in place of "$0". */
    @Test
    public void creditsShowTheWholeTextWithTheVersion() throws Exception {
        racer.launchCredits();
        state(70);
        DialogChallenge d = (DialogChallenge) field(racer, "m_CurrentDialog", null);
        assertEquals(LanguageManager.GetString("M7t").replace("$0", "1.0.0"), d.m_sText);
        assertEquals("Version 1.0.0", Platform.parseText("Version $0", "$0", "1.0.0"));
    }
}

/*
 * Checks the per-track best times that ArcadeRMS keeps for track 2: the order of a table that
 * holds four times, how the slowest time and a new time's position follow each insert, what
 * extractTrackInfo and LoadPersonalTimes read back, and that resetRMSTimes deletes the store. The
 * second test walks the Best times menu and checks which state each command leads to.
 */
package main;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BestTimesTest {

    /** Times set out of order come back fastest first; a full table drops its slowest; the reset deletes them. */
    @Test
    public void scoresAreKeptInOrderAndDeletedByTheReset() throws Exception {
        CartoonRacer racer = Host.start(false);
        // A freshly started host has no store for track 2, so opening without create fails; the
        // new empty store gives position -1.
        assertFalse(ArcadeRMS.openStore(false, 2));
        ArcadeRMS.createStore(2);
        assertEquals(-1, ArcadeRMS.GetPosition(2));

        int[] times = {90000, 70000, 110000, 80000, 120000, 60000};
        int[] positions = {0, 0, 2, 1, -1, 0};
        // Traced: the first three inserts leave the table short, so the worst is 0; 80000 fills it
        // with 110000 slowest; 120000 is slower than all four and is not kept (-1); 60000 goes
        // first and pushes 110000 out, leaving 90000 slowest.
        int[] worst = {0, 0, 0, 110000, 110000, 90000};
        for (int i = 0; i < times.length; i++) {
            ArcadeRMS.SetScore(2, i % 4, "P" + i, times[i]);
            assertEquals(positions[i], ArcadeRMS.GetPosition(2));
            assertEquals(worst[i], ArcadeRMS.GetWorstBestTime(2));
        }
        racer.extractTrackInfo(2);
        assertEquals(60000, racer.getCurrentTrackInfo().iTiempo);

        TTimesRecordVector personal = new TTimesRecordVector();
        ArcadeRMS.LoadPersonalTimes(2, personal);
        assertEquals(4, personal.iHowMany);
        String names = "";
        for (int i = 0; i < 4; i++) {
            names += personal.tTimes[i].sName + personal.tTimes[i].iRacer + ":" + personal.tTimes[i].iTime + " ";
        }
        // Each entry prints name, racer and time; the racer is i % 4, so P51 is name P5 stored
        // with racer 1.
        assertEquals("P51:60000 P11:70000 P33:80000 P00:90000 ", names);

        racer.resetRMSTimes();
        assertFalse(ArcadeRMS.openStore(false, 2));
        racer.extractTrackInfo(2);
        assertEquals(0, racer.getCurrentTrackInfo().iTiempo);
        ArcadeRMS.LoadPersonalTimes(2, personal);
        assertEquals(0, personal.iHowMany);
    }

    /** Best times: Personal asks for the racers scene of the personal times, Delete for the confirmation's, Back for the main menu's. */
    @Test
    public void bestTimesMenuLeadsToPersonalTimesAndDeleteConfirmation() throws Exception {
        CartoonRacer racer = Host.start(false);
        racer.prepareBestTimesMenu();
        assertEquals(25, racer.getGameState());
        racer.commandAction(TData.okCommand, racer);
        assertEquals(11, racer.getGameState());
        assertEquals(19, racer.m_iPreloadGameState);

        racer.m_LoaderRacers = null;
        racer.prepareBestTimesMenu();
        // Down moves the highlight to the second option, Delete.
        Host.key(racer, racer.getKeyCode(Canvas.DOWN));
        racer.commandAction(TData.okCommand, racer);
        assertEquals(63, racer.m_iPreloadGameState);

        racer.m_LoaderRacers = null;
        racer.prepareBestTimesMenu();
        racer.commandAction(TData.backCommand, racer);
        assertEquals(10, racer.m_iPreloadGameState);
    }
}

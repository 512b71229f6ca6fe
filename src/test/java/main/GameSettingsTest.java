package main;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameSettingsTest {

    /** The Settings menu stores each change; a later start reads it back but plays with its own sound answer. */
    @Test
    public void settingsMenuStoresEachValueAndALaterStartReadsThemBack() throws Exception {
        CartoonRacer racer = Host.start(false);
        GameSettings store = racer.getSettingsRMS();
        assertFalse(store.getBoolean(GameSettings.INDEX_SOUND));

        racer.prepareMenuSettings();
        // Key codes come from the canvas's own mapping rather than fixed values.
        int down = racer.getKeyCode(Canvas.DOWN);
        // The FIRE key and the select command both change the current item; the bomb chase type
        // cycles 0, 1, 2, 0.
        Host.key(racer, racer.getKeyCode(Canvas.FIRE));                // sound on
        Host.key(racer, down);
        racer.commandAction(TData.selectCommand, racer);            // vibration off
        Host.key(racer, down);
        Host.key(racer, racer.getKeyCode(Canvas.FIRE));                // bomb chase 0 -> 1
        racer.commandAction(TData.selectCommand, racer);            // 1 -> 2
        assertTrue(store.getBoolean(GameSettings.INDEX_SOUND));
        assertFalse(store.getBoolean(GameSettings.INDEX_VIBRA));
        assertEquals(2, store.getInteger(GameSettings.INDEX_BOMBCHASE_TYPE));
        racer.commandAction(TData.selectCommand, racer);            // 2 -> 0
        assertEquals(0, store.getInteger(GameSettings.INDEX_BOMBCHASE_TYPE));
        racer.commandAction(TData.selectCommand, racer);
        // The static value follows the store: one more select takes the type from 0 to 1.
        assertEquals(1, GameSettings.m_iBombChaseType);

        Host.key(racer, down);
        racer.commandAction(TData.selectCommand, racer);            // reset challenges
        // Reset goes through loading state 11 with 73 preloaded, the state that
        // prepareDlgResetChallenges sets.
        assertEquals(11, racer.getGameState());
        assertEquals(73, racer.m_iPreloadGameState);

        // a later start: the answer No comes first, the store brings the rest back
        GameSettings.m_bSound = false;
        GameSettings.m_bVibra = true;
        GameSettings.m_iBombChaseType = 0;
        store.closeStore();
        store = new GameSettings();
        // Sound keeps the start's No, and the store's sound value reads false as well.
        assertFalse(GameSettings.m_bSound);
        assertFalse(store.getBoolean(GameSettings.INDEX_SOUND));
        assertFalse(GameSettings.m_bVibra);
        assertEquals(1, GameSettings.m_iBombChaseType);
    }
}

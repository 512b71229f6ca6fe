/*
 * Main menu screen with five options; the chosen index is dispatched to the matching preparation
 * call on the game MIDlet. The index is kept in a static field shared across instances, so a newly
 * built menu opens on the last option chosen.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class MainMenu extends Menu {

    protected static int m_iPreviousOption = 0;

    MainMenu(Font p_Font, Image p_Img) {
        super(p_Font, null, p_Img);

        insertOption(LanguageManager.GetString("M2")); // Race
        insertOption(LanguageManager.GetString("M3")); // Challenge

        insertOption(LanguageManager.GetString("M9")); // Settings
        insertOption(LanguageManager.GetString("M5")); // BestTimes
        insertOption(LanguageManager.GetString("M6")); // Help

        setMenuTitleText("");
        if (p_Img != null) {
            setMenuTitlePos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight());
            setMenuTitleImgPos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight() >> 1);
        }

        setBaseY(getBaseY() - (p_Font.getHeight() + Platform.FONT_HEIGHT_CORRECTION));

        // Restores the cursor; for example, after Settings (index 2) the next main menu opens on
        // Settings again.
        m_OpcionActual = m_iPreviousOption;

    }

    public void selectAction(CartoonRacer pLet) {
        m_iPreviousOption = m_OpcionActual;
        // The case numbers follow the insertion order in the constructor, so adding or reordering
        // options means changing these cases too.
        switch (m_OpcionActual) {
            case 0: // QuickRace
                pLet.prepareQuickRaceMenu();
                break;
            case 1: // Challenge
                pLet.prepareDlgForChallenge();
                break;
            case 2: // settings
                pLet.prepareMenuSettings();
                break;
            case 3: // BestTimes
                pLet.prepareBestTimesMenu();
                break;
            case 4: // Help
                pLet.prepareMenuHelp();
                break;
        }

    }

    public void menuFire(CartoonRacer pLet) {
        super.menuFire(pLet);
        selectAction(pLet);
    }

    public void cmdAction(Command cmd, CartoonRacer pLet) {
        // Select and OK run the same dispatch as the fire key, and only quit leads to the exit
        // dialog.
        if (cmd == TData.selectCommand || cmd == TData.okCommand)
            selectAction(pLet);
        else if (cmd == TData.quitCommand)
            pLet.prepareDlgExitGame();
    }


    protected void processOtherKeys(CartoonRacer pLet) {
        if (KeyState.m_ACTION_FIRE) {
        }
    }

}

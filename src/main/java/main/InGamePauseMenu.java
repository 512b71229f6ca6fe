package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The in-race pause menu (state 99), opened by the blank soft keys during the countdown or the
 * race. Settings and Help come back here through finishSettingsMenu and finishHelpMenu while
 * m_bGameInPauseMenu is set.
 */
public class InGamePauseMenu extends Menu {

    /**
     * Static, so returning from Settings or Help lands on the option that opened them; leaving the
     * pause (Resume or Exit race) sets it back to Resume for the next pause.
     */
    protected static int m_iPreviousOption = 0;

    InGamePauseMenu(Font p_Font, Image p_Img) {
        super(p_Font, null, p_Img);

        // The insertion order sets the option indices that selectAction switches on.
        insertOption(LanguageManager.GetString("M18"));  // Resume
        insertOption(LanguageManager.GetString("M9"));   // Settings
        insertOption(LanguageManager.GetString("M6"));   // Help
        // Exit race goes the same way as declining to play again.
        insertOption(LanguageManager.GetString("M190")); // Exit race

        setMenuTitleText(LanguageManager.GetString("M86"));
        if (p_Img != null) {
            setMenuTitlePos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight());
            setMenuTitleImgPos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight() >> 1);
        }

        // Brings back Settings or Help after one of them returns here, and otherwise Resume.
        m_OpcionActual = m_iPreviousOption;
    }

    public void selectAction(CartoonRacer pLet) {
        // Settings (1) and Help (2) are remembered for their return; Resume and Exit race reset it
        // to 0, so the next pause starts on Resume.
        m_iPreviousOption = (m_OpcionActual == 1 || m_OpcionActual == 2) ? m_OpcionActual : 0;
        switch (m_OpcionActual) {
            case 0: // Resume
                pLet.backToRace();
                break;
            case 1: // Settings
                pLet.prepareMenuSettings();
                break;
            case 2: // Help
                pLet.prepareMenuHelp();
                break;
            case 3: // Exit race
                pLet.dontWantToPlayAgain();
                break;
        }
    }

    public void menuFire(CartoonRacer pLet) {
        super.menuFire(pLet);
        selectAction(pLet);
    }

    // prepareMenuInGamePause adds only the select command: there is no Back, Resume is an option.
    public void cmdAction(Command cmd, CartoonRacer pLet) {
        // Without a Back command, leaving the pause is up to the Resume and Exit race options.
        if (cmd == TData.selectCommand)
            selectAction(pLet);
    }

}

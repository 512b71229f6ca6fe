package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The Help menu (state 27): the controls help, the credits and the about text, each shown in the
 * bubble dialog. Reached from the main menu and from the in-race pause menu; Back returns to
 * whichever of the two opened it.
 */
public class HelpMenu extends Menu {

    /**
     * Static, so the highlighted option is kept when the menu is built again after a help text's
     * dialog returns to it.
     */
    protected static int m_iPreviousOption = 0;

    HelpMenu(Font p_Font, Image p_Img) {
        super(p_Font, null, p_Img);

        // The insertion order sets the option indices that selectAction switches on.
        insertOption(LanguageManager.GetString("M10")); // Controls
        insertOption(LanguageManager.GetString("M7"));  // Credits
        insertOption(LanguageManager.GetString("M11")); // About

        setMenuTitleText(LanguageManager.GetString("M6"));
        // Without an image, the title keeps Menu's own positions.
        if (p_Img != null) {
            setMenuTitlePos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight());
            setMenuTitleImgPos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight() >> 1);
        }

        // Brings back the option that was last picked.
        m_OpcionActual = m_iPreviousOption;
    }

    public void selectAction(CartoonRacer pLet) {
        // Saved before the help dialog opens, so the menu built when it returns highlights this
        // option again.
        m_iPreviousOption = m_OpcionActual;
        switch (m_OpcionActual) {
            case 0: // Controls
                pLet.launchHelp();
                break;
            case 1: // Credits
                pLet.launchCredits();
                break;
            case 2: // About
                pLet.launchAbout();
                break;
        }
    }

    public void menuFire(CartoonRacer pLet) {
        // Fire acts like OK: Menu handles it first, and then the option is run.
        super.menuFire(pLet);
        selectAction(pLet);
    }

    public void cmdAction(Command cmd, CartoonRacer pLet) {
        if (cmd == TData.okCommand)
            selectAction(pLet);
        else if (cmd == TData.backCommand)
            pLet.finishHelpMenu();
    }

}

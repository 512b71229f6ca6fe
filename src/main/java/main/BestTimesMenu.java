package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class BestTimesMenu extends Menu {

    /**
     * Static, so the highlighted option is kept when the menu is built again after returning from
     * the personal times.
     */
    protected static int m_iPreviousOption = 0;

    BestTimesMenu(Font p_Font, Image p_Img) {
        super(p_Font, null, p_Img);

        // The insertion order sets the option indices that selectAction switches on.
        insertOption(LanguageManager.GetString("M62")); // Personal
        insertOption(LanguageManager.GetString("M43")); // Delete

        setMenuTitleText(LanguageManager.GetString("M5"));
        if (p_Img != null) {
            setMenuTitlePos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight());
            setMenuTitleImgPos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight() >> 1);
        }

        // Brings back the option highlighted when the menu was last used.
        m_OpcionActual = m_iPreviousOption;
    }

    public void selectAction(CartoonRacer pLet) {
        // Saved before acting, because both actions leave this menu and it is built again on
        // return.
        m_iPreviousOption = m_OpcionActual;
        switch (m_OpcionActual) {
            case 0: // Personal: the times of circuit 1 first
                pLet.setTrackForBestTimes(1);
                pLet.prepareBestTimesMenuPersonal();
                break;
            case 1: // Delete, after a confirmation
                pLet.prepareDlgDeleteRecordsConfirmation();
                break;
        }
    }

    public void menuFire(CartoonRacer pLet) {
        super.menuFire(pLet);
        selectAction(pLet);
    }

    public void cmdAction(Command cmd, CartoonRacer pLet) {
        // OK does what a press of select does. Back always goes to the main menu.
        if (cmd == TData.okCommand)
            selectAction(pLet);
        else if (cmd == TData.backCommand)
            pLet.prepareMenuMain();
    }

}

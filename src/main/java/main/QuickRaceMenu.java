/*
 * Builds the four-entry quick race menu and decides which entries are playable from the persisted
 * challenge progress. The constructor inserts the options, locks entries 1 to 3 until their
 * progress threshold is met, puts OK and Back on the canvas, and restores the last highlighted
 * entry. lastActions swaps the left command between OK and Help to match the lock state of the
 * highlighted entry. The fire key, OK and Help all end in selectAction, which either shows the
 * must-progress screen or sets the race kind and opens the quick race help.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class  QuickRaceMenu extends Menu
{
        /**
         * Static, so the highlighted entry survives the menu being rebuilt. It is saved on every
         * selection and restored at the end of the constructor.
         */
        protected static int m_iPreviousOption = 0;
	/** Creates a new instance of QuickRaceMenu
	 * @param p_Font */
	QuickRaceMenu(Font p_Font, Image p_Img)
	{
		super(p_Font,null,p_Img);


		this.insertOption(LanguageManager.GetString("M20"));
		this.insertOption(LanguageManager.GetString("M21"));
		this.insertOption(LanguageManager.GetString("M22"));
		this.insertOption(LanguageManager.GetString("M23"));



		this.setMenuTitleText(LanguageManager.GetString("M2"));
 		if(p_Img != null)
		{
			this.setMenuTitlePos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight());
			this.setMenuTitleImgPos(Platform.SCREEN_WIDTH_HALF, p_Img.getHeight()>>1);
		}
		// Entry 0 is never locked. Each other entry stays locked while progress is below its
		// constant: progress below PROGRESS_TRIAL_WON locks entries 1, 2 and 3.
		int aProgress = TData.GetCanvas().getPersistentProgress();
		if (aProgress < ChallengeRMS.PROGRESS_TRIAL_WON) m_vbLocked[1] = true;
		if (aProgress < ChallengeRMS.PROGRESS_RACE2_WON) m_vbLocked[2] = true;
		if (aProgress < ChallengeRMS.PROGRESS_POWERUP2_WON) m_vbLocked[3] = true;

		sNotAvailable = LanguageManager.GetString("M90");

		// mLeftCmd records that OK is currently the left command, so lastActions knows which
		// command to remove when it swaps.
		TData.GetCanvas().addCommand(TData.okCommand);
		TData.GetCanvas().addCommand(TData.backCommand);
		mLeftCmd = TData.okCommand;
                // Restored only after all four options exist. The stored index is always one of
                // 0..3 because it is taken from this menu's own selection.
                this.m_OpcionActual = m_iPreviousOption;
	}

    public void selectAction(CartoonRacer pLet)
    {
      // Saved before the lock check, so a locked entry is still remembered as the last choice.
      QuickRaceMenu.m_iPreviousOption =this.m_OpcionActual;

			if (this.m_vbLocked[this.m_OpcionActual]) pLet.launchYouMustProgressInChallenges();
			else
			{
				pLet.setKindOfRace(this.getCurrentOption());
				pLet.prepareHelpQuickRace();
	 		}
    }

	public void menuFire(CartoonRacer pLet)
	{
		super.menuFire(pLet);
		this.selectAction(pLet);
	}

	protected void paintBody(Graphics p_Gra)
	{
		super.paintBody(p_Gra);

	}

	public void drawOption(Graphics g,int p_i, int p_Pos_x,int p_Pos_y, int p_BrushColor, int p_PenColor, int p_TextColor)
	{
		super.drawOption(g, p_i, p_Pos_x, p_Pos_y, p_BrushColor,p_PenColor,p_TextColor);
		// Tests the highlighted entry rather than p_i, so the red notice at (160, 225) reflects
		// the current selection whichever option is being drawn.
		if (this.m_vbLocked[this.m_OpcionActual])
		{
		  g.setColor(0xFF2020);
		  g.drawString(sNotAvailable, Platform.SCREEN_WIDTH_HALF, Platform.NOT_AVAILABLE_Y,Graphics.HCENTER|Graphics.BOTTOM);
		}
	}

    protected void lastActions( CartoonRacer pLet )
    {
		// The mLeftCmd guard makes the swap happen only on a change of lock state, not on every
		// call.
		if( this.m_vbLocked[this.m_OpcionActual] )
		{
   	      if (mLeftCmd != TData.helpCommand)
   	      {
   	        pLet.removeCommand(TData.okCommand);
 	        pLet.addCommand(TData.helpCommand);
 	        mLeftCmd = TData.helpCommand;
 	      }
		}
		else
 	    if (mLeftCmd != TData.okCommand)
 	    {
 	      pLet.removeCommand(TData.helpCommand);
   	      pLet.addCommand(TData.okCommand);
   	      mLeftCmd = TData.okCommand;
   	    }
    }

    public void cmdAction(Command cmd, CartoonRacer pLet)
    {
       // Help and OK share one path: for a locked entry, selectAction shows the must-progress
       // screen instead of starting a race.
       if (cmd==TData.helpCommand || cmd == TData.okCommand)
       {
         this.selectAction(pLet);
       }
  	  else if (cmd == TData.backCommand)
  	  {
  	    pLet.prepareMenuMain();
  	  }
    }

     /** Variables */
	private String sNotAvailable = "";
	private boolean m_vbLocked[] = {false, false, false, false};
        private Command mLeftCmd = null;

}

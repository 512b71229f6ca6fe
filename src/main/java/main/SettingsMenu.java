/*
 * Shows the game settings as rows, each with a label and its current value. Firing on a row
 * toggles or cycles its value, stores it through the canvas's settings store object and applies
 * the effect right away, or opens the reset-challenges dialog. m_viCurrentOptions holds, per row,
 * an index into that row's label array and is filled from GameSettings when the menu is built. The
 * static m_iPreviousOption keeps the cursor position between separate menu instances.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SettingsMenu extends Menu
{
	protected static int		m_iPreviousOption	= 0;	
	private String[] 			m_vsStrings		= null;
	/**
	 * Index 0 maps to false and 1 to true, matching the ? 1 : 0 used to fill m_viCurrentOptions.
	 */
	private String[] 			m_vsSound		= { LanguageManager.GetString( "M34" ), LanguageManager.GetString( "M33" ) };
	private String[] 			m_vsVibra		= { LanguageManager.GetString( "M34" ), LanguageManager.GetString( "M33" ) };
	private String[] 			m_vsBombChase	= { LanguageManager.GetString( "M27" ), LanguageManager.GetString( "M28" ),
													LanguageManager.GetString( "M29" ) };
	private String[]			m_vsResetChallenges	= { LanguageManager.GetString( "M35R" ) };
	/**
	 * Slots 0 to 4 are sound, vibration, bomb-chase type (0 to 2), reset challenges (stays 0, its
	 * only label) and backlight.
	 */
	int[]						m_viCurrentOptions	= { ( GameSettings.m_bSound ? 1 : 0 ), ( GameSettings.m_bVibra ? 1 : 0 ),
													GameSettings.m_iBombChaseType, 0, ( GameSettings.m_bBackLight ? 1 : 0 ) };
	

	SettingsMenu( Font p_Font, Image p_Img )
	{
		super( p_Font, null, p_Img );

		insertOption( LanguageManager.GetString( "M4" ) );
		insertOption( LanguageManager.GetString( "M15" ) );
		insertOption( LanguageManager.GetString( "M23" ) );
		insertOption( LanguageManager.GetString( "M35C" ) );
		setMenuTitleText( LanguageManager.GetString( "M9" ) );
		if( p_Img != null )
		{
			setMenuTitlePos( Platform.SCREEN_WIDTH_HALF, p_Img.getHeight() );
			setMenuTitleImgPos( Platform.SCREEN_WIDTH_HALF, p_Img.getHeight() >> 1 );
		}
		m_OpcionActual	= m_iPreviousOption;
	}

	public void menuFire( final CartoonRacer pLet )
	{
		// Saved before acting so that a newly built SettingsMenu reopens on this row.
		m_iPreviousOption = m_OpcionActual;
		super.menuFire( pLet );
		m_menuRepaint = true;
		switch( m_OpcionActual )
		{
			case 0:
			case 1:
			case 4:
					// Flips between 0 and 1; the store calls then run while holding the lock on
					// pLet.
					if( m_viCurrentOptions[m_OpcionActual] == 1 )
						m_viCurrentOptions[m_OpcionActual] = 0;
					else
						m_viCurrentOptions[m_OpcionActual] = 1;
					synchronized( pLet )
					{
						if( m_OpcionActual == 0 )
						{
							pLet.getSettingsRMS().setAndStoreSound( m_viCurrentOptions[0] == 1 );
							final Sound aSound = pLet.getSound();
							// Tests GameSettings.m_bSound rather than the local slot, so the
							// outcome depends on setAndStoreSound having updated it; sound is
							// restarted only when the game is not in the pause menu.
							if( !GameSettings.m_bSound )
							{
								if( aSound != null )
									aSound.stop( );
							}
							else if( !pLet.gameInPauseMenu( ) )
							{
								pLet.loadSound( 0 );
								pLet.getSound( ).play( );
							}
						}
						else if( m_OpcionActual == 1 )
						{
							pLet.getSettingsRMS().setAndStoreVibra( m_viCurrentOptions[1] == 1 );
						}
						else
						{
							pLet.getSettingsRMS().setAndStoreBackLight( m_viCurrentOptions[4] == 1 );
							if( GameSettings.m_bBackLight )
								Platform.SetLightOn( );
							else
								Platform.SetLightOff( );
						}
					}
					break;
			case 2:
					// Cycles 0 to 1 to 2 and back to 0; any other stored value also goes to 0.
					if( m_viCurrentOptions[m_OpcionActual] == 0 )
						m_viCurrentOptions[m_OpcionActual] = 1;
					else if( m_viCurrentOptions[m_OpcionActual] == 1 )
						m_viCurrentOptions[m_OpcionActual] = 2;
					else
						m_viCurrentOptions[m_OpcionActual] = 0;
					synchronized( pLet )
					{
						pLet.getSettingsRMS().setAndStoreBombChaseType( m_viCurrentOptions[2] );
					}
					break;
			case 3:
					pLet.prepareDlgResetChallenges( );
					break;
			default:
		}
	}

	public void cmdAction( final Command cmd, final CartoonRacer pLet )
	{
		// Commands other than select and back are ignored.
		if( cmd == TData.selectCommand )
		{
			menuFire( pLet );
		}
		else if( cmd == TData.backCommand )
		{
			pLet.finishSettingsMenu();
		}
	}

	protected void paintBody( final Graphics gc )
	{
		if( m_menuRepaint )
			this.paintTitle( gc );
		gc.setFont( m_Font );
		int iRowHeight = m_Font.getHeight( ) + Platform.FONT_HEIGHT_CORRECTION;
		int nOpciones = m_Opciones.size( );

		for( int i = 0; i < nOpciones; i++ )
		{
			// Rows step by the font height plus the correction, so m_BaseY 60 with a row height of
			// 20 puts row 2 at 100.
			int optionY = m_BaseY + i * iRowHeight;
			gc.setColor( m_ColorText );
			// The label is left-aligned at x 32 and the value right-aligned at x 288, both fixed
			// positions.
			gc.drawString( ( ( String )m_Opciones.elementAt( i ) ), 32, optionY, Graphics.TOP | Graphics.LEFT );
			// m_vsStrings keeps the previous row's array for any row past 3.
			switch( i )
			{
				case 0:	m_vsStrings = m_vsSound;	break;
				case 1:	m_vsStrings = m_vsVibra;	break;
				case 2:	m_vsStrings = m_vsBombChase;	break;
				case 3:	m_vsStrings = m_vsResetChallenges;	break;
			}
			// The colour is reset at the top of each row, so only the selected row's value is
			// highlighted.
			if( i == m_OpcionActual )
				gc.setColor( m_ColorTextSelected );
			gc.drawString( m_vsStrings[m_viCurrentOptions[i]], 288, optionY, Graphics.TOP | Graphics.RIGHT );
		}
		if( m_bUp ) 	m_bUp = false;
		if( m_bDown ) 	m_bDown = false;
		if( m_menuRepaint )	m_menuRepaint = false;
	}
	
	
}

package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen dialogs of the race end, built by CartoonRacer.prepareDlgFont: the user's time
 * (54), the race order (68) and the personal best times (69), whose tables the race Window draws
 * after this dialog, and the end of a bomb chase (59, 60), whose label this dialog draws. The top
 * image stands at the top of the screen, the title just above the Window's tables (RACE_TIMES_Y) in
 * the style of their own titles, and the label is wrapped below the image, above the soft keys.
 */
public class DialogResource extends DialogChallenge
{
	public DialogResource( int p_iX, int p_iY, Font p_Font, CartoonRacer p_Parent, Image p_Img, String p_sTitle, String p_sLabel )
	{
		super( p_iX, p_iY, p_Font, p_Parent, p_Img, p_sTitle, p_sLabel );

		// The text starts a margin below the top image, or a margin below p_iY when there is no
		// image.
		int iTop = p_iY + ( m_ImageTop != null ? m_ImageTop.getHeight( ) : 0 ) + TEXT_MARGIN_Y;
		// Both side margins come off the width, and the height stops a margin above the soft keys.
		setTextArea( p_iX + TEXT_MARGIN_X, iTop, Platform.SCREEN_WIDTH - ( TEXT_MARGIN_X << 1 ),
				Platform.SCREEN_HEIGHT - Platform.SOFKEY_HEIGHT - TEXT_MARGIN_Y - iTop );
	}

	public void paintBody( Graphics gc )
	{
		Font f = gc.getFont( );

		if( m_ImageTop != null )
			gc.drawImage( m_ImageTop, m_iPosX + Platform.SCREEN_WIDTH_HALF, m_iPosY + ( m_ImageTop.getHeight( ) >> 1 ),
					Graphics.HCENTER | Graphics.VCENTER );

		if( m_sTitle.length( ) > 0 )
		{
			// black shadow one pixel down and right of the title, as Window draws its titles
			gc.setFont( Platform.FONT_DISPLAY_RACER_TIMES );
			// The title's top is one font height above RACE_TIMES_Y, so the title sits just above
			// the Window's tables.
			int iY = m_iPosY + Platform.RACE_TIMES_Y - gc.getFont( ).getHeight( );
			gc.setColor( TData.KRgbBlack );
			gc.drawString( m_sTitle, m_iPosX + Platform.SCREEN_WIDTH_HALF, iY, Graphics.HCENTER | Graphics.TOP );
			gc.setColor( m_iColorTitle );
			gc.drawString( m_sTitle, m_iPosX + Platform.SCREEN_WIDTH_HALF - 1, iY - 1, Graphics.HCENTER | Graphics.TOP );
		}

		paintText( gc );

		// Put back the caller's font, since the title switches it.
		gc.setFont( f );
	}

	public void cmdAction( Command cmd, CartoonRacer pLet )
	{
		// Only OK acts; any other command leaves the dialog as it is.
		if( cmd != TData.okCommand )
			return;

		switch( pLet.getGameState( ) )
		{
			case 54: // user time
			case 68: // race order
				pLet.finishingRace( );
				break;

			case 59: // bomb chase won
			case 60: // bomb chase lost
				pLet.prepareDlgAskToPlayAgain( );
				break;

			case 69: // personal best times after the race
				pLet.prepareAfterEnterInitialsAndShowBestTimes( );
				break;

			// In any other state OK does nothing.
			default:
				break;
		}
	}
}

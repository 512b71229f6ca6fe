package main;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The speech bubble that a racer says, opened by CartoonRacer.launchDlgBubble after
 * loadRacerChallenge has put the racer in its viewport at the bottom of the screen. The bubble
 * spans the screen width from the given y down to the top of that viewport, and its tail ends
 * beside the racer at CHALLENGE3D_END_INDEX_BUBBLE_X. The text is wrapped to the bubble's width,
 * breaking between words and at each '¶' of the string; a text taller than the bubble scrolls
 * line by line with up and down, or by touching the upper or lower half of the text.
 */
public class DialogChallenge extends Dialog
{
	protected static final int	BUBBLE_MARGIN	= 4;
	protected static final int	BUBBLE_ARC		= 16;
	protected static final int	TEXT_MARGIN_X	= 8;
	protected static final int	TEXT_MARGIN_Y	= 6;
	// how far into the racer viewport the tail reaches, and the width of its base
	protected static final int	TAIL_DEPTH		= 12;
	protected static final int	TAIL_WIDTH		= 16;
	// forced line break inside a text of the strings file
	protected static final char	LINE_BREAK		= '\u00B6';

	protected	int			m_iBubbleX;
	protected	int			m_iBubbleY;
	protected	int			m_iBubbleW;
	protected	int			m_iBubbleH;
	protected	int			m_iTailY;

	// area the text is wrapped into and drawn in
	protected	int			m_iTextX;
	protected	int			m_iTextY;
	protected	int			m_iTextW;
	protected	int			m_iTextH;

	protected	String		m_sText;
	// each element is one wrapped line (a String)
	protected	Vector		m_vLines;
	protected	int			m_iFirstLine;
	protected	int			m_iVisibleLines;

	/**
	 * The game state when the dialog is built, before the canvas changes to the dialog's state:
	 * the screen that opened it.
	 */
	protected	int			m_iOpenedFrom;

	public DialogChallenge( int p_iX, int p_iY, Font p_Font, CartoonRacer p_Parent, Image p_Img, String p_sTitle, String p_sText )
	{
		super( p_iX, p_iY, p_Font, p_Img, p_sTitle );
		m_sText			= p_sText;
		// Read before the canvas switches to the dialog's own state. Later it would return that
		// state, not the one that opened the dialog.
		m_iOpenedFrom	= p_Parent.getGameState();

		// The bottom of the bubble stays above the racer viewport set by loadRacerChallenge.
		m_iBubbleX	= p_iX + BUBBLE_MARGIN;
		m_iBubbleY	= p_iY;
		// E.g. with p_iX 0 the bubble starts at x 4 and is 320 - 4 - 4 = 312 wide.
		m_iBubbleW	= Platform.SCREEN_WIDTH - BUBBLE_MARGIN - m_iBubbleX;
		// E.g. a bubble at y 10 over a viewport at y 160 is 160 - 4 - 10 = 146 high.
		m_iBubbleH	= p_Parent.m_iPosY - BUBBLE_MARGIN - m_iBubbleY;
		// The tail tip lies below the bubble, inside the racer viewport.
		m_iTailY	= p_Parent.m_iPosY + TAIL_DEPTH;

		// A title takes the first line of the bubble.
		int iTitleH = m_sTitle.length( ) > 0 ? Platform.FONT_DLG_TITLE.getHeight( ) : 0;
		// E.g. a 312 by 146 bubble with no title gives a 296 by 134 text area.
		setTextArea( m_iBubbleX + TEXT_MARGIN_X, m_iBubbleY + TEXT_MARGIN_Y + iTitleH,
				m_iBubbleW - ( TEXT_MARGIN_X << 1 ), m_iBubbleH - ( TEXT_MARGIN_Y << 1 ) - iTitleH );
	}

	/**
	 * Wraps the text again for a new area and goes back to its first line.
	 */
	protected void setTextArea( int p_iX, int p_iY, int p_iW, int p_iH )
	{
		m_iTextX	= p_iX;
		m_iTextY	= p_iY;
		m_iTextW	= p_iW;
		m_iTextH	= p_iH;
		m_vLines	= WrapText( m_sText, m_Font, m_iTextW );
		// Integer division counts only whole lines. E.g. 134 / 16 gives 8, and the 6 pixels left
		// over stay empty.
		m_iVisibleLines	= m_iTextH / m_Font.getHeight( );
		m_iFirstLine	= 0;
	}

	/**
	 * Splits a text into lines no wider than p_iWidth: at each LINE_BREAK, then between words. A
	 * word wider than the whole line is cut between characters.
	 */
	public static Vector WrapText( String p_sText, Font p_Font, int p_iWidth )
	{
		Vector vLines = new Vector( );
		int iStart = 0;
		while( true )
		{
			// Each piece between breaks is wrapped on its own, so a break always starts a new
			// line.
			int iBreak = p_sText.indexOf( LINE_BREAK, iStart );
			String sParagraph = iBreak == -1 ? p_sText.substring( iStart ) : p_sText.substring( iStart, iBreak );
			String sLine = "";
			int iIndex = 0;
			while( iIndex < sParagraph.length( ) )
			{
				int iSpace = sParagraph.indexOf( ' ', iIndex );
				if( iSpace == -1 )
					iSpace = sParagraph.length( );
				String sWord = sParagraph.substring( iIndex, iSpace );
				// Words on a line are joined by one space.
				String sCandidate = sLine.length( ) == 0 ? sWord : sLine + " " + sWord;
				if( p_Font.stringWidth( sCandidate ) <= p_iWidth )
					sLine = sCandidate;
				else
				{
					if( sLine.length( ) > 0 )
						vLines.addElement( sLine );
					while( p_Font.stringWidth( sWord ) > p_iWidth )
					{
						// Tries ever shorter prefixes and keeps the longest that fits, but never
						// fewer than one character. The rest goes through the loop again.
						int iCut = sWord.length( ) - 1;
						while( iCut > 1 && p_Font.stringWidth( sWord.substring( 0, iCut ) ) > p_iWidth )
							iCut--;
						vLines.addElement( sWord.substring( 0, iCut ) );
						sWord = sWord.substring( iCut );
					}
					// The remainder of the word starts the next line.
					sLine = sWord;
				}
				// Skips the space that ended the word.
				iIndex = iSpace + 1;
			}
			// an empty paragraph, as between two breaks, is an empty line
			vLines.addElement( sLine );
			// The last line of each paragraph is always added, so an empty text gives one empty
			// line.
			if( iBreak == -1 )
				break;
			iStart = iBreak + 1;
		}
		return vLines;
	}

	/**
	 * Drawn once when the state starts: the menu background behind the bubble. The racer's 3D
	 * viewport is rendered over it on every frame.
	 */
	public void paintTitle( Graphics gc )
	{
		paintBackground( gc );
	}

	public void paintBody( Graphics gc )
	{
		Font f = gc.getFont( );
		gc.setStrokeStyle( Graphics.SOLID );

		int iBottom	= m_iBubbleY + m_iBubbleH - 1;
		int iTipX	= Platform.CHALLENGE3D_END_INDEX_BUBBLE_X;

		gc.setColor( TData.KRgbWhite );
		gc.fillRoundRect( m_iBubbleX, m_iBubbleY, m_iBubbleW, m_iBubbleH, BUBBLE_ARC, BUBBLE_ARC );
		gc.setColor( TData.KRgbBlack );
		// One pixel less in each direction keeps the border inside the filled area.
		gc.drawRoundRect( m_iBubbleX, m_iBubbleY, m_iBubbleW - 1, m_iBubbleH - 1, BUBBLE_ARC, BUBBLE_ARC );

		// The tail covers the border where it leaves the bubble, then gets its own two edges.
		gc.setColor( TData.KRgbWhite );
		// The base runs from 32 to 16 pixels left of the tip along the bubble's bottom row, so the
		// tail leans right to its tip.
		gc.fillTriangle( iTipX - ( TAIL_WIDTH << 1 ), iBottom, iTipX - TAIL_WIDTH, iBottom, iTipX, m_iTailY );
		gc.setColor( TData.KRgbBlack );
		gc.drawLine( iTipX - ( TAIL_WIDTH << 1 ), iBottom, iTipX, m_iTailY );
		gc.drawLine( iTipX - TAIL_WIDTH, iBottom, iTipX, m_iTailY );

		if( m_sTitle.length( ) > 0 )
		{
			gc.setFont( Platform.FONT_DLG_TITLE );
			gc.setColor( m_iColorTitle );
			gc.drawString( m_sTitle, m_iTextX + ( m_iTextW >> 1 ), m_iBubbleY + TEXT_MARGIN_Y, Graphics.HCENTER | Graphics.TOP );
		}

		paintText( gc );

		gc.setFont( f );
	}

	/**
	 * The shown lines, each centred on the text area; the block is centred vertically in it. Marks
	 * in the right margin tell that there are lines above or below the shown ones.
	 */
	protected void paintText( Graphics gc )
	{
		int iLineH	= m_Font.getHeight( );
		int iLines	= m_vLines.size( ) - m_iFirstLine;
		if( iLines > m_iVisibleLines )
			iLines = m_iVisibleLines;

		gc.setFont( m_Font );
		gc.setColor( m_ColorText );
		// E.g. 5 lines of 16 in a 134 high area start 27 pixels down.
		int iY = m_iTextY + ( ( m_iTextH - iLines * iLineH ) >> 1 );
		for( int i = 0; i < iLines; i++ )
		{
			gc.drawString( ( String )m_vLines.elementAt( m_iFirstLine + i ), m_iTextX + ( m_iTextW >> 1 ), iY, Graphics.HCENTER | Graphics.TOP );
			iY += iLineH;
		}

		int iMarkX = m_iTextX + m_iTextW + 1;
		gc.setColor( Platform.COLOR_TEXT_SELECTED );
		if( m_iFirstLine > 0 )
			gc.fillTriangle( iMarkX, m_iTextY + 4, iMarkX + 4, m_iTextY + 4, iMarkX + 2, m_iTextY );
		if( m_iFirstLine + m_iVisibleLines < m_vLines.size( ) )
			gc.fillTriangle( iMarkX, m_iTextY + m_iTextH - 5, iMarkX + 4, m_iTextY + m_iTextH - 5, iMarkX + 2, m_iTextY + m_iTextH - 1 );
	}

	protected void dialogUp( CartoonRacer pLet )
	{
		if( m_iFirstLine > 0 )
			m_iFirstLine--;
	}

	protected void dialogDown( CartoonRacer pLet )
	{
		// Scrolling stops once the last line is at the bottom, so the last page is always full.
		if( m_iFirstLine + m_iVisibleLines < m_vLines.size( ) )
			m_iFirstLine++;
	}

	/**
	 * A touch on the upper half of the text scrolls it up, one on the lower half scrolls it down.
	 * The soft keys are touched in the bottom corners, which the canvas handles itself.
	 */
	public void processTouched( CartoonRacer pLet, int p_iX, int p_iY )
	{
		// Strict bounds: a touch on the very edge of the text area is ignored.
		if( p_iX > m_iTextX && p_iX < m_iTextX + m_iTextW && p_iY > m_iTextY && p_iY < m_iTextY + m_iTextH )
		{
			if( p_iY < m_iTextY + ( m_iTextH >> 1 ) )
				dialogUp( pLet );
			else
				dialogDown( pLet );
		}
	}

	public void cmdAction( Command cmd, CartoonRacer pLet )
	{
		// The action depends on the state the dialog was opened in. A command that is not listed
		// for a state does nothing.
		switch( pLet.getGameState( ) )
		{
			case 46: // challenge lost: try it again, from the challenge's dialog
				if( cmd == TData.yesCommand )
					pLet.prepareDlgForChallenge( );
				else if( cmd == TData.noCommand )
					pLet.prepareChallenge2MainMenu( );
				break;

			case 47: // challenges reset
				if( cmd == TData.okCommand )
					pLet.prepareMenuSettings( );
				break;

			case 55: // quit the game
				if( cmd == TData.yesCommand )
					pLet.exitGame( );
				else if( cmd == TData.noCommand )
					pLet.prepareMenuMain( );
				break;

			case 58: // play again
				if( cmd == TData.yesCommand )
					pLet.letsPlayAgain( );
				else if( cmd == TData.noCommand )
					pLet.dontWantToPlayAgain( );
				break;

			case 62: // you must progress in the challenges: back to the menu that was locked
				if( cmd == TData.okCommand )
				{
					// 24 is the quick race circuit choice. Any other origin goes back to the quick
					// race menu.
					if( m_iOpenedFrom == 24 )
						pLet.prepareMenuCircuits( );
					else
						pLet.prepareQuickRaceMenu( );
				}
				break;

			case 63: // delete all the records
				if( cmd == TData.yesCommand )
					pLet.resetRMSTimesAndMainMenu( );
				else if( cmd == TData.noCommand )
					pLet.prepareBestTimesMenu( );
				break;

			case 65: // the challenge: once all are won there is no race left and no Back
				if( cmd == TData.okCommand )
				{
					// Once every challenge is won there is no race left, so OK leaves the
					// challenges.
					if( pLet.getPersistentProgress( ) == ChallengeRMS.PROGRESS_BOMBCHASE_WON )
						pLet.prepareChallenge2MainMenu( );
					else
						pLet.prepareMenuRider( );
				}
				else if( cmd == TData.backCommand )
					pLet.prepareChallenge2MainMenu( );
				break;

			case 70: // credits
			case 71: // help
			case 72: // about
				if( cmd == TData.okCommand )
					pLet.prepareMenuHelp( );
				break;

			case 73: // reset the challenges
				if( cmd == TData.yesCommand )
					pLet.resetChallenges( );
				else if( cmd == TData.noCommand )
					pLet.prepareMenuSettings( );
				break;

			case 75: // help of the kind of race
			case 76:
			case 77:
			case 78:
				if( cmd == TData.okCommand )
					pLet.prepareMenuRider( );
				else if( cmd == TData.backCommand )
					pLet.prepareQuickRaceMenu( );
				break;

			default:
				break;
		}
	}
}

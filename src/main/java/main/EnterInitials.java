package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The name entry after a best time (state 81, CartoonRacer.prepareEnterName): three initials, each
 * picked from a character set with the arrows that loadImagesForEnterInitials loads, drawn above
 * and below the current one. Centred on x; the title stands just above y and the entry below it.
 * Up and down change the current character, left and right move between them, select moves to the
 * next one and accepts on the last; nextCharSetCommand steps to the next character set and
 * okCommand hands the name to updateScoreAndShowBestTimes.
 */
public class EnterInitials extends DialogChallenge
{
	/**
	 * slotX centres the middle slot on x, which holds only for an odd length.
	 */
	public static final int			NAME_LENGTH		= 3;

	// The character sets, each with the key of its name in the strings file.
	private static final String[]	CHARSETS		= {
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789",
		"\u00C0\u00C1\u00C2\u00C3\u00C4\u00C7\u00C8\u00C9\u00CA\u00CB\u00CC\u00CD\u00CE\u00CF\u00D1\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC",
		"\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041A\u041B\u041C\u041D\u041E\u041F"
		+ "\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042A\u042B\u042C\u042D\u042E\u042F" };
	/**
	 * Indexed by m_iCharSet, so it must list one key for each entry of CHARSETS, in the same
	 * order.
	 */
	private static final String[]	CHARSET_NAMES	= { TData.r_charsetnametable_1, TData.r_charsetnametable_2, TData.r_charsetnametable_3 };

	private static final int		GAP				= 2;

	private char[]		m_vcName		= new char[NAME_LENGTH];
	private int			m_iCurrentChar	= 0;
	private int			m_iCharSet		= 0;
	// +1 or -1 while the frame after a change up or down shows its arrow pressed
	private int			m_iPressed		= 0;

	private Image		m_ArrowUp;
	private Image		m_ArrowDown;
	private Image		m_ArrowUpPressed;
	private Image		m_ArrowDownPressed;

	private int			m_iSlotWidth;
	private int			m_iArrowsUpY;
	private int			m_iLettersY;
	private int			m_iArrowsDownY;
	private int			m_iCharSetY;

	public EnterInitials( int p_iX, int p_iY, Font p_Font, CartoonRacer p_Parent, Image p_Img, String p_sTitle )
	{
		super( p_iX, p_iY, p_Font, p_Parent, p_Img, p_sTitle, "" );

		// Every place starts on the first character of the first set.
		for( int i = 0; i < NAME_LENGTH; i++ )
			m_vcName[i] = CHARSETS[0].charAt( 0 );

		// arrow_up.png is the arrow as it rests and arrow_down.png the arrow pressed, both pointing
		// up; the ones below the character are the same turned round.
		m_ArrowUp			= CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_ARROW_UP];
		m_ArrowDown			= CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_ARROW_180_UP];
		m_ArrowUpPressed	= CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_ARROW_DOWN];
		m_ArrowDownPressed	= CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_ARROW_180_DOWN];

		Font aFont		= Platform.FONT_ENTER_INITIALS;
		// The widest letter plus four gaps (8 pixels), and never narrower than an arrow plus a
		// gap, so arrows and letters fit in one slot.
		m_iSlotWidth	= aFont.charWidth( 'W' ) + ( GAP << 2 );
		if( m_iSlotWidth < m_ArrowUp.getWidth( ) + GAP )
			m_iSlotWidth = m_ArrowUp.getWidth( ) + GAP;
		// Rows from the top: up arrow, letter, down arrow, set name, each a GAP apart;
		// processTouched hit-tests against these same rows.
		m_iArrowsUpY	= p_iY + GAP;
		m_iLettersY		= m_iArrowsUpY + m_ArrowUp.getHeight( ) + GAP;
		m_iArrowsDownY	= m_iLettersY + aFont.getHeight( ) + GAP;
		m_iCharSetY		= m_iArrowsDownY + m_ArrowDown.getHeight( ) + GAP;
	}

	/**
	 * The initials entered, one character for each place.
	 */
	public String getName( )
	{
		return new String( m_vcName );
	}

	private int slotX( int p_iSlot )
	{
		// With NAME_LENGTH 3 and slot width w, the slots stand at x - w, x and x + w.
		return m_iPosX + ( p_iSlot - ( NAME_LENGTH >> 1 ) ) * m_iSlotWidth;
	}

	/**
	 * Steps the current character through the current set, round at both ends. A character of
	 * another set starts from the set's first one going up and from its last going down.
	 */
	private void changeChar( int p_iStep )
	{
		String sSet	= CHARSETS[m_iCharSet];
		int iIndex	= sSet.indexOf( m_vcName[m_iCurrentChar] );
		// The set may have changed since this character was picked; starting just off the end
		// makes the step below land on the set's first or last character.
		if( iIndex == -1 )
			iIndex = p_iStep > 0 ? sSet.length( ) - 1 : 0;
		// Adding the length keeps the sum non-negative for a step of -1: index 0 of 36 gives (0 -
		// 1 + 36) % 36 = 35.
		iIndex = ( iIndex + p_iStep + sSet.length( ) ) % sSet.length( );
		m_vcName[m_iCurrentChar]	= sSet.charAt( iIndex );
		// paintBody clears this after one frame, so the pressed arrow shows for a single frame.
		m_iPressed					= p_iStep;
	}

	/**
	 * The next character set, round to the first after the last; the current character becomes
	 * the first of the new set.
	 */
	void nextCharSet( )
	{
		m_iCharSet = ( m_iCharSet + 1 ) % CHARSETS.length;
		// Only the current place changes; the other places keep characters of the old set.
		m_vcName[m_iCurrentChar] = CHARSETS[m_iCharSet].charAt( 0 );
	}

	protected void dialogUp( CartoonRacer pLet )
	{
		changeChar( 1 );
	}

	protected void dialogDown( CartoonRacer pLet )
	{
		changeChar( -1 );
	}

	protected void dialogFire( CartoonRacer pLet )
	{
		// On the last place, select accepts the name just as OK does.
		if( m_iCurrentChar < NAME_LENGTH - 1 )
			m_iCurrentChar++;
		else
			cmdAction( TData.okCommand, pLet );
	}

	protected void processOtherKeys( CartoonRacer pLet )
	{
		if( KeyState.m_leftPressed )
		{
			if( m_iCurrentChar > 0 )
				m_iCurrentChar--;
		}
		else if( KeyState.m_rightPressed )
		{
			if( m_iCurrentChar < NAME_LENGTH - 1 )
				m_iCurrentChar++;
		}
	}

	/**
	 * A touch on another character only makes it the current one; on the arrow above or below
	 * the current one, it changes it up or down.
	 */
	public void processTouched( CartoonRacer pLet, int p_iX, int p_iY )
	{
		for( int i = 0; i < NAME_LENGTH; i++ )
		{
			int iLeft = slotX( i ) - ( m_iSlotWidth >> 1 );
			if( p_iX >= iLeft && p_iX < iLeft + m_iSlotWidth )
			{
				// Only touches from the top arrow down to just above the set name count; a touch
				// elsewhere in the column does nothing.
				if( p_iY >= m_iArrowsUpY && p_iY < m_iCharSetY )
				{
					// The first touch on another place only selects it, so a touch never changes a
					// character that is not current.
					if( i != m_iCurrentChar )
						m_iCurrentChar = i;
					else if( p_iY < m_iLettersY )
						changeChar( 1 );
					else if( p_iY >= m_iArrowsDownY )
						changeChar( -1 );
				}
				// The slots do not overlap, so the first match ends the search.
				break;
			}
		}
	}

	public void cmdAction( Command cmd, CartoonRacer pLet )
	{
		if( cmd == TData.okCommand )
			pLet.updateScoreAndShowBestTimes( getName( ) );
		else if( cmd == TData.nextCharSetCommand )
			nextCharSet( );
	}

	/**
	 * Drawn whole on every frame: background, top image, title, the characters with the arrows
	 * at the current one, and the name of the character set.
	 */
	public void paintBody( Graphics gc )
	{
		Font f = gc.getFont( );

		paintBackground( gc );
		if( m_ImageTop != null )
			gc.drawImage( m_ImageTop, Platform.SCREEN_WIDTH_HALF, m_ImageTop.getHeight( ) >> 1, Graphics.HCENTER | Graphics.VCENTER );

		gc.setFont( Platform.FONT_DLG_TITLE );
		gc.setColor( m_iColorTitle );
		// Anchored at its bottom, so the title stands just above y.
		gc.drawString( m_sTitle, m_iPosX, m_iPosY, Graphics.HCENTER | Graphics.BOTTOM );

		gc.setFont( Platform.FONT_ENTER_INITIALS );
		for( int i = 0; i < NAME_LENGTH; i++ )
		{
			int iX = slotX( i );
			if( i == m_iCurrentChar )
			{
				gc.drawImage( m_iPressed > 0 ? m_ArrowUpPressed : m_ArrowUp, iX, m_iArrowsUpY, Graphics.HCENTER | Graphics.TOP );
				gc.drawImage( m_iPressed < 0 ? m_ArrowDownPressed : m_ArrowDown, iX, m_iArrowsDownY, Graphics.HCENTER | Graphics.TOP );
				gc.setColor( Platform.COLOR_TEXT_SELECTED );
			}
			else
				gc.setColor( Platform.COLOR_TEXT_NORMAL );
			gc.drawChar( m_vcName[i], iX, m_iLettersY, Graphics.HCENTER | Graphics.TOP );
		}
		// Cleared after drawing, so the pressed arrow lasts exactly one frame.
		m_iPressed = 0;

		gc.setFont( Platform.FONT_ENTER_INITIALS_CHARSET );
		gc.setColor( Platform.COLOR_TEXT_NORMAL );
		gc.drawString( LanguageManager.GetString( CHARSET_NAMES[m_iCharSet] ), m_iPosX, m_iCharSetY, Graphics.HCENTER | Graphics.TOP );

		gc.setFont( f );
	}
}

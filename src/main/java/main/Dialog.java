package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the game's dialogs, held by CartoonRacer.m_CurrentDialog. A dialog is placed at a
 * position on the 320x240 screen, draws itself with paintBody on every frame of its state, and
 * acts on the soft-key commands (cmdAction) and on the keys (processKey). Where each command
 * leads is decided from the game state the canvas is in.
 */
public abstract class Dialog
{
	protected	int			m_iPosX;
	protected	int			m_iPosY;
	protected	Font		m_Font;
	protected	Image		m_ImageTop;
	protected	String		m_sTitle;

	protected	int			m_ColorText;
	protected	int			m_iColorTitle;

	public Dialog( int p_iX, int p_iY, Font p_Font, Image p_Img, String p_sTitle )
	{
		m_iPosX		= p_iX;
		m_iPosY		= p_iY;
		m_Font		= p_Font;
		m_ImageTop	= p_Img;
		m_sTitle	= p_sTitle;
		m_ColorText	= TData.KRgbBlack;
		m_iColorTitle	= Platform.COLOR_TITLE;
	}

	/**
	 * The menu background (slot 1 of the shared image table) over the whole screen, or black when
	 * it is not loaded, as Menu.paintTitle draws it.
	 */
	protected void paintBackground( Graphics gc )
	{
		// Both the table and its slot are checked, since either may be unloaded.
		if( CartoonRacer.m_Image != null && CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_MENUBACKGROUND_LAYOUT] != null )
			gc.drawImage( CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_MENUBACKGROUND_LAYOUT], 0, 0, Graphics.TOP | Graphics.LEFT );
		else
		{
			gc.setColor( TData.KRgbBlack );
			gc.setStrokeStyle( Graphics.SOLID );
			gc.fillRect( 0, 0, Platform.SCREEN_WIDTH, Platform.SCREEN_HEIGHT );
		}
	}

	public abstract void paintBody( Graphics gc );

	public abstract void cmdAction( Command cmd, CartoonRacer pLet );

	protected void dialogUp( CartoonRacer pLet ) {}
	protected void dialogDown( CartoonRacer pLet ) {}
	protected void processOtherKeys( CartoonRacer pLet ) {}

	/**
	 * Select acts as the left soft key: the positive answer of the dialog (OK or Yes).
	 */
	protected void dialogFire( CartoonRacer pLet )
	{
		// With no left soft command, select does nothing.
		if( pLet.leftSoftCommand != null )
			cmdAction( pLet.leftSoftCommand, pLet );
	}

	/**
	 * Only one action is handled per call, checked in the order up, down, then select, as in
	 * Menu.processKey; up is tested first because KeyState also counts it as fire.
	 */
	public void processKey( CartoonRacer pLet )
	{
		// Each branch returns, so a frame that reports more than one key acts only on the first in
		// this order.
		if( KeyState.m_ACTION_MENU_UP || KeyState.m_upPressed )
		{
			dialogUp( pLet );
			return;
		}
		if( KeyState.m_ACTION_MENU_DOWN || KeyState.m_downPressed )
		{
			dialogDown( pLet );
			return;
		}
		if( KeyState.m_ACTION_MENU_SELECT || KeyState.m_firePressed )
		{
			dialogFire( pLet );
			return;
		}
		// Reached only when none of up, down or select was pressed.
		processOtherKeys( pLet );
	}
}

package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A carousel of the three circuits, drawn over the racers' 3D world. Built with -1 it is the
 * circuit choice of a quick race (state 24): the circuit's length, laps, best time and shape, and
 * OK starts loading the race. Built with a circuit number (1 to 3) it shows that circuit's
 * personal best times (state 26). Left and right, up and down, and a touch on the arrows step
 * between the circuits; option i is circuit i + 1.
 */
public class CircuitsMenu extends Menu
{
	/**
	 * Static, so the quick race circuit choice reopens on the circuit chosen last.
	 */
	protected static int m_iPreviousOption = 0;

	// Set when built for the personal best times of a circuit (state 26)
	private boolean m_bBestTimes;
	// Draws the circuit data and the best-times table
	private Window m_Window;
	// x offsets of the three data lines and the shape while they slide in, see
	// Window._showTrackInfo
	private int[] m_viTranslateX = new int[4];
	private String m_sSelectCircuit = "";
	private String sNotAvailable = "";
	private boolean m_vbLocked[] = {false, false, false};
	private Command mLeftCmd = null;

	CircuitsMenu( Font p_Font, Image p_Img, int p_iTrack )
	{
		super( p_Font, null, p_Img );
		this.insertOption( LanguageManager.GetString( "M71" ) );
		this.insertOption( LanguageManager.GetString( "M72" ) );
		this.insertOption( LanguageManager.GetString( "M73" ) );
		this.setMenuTitleText( "" );

		CartoonRacer aCanvas = TData.GetCanvas();
		m_Window = new Window( aCanvas );
		m_bBestTimes = p_iTrack != -1;

		if( m_bBestTimes )
		{
			// Circuits are numbered 1 to 3 and options from 0, so circuit n is option n - 1.
			this.setCurrentOption( p_iTrack - 1 );
			aCanvas.addCommand( TData.backCommand );
		}
		else
		{
			// Circuits 2 and 3 unlock once persistent progress reaches 2 and 4, where the
			// challenge first races on them; circuit 1 is never locked.
			int aProgress = aCanvas.getPersistentProgress();
			// Index 0 is never set, so circuit 1 is always open.
			if( aProgress < ChallengeRMS.PROGRESS_RACE1_WON ) m_vbLocked[1] = true;
			if( aProgress < ChallengeRMS.PROGRESS_POWERUP1_WON ) m_vbLocked[2] = true;

			sNotAvailable = LanguageManager.GetString( "M90" );
			m_sSelectCircuit = LanguageManager.GetString( "M70" );

			aCanvas.addCommand( TData.okCommand );
			aCanvas.addCommand( TData.backCommand );
			// Records which command the left soft key holds, so lastActions swaps commands only
			// when the lock state changes.
			mLeftCmd = TData.okCommand;
			// Only the quick race reopens on the last choice; the best times open on the circuit
			// they were given.
			this.m_OpcionActual = m_iPreviousOption;
		}
		// m_iGoingSense is 0 here, so the first circuit's data appears without sliding.
		this.lastActions( aCanvas );
	}

	public void selectAction( final CartoonRacer pLet )
	{
		// Stored before acting so a locked choice is still remembered.
		m_iPreviousOption = this.m_OpcionActual;
		// m_vbLocked has one entry per option, so only options 0 to 2 are valid.
		if( m_vbLocked[this.m_OpcionActual] )
			pLet.prepareDlgExtrasFromCircuitsMenu();
		else
		{
			// Both calls take the circuit number, one more than the option index.
			pLet.setTrack( this.m_OpcionActual + 1 );
			pLet.prepareStartLoadingRace( this.m_OpcionActual + 1 );
		}
	}

	// The personal best times have nothing to choose: fire does nothing there.
	public void menuFire( final CartoonRacer pLet )
	{
		super.menuFire( pLet );
		if( !m_bBestTimes )
			this.selectAction( pLet );
	}

	public void cmdAction( final Command cmd, final CartoonRacer pLet )
	{
		if( cmd == TData.backCommand )
		{
			if( m_bBestTimes )
				pLet.prepareBestTimesMenu();
			else
				pLet.prepareMenuRider();
		}
		// Help and OK both go to selectAction, which itself branches on the lock.
		else if( !m_bBestTimes && ( cmd == TData.okCommand || cmd == TData.helpCommand ) )
			this.selectAction( pLet );
	}

	/**
	 * Runs after every step and once when built: loads what the circuit now shown needs. In the
	 * quick race its preview (length, best time, shape) slides in from the side of the step, and
	 * the left command becomes help on a locked circuit; in the best times its records are read.
	 */
	protected void lastActions( final CartoonRacer pLet )
	{
		int aTrack = this.m_OpcionActual + 1;
		if( m_bBestTimes )
		{
			// The vector that prepareBestTimesMenuPersonal made is refilled for every circuit;
			// its iPosition stays -1, so no entry is marked as new.
			TTimesRecordVector aTimes = pLet.getPersonalTimes();
			ArcadeRMS.LoadPersonalTimes( aTrack, aTimes );
			m_Window.setPersonalTimes( aTimes );
			return;
		}

		pLet.loadTrackPreview( aTrack );
		m_Window.setTrackInfo( pLet.getCurrentTrackInfo() );
		// The slide starts one screen width away, on the side given by m_iGoingSense. When it is 0
		// the data starts in place.
		for( int i = 0; i < m_viTranslateX.length; i++ )
			m_viTranslateX[i] = m_iGoingSense * Platform.SCREEN_WIDTH;

		if( m_vbLocked[this.m_OpcionActual] )
		{
			// The commands are removed and added only on a change, not on every step.
			if( mLeftCmd != TData.helpCommand )
			{
				pLet.removeCommand( TData.okCommand );
				pLet.addCommand( TData.helpCommand );
				mLeftCmd = TData.helpCommand;
			}
		}
		else if( mLeftCmd != TData.okCommand )
		{
			pLet.removeCommand( TData.helpCommand );
			pLet.addCommand( TData.okCommand );
			mLeftCmd = TData.okCommand;
		}
	}

	protected void processOtherKeys( final CartoonRacer pLet )
	{
		// Left and right step the carousel. lastActions must follow every step, or the preview and
		// commands stay on the previous circuit.
		if( KeyState.m_ACTION_MENU_LEFT || KeyState.m_leftPressed )
		{
			this.menuUp();
			this.lastActions( pLet );
		}
		else if( KeyState.m_ACTION_MENU_RIGHT || KeyState.m_rightPressed )
		{
			this.menuDown();
			this.lastActions( pLet );
		}
	}

	/**
	 * Called by draw2D each frame: the circuit data in the quick race (before paintBody), the
	 * personal best times table in state 26 (after paintBody).
	 */
	public void update( final Graphics g )
	{
		if( m_bBestTimes )
			m_Window.showPersonalBestTimes( g );
		else
		{
			g.setFont( Platform.FONT_MENU );
			m_Window.showTrackInfo1( g, TData.GetCanvas().getCurrentTrackInfo().iImageHudShape,
					Platform.SHOWTRACKINFO_Y, m_viTranslateX );
		}
	}

	// The 3D world is drawn behind this menu, so no background is painted.
	protected void paintTitle( final Graphics gc )
	{
	}

	protected void paintBody( final Graphics _g )
	{
		Font aFont = _g.getFont();
		// The option text is the circuit name shown on either screen.
		String sCircuit = ( String )m_Opciones.elementAt( m_OpcionActual );

		if( m_bBestTimes )
		{
			// The table below it (Window, y 92) names no circuit when no new record is marked.
			_g.setFont( Platform.FONT_MENU_TITLE );
			_g.setColor( m_iColorTitle );
			_g.drawString( sCircuit, Platform.SCREEN_WIDTH_HALF, 64, Graphics.HCENTER | Graphics.TOP );
		}
		else
		{
			// The name sits where the rider menu shows the rider's, above the circuit data.
			_g.setFont( Platform.FONT_MENU );
			_g.setColor( m_ColorTextSelected );
			_g.drawString( m_sSelectCircuit, 25, 64, Graphics.BOTTOM | Graphics.LEFT );
			_g.setFont( Platform.FONT_MENU_TITLE );
			_g.setColor( m_iColorTitle );
			_g.drawString( sCircuit, 25, 64, Graphics.TOP | Graphics.LEFT );

			// Animated side arrows, as in the rider menu; draw2D draws them itself in state 26.
			// The carousel wraps round, so they are never greyed.
			RiderMenu.ms_iTriFrame++;
			// Frame counter shared with RiderMenu; it advances once per paint and cycles the arrow
			// colours.
			int iExtraX = 0;
			for( int i = 0; i < 3; i++ )
			{
				// The offset i gives each of the three arrows a different colour from the same
				// cycle.
				_g.setColor( RiderMenu.TRI_COLORS[( RiderMenu.ms_iTriFrame + i ) % RiderMenu.TRI_COLORS.length] );
				// Arrow tips at x 50, 70, 90 on the left and 270, 250, 230 on the right, each
				// arrow 40 wide and 30 high, mirrored about x 160.
				_g.fillTriangle( 50 + iExtraX, 30, 90 + iExtraX, 15, 90 + iExtraX, 45 );
				_g.fillTriangle( 270 - iExtraX, 30, 230 - iExtraX, 45, 230 - iExtraX, 15 );
				iExtraX += 20;
			}

			if( m_vbLocked[m_OpcionActual] )
			{
				_g.setFont( m_Font );
				_g.setColor( 0xFF2020 );
				_g.drawString( sNotAvailable, Platform.SCREEN_WIDTH_HALF, Platform.NOT_AVAILABLE_Y, Graphics.HCENTER | Graphics.BOTTOM );
			}
		}
		_g.setFont( aFont );

		// The step and repaint flags are cleared once the frame that shows them is drawn.
		if( m_bUp ) 	m_bUp = false;
		if( m_bDown ) 	m_bDown = false;
		if( m_menuRepaint )	m_menuRepaint = false;
	}
}

/*
 * Runs the rider-selection screen over a shared M3G world: each move left or right changes the
 * selected rider and restarts a timeline. On that timeline an intro camera animation travels to
 * the rider's stop position, while arrow sprite animations and the rider's stats appear in stages.
 * lastActions resets the canvas clock to 0 and sets animation weights, the camera's start position
 * and its speed for the direction of travel. update reads the clock each frame, starts the delayed
 * arrow animations and freezes the camera once it passes the target. paintBody and drawOption draw
 * the name, stats and 2D arrows against the same clock, and confirming only takes effect once the
 * camera has stopped.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public class RiderMenu extends Menu
{
	
	boolean			m_bPar = false;
	// Set when the intro camera must travel first before the right-arrow animation starts
	boolean			m_bCasoEspecial;
	Background		m_Back;
	
	
	int				m_ColorL = 0xffffff;
	/**
	 * Clock value read from the canvas in update; lastActions sets it and the canvas clock back to
	 * 0, so each rider change starts its staged timeline afresh.
	 */
	int				m_iCurrentTime;
	int				m_iBaseTime;
	String			m_sTopSpeed,
					m_sTurn,
					m_sAccel;
	private static final int INDEX_IMAGE_ARROW_LEFT = 0;
	private static final int INDEX_IMAGE_ARROW_RIGHT = 1;
	Image[]			m_Image = new Image[2];
	/**
	 * One controller per slot named by the *_ANIM constants below; the constructor, lastActions
	 * and update index it without null checks, so all nine must be found in the world.
	 */
	AnimationController[]	m_Anim = new AnimationController[9];
	Node			m_hAcceleration;
	private static final int INTRO_CAMERA_ANIM = 0;
	private static final int INTRO_HEAD_ANIM = 1;
	private static final int INTRO_FADING_ANIM = 2;
	private static final int SPRITE_ARROWS_ANIM = 3;
	private static final int SPRITE_ARROWS_LEFT_ANIM = 4;
	private static final int SPRITE_ARROWS_RIGHT_ANIM = 5;
	private static final int SPRITE_ACELERATION_ANIM = 6;
	private static final int SPRITE_CORNERING_ANIM = 7;
	private static final int SPRITE_TOP_SPEED_ANIM = 8;
	/**
	 * Column indexes into a row of TData.PILOT_ABILITIES, read by drawOption as skull counts.
	 */
	private static final int INDEX_ACCELERATION = 0;
	private static final int INDEX_CORNERING = 1;
	private static final int INDEX_TOP_SPEED = 2;
	public final static int		iArrowW						= 40,
								iArrowH						= 30,
								iArrowX						= 70,
								iArrowY						= 30;
	
	
	RiderMenu( Font p_Font, Image p_Img )
	{
		super( p_Font, null, p_Img );
		// The order of insertion is the option index used by m_OpcionActual and getCurrentOption,
		// and by the hiding of the left arrow at 0 and the right arrow at 2.
		this.insertOption( LanguageManager.GetString( "M120" ) );
		this.insertOption( LanguageManager.GetString( "M121" ) );
		this.insertOption( LanguageManager.GetString( "M122" ) );
		this.setMenuTitleText( "" );

		m_sAccel					= LanguageManager.GetString( "M165" );
		m_sTurn						= LanguageManager.GetString( "M166" );
		m_sTopSpeed					= LanguageManager.GetString( "M167" );
		m_bPar						= true;
		m_bCiclico					= false;
		World	aWorld								= TData.GetCanvas().getWorld();
	
		try
		{
			// Slot 0 is the intro camera; lastActions, update and selectAction all drive it
			// through m_Anim[INTRO_CAMERA_ANIM] directly.
			m_Anim[INTRO_CAMERA_ANIM] 			= ( AnimationController )aWorld.find( TData.INTRO_CAMERA_ANIM );
			m_Anim[INTRO_HEAD_ANIM]				= ( AnimationController )aWorld.find( TData.INTRO_HEAD_ANIM );
			m_Anim[INTRO_FADING_ANIM]			= ( AnimationController )aWorld.find( TData.INTRO_FADING_ANIM );

			m_Anim[SPRITE_ARROWS_ANIM]			= ( AnimationController )aWorld.find( TData.SPRITE_ARROWS_ANIM );
			m_Anim[SPRITE_ARROWS_LEFT_ANIM]		= ( AnimationController )aWorld.find( TData.SPRITE_ARROWS_LEFT_ANIM );
			m_Anim[SPRITE_ARROWS_RIGHT_ANIM]	= ( AnimationController )aWorld.find( TData.SPRITE_ARROWS_RIGHT_ANIM );
			m_Anim[SPRITE_ACELERATION_ANIM]		= ( AnimationController )aWorld.find( TData.SPRITE_ACELERATION_ANIM );
			m_Anim[SPRITE_CORNERING_ANIM]		= ( AnimationController )aWorld.find( TData.SPRITE_CORNERING_ANIM );
			m_Anim[SPRITE_TOP_SPEED_ANIM]		= ( AnimationController )aWorld.find( TData.SPRITE_TOP_SPEED_ANIM );
		}
		catch( NullPointerException aErr )
		{
		}
		
		// Every slot must be non-null here; each controller is rewound to position 0 before
		// lastActions places the camera.
		for( int aIndex = 0; aIndex < m_Anim.length; aIndex++ )
			m_Anim[aIndex].setPosition( 0, 0 );

		// Start on the rider already chosen on the canvas rather than on the first option.
		m_OpcionActual = TData.GetCanvas().getRacer();

		Utils.stopAnimation( aWorld, TData.GUYS_END_ANIM );
		
		Node hGuys = ( Node )aWorld.find( TData.ID_GUYS_END );
		hGuys.setRenderingEnable( false );
		// bCreate is true, so when m_iGoingSense is 0 the camera is placed straight at the current
		// rider's position instead of travelling there.
		this.lastActions( TData.GetCanvas(), true );
		

		( ( Node )aWorld.find( TData.ACELERATION ) ).setRenderingEnable( false );
		( ( Node )aWorld.find( TData.CORNERING ) ).setRenderingEnable( false );
		( ( Node )aWorld.find( TData.TOP_SPEED ) ).setRenderingEnable( false );
		( ( Node )aWorld.find( TData.ALL_THE_SPRITES ) ).setRenderingEnable( false );
		// At either end of the three options the 3D arrow pointing past the end is hidden.
		if( m_OpcionActual == 0 )
			( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( false );
		if( m_OpcionActual == 2 )
			( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( false );
		aWorld 						= null;
	}
	
	public void destroy()
	{
		// Drops the arrow image references before the base class cleanup.
		m_Image[INDEX_IMAGE_ARROW_RIGHT]	= 
		m_Image[INDEX_IMAGE_ARROW_LEFT]		= null;
		m_Image								= null;
		super.destroy();
	}
	
	public void selectAction( final CartoonRacer pLet )
	{	
		// A non-zero camera speed means it is still travelling between riders; confirming is
		// ignored until update has stopped it, which is the only place its speed is set to 0 after
		// a move.
		if( m_Anim[INTRO_CAMERA_ANIM].getSpeed() == 0.0f )
		{
			World		aWorld;
		
			aWorld				= pLet.getWorld( );
			
			( ( Node )pLet.getWorld( ).find( TData.ALL_THE_SPRITES ) ).setRenderingEnable( false );
			( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( true );
			( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( true );
			// Commit the highlighted rider before leaving for the circuit menu or the challenge
			// race.
			pLet.setRacer( m_OpcionActual );
			if( !pLet.inChallengeMode() )
				pLet.prepareMenuCircuits( );
			else
				pLet.prepareForChallengeRace( );
		}
	}
	
	public void menuFire( final CartoonRacer pLet )
	{
		super.menuFire( pLet );
		selectAction( pLet );
	}
	
	
	
	public void cmdAction( final Command cmd, final CartoonRacer 	pLet )
	{
		// Any command other than back, including OK, confirms the rider.
		if( cmd != TData.backCommand )
		{
			selectAction( pLet );
		}
		else
		{
			// Going back releases the menu images before showing the previous screen for the
			// current mode.
			pLet.unloadImagesForMenu( );
			if( !pLet.inChallengeMode() )
				pLet.prepareQuickRaceMenu( );
			else
				pLet.prepareDlgForChallenge( );
			
		}
	}
	
	/**
	 * Restarts the staged timeline for the current rider. bCreate only matters when m_iGoingSense
	 * is 0, where it decides whether the camera jumps to the rider or stays where it is. Called
	 * from the constructor and after each move.
	 */
	protected void lastActions( final CartoonRacer pLet, final boolean bCreate )
	{
		m_iCurrentTime		= 0;
		// The thresholds in drawOption and paintBody (1000, 1250, 1500) and in update (1150, 1500)
		// are all measured from this rewound clock.
		TData.GetCanvas().setCurrentTime( m_iCurrentTime );
		// Commands are cleared here and OK and back are added again at the end of each call.
		pLet.removeCanvasCommands( );
		// Only the camera keeps full weight; update tests getWeight() == 0 on the arrow
		// controllers to decide whether to start them, so zeroing the weights here re-arms those
		// starts.
		for( int aIndex = 0; aIndex < m_Anim.length; aIndex++ )
		{
			if( aIndex != INTRO_CAMERA_ANIM )
				m_Anim[aIndex].setWeight( 0.0f );
			else
				m_Anim[aIndex].setWeight( 1.0f );
		}
		World		aWorld;
		aWorld		= pLet.getWorld( );
		Utils.startAnimation( aWorld, TData.SPRITE_ARROWS_ANIM, m_iCurrentTime );
		Utils.startAnimation( aWorld, TData.INTRO_HEAD_ANIM, m_iCurrentTime );
		// Uses m_OpcionActual as left by the preceding super.menuUp or super.menuDown call.
		pLet.loadRacer( m_OpcionActual );
	
		int		iPosition	= 0;
		m_bCasoEspecial	= false;
		if( m_iGoingSense == 0 )
		{
			m_Anim[INTRO_CAMERA_ANIM].setSpeed( 0.0f, m_iCurrentTime );
			if( bCreate )
			{
				// Stop positions on the camera timeline are 0, 3150 and 5200; an option with no
				// case here keeps iPosition at 0.
				switch( this.getCurrentOption() )
				{
					case TData.RACER_MUGGINS:	iPosition = 0;
												break;
					case TData.RACER_FLICK:		iPosition = 3150;
												break;
					case TData.RACER_THUGS:		iPosition = 5200;
												break;
				}
				m_Anim[INTRO_CAMERA_ANIM].setPosition( iPosition, m_iCurrentTime );
			}
		}
		else if( m_iGoingSense == 1 )
		{
			// For option 1 the right arrows are held back: m_bCasoEspecial makes update start them
			// at clock 1150 and delays the idle arrows from 1500 to 2650.
			if( this.getCurrentOption() != 1 )
			{
				Utils.startAnimation( aWorld, TData.SPRITE_ARROWS_RIGHT_ANIM, m_iCurrentTime );
				Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_LEFT_ANIM );
				Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_ANIM );
			}
			else
				m_bCasoEspecial	= true;
			// Moving right, the camera plays forward from the previous rider's stop and update
			// halts it on passing this rider's stop; for example RACER_THUGS starts at 3150 and is
			// frozen at 5200.
			m_Anim[INTRO_CAMERA_ANIM].setSpeed( 1.0f, m_iCurrentTime );
			
			switch( this.getCurrentOption() )
			{
				case TData.RACER_MUGGINS:	iPosition = 7500;
									 	break;
				case TData.RACER_FLICK:	iPosition = 0;
									 	break;
				case TData.RACER_THUGS:	iPosition = 3150;
									 	break;
				case TData.RACER_STITCHES:	iPosition = 5200;
						break;
			}
			m_Anim[INTRO_CAMERA_ANIM].setPosition( iPosition, m_iCurrentTime );
		}
		else
		{
			{
				// Moving left always starts the left arrows at once; there is no delayed case as
				// there is on the right.
				Utils.startAnimation( aWorld, TData.SPRITE_ARROWS_LEFT_ANIM, m_iCurrentTime );
				Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_RIGHT_ANIM );
				Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_ANIM );
			}
			// Any sense other than 0 or 1 runs the camera backwards from these negative positions,
			// and update stops it at the matching negative target; for example RACER_FLICK runs
			// from -4800 until it drops below -6850.
			m_Anim[INTRO_CAMERA_ANIM].setSpeed( -1.0f, m_iCurrentTime );
			switch( this.getCurrentOption() )
			{
				case TData.RACER_MUGGINS: iPosition = -6850;
								  break;
				case TData.RACER_FLICK: iPosition = -4800;
									  break;
				case TData.RACER_THUGS: iPosition = -2500;
									  break;
				case TData.RACER_STITCHES: iPosition = -10000;
						break;
			}
			m_Anim[INTRO_CAMERA_ANIM].setPosition( iPosition, m_iCurrentTime );
		}
		
		pLet.addCommand( TData.okCommand );
		pLet.addCommand( TData.backCommand );
		aWorld = null;
	}
	
	/**
	 * Draws the selected rider's three stats using only the Graphics argument; the other
	 * parameters are ignored and the rider comes from getCurrentOption.
	 */
	public void drawOption( Graphics _g, int p_i, int p_Pos_x, int p_Pos_y, int p_BrushColor, int p_PenColor, int p_TextColor )
	{
		_g.setFont( Platform.FONT_SHOWRACERINFO );
		_g.setColor( m_ColorTextSelected );
		int			iX		= Platform.SHOWTRACERINFO_X;
		int			iY		= Platform.SHOWTRACERINFO_ACCEL_Y;
		int			iTxtH	= _g.getFont( ).getHeight( ) + Platform.FONT_HEIGHT_CORRECTION;
		// Stat rows are spaced a quarter of the height left below the first row; with the first
		// row at 120 on a 320-high screen this gives (320 - 120) >> 2 = 50.
		int			iOptH	= ( Platform.SCREEN_HEIGHT - iY ) >> 2;
		// Skull pitch is the image width plus an eighth of it, so a 16-pixel skull is drawn every
		// 16 + 2 = 18 pixels.
		int			iSkullW	= CartoonRacer.ms_CalaveraImage.getWidth( ) + ( CartoonRacer.ms_CalaveraImage.getWidth( ) >> 3 );
		
		// Rows appear in turn at clock 1000, 1250 and 1500 after lastActions, each with one skull
		// per ability point.
		if( m_iCurrentTime > 1000 )
		{
			_g.drawString( m_sAccel, iX, iY, Graphics.TOP | Graphics.LEFT );
			for( int i = 0; i < TData.PILOT_ABILITIES[this.getCurrentOption()][INDEX_ACCELERATION]; i++ )
				_g.drawImage( CartoonRacer.ms_CalaveraImage, iX + ( i * iSkullW ), iY + iTxtH, 0 );}
		iY += iOptH;
		if( m_iCurrentTime > 1250 )
		{
			_g.drawString( m_sTurn, iX, iY, Graphics.TOP | Graphics.LEFT );
			for( int i = 0; i < TData.PILOT_ABILITIES[this.getCurrentOption()][INDEX_CORNERING]; i++ )
				_g.drawImage( CartoonRacer.ms_CalaveraImage, iX + ( i * iSkullW ), iY + iTxtH, 0 );}
		iY += iOptH;
		if( m_iCurrentTime > 1500 )
		{
			_g.drawString( m_sTopSpeed, iX, iY, Graphics.TOP | Graphics.LEFT );
			for( int i = 0; i < TData.PILOT_ABILITIES[this.getCurrentOption()][INDEX_TOP_SPEED]; i++ )
				_g.drawImage( CartoonRacer.ms_CalaveraImage, iX + ( i * iSkullW ), iY + iTxtH, 0 );}
	}

	/**
	 * Per-frame step against the canvas clock: starts the delayed arrow animations once and
	 * freezes the camera when it passes the current rider's stop.
	 */
	public void update()
	{
		m_iCurrentTime = TData.GetCanvas().getCurrentTime( );
		World 		aWorld = TData.GetCanvas().getWorld( );

		// Weight 0 means the right arrows have not been started since lastActions, so this start
		// happens once per rider change.
		if( m_bCasoEspecial && m_iCurrentTime > 1150 && m_Anim[SPRITE_ARROWS_RIGHT_ANIM].getWeight() == 0.0f )
		{
			Utils.startAnimation( aWorld, TData.SPRITE_ARROWS_RIGHT_ANIM, m_iCurrentTime );	Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_LEFT_ANIM );		Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_ANIM );
		}

		// Switches to the idle arrow animation at clock 1500, or 2650 in the delayed case, and
		// hides the 3D arrow that would point past the first or last option.
		if( m_iCurrentTime > 1500 + ( m_bCasoEspecial ? 1150 : 0 ) && m_Anim[SPRITE_ARROWS_ANIM].getWeight() == 0.0f )
		{
				{Utils.startAnimation( aWorld, TData.SPRITE_ARROWS_ANIM, m_iCurrentTime );	Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_LEFT_ANIM );		Utils.stopAnimation( aWorld, TData.SPRITE_ARROWS_RIGHT_ANIM );
					if( m_OpcionActual == 0 )
						( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( false );
					else if( m_OpcionActual == m_OpcionMaxima - 1 )
						( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( false );}
			// Cleared so the delayed right-arrow start above cannot fire again for this change.
			m_bCasoEspecial = false;
		}

		// Stop the camera once it reaches the position of the selected rider
		AnimationController	aAC = m_Anim[INTRO_CAMERA_ANIM];
		
		if( aAC != null )
		{
			// Position of the camera sequence at the current clock, compared below against the
			// rider's stop.
			float				f = aAC.getPosition( m_iCurrentTime );
			switch( this.getCurrentOption() )
			{
				case TData.RACER_MUGGINS:	if( m_iGoingSense == 1 )
											{
												if( f > 0 )
												{
													// Zeroing the speed and then snapping to the exact
													// stop removes any overshoot from frame timing;
													// speed 0 is also what selectAction waits for.
													aAC.setSpeed( 0.0f, m_iCurrentTime );
													aAC.setPosition( 0, m_iCurrentTime );
												}
											}
											else if( m_iGoingSense == -1 )
											{
												// The leftward run for the first rider starts at
												// -10000 (case RACER_STITCHES in lastActions), so it stops just
												// past -9900 and snaps back to the forward position
												// 0.
												if( f < -9900 )
												{
													aAC.setSpeed( 0.0f, m_iCurrentTime );
													aAC.setPosition( 0, m_iCurrentTime );
												}
											}
											else
											{
												// Senses other than 1 and -1 stop the camera at once
												// at the rider's forward position.
												aAC.setSpeed( 0.0f, m_iCurrentTime );
												aAC.setPosition( 0, m_iCurrentTime );
											}
											break;
				case TData.RACER_FLICK:	if( m_iGoingSense == 1 )
								  		{
											if( f > 3150 )
											{
												aAC.setSpeed( 0.0f, m_iCurrentTime );
												aAC.setPosition( 3150, m_iCurrentTime );
											}
										}
										else if( m_iGoingSense == -1 )
										{
											if( f < -6850 )
											{
												aAC.setSpeed( 0.0f, m_iCurrentTime );
												aAC.setPosition( -6850, m_iCurrentTime );
											}
										}
										else
										{
											aAC.setSpeed( 0.0f, m_iCurrentTime );
											aAC.setPosition( 3150, m_iCurrentTime );
										}
										break;
				case TData.RACER_THUGS:	if( m_iGoingSense == 1 )
										{
											if( f > 5200 )
											{
												aAC.setSpeed( 0.0f, m_iCurrentTime );
												aAC.setPosition( 5200, m_iCurrentTime );
											}
										}
										else if( m_iGoingSense == -1 )
										{
											if( f < -4800 )
											{
												aAC.setSpeed( 0.0f, m_iCurrentTime );
												aAC.setPosition( -4800, m_iCurrentTime );
											}
										}
										else
										{
											aAC.setSpeed( 0.0f, m_iCurrentTime );
											aAC.setPosition( 5200, m_iCurrentTime );
										}
										break;
				case TData.RACER_STITCHES:	if( m_iGoingSense == 1 )
						{
							if( f > 7500 )
							{
								aAC.setSpeed( 0.0f, m_iCurrentTime );
								aAC.setPosition( 7500, m_iCurrentTime );
							}
						}
						else if( m_iGoingSense == -1 )
						{
							if( f < -2500 )
							{
								aAC.setSpeed( 0.0f, m_iCurrentTime );
								aAC.setPosition( -2500, m_iCurrentTime );
							}
						}
						else
						{
							aAC.setSpeed( 0.0f, m_iCurrentTime );
							aAC.setPosition( 7500, m_iCurrentTime );
						}
						break;
			}
			aAC = null;
		}
	}
	
    protected void paintTitle( final Graphics gc )
    {
    }
    
    public static int ms_iTriFrame = 0;
    public static final int[]		TRI_COLORS						= { 0xff88aa, 0xff4488, 0xff0045, 0xbb0057, 0x880022 };	
	/**
	 * Draws the rider name, the stats and the 2D arrows; the name appears together with the first
	 * stat at clock 1000.
	 */
	protected void paintBody( final Graphics _g )
	{
		_g.setFont( Platform.FONT_MENU_TITLE );
		if( m_iCurrentTime > 1000 )
		{
			_g.setColor( Platform.COLOR_TITLE );
			_g.drawString( ( ( String )m_Opciones.elementAt( m_OpcionActual ) ), Platform.SHOWTRACERINFO_X, Platform.SHOWTRACERINFO_RACER_Y, Graphics.TOP | Graphics.LEFT );
		}
		
		this.drawOption( _g, m_OpcionActual, m_BaseX, m_BaseY, m_ColorRectBrushSelected, m_ColorRectSelected, m_ColorTextSelected );
		// Movement and repaint flags are cleared once the frame has been drawn.
		if( m_bUp ) 	m_bUp = false;
		if( m_bDown ) 	m_bDown = false;
		if( m_menuRepaint )	m_menuRepaint = false;
		
		// Animated side arrows, greyed out at the first and last rider
		ms_iTriFrame++;
		int iExtraX = 0;
		for( int i = 0; i < 3; i++ )
		{

			// Each of the three triangles takes the next palette entry, so the colours ripple; at
			// frame 7 the indices are 7, 8 and 9 modulo 5, which is 2, 3 and 4.
			_g.setColor( m_OpcionActual != 0 ? TRI_COLORS[((ms_iTriFrame+i) % TRI_COLORS.length)] : 0x888888 );
			// Left triangles have their tip at x 50 plus the offset and the right ones mirror them
			// from x 270, each step moving 20 pixels inward.
			_g.fillTriangle( 50+iExtraX,30,90+iExtraX,15,90+iExtraX,45 );
			
			_g.setColor( m_OpcionActual != 2 ? TRI_COLORS[((ms_iTriFrame+i) % TRI_COLORS.length)] : 0x888888 );
			_g.fillTriangle( 270-iExtraX,30,230-iExtraX,45,230-iExtraX,15 );
			
			iExtraX += 20;
		}
		
	}

	/**
	 * After super.menuUp, a sense of 0 only hides the left 3D arrow; otherwise the timeline
	 * restarts for the new rider without jumping the camera. Both 3D arrows end up hidden
	 * whichever branch runs, and selectAction turns them back on.
	 */
	protected void menuUp()
	{
		super.menuUp();
			World aWorld = TData.GetCanvas().getWorld( );
		if( m_iGoingSense == 0 )
		{
			( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( false );
		}
		else
			lastActions( TData.GetCanvas(), false );
		( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( false );
		( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( false );
		aWorld = null;
	}
	
	/**
	 * Mirror of menuUp for the right-hand side.
	 */
	protected void menuDown()
	{
		super.menuDown();
		World aWorld = TData.GetCanvas().getWorld( );
		if( m_iGoingSense == 0 )
		{
			( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( false );
		}
		else
			lastActions( TData.GetCanvas(), false );
		( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( false );
		( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( false );
		aWorld = null;
	}
	
	/**
	 * Handles the left and right keys by calling the base Menu moves directly, then repeats the
	 * follow-up done in menuUp and menuDown. Both 3D arrows are hidden on every call, even when
	 * neither key flag is set.
	 */
	protected void processOtherKeys( final CartoonRacer pLet )
	{
		World aWorld = pLet.getWorld( );
		if( KeyState.m_ACTION_MENU_LEFT || KeyState.m_leftPressed	)
		{
			super.menuUp();
			if( m_iGoingSense == 0 )
			{
				( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( false );
			}
			else
				lastActions( pLet, false );
		}
		else if( KeyState.m_ACTION_MENU_RIGHT || KeyState.m_rightPressed )
		{
			super.menuDown();
			if( m_iGoingSense == 0 )
			{
				( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( false );
			}
			else
				lastActions( pLet, false );
		}
		( ( Node )aWorld.find( TData.ARROW_LEFT ) ).setRenderingEnable( false );
		( ( Node )aWorld.find( TData.ARROW_RIGHT ) ).setRenderingEnable( false );
		aWorld = null;
	}
}

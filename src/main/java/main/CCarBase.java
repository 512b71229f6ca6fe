/*
 * Holds the state and scene-graph handles shared by a racing vehicle. The constructor climbs four
 * parents from a looked-up clip node to fill a Dyn -> Yaw -> YawSkid -> Roll -> Clip chain, and
 * marks the car consistent only if every link exists and the top is not the root node.
 * calculateNextControlPoint moves the previous/next control-point pair and the lap count as the
 * position crosses gate lines, then derives the distance past the previous gate and the signed
 * offset from the centre line. getCPPos, getCPInLapDistancia and getCPDistancia turn those values
 * into ranking numbers. Reset, spin and stopRollingOver read the previous gate's edge angle
 * through m_Colisions.
 */
package main;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public abstract class CCarBase
{
	protected final static int	TIME_ROLLINGOVER = 2000;

	protected World		m_World;

	/**
	 * Filled by the constructor from the clip node upward; Dyn carries the translation used by
	 * moveFreeTo and getPosition, and Roll carries the spin orientation and the racer head nodes.
	 */
	protected Node		m_BikeRoll,
			m_BikeClip,
			m_BikeYawSkid,
			m_BikeYaw,
			m_BikeDyn;
	/**
	 * Index into the four head arrays; it stays -1 in this class, so stopRollingOver needs it set
	 * to 0..3 before it runs.
	 */
	protected int		m_iRacer = -1;

	/**
	 * True only when the whole parent chain was found; the head lookups and the collision setup
	 * run only in that case.
	 */
	protected boolean	m_AllRight;

	protected boolean	m_bRollingOver;
	protected int		m_iRollingTime;

	/**
	 * Degrees added per spin step, plus a random 0..15 taken from the low four bits.
	 */
	protected final static float	SPIN_AMOUNT = 85.0F;

	/**
	 * One node per racer, in the same order as the ID tables in the constructor; all start hidden.
	 */
	protected Node[]	m_hFrontHead = new Node[4];
	protected Node[]	m_h3DHead = new Node[4];

	/**
	 * spin sets m_OriYaw.angle to (edge angle - 90) * MyMath.ONERAD, and angleToCar subtracts a 2D
	 * bearing from it.
	 */
	protected swvOrientation m_OriYawSkid = new swvOrientation( 0.0F, 0.0F, 0.0F, 1.0F );
	protected swvOrientation m_OriYaw = new swvOrientation( 0.0F, 0.0F, 0.0F, 1.0F );
	protected swvOrientation m_OriAccel = new swvOrientation( 0.0F, 1.0F, 0.0F, 0.0F );

	protected float	m_fSpeed,
			m_fSpeedAnt;

	protected float m_fAcc, m_fAccAnt;

	protected float	m_fInc;

	protected float	m_fForceSpeedReference;
	protected boolean	m_bBrake;
	protected boolean	m_bAccel;


	protected boolean	m_bPowerUp; //puede usar PUP
	protected int		m_iKindOfPowerUp;
	protected boolean	m_bUsePowerUp; //esta usando PUP

	protected boolean	m_bHaveTheBomb;
	protected boolean	m_bShiftWithin;

	protected swvVector3D	m_IniPos = new swvVector3D();
	protected swvVector3D	m_Pos = new swvVector3D();
	protected swvVector3D	m_Vector = new swvVector3D();
	protected swvVector3D	m_WorkVector = new swvVector3D();

	protected float[]		m_WorkVector3 = new float[3];

	protected float		m_IniYawAngle;

	/**
	 * Absolute projection of the position onto the previous gate's forward vector; the ranking
	 * getters scale it by 100 before truncating to int.
	 */
	protected float		m_fDistanciaToPreviousControlPoint;
	/**
	 * Signed 2D cross of (position - gate centre) with the gate's forward vector, so its sign
	 * tells which side of the centre line the car is on.
	 */
	protected float		m_fDistanceToCenter;

	protected CBezierTrack	m_Track;

	protected CBezierTrack.CBezierPiece		m_CurrentPiece;
	protected CBezierTrack.CSpeedPoint		m_CurrentSpeedPoint;
	protected CBezierTrack.CCornerPoint	m_CurrentCornerPoint;
	protected CBezierTrack.CCornerPoint	m_NextCornerPoint;
	protected int		m_iIndexPiece;
	protected int[]		m_iIndexPrevPiece = new int[1];
	protected int[]		m_iIndexNextPiece = new int[1];
	protected int		m_iStepPiece;
	protected int		m_iStepPieceAnt;
	protected int		m_iIndexSpeedPoint;
	protected int		m_iIndexSpeedPointAnt;

	protected int		m_iIndexCornerPoint;
	protected int		m_iIndexNextCornerPoint;
	protected int		m_iIndexCornerPointAnt;
	protected int		m_iRaceTime;

	protected Node m_trackWorld;

	protected boolean m_HaveFinishedRace;

	protected boolean		m_bForceSpeed;

	protected boolean		m_bForceSpeedReference;

	protected float[]	m_v4 = new float[4];
	protected Transform	m_tempTransform = new Transform();

	private final static boolean	CHEAT_DEBUG	= false;

	protected Window				m_Window = null;

	protected int m_iSense;

	protected String m_sAlias = "";
	protected Colisions m_Colisions = null;
	protected int m_numControlPoints = 0;
	/**
	 * Next gate to cross; it wraps to 0 after m_numControlPoints - 1, and a forward crossing of
	 * gate 0 counts a lap.
	 */
	protected int m_nextControlPoint = 0;
	protected int m_previousControlPoint;

	/**
	 * Scratch buffers reused by calculateNextControlPoint and angleToCar so no arrays are
	 * allocated per call; their contents are overwritten each time.
	 */
	protected float[] m_float2Temp1 = new float[2];
	protected float[] m_float2Temp2 = new float[2];
	protected float[] m_float2Temp3 = new float[2];
	protected float[] m_fLook2D1 = new float[2];
	protected float[] m_fLook2D2 = new float[2];
	protected float[] m_fLook2D3 = new float[2];
	protected float[] m_fFloat3 = new float[3];

	protected float m_fSpin;

	protected boolean m_bRocketInProgress;

	/**
	 * Set true on each gate crossing, in either direction.
	 */
	protected boolean m_findObjetive = true;

	protected int m_Lap;

	protected Node[] m_hBackHead = new Node[4];

	CCarBase( World	p_World,
			int		p_IdRoll, 
			CBezierTrack p_BezierTrack,
			Colisions pColisions,
			Window p_Window,
			int p_iSense )
	{
		m_World	= p_World;

		m_Window = p_Window;


		m_BikeYaw	= null;
		m_BikeDyn	= null;

		m_AllRight	= false;

		m_Track = p_BezierTrack;

		// Because && short-circuits, the chain check below stops at the first null link and leaves
		// the later handles null.
		m_BikeClip = (Node)Symbian.wworld_findNode( m_World, p_IdRoll );

		// Jerarquia: Dyn -> Yaw -> YawSkid -> Roll -> Clip
		if	(
			(	m_World		!= null		)	&&
			(	m_BikeClip	!= null		)	&&
			(	( m_BikeRoll	= m_BikeClip.getParent()	) != null		)	&&
			(	( m_BikeYawSkid	= m_BikeRoll.getParent()	) != null		)	&&
			(	( m_BikeYaw	= m_BikeYawSkid.getParent()	) != null		)	&&
			(	( m_BikeDyn	= m_BikeYaw.getParent()	) != null		)	&&
			(	m_BikeDyn.getUserID() != TData.RootNode	)
			)
		{ m_AllRight = true; }

		// Each head ID must resolve under the roll node, since the result is used without a null
		// check.
		if( m_AllRight == true )
		{
			int[] iBackRacerIDs = { TData.ID_BACK_MUGGINS, TData.ID_BACK_FLICK, TData.ID_BACK_THUGS, TData.ID_BACK_STITCHES };
			int[] iFrontRacerIDs = { TData.ID_MUGGINS, TData.ID_FLICK, TData.ID_THUGS, TData.ID_STITCHES };
			int[] i3DRacerIDs = { TData.muggins_3d, TData.flick_3d, TData.thugs_3d, TData.sttiches_3d };

			for( int iIndex = 0; iIndex < 4; iIndex++ )
			{
				m_hBackHead[ iIndex ] = (Node)m_BikeRoll.find( iBackRacerIDs[ iIndex ] );
				m_hBackHead[ iIndex ].setRenderingEnable( false );

				m_hFrontHead[ iIndex ] = (Node)m_BikeRoll.find( iFrontRacerIDs[ iIndex ] );
				m_hFrontHead[ iIndex ].setRenderingEnable( false );

				m_h3DHead[ iIndex ] = (Node)m_BikeRoll.find( i3DRacerIDs[ iIndex ] );
				m_h3DHead[ iIndex ].setRenderingEnable( false );
			}

			// With no Colisions the control-point count stays 0; spin, Reset and the ranking
			// getters read m_Colisions, so they need a non-null one.
			if( pColisions != null )
			{
				m_Colisions = pColisions;
				m_numControlPoints = m_Colisions.getNumControlPoints();
			}
		}
	}

	void	Reset()
	{
		m_nextControlPoint			= 0;
		m_Lap						= 0;
		// Starts behind gate 0, e.g. with 12 gates the previous gate is 11, so the first forward
		// crossing of gate 0 raises m_Lap from 0 to 1.
		m_previousControlPoint		= m_numControlPoints - 1;
		m_fDistanceToCenter			= 0.0f;
		m_fDistanciaToPreviousControlPoint	= 0.0f;
		m_bHaveTheBomb			= false;
		m_bRocketInProgress = false;
		m_bRollingOver			= false;
		m_bUsePowerUp			= false;
		m_bPowerUp				= false;
		m_bForceSpeed			= false;
		m_bForceSpeedReference	= false;

		// Re-shows the roll node if it was hidden; spin(0) then clears the spin and snaps yaw to
		// the previous gate.
		if	( !m_BikeRoll.isRenderingEnabled() )
			m_BikeRoll.setRenderingEnable( true );

		spin( 0 );
	}

	public boolean hasTheBomb() {
		return m_bHaveTheBomb;
	}

	public void setBombed( boolean p_b ) {
		m_bHaveTheBomb = p_b;
	}

	public boolean hasPowerUp() {
		return m_bPowerUp;
	}

	public void setPowerUp( int p_iPUP ) {
		m_bPowerUp = true;
		m_iKindOfPowerUp = p_iPUP;
	}

	public int getPowerUp() {
		return m_iKindOfPowerUp;
	}

	public boolean getUsePowerUp() {
		return m_bUsePowerUp;
	}

	public boolean rocketInProgress(){
		return m_bRocketInProgress;
	}

	public void finishRocket(){
		m_bRocketInProgress=false;
	}

	int getRacer() {
		return m_iRacer;
	}

	public void powerUpUsed() {
		m_bPowerUp = false;
		m_bUsePowerUp = false;
		// A rocket stays in progress after use until finishRocket clears it; any other kind clears
		// the flag.
		m_bRocketInProgress = (m_iKindOfPowerUp==PowerUp.ROCKET)?true:false;
	}

	public void setUsePowerUp() {
		// The request is ignored while rolling over or with nothing held; powerUpUsed later clears
		// both flags.
		if( m_bRollingOver == false && m_bPowerUp )
		{
			m_bUsePowerUp = true;
		}
	}


	/** Devuelve el angulo entre la orientacion propia (yaw) y el vector que une
	la posicion propia con la del coche pasado por parametro
	*/
	float	angleToCar( CCarBase	aTargetBike )
	{
		float	rAngle;

		getPosXY( m_fLook2D1 );
		aTargetBike.getPosXY( m_fLook2D2 );

		// Own yaw minus the 2D bearing from this car to the target, with no wrapping applied.
		rAngle = m_OriYaw.angle - MyMath.MyAngle2D_ACW( m_fLook2D1, m_fLook2D2 );

		return	rAngle;
	}

	//Con tiempo 0 reinicia el giro; hasta 1000 gira, despues frena el giro y
	//recupera la orientacion del control point anterior
	void spin(int aiTime)
	{
		// Time 0 clears the spin and sets yaw from the previous gate's EDGE_1 angle minus 90
		// degrees.
		if( aiTime == 0 )
		{
			m_fSpin = 0.0f;
			m_OriYaw.angle = (m_Colisions.getAngle( Colisions.EDGE_1, m_previousControlPoint ) - 90f) * MyMath.ONERAD;
		}
		else
		{
			if ( aiTime > 1000 )
			{
				// After 1000 the spin decays by a quarter per call, e.g. 120 -> 90 -> 67.5, while
				// yaw stays pinned to the previous gate.
				m_fSpin *= 0.75f;
				m_OriYaw.angle = (m_Colisions.getAngle( Colisions.EDGE_1, m_previousControlPoint ) - 90f) * MyMath.ONERAD;
			}
			else
			{
				// Up to 1000, each call adds 85..100 degrees.
				m_fSpin += SPIN_AMOUNT + (Utils.m_Random.nextInt() & 0xF);
			}

			// One correction is enough because a step adds at most 100, e.g. 170 + 100 = 270 wraps
			// to -90.
			if( m_fSpin < -180 )
			{ m_fSpin += 360; }
			else if( m_fSpin > 180 )
			{ m_fSpin -= 360; }
		}

		// The spin is applied about the roll node's Z axis.
		m_BikeRoll.setOrientation( m_fSpin, 0.0f, 0.0f, 1.0f );
	}

	boolean	isConsistent()
	{ return m_AllRight; }

	/** Devuelve la vuelta por la que vas, la primera es la 0, ojo para calcular el % hay q ver cuantas vueltas tiene el circuito
	@note Usar getCPInLapDistancia si se quiere ver progreso antes
	*/
	int getLap()
	{ return m_Lap; }

	/** Posicion en la carrera
	*/
	int getCPPos()
	{
		// Lap number minus one, times the gates per lap, plus the last gate passed, e.g. 10 gates,
		// lap 2 and previous gate 3 give 13.
		return (m_Lap-1)*m_Colisions.getNumControlPoints()+(m_previousControlPoint);
	}

	/** Distancia recorrida dentro de la vuelta
	*/
	int getCPInLapDistancia()
	{
		Colisions aColision = m_Colisions;
		// Accumulated distance at the previous gate minus that gate's own segment, plus the scaled
		// distance past it, e.g. 500 - 120 + 0.4*100 = 420.
		int rAlpha =
			aColision.getAcumDistanceCP( m_previousControlPoint ) -
		aColision.getDistanceCP( m_previousControlPoint ) +
		(int)( m_fDistanciaToPreviousControlPoint*100);

		return rAlpha;
	}

	/** Da posicion relativa escalando la vuelta que lleve respecto a la de referencia
	( o sea que pueda dar vueltas)
	*/
	int getCPDistancia()
	{
		Colisions aColision = m_Colisions;
		int	iLaps = m_Lap;
		// Lap 0, before gate 0 is first crossed, ranks as 0; otherwise each completed lap adds
		// getTrackDistanceCP on top of the in-lap distance.
		return	iLaps == 0?
			0:
			(iLaps-1)*aColision.getTrackDistanceCP() +
		aColision.getAcumDistanceCP( m_previousControlPoint ) -
		aColision.getDistanceCP( m_previousControlPoint )	+
		(int)( m_fDistanciaToPreviousControlPoint*100);
	}

	float distanceToCenterTrack()
	{
		return m_fDistanceToCenter;
	}

	/** Pasa al siguiente punto de corner si el coche lo ha atravesado con el angulo de momento empezaremos a
	chequear con el plano por simplificar
	*/
	protected void calculateNextControlPoint( float[] pvPos )
	{
		// Aliases to the shared scratch buffers; vXY is reused below for several different gate
		// vectors.
		float[]		vXY			= m_float2Temp1;
		float[]		vInToCar	= m_float2Temp2;
		float[]		vResult		= m_float2Temp3;

		//Cheque si ha pasado la meta(alguna secante), forward
		m_Colisions.getControlPoint( Colisions.EDGE_1, m_nextControlPoint, vXY );
		MyMath.substract2D( vInToCar, pvPos, vXY );

		//Vector perpendicular al de meta
		m_Colisions.getControlPoint( Colisions.ACROSS, m_nextControlPoint, vXY );

		// Forward test: the sign of the 2D cross of (position - next gate's EDGE_1 point) with its
		// ACROSS vector decides whether the car has passed that gate line.
		if( MyMath.scross( vInToCar, vXY ) )	//True -> CCWW
		{
			// A forward crossing of gate 0 starts a new lap.
			if( m_nextControlPoint == 0 )
			{ m_Lap++; }

			m_previousControlPoint = m_nextControlPoint;
			m_nextControlPoint++;

			if	( m_nextControlPoint >= m_numControlPoints )
			{ m_nextControlPoint = 0;}

			m_findObjetive = true;
		}
		else 	//Cheque si ha pasado la meta(alguna secante), backward
		{
			{
				m_Colisions.getControlPoint( Colisions.EDGE_1, m_previousControlPoint, vXY );
				MyMath.substract2D( vInToCar, pvPos, vXY );

				m_Colisions.getControlPoint( Colisions.ACROSS, m_previousControlPoint, vXY );

				// Backward test against the previous gate, with the operands swapped so the
				// opposite side triggers; it runs only when no forward crossing happened in this
				// call.
				if( MyMath.scross( vXY, vInToCar ) )	//True -> CCWW
				{
					m_nextControlPoint = m_previousControlPoint;

					// Reversing back across gate 0 takes the lap away again.
					if ( m_nextControlPoint == 0 )
					{ m_Lap--; }

					m_previousControlPoint--;

					if ( m_previousControlPoint < 0 )
					{ m_previousControlPoint = m_numControlPoints - 1;}

					m_findObjetive = true;
				}
			}
		}

		//Distancia al control point anterior
		m_Colisions.getControlPoint( Colisions.CENTER, m_previousControlPoint, vXY );
		MyMath.substract2D( vInToCar, pvPos, vXY );

		m_Colisions.getControlPoint( Colisions.FORWARD, m_previousControlPoint, vXY );

		// Taken as an absolute value, so being slightly behind the gate still gives a positive
		// distance.
		m_fDistanciaToPreviousControlPoint =
			MyMath.fabs(
					MyMath.dot2D( vInToCar, vXY )
			);

		//distancia al centro del circuito
		m_Colisions.getControlPoint( Colisions.FORWARD, m_previousControlPoint, vXY );	//direccion perpendicular oficial
		m_Colisions.getControlPoint( Colisions.CENTER, m_previousControlPoint, vInToCar );

		// Uses m_Pos rather than pvPos, so the lateral offset follows the stored position.
		vResult[0] = m_Pos.x - vInToCar[0];
		vResult[1] = m_Pos.y - vInToCar[1];
		m_fDistanceToCenter = vResult[0] * vXY[1] - vResult[1] * vXY[0];
	}


	 void moveFreeTo( swvVector3D vector ) {
		// Updates both the stored position and the Dyn node translation so that getPos and
		// getPosition agree.
		swvVector3D.copyV(m_Pos,vector);
		m_BikeDyn.setTranslation( vector.x, vector.y, vector.z );
	}

	 //Obtiene la posicion de la bici despues del moveOnPath
	 public void getPosition( swvVector3D aPos ) {
		 // Reads the position back from the scene graph, unlike getPos, which copies m_Pos.
		 m_BikeDyn.getTranslation( m_WorkVector3 );
		 aPos.x = m_WorkVector3[0];
		 aPos.y = m_WorkVector3[1];
		 aPos.z = m_WorkVector3[2];
	 }

	public void getPos( swvVector3D aPos )
	{
		aPos.x = m_Pos.x;
		aPos.y = m_Pos.y;
		aPos.z = m_Pos.z;
	}

	 public void getPosXY( float[] p_fPos ) {

		 p_fPos[ 0 ] = m_Pos.x;
		 p_fPos[ 1 ] = m_Pos.y;
	 }

	 float getSpeed() {
		 return m_fSpeed;
	 }

	 void forceSpeed(float afSpeed) {
		 m_fSpeed = afSpeed;
		 m_bForceSpeed = true;
	 }

	 void forceSpeedReference( float afSpeed ) {
		 m_fForceSpeedReference = afSpeed;
		 m_bForceSpeedReference = true;
	 }

	 swvOrientation getYawSkid(){
		 return m_OriYawSkid;
	 }

	 float getYawAngle(){
		 return m_OriYaw.angle;
	 }

	 void setAlias( String p_sAlias ) {
		 m_sAlias = p_sAlias;
	 }

	 String getAlias() {
		 return m_sAlias;
	 }

	 Node getDynTransform() {
		 return m_BikeDyn;
	 }

	 Node getYawTransform() {
		 return m_BikeYaw;
	 }

	 Node getSpinTransform() {
		 return m_BikeRoll;
	 }

	  void setHasFinishedRace() {
			m_HaveFinishedRace = true;
		}

	  boolean getHasFinishedRace() {
			  return m_HaveFinishedRace;
		}

	  boolean rollingOver() {
		 return m_bRollingOver;
	 }

	 void setRollingOver()	{
		 // Only the first call stamps the start time and clears the spin; repeated calls while
		 // rolling keep the original start.
		 if	( !m_bRollingOver )
		 {
			 m_bRollingOver = true;
			 m_iRollingTime = m_iRaceTime;
			 m_fSpin = 0.0f;
		 }
	 }


	 void stopRollingOver(){
		 // Shows this racer's back head and hides its front and 3D heads; m_iRacer must be in 0..3
		 // here.
		 m_hBackHead[	m_iRacer	].setRenderingEnable( true );
		 m_hFrontHead[	m_iRacer	].setRenderingEnable( false );
		 m_h3DHead[		m_iRacer	].setRenderingEnable( false );
		 m_bRollingOver = false;
		 spin( 0 );
	 }

	 void destroy() {

		 // Drops the references; after this, methods that read these fields fail with
		 // NullPointerException.
		 m_BikeDyn = null;
		 m_BikeYaw = null;
		 m_BikeYawSkid = null;
		 m_BikeClip = null;
		 m_BikeRoll = null;

		 m_tempTransform = null;
		 m_Window = null;

		 m_CurrentPiece = null;
		 m_CurrentSpeedPoint = null;
		 m_CurrentCornerPoint = null;
		 m_NextCornerPoint = null;
		 m_iIndexNextPiece = null;
		 m_iIndexPrevPiece = null;

		 m_v4 = null;

		 m_OriAccel = null;
		 m_OriYaw = null;
		 m_OriYawSkid = null;

		 m_WorkVector = null;
		 m_Vector = null;
		 m_Pos = null;
		 m_IniPos = null;
		 m_WorkVector3 = null;
		 m_Colisions = null;
		 m_float2Temp2 = null;
		 m_float2Temp1 = null;

		 for( int iIndex = 0; iIndex < 4; iIndex++ )
		 {
			 m_hBackHead[ iIndex ]  = null;
			 m_hFrontHead[ iIndex ] = null;
			 m_h3DHead[ iIndex ]    = null;
		 }

	 }
}

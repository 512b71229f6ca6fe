/*
 * Drives one racer's bike each update: it turns brake, accelerate and turn requests into speed,
 * gear, steering and skid, moves the bike's M3G nodes, and keeps the bike on the track by
 * bouncing, slowing and pushing it back from the edges. The constructor builds a six-gear table
 * scaled by the rider's attributes and ends by calling Reset, which returns the dynamics, speed
 * point and corner point state to the start. turnLeft, turnRight, brake and softBrake only set
 * flags, and updateDynamics consumes them once per update. It runs manageTurn, manageSpeed and
 * manageMovement, then moves the bike, follows control points and checks wrong way and edge
 * collisions. Last it updates the lever, the corner indicator and the gear percentage. Gear
 * changes pass through shiftGearUp, adjustGear and manageSoftBrake, which share the current gear,
 * the speed and the m_bAccelBeforeGear flag.
 */
package main;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public class CCar extends CCarBase 
{

    /**
     * Number of entries in m_Gearbox; m_nCurrentGear runs from 0, the standing start, up to this
     * value, and gear n reads entry n-1.
     */
    protected static final int       MAX_GEARS                   = 6;
    protected Node                   m_BikeAccelBrake;
    protected Node                   m_hFrontView;
    /**
     * Rest translation of the back head node, read once in the constructor; bouncing offsets its z
     * from here and the end of a vibration restores it.
     */
    protected float[]                m_fHeadPos                  = new float[3];
    /**
     * Alternates each bouncing update so the head offset flips sign every time, giving a shake
     * rather than a drift.
     */
    protected boolean                m_bLastBounceNeg;
    protected boolean                m_bLejosCP;
    protected boolean                m_bShowingCorner;
    protected boolean                m_bSoftBrake;
    protected boolean                m_bAccelBeforeGear;
    protected boolean                m_bTrackColision;           //Tells the display if a colision happened this iteration
    /**
     * 1 after a hard-brake update in manageSpeed, 2 after accelerating or soft braking;
     * shiftGearUp only shifts up after braking once speed has reached the gear's change point.
     */
    protected int                    m_iLastAction;
    protected int                    m_iTimeOutVibra;
    /**
     * Race-time span to wait before vibration may start again, set to twice the requested
     * vibration time.
     */
    protected int                    m_iWaitForVibrateAgain;
    protected int                    m_iTimeSlowingDown;
    protected float                  m_fTimeInWrongWay;
    protected boolean                m_bCanVibrate;
    protected boolean                m_bTrackSlowDown;
    protected boolean                m_bForceStop;
    /**
     * Speed as a fraction of the current gear's top speed, refreshed at the end of each
     * updateDynamics for display.
     */
    protected float                  m_fGearPercent;

    // Paddles variables
    protected float                  m_fSteerInc;                // Para controlar el
    // estilo de conducción
    protected float                  m_fSteering;

    protected float                  m_fSteeringTime;
    protected float                  m_fSkidding;

    protected float                  m_fTurnFactor;

    /**
     * One gear: its top speed and inverse, its base acceleration, and the speed at or above which
     * the gear counts as reached when downshifting or shifting up after braking.
     */
    private class TGear
    {
        float                        fSpeed;
        float                        fInvSpeed;
        float                        fAcceleration;
        float                        fSpeedShouldChange;
    }

    protected boolean                m_bWrongDirection, m_bNoTurn;


    protected long                    m_lTimeoutWrongDirection;
    protected int                     m_iColisionState;

    protected float                   m_fBrakeFX                  = 0.0f;
    protected float                   m_fStandingStart            = 5.0f;
    protected int                     m_nCurrentGear              = 0;
    protected float                   m_TimeWithoutTurn           = 0.0f;
    protected int                     m_iTurnAnt2, m_iTurnAnt, m_iTurn;

    protected static final float      FIXED_WEIGHT               = 0.145f;
    protected static final int        SLOWDOWN_TIME              = 1000;

    /**
     * Filled in the constructor; index i holds gear i+1.
     */
    protected TGear                   m_Gearbox[]                 = new TGear[MAX_GEARS];
    protected Node                    m_trackWorld;

    protected float                   m_wrongWay                  = 0.0f;
    protected int                     m_iShowingCornerTime;
    private int                       m_iKindOfRace;

    protected float[]                 m_float2Temp3               = new float[2];
    protected float[]                 m_float2Temp4               = new float[2];
    protected float[]                 m_float2Temp5               = new float[2];
    /**
     * Homogeneous forward axis reused by calculateWrongWay; w is 0 so a transform applies rotation
     * and no translation.
     */
    protected float[]                 direction                   = {0.0f, 1.0f, 0.0f, 0.0f};
    /**
     * Position after this update's move, later corrected by doTrackCollision and read by
     * calculateNextControlPoint.
     */
    protected float[]                 m_newPosition               = new float[3];

    private static final float        FIXED_FRICTION             = 0.9999f;
    private static final float        FIXED_GRAVITY              = 9.8f;
    private static final int          INT_BRAKEFACTOR            = 3;
    private static final float        FIXED_FRICGRAV             = 9.79902f;
    private static final float        FIXED_FRICGRAV_WEIGHT      = 67.57945f;
    private static final float        FIXED_BRAKE_DECEL          = 202.73836f;
    private static final float        OUTOFTRACK_SPEED_DECREASE_FACTOR = 17.0f;
    private static final float        EXTRA_OUTOFTRACK_SPEED_DECREASE_FACTOR = 5.0f;
    private static final float        DISTANCE_TO_START_CHECKING_TRACK_COLISION = 0.95f;
    private static final float        DISTANCE_TO_START_DECREASING_SPEED = 0.625f;
    private static final float        DISTANCE_TO_START_MIXING_ANGLES = 300.0f;
    private static final float        DISTANCE_TO_START_MIXING_ANGLES_INV = 0.0033333334f;
    public static final int           NO_TURN_STEERING_TIME_FACTOR = 5;
    public static final int           NO_TURN_STEERING_FACTOR    = 35;

    CCar( World p_World, int p_IdRoll, CBezierTrack p_BezierTrack,
          Colisions pColisions, Window p_Window, int p_Racer, int p_iSense)
    {
        // p_idRoll ==> IDs de los Roll
        // p_BezierTrack ==> des de donde leo los parámetros de la curva
        super(p_World, p_IdRoll, p_BezierTrack, pColisions, p_Window, p_iSense);
        // The racer index must be set first because it selects the head nodes and the attribute
        // row used below.
        m_iRacer = p_Racer;

        // Setup runs only if the base class found its nodes; otherwise the object stays unusable
        // and isConsistent reports false.
        if (m_AllRight)
        {
            m_hBackHead[m_iRacer].getTranslation(m_fHeadPos);

            m_hFrontView   = (Node)m_BikeRoll.find(TData.CHASIS_FRONT_VIEW);
            m_BikeAccelBrake   = null;

            m_fStandingStart   = 5.0f;

            // Parámetros dinámicos
            m_nCurrentGear = 0;
            m_TimeWithoutTurn = 0.0f;

            m_iTurn     = 0;
            m_iTurnAnt  = 0;
            m_iTurnAnt2 = 0;

            // Per-gear base values for top speed, change speed and acceleration, scaled by the
            // rider factors below; with a factor of 1, gear 1 tops out at 24, counts as reached
            // from 21 and accelerates with 60.
            int[] iMaxSpeed = {24, 34, 44, 52, 56, 59};
            int[] iSpeedToChange = {21, 31, 42, 50, 54, 57};
            int[] iAcceleration = {60, 50, 40, 30, 20, 10};

            for (int iIndice = 0; iIndice < MAX_GEARS; iIndice++)
            {
                m_Gearbox[iIndice] = new TGear();
                m_Gearbox[iIndice].fSpeed = iMaxSpeed[iIndice] * TData.m_fRIDER_ATTR_FACTOR[m_iRacer][TData.INDEX_TOP_SPEED];
                m_Gearbox[iIndice].fSpeedShouldChange = iSpeedToChange[iIndice] * TData.m_fRIDER_ATTR_FACTOR[m_iRacer][TData.INDEX_TOP_SPEED];
                m_Gearbox[iIndice].fAcceleration = iAcceleration[iIndice] * TData.m_fRIDER_ATTR_FACTOR[m_iRacer][TData.INDEX_ACCELERATION];

                // Cached inverse so later code multiplies instead of divides; with a factor of 1,
                // gear 1 gives 1/24, about 0.0417.
                m_Gearbox[iIndice].fInvSpeed = 1.0f / m_Gearbox[iIndice].fSpeed;
            }

            m_fTurnFactor = TData.m_fRIDER_ATTR_FACTOR[m_iRacer][TData.INDEX_CORNERING];

            Symbian.transform_getPosition(m_BikeDyn, m_IniPos);

            // A sense of 1 starts the bike turned by a quarter turn; any other value starts with
            // no yaw.
            if (p_iSense == 1) 
            {
                m_IniYawAngle  = MyMath.PIDIV2;
            }
            else
            {
                m_IniYawAngle  = 0.0f;
            }

            m_iKindOfRace = TData.GetCanvas().getKindOfRace();
            // Reset also calls ResetDyn, so the dynamic fields set above are reset again from the
            // start position.
            Reset();
        }
    }
    
    


    /**
     * Reports whether the base construction succeeded, which decides whether the constructor did
     * any setup.
     */
    boolean isConsistent()
    {
        return m_AllRight;
    }


    /**
     *****************************************************************************************
     * Returns the speed in the [0,1] range
     * @return float
     *****************************************************************************************
     */
    float getRelSpeedToMaxSpeed()
    {
      // Divides by the top gear's top speed; with a factor of 1 that is 59, so a speed of 29.5
      // gives 0.5. Speed is not clamped here.
      return m_fSpeed * m_Gearbox[MAX_GEARS - 1].fInvSpeed;
    }


    /**
     * Returns the yaw angle last written to the skid node, which manageMovement sets from
     * m_fSkidding.
     */
    float getSkidding()
    {
      return m_OriYawSkid.angle;
    }


    /**
     * A time of 0 stops vibration and allows new requests; any other time vibrates only when the
     * vibration setting is on and the race is not finished, and blocks new requests until
     * updateDynamics sees that twice that time has passed.
     */
    void vibrate(int aTime)
    {
      if (aTime == 0) 
      {
        TData.GetDisplay().vibrate(0);
        m_bCanVibrate = true;
      }
      else
      {
        if (GameSettings.m_bVibra && !m_HaveFinishedRace)
        {
          TData.GetDisplay().vibrate(0);
          m_bCanVibrate = false;
          // For example, 45 gives a wait of 90 race-time units from the current race time.
          m_iWaitForVibrateAgain = aTime << 1;
          m_iTimeOutVibra = m_iRaceTime;
          TData.GetDisplay().vibrate(aTime);
        }
      }
    }

    /**
     * True only for the updateDynamics call in which an edge collision happened; each call clears
     * it before testing.
     */
    boolean colisionWithTrack()
    {
      return m_bTrackColision;
    }

	 /**
	  * Puts the bike back at its initial position and yaw with no speed, steering, skid, gear or
	  * wrong-way state; the lever, if any, returns to neutral.
	  */
	 void ResetDyn()
	 {
		  moveFreeTo(m_IniPos);

		  m_fSkidding    = 0.0f;
		  m_fSteeringTime = 0.0f;
		  m_fSteering    = 0.0f;
		  m_fSpeed       = 0.0f;
		  m_fSpeedAnt    = 0.0f;

		  m_OriYaw.angle  = m_IniYawAngle;
		  m_OriYawSkid.angle = 0.0f;

		  Symbian.transform_setOrientation(m_BikeYaw, m_OriYaw);
		  Symbian.transform_setOrientation(m_BikeYawSkid, m_OriYawSkid);
		  if (m_BikeAccelBrake != null)
		  {
				m_OriAccel.angle = 0.0f;
				Symbian.transform_setOrientation(m_BikeAccelBrake, m_OriAccel);
		  }

		  m_bAccel       = false;
		  m_bBrake       = false;
		  m_bSoftBrake   = false;
		  m_bAccelBeforeGear   = false;
		  m_fGearPercent = 0.0f;

		  m_fAcc         = 0.0f;
		  m_fAccAnt      = 0.0f;

		  m_fInc = 0.0f;

		  // Parámetros dinámicos
		  m_nCurrentGear = 0;
		  m_TimeWithoutTurn = 0.0f;

		  m_iTurn     = 0;
		  m_iTurnAnt  = 0;
		  m_iTurnAnt2 = 0;
		  m_iLastAction = 0;
		  m_lTimeoutWrongDirection = 0;
		  m_fTimeInWrongWay = 0.0f;
		  m_bForceStop = false;
		  m_bWrongDirection = false;
		  m_iColisionState = 0;
		  m_wrongWay = 0.0f;
		  // -1 hides the corner indicator, the same value manageCornerIndicator sends when no
		  // corner is shown.
		  m_Window.setCorner(-1);

	 }//ResetDyn


    /**
     * M3G setOrientation takes degrees, so the radian input is scaled by MyMath.ONERAD_inv before
     * the head turns about the z axis.
     */
    void updateBackHead(float ayawrad)
    {
      m_hBackHead[m_iRacer].setOrientation(ayawrad * MyMath.ONERAD_inv, 0.0f, 0.0f, 1.0f);
    } 


    /**
     * Runs the base reset, then the dynamics reset, shows only the back head, and aims the speed
     * point and corner point indices at their start values.
     */
    void Reset() 
    {
      super.Reset();
      ResetDyn();

      m_hBackHead[m_iRacer].setRenderingEnable(true);
      m_hFrontHead[m_iRacer].setRenderingEnable(false);
      m_h3DHead[m_iRacer].setRenderingEnable(false);

      // Targets the speed point after the one found for the bike's position, wrapping to 0; with
      // 10 points, a found index of 9 gives 0.
      m_iIndexSpeedPoint  = m_Track.FindIndexSpeedPoint(m_BikeDyn);
      if(m_iIndexSpeedPoint == (m_Track.GetNumberOfSpeedPoints() - 1))
        m_iIndexSpeedPoint = 0;
      else
        m_iIndexSpeedPoint++;

      m_CurrentSpeedPoint = m_Track.GetSpeedPoint(m_iIndexSpeedPoint);

      // The previous index is -1, so the first time the bike nears corner point 0,
      // manageCornerIndicator treats it as new and starts showing it.
      m_iIndexCornerPoint = 0;
      m_iIndexNextCornerPoint = 1;
      m_CurrentCornerPoint= m_Track.GetCornerPoint( m_iIndexCornerPoint );
      m_NextCornerPoint   = m_Track.GetCornerPoint( m_iIndexNextCornerPoint );
      m_iIndexCornerPointAnt = -1;

      m_HaveFinishedRace  = false;

      m_iTimeOutVibra     = 0;
      m_bLejosCP          = true;
      m_bShowingCorner    = false;
      m_bShiftWithin      = false;
      m_HaveFinishedRace  = false;
      m_bCanVibrate       = true;
      m_bLastBounceNeg    = false;
      m_bTrackSlowDown    = false;
      m_bNoTurn           = false;
    }

    /**
     * The old node is first returned to neutral and released; an id of 0 leaves no lever.
     */
    void setAccelBrakeID(int p_iIDAccelBrake)
    {
      if (m_BikeAccelBrake != null)
      {
        m_OriAccel.angle = 0.0f;
        Symbian.transform_setOrientation(m_BikeAccelBrake, m_OriAccel);
        Symbian.engine_ReleaseHandle(m_BikeAccelBrake);
        m_BikeAccelBrake = null;
      }
      if (p_iIDAccelBrake != 0)
      {
        // The new lever is looked up in the world by its id; updateDynamics turns it only while
        // this reference is not null.
        m_BikeAccelBrake = (Node)Symbian.wworld_findNode(m_World, p_iIDAccelBrake);
      }
    }


    /**
     * Sets accelerating, clears braking and levels the bike clip; the gear only goes up if the
     * checks below pass.
     */
    void shiftGearUp() 
    {
      // A downshift in adjustGear or manageSoftBrake sets this flag, and the next call only clears
      // it, so the gear just lowered is not raised again at once.
      if (m_bAccelBeforeGear)
      {
          m_bAccelBeforeGear = false;
      }
      else if (m_nCurrentGear < MAX_GEARS)
      { 

        // From gear 0, or after anything but braking, the gear goes up by one; after braking it
        // goes up only once speed reaches the current gear's change speed. The guard above stops
        // it at MAX_GEARS.
        if(   (m_nCurrentGear == 0)
           || (m_iLastAction != 1))
        {
          ++m_nCurrentGear; 
        }else{
          if(   (m_iLastAction == 1)
             && (m_nCurrentGear != 0) // Esto no debería pasar nunca
             && (m_fSpeed >= m_Gearbox[m_nCurrentGear-1].fSpeedShouldChange))
          {
            ++m_nCurrentGear; 
          }
        }
      }

      m_bAccel = true;
      m_bBrake = false;
      m_fBrakeFX = 0.0f;
      // Undoes the random brake wobble that manageSpeed puts on the bike clip.
      m_BikeClip.setOrientation(m_fBrakeFX, 0.0f, 0.0f, 1.0f);

    }


    /**
     * Lowers the gear to the highest one that the speed allows and never raises it; at zero or
     * negative speed it clamps speed to 0 and sets gear 1 with braking on.
     */
    void adjustGear()
    {
      int iIndex = MAX_GEARS; 
      boolean bEnter = false;

      if ( m_fSpeed <= 0.0f )
      {
        m_fSpeed = 0.0f;
        m_nCurrentGear = 1;
        m_bBrake = true;
        m_bAccel = false;
        m_bAccelBeforeGear = false;
      }
      else
      {
        // Tries indices 5 down to 1 and stops at the first whose lower gear's change speed is
        // reached; with a factor of 1 and speed 45, index 3 passes (42) and the allowed gear is 4,
        // so gear 6 drops to 4.
        while ( iIndex > 1 )
        {
          iIndex--;
          if ( m_fSpeed < (m_Gearbox[ iIndex-1 ].fSpeedShouldChange) )
          {
            continue;
          }
          // The flag set here makes the next shiftGearUp call skip its shift.
          if ( m_nCurrentGear > (iIndex+1) )
          {
            m_nCurrentGear = ( iIndex+1);
            m_bBrake = false;
            m_bAccelBeforeGear = true;
          }
          bEnter = true;
          break;
        }

        // No change speed reached, such as speed 15 below gear 1's 21, leaves the lowest gear.
        if( !bEnter )
        {
          m_nCurrentGear = 1; //Marcha más corta
        }
      }
    }

////		////////////////////////////////////////////////////////////////////////////
////		//					     FUNCIÓN MOVIMIENTO
////		////////////////////////////////////////////////////////////////////////////
private void manageMovement(float p_Time) 
{
	   // Only the skid part of the movement lives here; p_Time is already scaled by
	   // updateDynamics.
	   final float TIME_TO_START_SKIDDING = 0.03f;
	   final float MINIMUM_SPEED_TO_SKID = 10.0f;
	   final float STEERING_SKID_FACTOR = 0.0625f;
	   final float INC_SKID_FACTOR = FIXED_WEIGHT;
	   final float GIVE_UP_SKID_FACTOR = 0.7f;
	
	
	   //SKIDDING
	   if(m_fSpeed > 0)
	   {
	      float fTempSkidding = 0;
	      
	      // Skid builds only after steering for more than 0.03 scaled time and above speed 10; the
	      // target grows with both excesses and takes the sign of the steering.
	      if((m_fSteeringTime > TIME_TO_START_SKIDDING) && (m_fSpeed > MINIMUM_SPEED_TO_SKID))
	      {
	         fTempSkidding = m_fSteeringTime - TIME_TO_START_SKIDDING + (m_fSpeed - MINIMUM_SPEED_TO_SKID);
	         fTempSkidding *= m_fSteering * STEERING_SKID_FACTOR;
	         
	         // The skid moves toward the target by 0.145 of the target each update and snaps to it
	         // once it has reached or passed it; with steering time 0.05, speed 20 and steering
	         // 0.2 the target is about 0.125 and the first step gives about 0.018.
	         if(fTempSkidding >= 0)
	         {
	            if( m_fSkidding < fTempSkidding)
	            {
	               m_fSkidding += fTempSkidding * INC_SKID_FACTOR;
	               
	            }else{
	               m_fSkidding = fTempSkidding;
	            }
	         }else{
	            if(m_fSkidding > fTempSkidding)
	            {
	               m_fSkidding += fTempSkidding * INC_SKID_FACTOR;
	            }else{
	               m_fSkidding = fTempSkidding;
	            }
	         }
	      }
	      
	      // With no target, including zero steering, the skid fades by 0.7 per update and is cut
	      // to 0 below 0.0001.
	      if(fTempSkidding == 0)
	         m_fSkidding *= GIVE_UP_SKID_FACTOR;
	
	      if(MyMath.fabs(m_fSkidding) < 0.0001f)
	      {
	         m_fSkidding = 0.0f;
	      }
	         
	   
	      m_OriYawSkid.angle = m_fSkidding;
	      Symbian.transform_setOrientation(m_BikeYawSkid, m_OriYawSkid);
	   }

}

    /**
     * A one-update request: updateDynamics clears it at the end if it was set on entry.
     */
    public void brake()
    {
        m_bBrake = true;
    }
    

    /**
     * Runs one simulation step; the order matters, because turning and speed are settled before
     * the move, the move before control point and collision tests, and the final speed is stored
     * as m_fSpeedAnt for the next step.
     */
    void updateDynamics(float p_Time, int p_iRaceTime)
    {
        // -----------------------------------------------------------------------
        // Actualizacion de la amortiguacion de perfiles segun velocidad
        // Actualización de la aceleración según la marcha
        // Actualizar el angulo de la cabeza según el giro
        // Actualizar el ángulo de derrape de las ruedas en los giros
        // Actualizar la animacion de la maneta de freno
        // -----------------------------------------------------------------------
        boolean bDireccionProhibida = false;
        m_iRaceTime = p_iRaceTime;
        // All later physics uses this scaled time; a raw value of 100 becomes 0.01.
        p_Time = p_Time * 0.0001f;
        m_bAccel = true;
        // Brake state on entry; only a brake that was already requested is cleared at the end, so
        // braking set during this step, such as by the wrong-way code, carries over.
        boolean aBrake = m_bBrake;

        // While rolling over, the front view and 3D head are shown; for the first 2000 race-time
        // units the bike spins and soft brakes at 120 times the scaled time, then the rollover
        // ends.
        if (m_bRollingOver)
        {
          if (!m_hFrontView.isRenderingEnabled())
          {
            m_hFrontView.setRenderingEnable(true);
          }
          if (!m_h3DHead[m_iRacer].isRenderingEnabled())
          {
            m_h3DHead[m_iRacer].setRenderingEnable(true);
            m_hBackHead[m_iRacer].setRenderingEnable(false);
            m_hFrontHead[m_iRacer].setRenderingEnable(false);
          }

          // Race time elapsed since the rollover began.
          int aRollingTime = m_iRaceTime - m_iRollingTime;
          if (aRollingTime < 2000) // Have rolled over in less than 2 seconds
          {
            manageSoftBrake(120 * p_Time);
            spin(aRollingTime);
          }
          else
          { // Have rolled over but more than 2 seconds on it
            if (m_hFrontView.isRenderingEnabled())
            {
              m_hFrontView.setRenderingEnable(false);
            }
            stopRollingOver();
          }
        }
        else // We are not rolling over
        {

          // Turning runs even when forced to stop; speed and skid are frozen while m_bForceStop
          // holds and only the brake flag is set.
          manageTurn(p_Time);

          if (!m_bForceStop)
          {
             manageSpeed(p_Time);
             manageMovement(p_Time);
          }
          else 
          {
            m_bBrake = true;
          }
        }
        // Steering and a hundredth of the skid both turn the heading, which is then wrapped back
        // into the range from -PI to PI.
        m_OriYaw.angle += m_fSteering + (m_fSkidding * 0.01f);

        if(m_OriYaw.angle < -MyMath.PI) m_OriYaw.angle += MyMath.TWOPI;
        else if(m_OriYaw.angle > MyMath.PI) m_OriYaw.angle -= MyMath.TWOPI;
            
        Symbian.transform_setOrientation(m_BikeYaw, m_OriYaw);

        final float		TRACK_HALF_WIDTH_TO_CHECK_COLISION = 0.95f; // Para empezar a calcular la colisión

        final float	TRACK_HALF_WIDTH_TO_BOUNCE_AT_HALF_SPEED = 0.875f; // A partir de esta distancia desde el centro decelera más
        final float	TRACK_HALF_WIDTH_TO_BOUNCE_AT_FULL_SPEED = 0.625f; // A partir de esta distancia desde el centro decelera
        final float	MIN_BOUNCING_SPEED		 = 12.0f;
        final float FULL_SPEED_BOUNCING_DECCELL = 17.0f;
        final float HALF_SPEED_BOUNCING_DECCELL = 12.75f;
        final float	BOUNCING_HERTZIOS_FACTOR = 0.009f;
        final float m_iSpeedAlVolverDeCurva	  = 50; // Por encima de esta velocidad se frena más fuera de la pista

        float fAbsDistanceToCenter = MyMath.fabs(m_fDistanceToCenter);
        // Beyond 0.875 from the centre the bounce deceleration is 17 per unit of scaled time,
        // otherwise 12.75.
        float aBouncingDecceleration = (fAbsDistanceToCenter >= TRACK_HALF_WIDTH_TO_BOUNCE_AT_HALF_SPEED) ? FULL_SPEED_BOUNCING_DECCELL : HALF_SPEED_BOUNCING_DECCELL;

        // Lejos del centro de la pista: rebote y deceleración
        if(fAbsDistanceToCenter > TRACK_HALF_WIDTH_TO_BOUNCE_AT_FULL_SPEED)
        {
          // A random head offset of at most 0.0045 in size, zero when stopped; the sign flip below
          // forces it to alternate.
          float fBounce      = (m_fSpeed == 0) ? 0.0f : (Utils.m_Random.nextFloat()-0.5f) * BOUNCING_HERTZIOS_FACTOR;

          // Alterna el signo del rebote
          if(m_bLastBounceNeg)
          {
            if(fBounce < 0) fBounce = -fBounce;
            m_bLastBounceNeg = false;
          }
          else
          {
            if(fBounce > 0) fBounce = -fBounce;  
            m_bLastBounceNeg = true;
          }
          m_hBackHead[m_iRacer].setTranslation(m_fHeadPos[0], m_fHeadPos[1], m_fHeadPos[2] + fBounce);

          // When braking off track, a speed that is already falling loses a further bounce step;
          // otherwise it restarts from the previous speed and the brake is released.
          if(m_bBrake)
          {
            if(m_fSpeedAnt > m_fSpeed)
            {
              m_fSpeed -= aBouncingDecceleration * p_Time;
            }
            else
            {
              m_fSpeed  = m_fSpeedAnt - (aBouncingDecceleration * p_Time);	
              m_bBrake  = false;		
            }
          }
          else
          {
            // Between 0.625 and 0.875 from the centre the bounce slowdown never takes speed below
            // 12; further out it has no floor. With scaled time 0.01 and previous speed 30, the
            // outer band gives 29.83.
            if(fAbsDistanceToCenter <= TRACK_HALF_WIDTH_TO_BOUNCE_AT_HALF_SPEED)
            {
              m_fSpeed = m_fSpeedAnt - (aBouncingDecceleration * p_Time);	
              if(m_fSpeed < MIN_BOUNCING_SPEED)
              {
                m_fSpeed = MIN_BOUNCING_SPEED;
              }
             }
             else 
             {
                m_fSpeed = m_fSpeedAnt - (aBouncingDecceleration * p_Time);			
             }
           }

           if(m_fSpeed > m_iSpeedAlVolverDeCurva)
           {
             m_fSpeed -= EXTRA_OUTOFTRACK_SPEED_DECREASE_FACTOR * p_Time;
           }

           // Once in gear, off-track speed does not drop below 6 unless a forced stop is active.
           if(m_nCurrentGear > 0)
           { // Not during standing start indeed...
             if(m_fSpeed < 6.0f)
             {
                if(!m_bForceStop)
                {
                   m_fSpeed = 6.0f;
                }
             }
           }
          
           // Downshifts to match the reduced speed.
           adjustGear();

           // Vibration
           int iTime = (40 + Utils.m_Random.nextInt(10));
           if(m_bCanVibrate && (m_fSpeed > 0))
           {
              vibrate(iTime);
           }
        }

        // Actualiza la posicion del coche colision aparte
        Transform nT = m_tempTransform; 		
		// Local step: sideways drift from the skid only while steering, and forward distance speed
		// times scaled time, with tiny forward steps dropped.
		m_Vector.x = (m_fSteering == 0.0f ? 0.0f : m_fSkidding*.01f);
		m_Vector.y = m_fSpeed * p_Time;
		m_Vector.z = 0.0f;
		m_Vector.y = m_Vector.y < 0.0001f? 0.0f : m_Vector.y;

        // vamos a obtener el vector de velocidad del coche en coordenadas locales
        // hay que multiplicar el vector de velocidad por la matriz del coche...
        // conseguimos la matriz completa del coche
        m_BikeYaw.getTransformTo(m_BikeDyn, nT);
        // w is 0, so the transform from yaw node to dynamic node rotates the step without adding
        // translation.
        float[] v4 = m_v4;
        v4[0] = m_Vector.x;
        v4[1] = m_Vector.y;
        v4[2] = 0;
        v4[3] = 0;
        // The rotated step is added to the current position, and the result becomes both the moved
        // position and m_newPosition for the tests below.
        nT.transform(v4);
        
        // ahora tenemos el vector de velocidad (expresado en coordenadas locales) transformado
        // hay que obtener el valor de la posicion del coche
        m_Vector.x = m_Pos.x + v4[0];
        m_Vector.y = m_Pos.y + v4[1];
		moveFreeTo(m_Vector);
		
        m_newPosition[0] = m_Vector.x;
        m_newPosition[1] = m_Vector.y;
        m_newPosition[2] = m_Vector.z;
        
        calculateNextControlPoint(m_newPosition);
        
        calculateWrongWay(nT);
        bDireccionProhibida = isDrivingBackwards();
        m_bTrackColision = false;
        // The distance used here was measured before this update's move. EDGE_2 is tested first
        // and EDGE_1 only if EDGE_2 shows no crossing; each hit nudges the heading by 0.159
        // radians, in opposite directions for the two edges, according to the sign of m_wrongWay.
        if(fAbsDistanceToCenter > TRACK_HALF_WIDTH_TO_CHECK_COLISION)
        {
            if (!doTrackCollision(Colisions.EDGE_2))
            {
            	if(doTrackCollision(Colisions.EDGE_1))
            	{
					// Rotate the bike.
					m_OriYaw.angle += 0.159f * Symbian.fu_sgn(m_wrongWay);
					m_bTrackColision = true;
            	}
            }
            else
            {
				// Rotate the bike.
				m_OriYaw.angle -= 0.159f * Symbian.fu_sgn(m_wrongWay);
				m_bTrackColision = true;
            }
            // On a hit, gears drop to suit the lowered speed, and during the race vibration, crash
            // sound and a SLOWDOWN_TIME period of soft braking start.
            if(m_bTrackColision)
            {
            	adjustGear();
            	if(!m_HaveFinishedRace)
					{
					vibrate(TData.VIBRATE_TIME_FOR_TRACK_COLISION);
					TData.GetCanvas().manageInRaceSound(Sound.ID_SOUND_CRASH);
					m_iTimeSlowingDown = m_iRaceTime;
					m_bTrackSlowDown = true;
					}
            	// Moves the bike to the point that doTrackCollision pushed back onto the edge line
            	// and applies the new heading.
            	m_BikeDyn.setTranslation(m_newPosition[0], m_newPosition[1], m_newPosition[2]);
            	m_Pos.x = m_newPosition[0];
            	m_Pos.y = m_newPosition[1];
            	m_Pos.z = m_newPosition[2];
            	Symbian.transform_setOrientation(m_BikeYaw, m_OriYaw);
            }
        }

        // Update acceleration
        if (m_BikeAccelBrake != null)
        {
          // Acceleration for the brake lever animation is speed change per scaled time divided by
          // twice the gear, clamped to +-20; in gear 0 a speed change gives an infinite value
          // before clamping, and no speed change gives 0.
          m_fAcc = (m_fSpeed == m_fSpeedAnt) ? 0.0f : ((m_fSpeed - m_fSpeedAnt) / (p_Time * 10.0f)) / (m_nCurrentGear * 2.0f);
          if(m_fAcc > 20.0f)
            m_fAcc = 20.0f;
          else
          {
            if(m_fAcc < -20.0f)
              m_fAcc = -20.0f;
          }
        } 

        if(bDireccionProhibida)
          { // Yo diría que prohibido ir hacia atrás, no??
            

              // Time spent facing the wrong way adds up across updates and is cleared as soon as
              // the bike faces correctly.
              m_fTimeInWrongWay += p_Time;



              // The first wrong-way update brakes and starts the wrong-direction timer; the timer
              // stays set until the 1000-unit check below clears it.
              if(m_lTimeoutWrongDirection == 0)
              {
                  m_bBrake                 = true;
                  m_lTimeoutWrongDirection = m_iRaceTime;
                  m_bWrongDirection        = true;
              }
              // On lap 0, or after more than 0.5 scaled time facing the wrong way, the bike is
              // held at zero speed until it faces correctly again.
              if((getLap() == 0) || (m_fTimeInWrongWay > 0.5f))
                {// Force it to start again
                    m_bForceStop              = true;
                    m_fAcc = 0.0f;
                    m_fSpeed    = 0.0f;
                    
            }else{// En esta seccion entro si no estoy en la vuelta 0 y llevo poco tiempo en direccion NO válida
                // Otherwise speed above 10 loses a quarter of its excess each update; 30 becomes
                // 25.
                if(m_fSpeed > 10.0f)
                {// Slow down noticeably so that driver can see CP indicator
                    m_fSpeed = (10.0f + (m_fSpeed-10.0f) * 0.75f);
                    m_fAcc = 0.0f;
                }
            }
        }else{
            // Facing correctly again ends a forced stop and hands control back with acceleration
            // on.
            m_fTimeInWrongWay = 0.0f;
            if(m_bForceStop)
                {// The end... unfreeze playing parameters for user to continue...
                    m_bForceStop              = false;
                    m_bBrake  = false;
                    m_bAccel                  = true;
                }
        }

        // The wrong-direction flag clears 1000 race-time units after it was set; while it is set
        // the lever is not updated.
        if(m_bWrongDirection)
        {
            if(m_iRaceTime - m_lTimeoutWrongDirection > 1000)
            {
                m_bWrongDirection        = false;
                m_lTimeoutWrongDirection = 0;
            }
        }else{
            if(m_BikeAccelBrake != null)
            {
              // Lever angle is 0.003 per unit of acceleration, clamped to 0.02 either way; an
              // acceleration of 20 would give 0.06 and is cut to 0.02.
              m_OriAccel.angle = m_fAcc * 0.003f; // Yo calculo el acel en funcion de la velocidad
              if(m_OriAccel.angle < -0.02f)               // Pero la posición de la manete en funcion
                m_OriAccel.angle = -0.02f;                // de la aceleración que le queda...
              else
              {
                if(m_OriAccel.angle > 0.02f)
                  m_OriAccel.angle = 0.02f;
              }
              Symbian.transform_setOrientation(m_BikeAccelBrake, m_OriAccel);
            }
        }

        // Update aiming
        manageCornerIndicator();

        // Update GearBox
        if ( m_nCurrentGear == 0 )
        {
          //Current gear -1 mus be because you are currently standing still.
          m_fGearPercent = (m_fSpeed * m_Gearbox[0].fInvSpeed );
        }else{
          // With a factor of 1, gear 2 at speed 17 gives 17/34 = 0.5; gear 0 uses gear 1's top
          // speed.
          m_fGearPercent = (m_fSpeed * m_Gearbox[m_nCurrentGear-1].fInvSpeed );
        }

        // Backup data
        m_fAccAnt = m_fAcc;
        m_fSpeedAnt = m_fSpeed;
        // Clears a brake request that was present on entry, making brake() last a single update.
        if(aBrake)
            m_bBrake = false;

        // Ends a running vibration once its wait has passed and puts the head back at rest; if
        // vibration was turned off meanwhile, requests are simply allowed again.
        if(!m_bCanVibrate)
        {
            if(GameSettings.m_bVibra)
            {
                if(m_iRaceTime - m_iTimeOutVibra > m_iWaitForVibrateAgain)
                {
            	    m_hBackHead[m_iRacer].setTranslation(m_fHeadPos[0], m_fHeadPos[1], m_fHeadPos[2]);
                    vibrate(0);
                }
            }else{
                m_bCanVibrate = true;
            }
        }
    }

    /**
     * True while the bike is held stopped for facing the wrong way.
     */
    public boolean wrongWayPersistent()
    {
        return m_bForceStop;
    }


    ////////////////////////////////////////////////////////////////////////////////
    //  Gestion de la velocidad en funcion de freno y acelerador
    ////////////////////////////////////////////////////////////////////////////////
    private void manageSpeed(float p_Time)
    {
	   // Braking decelerates by FIXED_BRAKE_DECEL per unit of scaled time, about 2.03 per update
	   // at scaled time 0.01.
	   if(m_bBrake)
      {
		    m_iLastAction = 1;
        m_fAcc = FIXED_BRAKE_DECEL;

        m_fSpeed -= m_fAcc*p_Time;

        if(m_nCurrentGear > 0)
          {
           // Below one unit under the gear's change speed the gear drops by one, never below 1,
           // and adjustGear may drop it further; above that the bike clip wobbles by a random
           // angle within 3 either way.
           if(m_fSpeed < (m_Gearbox[m_nCurrentGear-1].fSpeedShouldChange-1.0f))
           {
             if(m_nCurrentGear > 1)
              --m_nCurrentGear;
            adjustGear();
           }
          else
           {// Resto ahora de velocidad para oscilar la moto
            m_fBrakeFX = (Utils.m_Random.nextFloat() * 6.0f) - 3.0f;
            m_BikeClip.setOrientation(m_fBrakeFX, 0.0f, 0.0f, 1.0f); 
           }
         }else{
        // In gear 0 braking stops at zero speed and ends any wobble.
        if(m_fSpeed < 0.0f)
        {
          if(m_fBrakeFX != 0.0f)
          {// Paro oscilación si estaba activa...
             m_fBrakeFX = 0.0f;
             m_BikeClip.setOrientation(0.0f, 0.0f, 0.0f, 1.0f); 
            }
          m_fSpeed = 0.0f;
        }
          }

       }else{
         // After an edge hit, soft braking at 60 times the scaled time continues until
         // SLOWDOWN_TIME race-time units have passed, and acceleration is then restored.
         if(m_bTrackSlowDown)
         {
           if(m_iRaceTime - m_iTimeSlowingDown > SLOWDOWN_TIME)
           {
              m_bAccel = true;
             m_bTrackSlowDown = false;
           }else{
             // manageSoftBrake clears m_bAccel and may set the accel-before-gear flag, so
             // acceleration stays off until the slowdown ends.
             manageSoftBrake(60.0f*p_Time);
          }
         }else{
        		   if(m_bAccel)
           {
               if(m_fBrakeFX != 0.0f)
               {// Paro oscilación si estaba activa...
              	  m_fBrakeFX = 0.0f;
                  m_BikeClip.setOrientation(0.0f, 0.0f, 0.0f, 1.0f);
                }
			         m_bShiftWithin = false;

                float fTemp0;
                m_iLastAction = 2;
                // In gear 0 this branch adds nothing; speed only rises once shiftGearUp or
                // adjustGear has put the bike in gear 1 or above.
                if(m_nCurrentGear != 0)
                { // ---- Big revs -> small acceleration loss to 0 with a cte
                   // Acceleration is the gear's base value times one plus the distance of the
                   // speed ratio from 1; for gear 1 with a factor of 1, speed 0 gives 120, speed
                   // 12 gives 90 and the top speed gives 60.
                   fTemp0 = -MyMath.fabs(m_fSpeed * m_Gearbox[m_nCurrentGear-1].fInvSpeed - 1.0f);
                   m_fAcc = m_Gearbox[m_nCurrentGear-1].fAcceleration * (1-fTemp0);

                   // Well below the gear's top speed, acceleration is held at least at
                   // m_fStandingStart.
                   if((m_fSpeed * 1.3f < m_Gearbox[m_nCurrentGear-1].fSpeed) && m_fAcc < m_fStandingStart)
                   { // ---- stanting start. Q mal se vería con el botón apretado todo el rato y la velocidad a 0...
                        m_fAcc = m_fStandingStart;
                   }
                   m_fSpeed += m_fAcc*p_Time;
                   // Hitting the gear's top speed clamps speed there and asks for the next gear;
                   // shiftGearUp sets acceleration again.
                   if(m_fSpeed > m_Gearbox[m_nCurrentGear-1].fSpeed)
                     {
                    m_fSpeed      = m_Gearbox[m_nCurrentGear-1].fSpeed;
					            m_bShiftWithin = true;
                    shiftGearUp();
                    }
                }
            }
          }
       }
       
       // A soft-brake request slows by 50 times the scaled time; after the finish the bike slows
       // by 130 times the scaled time on every update.
       if (m_bSoftBrake || m_HaveFinishedRace)
       {
          if(!m_HaveFinishedRace)
            manageSoftBrake(50.0f*p_Time);
          else
            manageSoftBrake(130.0f*p_Time);// -- Al llegar a meta o si tronkamos
       } 
    }

    /**
     * Sets m_wrongWay to the 2D cross product of the bike's forward direction and the ACROSS
     * control vector at the next control point; for forward (0,1) and vector (1,0) it is -1.
     */
    public void calculateWrongWay(Transform nT)
    {
        float[] vXY = m_float2Temp1;
        // The forward axis is reset each call because transform() overwrites the array in place.
        direction[1] = 1.0f;    direction[3] = direction[2] = direction[0] = 0.0f;        
        nT.transform(direction);

        m_Colisions.getControlPoint(Colisions.ACROSS, m_nextControlPoint, vXY);
        m_wrongWay = direction[0]*vXY[1]-direction[1]*vXY[0];
    }

    /**
     * Counts as backwards only below -0.05, so small angles near the threshold do not trigger it,
     * and never at race time 0.
     */
    public boolean isDrivingBackwards()
    {
        return (m_wrongWay < -0.05f) && (m_iRaceTime > 0);
    }

	/**
	*
	 * @param type
	  *@return Detects collision with the track edge between the previous and next control points, and applies changes.
	  * Returns true if colision occurs.
	  *
	*/
  protected boolean doTrackCollision(int type)
  {
     // Shared scratch arrays; the returned crash and the changes to m_newPosition, heading and
     // speed are the results.
     float[] cpNext = m_float2Temp1;
     float[] cp = m_float2Temp2;
     float[] vCPVector = m_float2Temp3;
     float[] vInToCar = m_float2Temp4;
     boolean  crash = false;
     boolean  changeCarAngle=true;
  	m_Colisions.getControlPoint(type, m_nextControlPoint, cpNext);
  	m_Colisions.getControlPoint(type, m_previousControlPoint, cp);
    // The edge segment runs from the previous to the next control point, and the bike's position
    // is taken relative to the previous one.
    MyMath.substract2D(vCPVector, cpNext, cp);
    MyMath.substract2D(vInToCar, m_newPosition, cp);
    boolean sign;//WARN This is not the vectorial cross product!!!
   // The operands are swapped for EDGE_2 so that one side test reports crossing for both edges.
   if(type == Colisions.EDGE_2){
      sign = MyMath.scross(vCPVector, vInToCar);
   }else{
      sign = MyMath.scross(vInToCar, vCPVector);
   }
  	if(sign)
   {
  		// Must change angle.
  		
  		crash = true;
         // The edge angle and the heading are both in degrees here; the difference is folded into
         // 0 to 90, so 300 gives 60, 200 gives 20 and 120 gives 60.
         float ang = m_Colisions.getAngle(type, m_nextControlPoint);
         float yawRotation=0;
         yawRotation = (m_OriYaw.angle > MyMath.PI) ? (m_OriYaw.angle - MyMath.PI) : m_OriYaw.angle;
         yawRotation = (float) Math.toDegrees(yawRotation);
         float dif = MyMath.fabs(ang - yawRotation);

         if(dif > 270)
            dif = 360 - dif;
         else if(dif > 180)
            dif = dif - 180;
         else if( dif > 180-dif)
            dif = 180-dif;
         dif = (dif < 0) ? -dif : dif;
         // Discover angle turn.
         if (dif < 30)
         {
         	// Under 30 degrees the bike stops and keeps its heading.
         	m_fSpeed = 0.0f;
				changeCarAngle = false;
         }
         else
         {
            // Otherwise the speed loss is 0.8 times the distance from 90 degrees; a difference of
            // 60 costs 24.
            m_fSpeed -= MyMath.fabs(90-dif) * 0.8f;
         }

         if ( changeCarAngle )
         {
         	// The new heading is 90 degrees less than the edge angle, turned half a turn more when
         	// driving backwards.
         	if (isDrivingBackwards())
	      		yawRotation = ang - 90 + 180;
	      	else
	      		yawRotation = ang - 90;
         }

         // Wraps the heading into 0 to 360 degrees before converting back to radians.
         if (yawRotation < 0) 
	   		yawRotation += 360.0f;
         else if(yawRotation > 360.0f)
	   		yawRotation -= 360.0f;

         m_OriYaw.angle = (float)Math.toRadians(yawRotation);

         // Place player inside legal zone.
      float[] intersection = m_float2Temp5;
      // Moves the position onto the edge line at its closest point, putting the bike back on the
      // legal side.
      MyMath.closestPointLine2D(m_newPosition, cpNext, cp, intersection);
      MyMath.copy2D(m_newPosition, intersection);
      }
      return crash;
  }

    /**
     * Slows by p_DecVel, downshifts one gear if speed falls more than one unit below the lower
     * gear's change speed, and at very low speed in gear 1 or 0 stops fully in gear 0.
     */
    void manageSoftBrake(float p_DecVel)
    {// --------- Función de frenada suave
		   m_iLastAction = 2;
     m_fSpeed -= p_DecVel;
     // With a factor of 1, gear 3 drops to 2 below 30, which is gear 2's change speed 31 less 1.
     if(m_nCurrentGear > 1)
     {
         if(m_fSpeed < (m_Gearbox[m_nCurrentGear-2].fSpeedShouldChange-1.0f))
         {
             --m_nCurrentGear;
         }
     }else if (m_fSpeed < 1.0f)
			{
       m_fSpeed = 0.f;
       m_nCurrentGear = 0;
      }
			// The request is consumed and acceleration is off; in gear 0 braking is set, otherwise
			// the next shiftGearUp only clears the accel-before-gear flag.
			m_bSoftBrake   = false;
      m_bAccel=false;
      if((m_nCurrentGear == 0))
      {
       m_bBrake = true;
      }else{
			  m_bBrake = false;
        m_bAccelBeforeGear = true;
     }
    }

    /**
     * Steps through the track's corner points using Manhattan distance to the bike and tells the
     * window which corner icon to show, or -1 for none.
     */
    void manageCornerIndicator()
    {
        // 2.5 is the distance away from a control point in order to set the next link to the corresponding corner
        float fDifPrev = MyMath.fabs(m_CurrentCornerPoint.GetPosition().x - m_Pos.x) + MyMath.fabs(m_CurrentCornerPoint.GetPosition().y - m_Pos.y);
        // Within 2.5 of the current corner point, a zero corner value hides the indicator; the
        // first update at a new index starts showing and finds the following point with
        // wraparound, and later updates mark the point as near.
        if(fDifPrev < 2.5f){
            if(m_CurrentCornerPoint.GetCorner() == 0)
            {// No hay otra curva disponible antes de la línea de meta
                m_bShowingCorner = false;
                m_bLejosCP = true;
            }else{
            	if(m_iIndexCornerPointAnt != m_iIndexCornerPoint)
            	{
                    
                    if(m_iIndexCornerPoint == (m_Track.GetNumberOfCornerPoints()-1))
                        m_iIndexNextCornerPoint = 0;
                    else
                        m_iIndexNextCornerPoint = m_iIndexCornerPoint+1;
                    
                    m_NextCornerPoint = m_Track.GetCornerPoint( m_iIndexNextCornerPoint );
                    m_iIndexCornerPointAnt = m_iIndexCornerPoint;
                    
                   m_bShowingCorner = true;
                   m_iShowingCornerTime = m_iRaceTime;                   
               }else{
                   m_bLejosCP = false;
               }
            }
        }else{
            if(m_CurrentCornerPoint.GetCorner() == 0)
            {// No hay otra curva disponible antes de la línea de meta
                // Away from a point with no corner, the current point advances to the next one
                // found by the track.
                m_iIndexCornerPoint = m_Track.FindIndexNextCornerPoint( m_iIndexCornerPoint );
                m_CurrentCornerPoint = m_Track.GetCornerPoint( m_iIndexCornerPoint );
                m_bLejosCP = true;
            }else{// no estoy cerca
            	if(m_bShowingCorner)
            	{
                    //First method with controlPoints
            		float fDistancia = MyMath.fabs(m_NextCornerPoint.GetPosition().x - m_Pos.x) + MyMath.fabs(m_NextCornerPoint.GetPosition().y - m_Pos.y);
            		// While showing, the indicator moves on two points when the next point is
            		// within 2.5, when 10000 race-time units have passed, or when the next point
            		// is within 5 and the current one more than 20 away.
            		if(((fDistancia < 2.5f) || (m_iRaceTime - m_iShowingCornerTime > 10000)) || ((fDistancia < 5.f) && (fDifPrev > 20.0f)))
            		{
            			m_iIndexCornerPoint  = m_Track.FindIndexNextCornerPoint( m_iIndexCornerPoint ); //Passo el CornerPoint que estamos indicando
                        m_iIndexCornerPoint  = m_Track.FindIndexNextCornerPoint( m_iIndexCornerPoint );
                        m_CurrentCornerPoint = m_Track.GetCornerPoint( m_iIndexCornerPoint );
                        m_bShowingCorner = false;
            			m_bLejosCP = true;
            		}else{
            			m_bLejosCP = false;
            		}
            	}else{
            		m_bLejosCP = true;
            	}
            }
        }

        // Enviar indicaciones al widget
        if((!m_bLejosCP) && (m_iRaceTime >= 3000)) // Para que no de fallos raros a comienzo por culpa de la inicialización
        {
            // Maps corner values to window codes: -1 gives 0, -2 gives 1, 1 gives 3, 2 gives 4,
            // and 0 stays 0; nothing is sent as a corner before race time 3000.
            int iCorner = m_CurrentCornerPoint.GetCorner();
            if(iCorner != 0)
            {
                if(iCorner < 0)
                    iCorner = (-iCorner) -1;
                else 
                    iCorner = iCorner+2;
            }

            m_Window.setCorner(iCorner);
        }else{
            m_Window.setCorner(-1);
        }
    }
  ////////////////////////////////////////////////////////////////////////////////
  // Funcion de activación de frenada suave
  ////////////////////////////////////////////////////////////////////////////////
  void softBrake()
  {
    // Consumed by manageSpeed, which calls manageSoftBrake; turning clears it first.
    m_bSoftBrake   = true;
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  //  Gestion del giro
  ////////////////////////////////////////////////////////////////////////////////
  void turnLeft() 
  { 
    // Turn requests are ignored while rolling over; turn() clears m_iTurn, so the request has to
    // be repeated each update to keep steering.
    if (!m_bRollingOver)
      m_iTurn = 1;
  }
    
  void turnRight()
  {
    if (!m_bRollingOver)
      m_iTurn=-1;
  }

  /**
   * Changes the steering angle by a speed-dependent increment in the requested direction, scaled
   * by the rider's cornering factor, and keeps it within about 15 degrees either way.
   */
  void turn(float p_Time)
  {
    final float		NO_COLISION_MAX_STEERING		= 1.0f;   //Incremento de giro a baja velocidad
    final float		STEERING_SINGLE_CONSTANT		= 0.12f;    //Coeficiente de la funcion para calcular el giro
    final float		STEERING_FIRST_ROOT_CONSTANT	= 2.42250f; //Término fijo funcion giro
    final float		STEERING_SECOND_ROOT_COEF	   = 1.7f; //Término fijo tras girar un rato
    final float		STEERING_THIRD_ROOT_COEF	   = 1.2750f; //Término fijo tras girar más tiempo
    final float		MIN_SPEED_TO_TURN		      = 6.0f;    //Velocidad por debajo de la cual el incremento de giro es fijo
    final float		SINGLE_SPEED_STEERING_THRESHOLD = 10.5f; //Umbral de cambio de función de cálculo del giro
    final float		STEERING_THREE_STEERING_THRESHOLD = 0.025f; //Umbral de cambio de función de cálculo del giro
    final float		STEERING_TWO_STEERING_THRESHOLD = 0.075f; //Umbral de cambio de función de cálculo del giro
    final float	   MAX_STEERING_JUSTBEFORE		   = 0.261793f; //Giro máximo = 15º


    // Below speed 6 the increment is 1; up to 10.5 it is 0.12 per unit of speed, so speed 8 gives
    // 0.96.
    if(m_fSpeed < MIN_SPEED_TO_TURN)
    {
      m_fSteerInc = NO_COLISION_MAX_STEERING;
    }
    else if(m_fSpeed < SINGLE_SPEED_STEERING_THRESHOLD)
    {
      m_fSteerInc = m_fSpeed*STEERING_SINGLE_CONSTANT;
    }
    else
    {
      float a2ndFactorMultiplyingCoef;
      // Faster, a constant chosen by steering time has the relative top speed taken from it; speed
      // 29.5 with a factor of 1 early in a turn gives 2.4225 - 0.5 = 1.9225.
      if(m_fSteeringTime < STEERING_THREE_STEERING_THRESHOLD)
    {
        a2ndFactorMultiplyingCoef = STEERING_FIRST_ROOT_CONSTANT;
    }
      else if(m_fSteeringTime < STEERING_TWO_STEERING_THRESHOLD)
          a2ndFactorMultiplyingCoef = STEERING_SECOND_ROOT_COEF;
      else
          a2ndFactorMultiplyingCoef = STEERING_THIRD_ROOT_COEF;
      
      m_fSteerInc = a2ndFactorMultiplyingCoef - (m_fSpeed*m_Gearbox[MAX_GEARS-1].fInvSpeed);
    }

    // Changing direction within 0.05 scaled time of the last turn input multiplies the increment
    // by 2.5.
    if(m_iTurnAnt != m_iTurn)
    {
      m_iTurnAnt = m_iTurn;
      if(m_TimeWithoutTurn < 0.05f)
        m_fSteerInc *= 2.5f;
    }

    if(m_iTurn > 0)
    { // LEFT
      m_fSteering += p_Time * m_fSteerInc * m_fTurnFactor;
      if(m_fSteering > MAX_STEERING_JUSTBEFORE)
        m_fSteering = MAX_STEERING_JUSTBEFORE;
    } else { // RIGHT
      m_fSteering -=  (p_Time * m_fSteerInc * m_fTurnFactor);
      if(m_fSteering < -MAX_STEERING_JUSTBEFORE)
            m_fSteering = -MAX_STEERING_JUSTBEFORE;
        }

    // Zero elapsed time clears the steering.
    if(p_Time == 0)
    {
      m_fSteerInc = 0.0f;
      m_fSteering = 0.0f;
    }
    m_iTurn = 0;
  }

  
  /**
   * Turning builds steering time and clears brake, soft-brake and accelerate, so manageSpeed
   * leaves speed unchanged while turning; with no turn, steering and its time decay.
   */
  void manageTurn(float p_Time)
  {
    if(m_iTurn != 0)
    {
        m_bNoTurn = false;
      turn(p_Time);
      m_fSteeringTime += p_Time;
      m_TimeWithoutTurn = 0.0f;
      m_bSoftBrake=false;
      m_bBrake=false;
      m_bAccel = false;
    }
    else
    {
        m_bNoTurn = true;
      m_TimeWithoutTurn += p_Time;
      // Decay scales with the time step; at scaled time 0.01 steering time keeps 0.05 of its value
      // and steering 0.35, and both are cut to 0 below 0.0001.
      m_fSteeringTime=m_fSteeringTime*p_Time*NO_TURN_STEERING_TIME_FACTOR;
      if(m_fSteeringTime<0.0001f)m_fSteeringTime=0.0f;
      m_fSteering *= p_Time * NO_TURN_STEERING_FACTOR;
      if(MyMath.fabs(m_fSteering)<0.0001f) {m_fSteeringTime=0.0f; m_fSteering = 0.0f;}
    }
  }
  
  /**
   * 0 means the standing start; otherwise 1 to MAX_GEARS.
   */
  int getGear()
  {
    return m_nCurrentGear;
  }

  float getGearPercent()
  {
    return m_fGearPercent;
  }

  /**
   * True while a rocket power-up is in use.
   */
  public boolean launchedRocket()
  {
     return ((m_bUsePowerUp) && (m_iKindOfPowerUp == PowerUp.ROCKET))? true: false;
  }


////
////		////////////////////////////////////////////////////////////////////////////
////		//							     DESTRUCTOR
////		////////////////////////////////////////////////////////////////////////////
/**
* Destructor normal. Libera todos los recursos.
*/
void destroy ()
  {
    // The base is released first; vibrate(0) then stops any vibration still running before the
    // references are cleared.
    super.destroy ();
    vibrate(0);
    
    m_Gearbox = null;
    m_trackWorld = null;
    m_float2Temp5 = null;
    m_float2Temp4 = null;
    m_float2Temp3 = null;
    m_float2Temp2 = null;
    m_float2Temp1 = null;
    direction = null;
    m_newPosition = null;
    m_BikeAccelBrake = null;
  }

}

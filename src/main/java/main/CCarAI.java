/*
 * Drives a computer-controlled racer along a Bezier track. Each frame, updateDynamics calls
 * simpleDyns to move the speed toward the current speed point's speed scaled by ability. It then
 * turns speed and elapsed time into a distance, advances the step and piece indices by that
 * distance, and has makeMove place the model at the interpolated track point plus a lateral offset
 * rotated by the yaw node's transform. replacing switches model parts on and off by distance band,
 * and Reset reseeds indices, offsets and visibility from the model's position. createBikeShots
 * renders the model at several turns into one tall RGBA image.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * A racer whose movement follows precomputed Bezier steps and speed points rather than player
 * input; all per-frame state lives in the fields below and is reused between frames.
 */
public class CCarAI extends CCarBase {

	private static final boolean DEBUG_FRAME = false;
	private static final int MUGGINS = 0;
	private static final int FLICK = 1;
	private static final int THUGS = 2;
	private static final int STITCHES = 3;
	
	/**
	 * Acceleration and braking rates per unit of p_Time; simpleDyns multiplies them by the frame
	 * time and, for acceleration, by a speed-dependent factor and m_Ability.
	 */
	protected static final float INC_VELOCITY = 0.0065f;
	protected static final float DEC_VELOCITY_HARD = 0.0075f;
	protected static final float DEC_VELOCITY_SOFT = 0.00375f;
	/**
	 * Threshold on |dx|+|dy| between the speed point and the current step position; once below it,
	 * simpleDyns moves on to the next speed point.
	 */
	protected static final float DISTANCE_TO_SPEED_POINT = 3.0f;
	protected static final float FACTOR_DESPLAX = 0.0489f;
	/**
	 * Gain used in updateDynamics to shrink the starting lateral offset once speed exceeds 10.
	 */
	protected static final float FACTOR_DESPLAX_LOWSPEED = 0.0900f;
	protected static final float FACTOR_DESPLAX_STITCHES = 0.0250f;
	
	/**
	 * User IDs passed to find() on the yaw node to locate the sub-nodes that replacing shows and
	 * hides.
	 */
	protected static final int WHEEL_EXTRA=479358768;
	protected static final int WHEEL_FRONT_LEFT=869684542;
	protected static final int WHEEL_FRONT_RIGHT=623011792;
	protected static final int SHADOW=1001025213;
	protected static final int HEAD_SPRITE=244008147;
	protected static final int CHASIS=431251180;
	protected static final int WHEEL_REAR_LEFT=916515688;
	protected static final int WHEEL_REAR_RIGHT=676160962;
	
	/**
	 * Scales both the target speed and the acceleration; Reset restores it from m_InitialAbility,
	 * and it drops to zero once the car stops after finishing.
	 */
	protected float m_Ability;
	protected float m_InitialAbility;
	protected float m_IncAbility;
	protected float m_DecAbility;
	
	protected float m_fDistanceToUserBike = 1000.0f;
	
	/**
	 * True until the first Reset has run; that first Reset reads the start position from the
	 * model, while later ones move the model back to m_IniPos.
	 */
	protected boolean m_bFirst = true;
	protected boolean m_bIzqda = true;
	protected boolean m_bRearView = false;
	
	protected boolean m_bShowSprite = true;
	
	/**
	 * Current distance band from 0 to 5, or -1 to force the next replacing call to reapply every
	 * visibility flag.
	 */
	protected int m_iReplaceLevel;
	protected int m_iReplaceLevelAnt;
	protected swvOrientation m_OriYawAnt = new swvOrientation(0.0f, 0.0f, 0.0f, 1.0f);
	
	protected int m_iRepLevel;
	protected int m_iRepLevelAnt;
	
	/**
	 * Index of the step inside the current piece; m_fOffsetStepBezierPiece is the fraction,
	 * normally 0 to 1, of the way from that step to the next.
	 */
	protected int m_iStepBezierPiece;
	protected int m_iIndexBezierPiece;
	/**
	 * Cached indices; when they differ from the live ones, simpleDyns reloads the step position,
	 * and -1 forces a reload on the first call.
	 */
	protected int m_iStepBezierPieceAnt;
	protected int m_iIndexBezierPieceAnt;
	protected float m_fOffsetStepBezierPiece;
	/**
	 * One-element arrays serving as out-parameters for FindIndexContiguousPieces.
	 */
	protected int m_iIndexPrevBezierPiece[]  = new int[1];
	protected int m_iIndexNextBezierPiece[]  = new int[1];
	protected CBezierTrack.CBezierPiece m_CurrentBezierPiece;
	/**
	 * Target speed: the current speed point's speed times m_Ability.
	 */
	protected float m_fSpeedReference;
	
	/**
	 * m_DesplaIni is the starting lateral offset from the track line and decays toward zero;
	 * m_DesplaProgress is added to it to give m_DesplaTotal, and m_WorkT holds the final placed
	 * position.
	 */
	protected swvVector3D m_DesplaIni = new swvVector3D();
	protected swvVector3D m_DesplaProgress = new swvVector3D();
	protected swvVector3D m_DesplaTotal = new swvVector3D();
	protected swvVector3D m_WorkT = new swvVector3D();
	protected swvVector3D m_SpeedRef = new swvVector3D();
	
	protected swvVector3D m_VectorStepBezierPiece = new swvVector3D();
	protected swvVector3D pos = new swvVector3D();
	protected swvVector3D posnext = new swvVector3D();
	
	protected boolean m_HaveStopped;
	
	protected boolean m_bAvoiding;
	
	private boolean m_bDemasidoCerca = false;
	
	protected int m_AI_State;
	protected boolean m_AI_State_is_Dinamic;
	protected int m_AI_TargetBike;
	
	protected boolean m_bDebug = false;

	/**
	 * Scratch pair reused each frame to pass the placed x,y to calculateNextControlPoint without
	 * allocating.
	 */
	protected float[] m_float2Temp = new float[2];

	/**
	 * Sprite frame chosen on the previous frame; reused when the yaw change hits its clamp.
	 */
	protected int m_iFrame = 0;
	
	protected Node m_hWheelExtra;
	protected Node m_hWheelFrontLeft;
	protected Node m_hWheelFrontRight;
	protected Node m_hShadow;
	protected Node m_hWheelRearLeft;
	protected Node m_hWheelRearRight;
	protected Node m_hChasis;
	protected Node m_hRep6;
	protected Node m_hChasisViewFront;
	
	// Sprites
	private static final int SPRITE_NUMSHOTS = 6;
	/**
	 * Shot count and the turn in degrees between shots, so six shots span 40 degrees past the
	 * first.
	 */
	private static final int SPRITE_NUMSHOTS_LEAN = 6;
	private static final float SPRITE_ANGLEBETWEENSHOTSFLOAT = 8.0f;
	
	
	protected static final float INITIAL_OFFSETX = 0.0f;
	/**
	 * Camera setup for the off-screen sprite renders.
	 */
	protected static final float INITIAL_OFFSETY = -0.650f;
	protected static final float INITIAL_OFFSETZ = 0.1400f;
	protected static final float FOVY = 33.0f;
	protected static final float NEARCLIP = 0.2f;
	protected static final float FARCLIP = 20.0f;
	/**
	 * Frame index passed to setFrame when a later Reset repositions the car.
	 */
	private static final int SALTA= 0;
	
	/**
	 * Size in pixels of one rendered shot; the aspect ratio of the sprite camera is derived from
	 * it.
	 */
	private static final int SPRITE_WIDTH = 60;
	private static final int SPRITE_HEIGHT = 52;
	
	private int m_iID;
	
	private boolean m_bForceSprite;
	
	/**
	 * Static, so the rendered shots are shared by every instance; destroy clears it.
	 */
	private static Image2D imBikeShots ;
	
	private static final float SPRITE_SCALE_X = .4f;
	private static final float SPRITE_SCALE_Y = 0.32f ;
	private static final float SPRITE_SCALE_Z = SPRITE_SCALE_Y;
	private static final float SPRITE_ZOOM = 0.86f;
	
	
	/**
	 * The base constructor builds the model and sets m_AllRight; only when that succeeds are the
	 * sub-nodes looked up.
	 */
	CCarAI(World p_World, int p_IdRoll, 
	CBezierTrack p_BezierTrack, Colisions pColisiones, Window p_Window, int p_iSense, boolean aDebug) {
		super(p_World, p_IdRoll, p_BezierTrack, pColisiones, p_Window, p_iSense);
		m_bDebug = aDebug;
		if (m_AllRight) {
			// Wheels, shadow and chassis are found under the yaw node, and the front-view chassis
			// under the roll node.
			m_hWheelExtra = (Node)m_BikeYaw.find(WHEEL_EXTRA);
			m_hWheelFrontLeft = (Node)m_BikeYaw.find(WHEEL_FRONT_LEFT);
			m_hWheelFrontRight = (Node)m_BikeYaw.find(WHEEL_FRONT_RIGHT);
			m_hShadow = (Node)m_BikeYaw.find(SHADOW);
			m_hWheelRearLeft = (Node)m_BikeYaw.find(WHEEL_REAR_LEFT);
			m_hWheelRearRight = (Node)m_BikeYaw.find(WHEEL_REAR_RIGHT);
			m_hChasis = (Node)m_BikeYaw.find(CHASIS);
			
			m_hChasisViewFront = (Node)m_BikeRoll.find(TData.CHASIS_FRONT_VIEW);
			// Every node is required, because replacing and setRearView call them without null
			// checks; if any lookup fails, m_AllRight is cleared and Reset is skipped.
			if (m_hWheelExtra!=null && m_hWheelFrontLeft!=null && m_hWheelFrontRight!=null && m_hShadow!=null &&
				m_hWheelRearLeft!=null && m_hWheelRearRight!=null && m_hChasis!=null && 
				m_hChasisViewFront!=null) {
				
				m_iSense = p_iSense;
				m_Ability = 0.0f;
				// Gives the previous orientation the same axis, so the yaw smoothing in
				// updateDynamics compares angles about one axis.
				swvVector3D.copyV(m_OriYawAnt.axis, m_OriYaw.axis);
	
				m_bFirst = true;
				// Must come after the lookups, since Reset ends by calling replacing, which
				// touches those nodes.
				Reset();
			} else {
				m_AllRight = false;
			}
		} 
	}

	/**
	 * Forcing the level to -1 makes the next replacing call reapply all flags, even if the
	 * distance band is unchanged.
	 */
	void setRearView(boolean aRearView) {
		m_bRearView = aRearView;
		m_iReplaceLevel =  -1;
		// Rear view shows the front chassis and front head and hides the back head; the 3D head is
		// hidden either way.
		if (m_bRearView) {
			m_hChasisViewFront.setRenderingEnable(true);
			m_hFrontHead[m_iRacer].setRenderingEnable(true);
			m_hBackHead[m_iRacer].setRenderingEnable(false);
			m_h3DHead[m_iRacer].setRenderingEnable(false);
		} else {
			m_hFrontHead[m_iRacer].setRenderingEnable(false);
			m_h3DHead[m_iRacer].setRenderingEnable(false);
			m_hChasisViewFront.setRenderingEnable(false);
			m_hBackHead[m_iRacer].setRenderingEnable(true);
		}
	}
	
	/**
	 * Assumes m_iRacer indexes the head arrays; the back head is shown because forward view is the
	 * default.
	 */
	void setRacer(int aRacer) {
		m_iRacer = aRacer;
		m_hBackHead[m_iRacer].setRenderingEnable(true);
	}
	
	boolean getShowSprite() {
		return m_bShowSprite;
	}
	
	/**
	 * Showing the sprite hides the 3D yaw node and the reverse; each isRenderingEnabled check
	 * avoids a redundant setRenderingEnable call.
	 */
	void setShowSprite(boolean bShowSprite) {
		m_bShowSprite = bShowSprite; 
		if (m_bShowSprite) {
			if (m_BikeYaw.isRenderingEnabled())
				m_BikeYaw.setRenderingEnable(false);
		} else {
			if (!m_BikeYaw.isRenderingEnabled()) 
				m_BikeYaw.setRenderingEnable(true);
		}
	}
	
	void setSriteScaleFactor(float scaleFactor) {
	}
	
	void generateSprites(int aId, Group aBike, Group aBikeRot) {
	}
	
	
	
	/**
	 * Picks a detail band from the distance: under 2 gives level 0 with everything on, under 5
	 * drops the extra wheel, under 8 also drops the shadow, under 22 keeps only the chassis, under
	 * 100 keeps only heads, and beyond that hides the whole model; for example, 6 gives level 2.
	 */
	void replacing(int iDistance, boolean bDrivingBackwards) {
		if (iDistance<2) {
			// Each band runs only when the level changes, so repeated calls within one band do no
			// node work.
			if (m_iReplaceLevel!=0) {
				m_iReplaceLevel = 0;
				m_BikeDyn.setRenderingEnable(true);
				m_h3DHead[m_iRacer].setRenderingEnable(false);
				// Looking backward, either through rear view or by driving backwards, shows the
				// front head and front chassis instead of the back head.
				if (m_bRearView || bDrivingBackwards) {
					m_hChasisViewFront.setRenderingEnable(true);		
					m_hBackHead[m_iRacer].setRenderingEnable(false);
					m_hFrontHead[m_iRacer].setRenderingEnable(true);
				} else {
					m_hChasisViewFront.setRenderingEnable(false);		
					m_hBackHead[m_iRacer].setRenderingEnable(true);
					m_hFrontHead[m_iRacer].setRenderingEnable(false);
				}
				m_hWheelExtra.setRenderingEnable(true);
				m_hWheelFrontLeft.setRenderingEnable(true);
				m_hWheelFrontRight.setRenderingEnable(true);
				m_hShadow.setRenderingEnable(true);
				m_hWheelRearLeft.setRenderingEnable(true);
				m_hWheelRearRight.setRenderingEnable(true);
				m_hChasis.setRenderingEnable(true);
			}
		} else
		if (iDistance<5) {
			if (m_iReplaceLevel!=1) {
				m_iReplaceLevel = 1;
				if (m_bRearView || bDrivingBackwards) {
					m_BikeDyn.setRenderingEnable(true);
					m_hChasisViewFront.setRenderingEnable(true);
					m_hBackHead[m_iRacer].setRenderingEnable(false);
					m_hFrontHead[m_iRacer].setRenderingEnable(true);
				} else {
					m_BikeDyn.setRenderingEnable(true);
					m_hChasisViewFront.setRenderingEnable(false);
					m_hBackHead[m_iRacer].setRenderingEnable(true);
					m_hFrontHead[m_iRacer].setRenderingEnable(false);
				}
				if (m_BikeDyn.isRenderingEnabled()) {
					m_h3DHead[m_iRacer].setRenderingEnable(false);		
					m_hWheelExtra.setRenderingEnable(false);
					m_hWheelFrontLeft.setRenderingEnable(true);
					m_hWheelFrontRight.setRenderingEnable(true);
					m_hShadow.setRenderingEnable(true);
					m_hWheelRearLeft.setRenderingEnable(true);
					m_hWheelRearRight.setRenderingEnable(true);
					m_hChasis.setRenderingEnable(true);
					
				}
			}
		} else 
		if (iDistance<8) {
			if (m_iReplaceLevel!=2) {
				m_iReplaceLevel = 2;
				if (m_bRearView || bDrivingBackwards) {
					m_BikeDyn.setRenderingEnable(true);
					m_hChasisViewFront.setRenderingEnable(true);
					m_hBackHead[m_iRacer].setRenderingEnable(false);
					m_hFrontHead[m_iRacer].setRenderingEnable(true);
				} else {
					m_BikeDyn.setRenderingEnable(true);
					m_hChasisViewFront.setRenderingEnable(false);
					m_hBackHead[m_iRacer].setRenderingEnable(true);
					m_hFrontHead[m_iRacer].setRenderingEnable(false);
				}
				if (m_BikeDyn.isRenderingEnabled()) {
					m_h3DHead[m_iRacer].setRenderingEnable(false);		
					m_hWheelExtra.setRenderingEnable(false);
					m_hWheelFrontLeft.setRenderingEnable(true);
					m_hWheelFrontRight.setRenderingEnable(true);
					m_hShadow.setRenderingEnable(false);
					m_hWheelRearLeft.setRenderingEnable(true);
					m_hWheelRearRight.setRenderingEnable(true);
					m_hChasis.setRenderingEnable(true);
					
				}
			}
		} else
		if (iDistance<22) {
			if (m_iReplaceLevel!=3) {
				m_iReplaceLevel = 3;
				if (m_bRearView || bDrivingBackwards) {
					m_BikeDyn.setRenderingEnable(true);
					m_hChasisViewFront.setRenderingEnable(true);					
					m_hBackHead[m_iRacer].setRenderingEnable(false);
					m_hFrontHead[m_iRacer].setRenderingEnable(true);
				} else {
					m_BikeDyn.setRenderingEnable(true);
					m_hChasisViewFront.setRenderingEnable(false);					
					m_hBackHead[m_iRacer].setRenderingEnable(true);
					m_hFrontHead[m_iRacer].setRenderingEnable(false);
				}
				if (m_BikeDyn.isRenderingEnabled()) {
					m_h3DHead[m_iRacer].setRenderingEnable(false);		
					m_hWheelExtra.setRenderingEnable(false);
					m_hWheelFrontLeft.setRenderingEnable(false);
					m_hWheelFrontRight.setRenderingEnable(false);
					m_hShadow.setRenderingEnable(false);
					m_hWheelRearLeft.setRenderingEnable(false);
					m_hWheelRearRight.setRenderingEnable(false);
					m_hChasis.setRenderingEnable(true);
					
				}
			}
		} else
		if (iDistance<100) {
			if (m_iReplaceLevel!=4) {
				m_iReplaceLevel = 4;
				if (m_bRearView || bDrivingBackwards) {
					m_BikeDyn.setRenderingEnable(true);
					m_hBackHead[m_iRacer].setRenderingEnable(false);
					m_hFrontHead[m_iRacer].setRenderingEnable(true);
				} else {
					m_BikeDyn.setRenderingEnable(true);
					m_hBackHead[m_iRacer].setRenderingEnable(true);
					m_hFrontHead[m_iRacer].setRenderingEnable(false);
				}
				if (m_BikeDyn.isRenderingEnabled()) {
					m_hChasisViewFront.setRenderingEnable(false);					
					m_h3DHead[m_iRacer].setRenderingEnable(false);		
					m_hWheelExtra.setRenderingEnable(false);
					m_hWheelFrontLeft.setRenderingEnable(false);
					m_hWheelFrontRight.setRenderingEnable(false);
					m_hShadow.setRenderingEnable(false);
					m_hWheelRearLeft.setRenderingEnable(false);
					m_hWheelRearRight.setRenderingEnable(false);
					m_hChasis.setRenderingEnable(false);
				}
			}
		} else {
			// The farthest band just hides the root node and leaves child flags as they were, so
			// returning to a nearer band reapplies them.
			if (m_iReplaceLevel!=5) {
				m_iReplaceLevel = 5;
				m_BikeDyn.setRenderingEnable(false);
			}
		}
		if (m_iReplaceLevel != m_iReplaceLevelAnt) {
			m_iReplaceLevelAnt = m_iReplaceLevel;
		}
		// While rolling over and visible, the front chassis view is forced on, and in the two
		// nearest bands both flat heads are swapped for the 3D head.
		if (m_bRollingOver && m_BikeDyn.isRenderingEnabled() && m_iReplaceLevel < 5) {
			if (!m_hChasisViewFront.isRenderingEnabled()) m_hChasisViewFront.setRenderingEnable(true);
			if (m_iReplaceLevel<2 && !m_h3DHead[m_iRacer].isRenderingEnabled()) {
				m_hBackHead[m_iRacer].setRenderingEnable(false);
				m_hFrontHead[m_iRacer].setRenderingEnable(false);
				m_h3DHead[m_iRacer].setRenderingEnable(true);
			}
		}
	}

	/**
	 * Returns the car to its start: the yaw is pi/2 for sense 1 and 0 otherwise, and all speed
	 * terms are zeroed.
	 */
	void Reset() {
		super.Reset();
		m_OriYawAnt.angle = m_OriYaw.angle = (m_iSense==1) ? (0.5f*(float)Math.PI) : (0.0f);
		m_fSpeed = m_fSpeedAnt = m_fAcc = m_fAccAnt = m_fInc = 0.0f;
		m_iIndexSpeedPoint = 0;
		m_iIndexBezierPiece = 0;
		m_iStepBezierPiece = 0;
		// -1 makes the first simpleDyns call reload the step position and speed reference with the
		// current ability.
		m_iIndexSpeedPointAnt = m_iIndexBezierPieceAnt = m_iStepBezierPieceAnt = -1;
		m_fSpeedReference = 0.0f;
		m_CurrentBezierPiece = null;
		m_bIzqda = true;
		// The first reset takes the model's placed position as the start; later resets move the
		// model back to it.
		if (m_bFirst) {
			Symbian.transform_getPosition(m_BikeDyn, m_IniPos);
			swvVector3D.copyV(m_Pos, m_IniPos);
		} else {
			moveFreeTo(m_IniPos);
		}
		// Recalculates the pieces occupying moto's positions
		m_iIndexBezierPiece = m_Track.FindIndexPiece(m_BikeDyn);
		if(m_iIndexBezierPiece!=-1) {
			m_CurrentBezierPiece = m_Track.GetBezierPiece(m_iIndexBezierPiece);
			m_Track.FindIndexContiguousPieces(m_iIndexBezierPiece, m_iIndexPrevBezierPiece, m_iIndexNextBezierPiece);
			// Locate the step of the piece where the bike is
			m_iStepBezierPiece = m_CurrentBezierPiece.FindStep(m_BikeDyn);
		}
		//		Locamos el punto donde estoy del tramo de recta
		m_iIndexSpeedPoint = m_Track.FindIndexSpeedPoint(m_BikeDyn);
		// Targets the speed point after the one found, wrapping after the last: with 10 points, a
		// found index of 9 becomes 0.
		if (m_iIndexSpeedPoint == m_Track.GetNumberOfSpeedPoints()-1) {
			m_iIndexSpeedPoint = 0;
		} else {
			m_iIndexSpeedPoint++;
		}
		m_CurrentSpeedPoint = m_Track.GetSpeedPoint(m_iIndexSpeedPoint);
		m_CurrentSpeedPoint.GetPosition(m_SpeedRef);
		m_fSpeedReference = m_CurrentSpeedPoint.GetSpeed() * m_Ability;
		// El offset de avance dentro del trozo
		m_fOffsetStepBezierPiece = 0.0f;
		m_CurrentBezierPiece.GetPrecalPosition(m_iStepBezierPiece, m_VectorStepBezierPiece);
		// On the first reset, the coordinate along the track is snapped to the step position: y
		// for sense 0 and x for sense 1. The other coordinate stays as the lateral offset.
		if (m_bFirst) {
			if (m_iSense == 0) {
				m_IniPos.y = m_VectorStepBezierPiece.y;
			} else {
				m_IniPos.x = m_VectorStepBezierPiece.x;
			}
			Symbian.transform_setPosition(m_BikeDyn, m_IniPos);
			swvVector3D.copyV(m_Pos, m_IniPos);
		}
		Symbian.transform_setOrientation(m_BikeYaw, m_OriYaw);
		// Locamos la posición del coche respecto al carril
		if (m_iSense == 0) {
			swvVector3D.setV(m_DesplaIni, m_IniPos.x - m_VectorStepBezierPiece.x, 0.0f, 0.0f);
		} else {
			swvVector3D.setV(m_DesplaIni, m_IniPos.y - m_VectorStepBezierPiece.y, 0.0f, 0.0f);
		}
		swvVector3D.zeroV(m_DesplaProgress);
		m_HaveStopped = false;
		m_HaveFinishedRace = false;
		m_iRepLevelAnt = -1;
		m_iRepLevel = -1;
		m_bDemasidoCerca = false;
		// Later resets call makeMove so the model is placed on the track at once, not on the next
		// update.
		if (m_bFirst) {
			m_bFirst = false;
		} else {
			setFrame(SALTA, false);
			makeMove();
		}
		// Restored after m_fSpeedReference was computed above, which is why the -1 cached index is
		// needed to recompute it.
		m_Ability = m_InitialAbility;
		m_BikeDyn.setRenderingEnable(true);
		// -1 makes replacing(0) apply full detail even if the car was already in band 0.
		m_iReplaceLevelAnt = -1;
		m_iReplaceLevel = -1;
		// A racer index of -1 means no head arrays can be addressed yet, so visibility is left for
		// later.
		if (m_iRacer!=-1) replacing(0, false);
	}

	/**
	 * setOrientation takes degrees, so the radian yaw is scaled by MyMath.ONERAD_inv first.
	 */
	void updateBackHead(float ayawrad) {
		m_hBackHead[m_iRacer].setOrientation(ayawrad*MyMath.ONERAD_inv, 0.0f, 0.0f, 1.0f);
	}
	
	/**
	 * Updates only m_fSpeed and the speed-point index; position is advanced later in
	 * updateDynamics.
	 */
	void simpleDyns(float p_Time) {
		float fSpeedReference;
		float fDifVel;
		float fDifX;
		float fDifY;
		float fAcc = 0.0f;
		
		if (m_iStepBezierPieceAnt != m_iStepBezierPiece) {
			m_CurrentBezierPiece.GetPrecalPosition(m_iStepBezierPiece, m_VectorStepBezierPiece);
			m_iStepBezierPieceAnt = m_iStepBezierPiece;
		}
		if (m_iIndexSpeedPointAnt != m_iIndexSpeedPoint) {
			m_CurrentSpeedPoint.GetPosition(m_SpeedRef);
			m_fSpeedReference = m_CurrentSpeedPoint.GetSpeed() * m_Ability;
			m_iIndexSpeedPointAnt = m_iIndexSpeedPoint;
		}
		// Manhattan distance check; for example, a speed point at (10,5) and a step at (8,4.5)
		// give 2.5, which is under 3, so the next point is taken.
		fDifX = MyMath.fabs(m_SpeedRef.x - m_VectorStepBezierPiece.x);
		fDifY = MyMath.fabs(m_SpeedRef.y - m_VectorStepBezierPiece.y);
		if (fDifX + fDifY < DISTANCE_TO_SPEED_POINT) {
			// >= also wraps an index that is already past the end.
			if (m_iIndexSpeedPoint >= m_Track.GetNumberOfSpeedPoints() - 1) {
				m_iIndexSpeedPoint = 0;
			} else {
				m_iIndexSpeedPoint++;
			}
			// Only the point is swapped here; its position and speed reference reload on the next
			// call through the cached-index check.
			m_CurrentSpeedPoint = m_Track.GetSpeedPoint(m_iIndexSpeedPoint);
		}
		// Simple dyns
		if (!m_HaveFinishedRace) {
			if (m_bRollingOver) {
				// Mientras no haya rodado demasiado tiempo
				if ((m_iRaceTime-m_iRollingTime) < 2000) {
					// Freno
					m_bAccel = false;
					m_fSpeed -= p_Time*DEC_VELOCITY_HARD*5.0f;
					if (m_fSpeed < 0.0f) m_fSpeed = 0.0f;
					spin(m_iRaceTime-m_iRollingTime);
					MyMath.fabs(m_OriYaw.angle - m_fSpin*MyMath.ONERAD);
				} else {
					stopRollingOver();
				}
			} else if (m_bForceSpeed) {
				// No hacemos los dynamics
				m_bForceSpeed = false;
			} else {
				fSpeedReference = m_fSpeedReference;
				// A forced reference applies to this frame only, since the flag is cleared as soon
				// as it is read.
				if (m_bForceSpeedReference) {
					m_bForceSpeedReference = false;
					fSpeedReference = m_fForceSpeedReference;
				}
				fDifVel = MyMath.fabs(m_fSpeed - fSpeedReference);
				// A dead band of 1 around the target avoids oscillating; there is no clamp at the
				// target, so an overshoot is settled on later frames.
				if (fDifVel > 1.0f) {
					if (m_fSpeed < fSpeedReference) {
						// If the speed is low accelerates harder
						if (m_fSpeed < 10.0f) {
							if (m_fSpeed < 5.0f) {
								fAcc = (INC_VELOCITY*p_Time)*2.0f*m_Ability;
								m_fSpeed += fAcc;
							} else {
								fAcc = (INC_VELOCITY*p_Time)*1.5f*m_Ability;
								m_fSpeed += fAcc;
							}
						} else // If the speed is high accelerates more slowly
						if (m_fSpeed > 35.0f) {
							if (m_fSpeed > 50.0f) {
								fAcc = (INC_VELOCITY*p_Time)*0.65f*m_Ability;
								m_fSpeed += fAcc;
							} else {
								fAcc = (INC_VELOCITY*p_Time)*0.85f*m_Ability;
								m_fSpeed += fAcc;
							}
						} else
						{
							fAcc = (INC_VELOCITY*p_Time)*m_Ability;
							m_fSpeed += fAcc;
						}
						m_bAccel = true;
					} else {
						// Off accelerator
						m_bAccel = false;
						// If the speed differential is large decelerates harder
						if (fDifVel > 4.0f) {
							fAcc = (DEC_VELOCITY_HARD*p_Time);
							m_fSpeed -= fAcc;
						} else {
							fAcc = (DEC_VELOCITY_SOFT*p_Time);
							m_fSpeed -= fAcc;
						}
						// If goes backwards place it to zero
						if (m_fSpeed < 0.0f) m_fSpeed = 0.0f;
					}
				}
			}
		} else {
			// After finishing, the car coasts down at 0.02 per time unit; below 0.001 it is zeroed
			// and flagged stopped, which ends updateDynamics early.
			m_fSpeed -= p_Time * 0.02f;
			if (m_fSpeed < 0.001f) {
				m_Ability = 0.0f;
				m_fSpeedAnt = 0.0f;
				m_fSpeed = 0.0f;
				m_HaveStopped = true;
			}
		}
	}
	
	/**
	 * Order matters: the speed update, then the distance walk along the steps, then offset decay,
	 * placement and yaw. makeMove relies on posnext being set first.
	 */
	void updateDynamics(float p_Time, int p_iRaceTime) {
		float fIncYaw = 0.0f;
		float fDespla;
		m_iRaceTime = p_iRaceTime;
		// Simple dynamic model
		simpleDyns(p_Time);
		if (m_HaveStopped) return;
		// The frame time is scaled down so that fSpace = speed*p_Time/10000; for example, speed 40
		// and p_Time 50 give 0.2.
		p_Time /= 10000.0f;

		float fSpace = 0.0f;
    	if (m_fSpeed != 0.0f) fSpace = (m_fSpeed * p_Time);

	    float facumdist = 0.0f; 
	    float fdist = 0.0f;
	    float fleft = fSpace;
	    boolean bInside = false;			

		CBezierTrack aTrack = m_Track;
					    
	    // Calculates the displacement distance
	    facumdist = (1.0f - m_fOffsetStepBezierPiece) * m_CurrentBezierPiece.GetPrecalDistance(m_iStepBezierPiece);
	    while (facumdist < fSpace) { 
	        bInside = true;
	        if (m_iStepBezierPiece < m_CurrentBezierPiece.GetNumSteps()-1) {
            	m_iStepBezierPiece += 1;
	        } else {
				// Locate the index of the piece
				m_iStepBezierPiece = 0;			
				if (m_iIndexBezierPiece == aTrack.GetNumberOfPieces()-1) {
					m_iIndexBezierPiece = 0;
				} else {
					m_iIndexBezierPiece += 1;
				}
				m_CurrentBezierPiece = aTrack.GetBezierPiece(m_iIndexBezierPiece);	            
	        }
	        fdist = m_CurrentBezierPiece.GetPrecalDistance(m_iStepBezierPiece);
	        fleft = fSpace - facumdist;
	        facumdist += fdist;
	    }           
	    // fleft is how far into the final step the car ends; for example, offset 0.5 on a 0.2 step
	    // leaves 0.1, and fSpace 0.25 with a next step of 0.2 gives fleft 0.15 and offset 0.75.
	    if (bInside) {
			//				Hay que poner el offset correspondiente a fleft
	        m_fOffsetStepBezierPiece = fleft / fdist;
	    } else {
	        m_fOffsetStepBezierPiece += fSpace / m_CurrentBezierPiece.GetPrecalDistance(m_iStepBezierPiece);
	    }
	    // posnext is the start of the next step, which may be the first step of the next piece, or
	    // of piece 0 after the last piece.
	    if (m_iStepBezierPiece < m_CurrentBezierPiece.GetNumSteps() - 1) {
	        m_CurrentBezierPiece.GetPrecalPosition((m_iStepBezierPiece + 1), posnext);
	    } else {
	        if (m_iIndexBezierPiece >= aTrack.GetNumberOfPieces()-1) {
	            aTrack.GetBezierPiece(0).GetPrecalPosition(0, posnext);
	        } else {
	            aTrack.GetBezierPiece((m_iIndexBezierPiece + 1)).GetPrecalPosition(0, posnext);
	        }
	    }
		aTrack = null;
		// Reduce el desplazamiento lateral inicial
		if (m_DesplaIni.x != 0.0f) {
			float aFixed;
	        aFixed = ((m_fSpeed < 10.0f) ? 0.0f : (m_fSpeed - 10.0f)*FACTOR_DESPLAX_LOWSPEED*p_Time);
	        if (m_DesplaIni.x < 0.0f) aFixed = -aFixed;
	        fDespla = MyMath.fabs(m_DesplaIni.x);
			if (fDespla > .06f) {
				if (aFixed < 0.0f) { if (aFixed < -0.03f) aFixed = -0.03f; } else if (aFixed > 0.03f) aFixed = 0.03f;
				m_DesplaIni.x -= aFixed;
			} else if (fDespla > .04f) {                          
					aFixed *= 0.5f;
					if (aFixed < 0.0f) { if (aFixed < -0.02f) aFixed = -0.02f; } else if (aFixed > 0.02f) aFixed = 0.02f;
					m_DesplaIni.x -= aFixed;
			} else {
				m_DesplaIni.x *= .5f;
			}
			// The test uses the magnitude from before this frame's change, so a small offset
			// halves once more before it snaps to zero.
			if (fDespla < .001f) m_DesplaIni.x = 0.0f;
		}

		makeMove();

		// Passes the final placed x,y, taken after makeMove, to the control-point update.
		float vXY[] = m_float2Temp;
		vXY[0] = m_WorkT.x;
		vXY[1] = m_WorkT.y;
		calculateNextControlPoint(vXY);
		
		// Rotación en Yaw del coche
		fIncYaw = m_DesplaTotal.x*0.0625f;

        float fRoll = 0.0f;
        
        m_OriYaw.angle = m_CurrentBezierPiece.GetPrecalYaw10(m_iStepBezierPiece) + (fIncYaw);
	
		// Smooth the yaw with the previous one
		if (Symbian.fu_same_sign(m_OriYaw.angle, m_OriYawAnt.angle)) {
			m_OriYaw.angle = (m_OriYaw.angle + (m_OriYawAnt.angle)) * 0.5f;
		}

		// The yaw change picks a sprite frame: it is clamped to ±0.25, and at the clamp the
		// previous frame is kept. Above 0.01, frame = 5*|change|/0.045 capped at 5, so 0.02 gives
		// frame 2, and a positive change flips it.
		float fYaw = m_OriYaw.angle - (m_OriYawAnt.angle);
		fYaw = (fYaw >  0.25f) ?  0.25f : ( (fYaw < -0.25f) ? -0.25f : fYaw);
		float fYawAbs = MyMath.fabs(fYaw);
		int iFrame = 0;
		boolean aFlip = false;
		if (fYawAbs>=0.25f) {
			iFrame = m_iFrame;
		} else {
			if (fYawAbs>0.01f) {
				iFrame = (int)(5.0f*fYawAbs/0.045f);
				if (iFrame>5) iFrame = 5;
				if (fYaw>0.0f) aFlip = true;
			}
			// A forced sprite is a one-shot flag that skips setFrame for this frame.
			if (!m_bForceSprite) {
				setFrame(iFrame, aFlip);
			} else {
				m_bForceSprite = false;
				m_iFrame = 5;
			}
			m_iFrame = iFrame;
		}
		Symbian.transform_setOrientation(m_BikeYaw, m_OriYaw);
	    // The yaw, acceleration and speed are kept as the previous-frame values for the next
	    // call's smoothing.
	    m_OriYawAnt.angle = m_OriYaw.angle;
	    m_bAvoiding = false;
	    m_fAccAnt = m_fAcc;
	    m_fSpeedAnt = m_fSpeed;
	}
	
	/**
	 * Places the model in two moves: first at the point interpolated between the current step and
	 * posnext by the offset, at the start height. Then the lateral offset is rotated by the
	 * yaw-to-dynamics transform and added to m_Pos.
	 */
	void makeMove() {
		m_CurrentBezierPiece.GetPrecalPosition(m_iStepBezierPiece, pos);
	
	    pos.x = pos.x + ((posnext.x - pos.x) * m_fOffsetStepBezierPiece);
	    pos.y = pos.y + ((posnext.y - pos.y) * m_fOffsetStepBezierPiece);
	    pos.z = m_IniPos.z;	    
	    
	    moveFreeTo(pos);
	    m_DesplaTotal.x = m_DesplaIni.x + m_DesplaProgress.x;
	    m_DesplaTotal.y = m_DesplaIni.y + m_DesplaProgress.y; 
	    m_DesplaTotal.z = 0.0f;
	    Transform nT = m_tempTransform;
	    m_BikeYaw.getTransformTo(m_BikeDyn, nT);
	    float[] v4 = m_v4;
	    v4[0] = m_DesplaTotal.x;
	    v4[1] = m_DesplaTotal.y;
	    v4[2] = 0.0f;
	    // w = 0 makes the transform rotate the offset as a direction, without adding any
	    // translation.
	    v4[3] = 0.0f;
		nT.transform(v4);
		m_WorkT.x = m_Pos.x+v4[0];
	    m_WorkT.y = m_Pos.y+v4[1];
	    m_WorkT.z = m_IniPos.z;
	    moveFreeTo(m_WorkT);	    
	}
	
    float getProgressDisplacementX() {
    	return m_DesplaProgress.x;
    }
    void setProgressDisplacementX(float fx) {
	    m_DesplaProgress.x = fx;
    }
    void setAbility(float p_a) {
    	m_Ability = p_a;
    }
    float getAbility() {
    	return m_Ability;
    }
    
    /**
     * Sets both the current and the initial ability, since Reset copies the initial value back
     * into the current one.
     */
    void setInitialAbility(float p_a, float p_b, float p_c) {
    	m_Ability = p_a;
    	m_InitialAbility = p_a;
    	m_IncAbility = p_b;
    	m_DecAbility = p_c;
    }
    float getInitialAbility() {
    	return m_InitialAbility;
    }    
    float getIncAbility() {
    	return m_IncAbility;
    }
    float getDecAbility() {
    	return m_DecAbility;
    }    
	
    void setDebug(boolean aD) {
    	m_bDebug = aD;
    }
    
    /**
     * Drops references, including the shared sprite image, before the base cleanup; the instance
     * is unusable afterwards.
     */
    void destroy() {
    	m_trackWorld = null;
    	m_OriYawAnt = null;
    	m_iIndexNextBezierPiece = null;
    	m_iIndexPrevBezierPiece = null;
    	m_CurrentBezierPiece = null;
    	m_WorkT = null;
    	posnext = null;
    	pos = null;
    	m_VectorStepBezierPiece = null;
    	m_SpeedRef = null;    	
    	m_DesplaTotal = null;
    	m_DesplaProgress = null;
    	m_DesplaIni = null;
    	m_float2Temp = null;
    	imBikeShots = null;
    	super.destroy();
    }
    
    
	private void setFrame(int iFrame, boolean flip) {
	}    
	
	
    /**
     * Renders six views of the model, turning aModelRot 8 degrees about Y before each view after
     * the first. Each 60x52 frame is copied into its slot of one RGBA buffer, giving an image 52*6
     * = 312 pixels tall.
     */
    private Image2D createBikeShots(Group aModel, Group aModelRot) {
        Transform originTransform = new Transform();
    	originTransform.setIdentity();
        Transform cameraTransform = new Transform();
        cameraTransform.setIdentity();
		// z up at -z (z down at +z) and y up at y. ok
		cameraTransform.postTranslate(INITIAL_OFFSETX, -0.559f, 0.120400004f);
		cameraTransform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);		
		aModelRot.setOrientation(0.0f, 0, 1, 0);
    	Camera cam = new Camera();
    	cam.setPerspective(FOVY, (float)SPRITE_WIDTH/(float)SPRITE_HEIGHT, NEARCLIP, FARCLIP);
        Background bg = new Background();
        // The background colour fills every pixel the model does not cover; imageToByteArray later
        // turns pixels equal to the top-left one transparent.
        bg.setColor(0x00ff00ff);
		
        Image im = Image.createImage(SPRITE_WIDTH, SPRITE_HEIGHT);
	    Graphics3D g3D = Graphics3D.getInstance();
		Graphics g = im.getGraphics();
    	int[] idata = new int[SPRITE_WIDTH*SPRITE_HEIGHT];
    	byte[] bdata = new byte[SPRITE_WIDTH*SPRITE_HEIGHT*4*SPRITE_NUMSHOTS];
    	for (int i=0;i<SPRITE_NUMSHOTS;i++) {
        	if (i!=0) aModelRot.postRotate(SPRITE_ANGLEBETWEENSHOTSFLOAT, 0.0f, 1.0f, 0.0f);

			g3D.bindTarget(g);
        	g3D.clear(bg);
        	g3D.resetLights();
            g3D.setViewport(0, 0, SPRITE_WIDTH, SPRITE_HEIGHT);
            g3D.setCamera(cam, cameraTransform);
	
		    // releaseTarget in finally keeps the Graphics3D singleton unbound even if rendering
		    // throws.
		    try {
            	g3D.render(aModel, originTransform);
        	} finally {
            	// calling the following code in a finally block ensures that
            	// the graphics object is left in a usable state even if an
            	// exception is thrown.
            	g3D.releaseTarget();
            }
    		im.getRGB(idata, 0, SPRITE_WIDTH, 0, 0, SPRITE_WIDTH, SPRITE_HEIGHT);
    		// Each shot's byte offset is 60*52*4*i = 12480*i, so shot i occupies rows 52*i to
    		// 52*i+51.
    		imageToByteArray(idata, bdata, SPRITE_WIDTH*SPRITE_HEIGHT*4*i);
        }
        // Turns the rotated group back to its starting orientation, so the shots do not change how
        // the model is drawn afterwards.
        aModelRot.setOrientation(0.0f, 0, 1, 0);
		idata = null;
		g = null;
    	bg = null;
    	cam = null;
    	cameraTransform = null;
    	originTransform = null;
    	g3D = null;
      
        Image2D im2d = new Image2D(Image2D.RGBA, SPRITE_WIDTH, SPRITE_HEIGHT*SPRITE_NUMSHOTS, bdata);
        bdata = null;
        return im2d;
    }    
    


    /**
     * Converts packed RGB ints to RGBA bytes, four bytes per pixel in row order from the given
     * offset. Any pixel equal to the first one, which is the top-left background pixel, becomes
     * fully transparent; every other pixel keeps its colour at alpha 255.
     */
    private void imageToByteArray(int[] idata, byte[] bdata, int offset) {
    	// OJO!!! Itera sobre las columnas primero y las filas sólo en nivel superior
    	for (int j=0, k=j*SPRITE_WIDTH, l=offset; j<SPRITE_HEIGHT; j++)
			for (int i=0;i<SPRITE_WIDTH; i++, k++, l+=4) {
				if (idata[k]==idata[0]) {
					bdata[l] = 0;
					bdata[l+1] = 0;
					bdata[l+2] = 0;
					bdata[l+3] = 0;					
				} else {
					bdata[l] = (byte) ((idata[k]&0xff0000)>>16);
					bdata[l+1] = (byte) ((idata[k]&0xff00)>>8);
					bdata[l+2] = (byte) (idata[k]&0xff);
					bdata[l+3] = (byte) (0xff);
				}
    		}
	}
    
}

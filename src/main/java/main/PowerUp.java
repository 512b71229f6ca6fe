/*
 * Places and removes the track's pickups and runs the rocket and oil effects of a race.
 * Construction reads the track's pickup home positions, then loads the pickup and effect models
 * into the world, all hidden. reset empties every slot and calls fillup, which puts random home
 * positions into up to five slots, each a rocket or oil. update runs each frame: it copies car
 * positions into m_vfTargetPos, shows rockets near car 0, now and then refills an empty slot, and
 * advances flying rockets and oil stains, which read those positions. pickUp frees the slot a car
 * reaches and returns its kind, and notify reports changed slots to a Window.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public class PowerUp
{
	private static final boolean TRAZA3D = false; 

	/**
	 * Speed a car other than the one that dropped a stain must exceed for the stain to roll it
	 * over.
	 */
	private static final float MINIMUN_AI_SPEED_TO_OIL_SPOIL  = 16.66f;
	private static final float ROCKET_POSZ				= 0.1f;
	/**
	 * Race-time milliseconds a thrown stain lasts.
	 */
	private static final int   TIME_OIL_EXPIRATE		= 30000;
	/**
	 * Race-time milliseconds a rocket launched without impact flies before it finishes.
	 */
	private static final int   TIME_FLYING_ROCKET		= 2500;
	/**
	 * Manhattan distance (|dx| + |dy|) within which a stain rolls a car over.
	 */
	private static final float DISTANCE_FOR_OIL			= 0.45f;
	/**
	 * A stain is drawn only while car 0 is within this Manhattan distance of it.
	 */
	private static final float DISTANCE_TO_RENDER_OIL	= 15.0f;
	private static final int   MAX_OIL_STAINS			= 3;
	/**
	 * Marks an unused entry in m_IndexActiveHomePowerUps and m_IndexPowerUps3D.
	 */
	private static final int   EMPTY_SLOT 				= -1;
	/**
	 * Equal to Integer.MIN_VALUE, so it can never match a slot index 0 to 4.
	 */
	private static final int   NO_FREE_SLOT 			= 0x80000000;

	/**
	 * Kind codes kept in m_iKind and returned by pickUp; NONE means nothing was taken.
	 */
	public static final int ROCKET						= 1;
	public static final int NONE  						= 0;
	public static final int OIL  						= -1;

	public static final float ROCKET_DISTANCE			= 700.0f;
	public static final float ROCKET_DISTANCE_INV       = 1.0f/ROCKET_DISTANCE;
	public static final int   MAX_ACTIVE_POWERUPS      = 5;
	public static final float DISTANCE_TO_GET_POWERUP	= 0.5f;


	private static final boolean  CREATE_POWERUP_FILE = false;
	private static final String   HEADER             = "__info__";
	private static final String   FILE_POWERUP_INFO  = "powerupinfo";

	/**
	 * Flattened home positions: pickup i has x at 2*i and y at 2*i+1.
	 */
	private float m_HomePowerupPos[] = null;
	private int  m_iNumPowerUps = 0;

	/**
	 * Home index of the last pickup taken, or -1 after fillup; update will not respawn at that
	 * index.
	 */
	private int   m_iLastIndexPickedUp;

	/**
	 * Set whenever slot contents change; notify clears it after reporting.
	 */
	private boolean m_bNotify;
	private int[]  m_IndexActiveHomePowerUps = new int[MAX_ACTIVE_POWERUPS]; //Array con los indices de los powerups de cada casa que se renderizan 
	private int[]  m_IndexPowerUps3D         = new int[MAX_ACTIVE_POWERUPS]; //array con los indices de los mesh que se renderizan en cada slot

	private int[]  m_iKind = new int[MAX_ACTIVE_POWERUPS];	//Tipo de cada PowerUp que se está renderizando
	/**
	 * Counts from the last update call; addPowerUpInActivePowerUpListStep1 reads the oil count to
	 * cap oil.
	 */
	private int    m_iCountOilPUP;
	private int    m_iCountRocketPUP;

	private World m_world;
	private float    m_fPosition[]   = new float[3];
	private float    m_fPos2D[] = new float[2];

	private Node  m_TrackWorld;
	/**
	 * One rocket and one oil pickup model per slot, one rocket effect per car, and one oil effect
	 * per stain slot.
	 */
	private Node[] m_Oil;
	private Node[] m_Rocket;
	private Node[] m_RocketFX;
	private Node[] m_OilFX;

	private CCarBase[] m_Car;
	/**
	 * x,y of each car written by update; eight floats hold four cars.
	 */
	private float[] m_vfTargetPos = new float[8];
	/**
	 * Number of cars update and the stains process; stays 0 until setTotalCars.
	 */
	private int     m_iLastCar;

	private float[]         m_fWork          = new float[2];
	private ThrownOil[]    m_vThrownOils    = new ThrownOil[MAX_OIL_STAINS];
	/**
	 * Indexed by the source car, so each car has one entry for a rocket in flight.
	 */
	private FlyingRocket[] m_vRocketsInFly  = new FlyingRocket[TData.MAX_CARS];

	/**
	 * Throws NullPointerException if model setup returns false. If the track node is not found, no
	 * positions or models are loaded; the node is only checked for presence and then released.
	 */
	PowerUp(Node p_World, TRaceInfo p_RaceInfo, CCarBase aCar[]) throws NullPointerException
	{
		m_world = (World)p_World;
		m_TrackWorld = (Node)Symbian.wworld_findNode(m_world, p_RaceInfo.iIDTrack);
		m_Car = aCar;
		m_iLastCar = 0;

		if (m_TrackWorld != null)
		{
			if (!extractPowerUps(p_RaceInfo.iTrack))
			{
				throw new NullPointerException();
			}

			// No me hace falta tener el contenedor del track

			m_TrackWorld = null;
		}
	}

	/**
	 * Reads "/powerupinfo<track>.db", for example "/powerupinfo2.db" for track 2: after the
	 * header, an int count, then that many x,y float pairs.
	 */
	private void loadPowerUps(int p_iTrack) throws IOException
	{
		DataInputStream input = new DataInputStream(TData.GetCanvas().getClass().getResourceAsStream("/" + FILE_POWERUP_INFO + p_iTrack + ".db"));

		Utils.MovePastHeader(input, HEADER);

		// Leemos todos los powerups del track
		m_iNumPowerUps = input.readInt();
		m_HomePowerupPos = new float[m_iNumPowerUps * 2];
		for (int i = 0; i < m_iNumPowerUps; i++)
		{
			m_HomePowerupPos[i << 1] 		 = input.readFloat(); // m_fX ;
			m_HomePowerupPos[(i << 1) + 1] = input.readFloat(); // m_fY ;
		}

		input.close();
	}

	/**
	 * Writes the same layout (header, count, position pairs) to a record store named
	 * powerupinfo<track>.
	 */
	private void savePowerUps(int p_iTrack) throws IOException
	{
		ByteBufferedRMSManager mRMS = new ByteBufferedRMSManager(FILE_POWERUP_INFO + p_iTrack,true,true);
		mRMS.addString(HEADER);
		mRMS.addInt(m_iNumPowerUps);
		mRMS.addFloatArray(m_HomePowerupPos,false);
	    mRMS.flush();
	}

	/**
	 * Loads positions, ignoring IO errors, which leaves the count at 0 and the positions null.
	 * Each model kind is loaded once into index 0, and the other indices are duplicates passed to
	 * Platform.DuplicateMeshes. Every node is added to the world hidden.
	 */
	private boolean extractPowerUps(int p_iTrack)
	{
		try
		{
			loadPowerUps(p_iTrack);
		}
		catch(IOException e)
		{
		}

		int iIndex;

		m_Rocket = new Node[MAX_ACTIVE_POWERUPS];
		m_Oil    = new Node[MAX_ACTIVE_POWERUPS];
		m_RocketFX = new Node[TData.MAX_CARS]; 
		m_OilFX    = new Node[MAX_OIL_STAINS]; 

		for (iIndex=0; iIndex<MAX_ACTIVE_POWERUPS; iIndex++)
		{
			if (iIndex==0)
			{
				m_Rocket[0] = (Node)Utils.LoadScene("/rocket");
				m_Oil[0] = (Node)Utils.LoadScene("/oil");
			}
			else
			{
				m_Rocket[iIndex] = (Node) m_Rocket[0].duplicate();	
				m_Oil[iIndex] = (Node) m_Oil[0].duplicate();

				Platform.DuplicateMeshes(m_Rocket[iIndex]);
				Platform.DuplicateMeshes(m_Oil[iIndex]);
			}
			m_world.addChild(m_Rocket[iIndex]);
			m_world.addChild(m_Oil[iIndex]);

			// Hidden until addPowerUpInActivePowerUpList places a pickup in this slot.
			m_Rocket[iIndex].setRenderingEnable(false);
			m_Oil[iIndex].setRenderingEnable(false);
		}

		int iNumberVisualEffects=TData.MAX_CARS;
		for (iIndex=0; iIndex<iNumberVisualEffects; iIndex++)
		{
			if (iIndex==0)
			{
				m_RocketFX[0] = (Node)Utils.LoadScene("/rocket_fx");
			}
			else
			{
				m_RocketFX[iIndex] = (Node) m_RocketFX[0].duplicate();
				Platform.DuplicateMeshes(m_RocketFX[iIndex]);
			}
			m_world.addChild(m_RocketFX[iIndex]);
			m_RocketFX[iIndex].setRenderingEnable(false);
		}

		iNumberVisualEffects=MAX_OIL_STAINS;
		for (iIndex=0; iIndex<iNumberVisualEffects; iIndex++)
		{
			if (iIndex==0)
			{
				m_OilFX[0] = (Node)Utils.LoadScene("/oil_fx");
			}
			else
			{
				m_OilFX[iIndex] = (Node) m_OilFX[0].duplicate();
				Platform.DuplicateMeshes(m_OilFX[iIndex]);
			}
			m_world.addChild(m_OilFX[iIndex]);
			m_OilFX[iIndex].setRenderingEnable(false);
		}

		boolean bAllRight = true;
		if ( (m_Rocket==null) || (m_Oil==null) || (m_RocketFX==null) || (m_OilFX==null)) bAllRight = false;		

		return bAllRight;
	}

	/**
	 * Hides nothing but detaches every model from the world and clears the arrays; after this the
	 * object must not be updated, reset or notified.
	 */
	void destroy()
	{
		m_HomePowerupPos = null;
		m_IndexActiveHomePowerUps = null;
		m_IndexPowerUps3D = null;
		m_TrackWorld = null;

		int i;

		for (i=0; i<TData.MAX_CARS; i++)
		{
			if (m_vRocketsInFly[i]!=null)
			{
				m_vRocketsInFly[i].destroy();
				m_vRocketsInFly[i] = null;
			}
			Platform.RemoveDuplicatedMeshes(m_RocketFX[i]);
			m_world.removeChild(m_RocketFX[i]);
			m_RocketFX[i] = null;
		}

		for (i=0; i<MAX_OIL_STAINS; i++)
		{
			if (m_vThrownOils[i]!=null)
			{
				m_vThrownOils[i].destroy();
				m_vThrownOils[i] = null;
			}
			Platform.RemoveDuplicatedMeshes(m_OilFX[i]);
			m_world.removeChild(m_OilFX[i]);
			m_OilFX[i] = null;
		}
		for (i=0; i<MAX_ACTIVE_POWERUPS; i++)
		{
			Platform.RemoveDuplicatedMeshes(m_Rocket[i]);
			Platform.RemoveDuplicatedMeshes(m_Oil[i]);
			m_world.removeChild(m_Rocket[i]);
			m_world.removeChild(m_Oil[i]);
			m_Rocket[i] = null;
			m_Oil[i] = null;
		}

		m_world = null;
		m_Car = null;
	}

	/**
	 * Scans slots in order and takes the first pickup whose |dx| + |dy| from (pX, pY) is below
	 * pDistance. Example: car at (3, 4), pickup at (3.2, 4.1), so 0.3 < 0.5 and it is taken.
	 * Returns NONE (0) when none qualifies.
	 */
	int pickUp(float pX, float pY, float pDistance)
	{
		// Returns the kind of the picked up powerup

		int i;
		int iTipo=0;
		int aindex;
		float fDifX,fDifY;
		Node aPowerUp;

		for (i=0;i<MAX_ACTIVE_POWERUPS;i++)
		{
			aindex = m_IndexActiveHomePowerUps[i];
			if (aindex != EMPTY_SLOT)
			{
				// Optimizamos para que coja solo los powerups de la pista y esten a menos de 10 de distancia.
				fDifX = MyMath.fabs(pX - m_HomePowerupPos[aindex << 1]);
				// Cheap rejection: a pickup more than 10 away on either axis is skipped before the
				// sum is formed.
				if (fDifX>10.0f) continue;
				fDifY = MyMath.fabs(pY - m_HomePowerupPos[(aindex << 1) + 1]);
				if (fDifY>10.0f) continue;

				if (fDifX + fDifY < pDistance)
				{
					iTipo = m_iKind[i];
					aPowerUp = m_iKind[i] == ROCKET ? m_Rocket[i] : m_Oil[i];
					aPowerUp.setRenderingEnable(false);
					aPowerUp = null;

					// Freeing the slot lets update respawn into it; m_bNotify makes the next
					// notify clear this slot in the Window.
					m_IndexPowerUps3D[i] = m_IndexActiveHomePowerUps[i] = EMPTY_SLOT;
					m_iLastIndexPickedUp = aindex;
					m_bNotify = true;

					// Solo cogemos un powerup por llamada
					break;
				}
			}
		}
		return iTipo;
	}

	/**
	 * Linear scan; used to keep one home position from being active in two slots at once.
	 */
	private boolean existsInActivePowerUpList(int p_iValue)
	{
		int  idx;
		boolean bExists = false;
		int[] aIndexAHPUPs = m_IndexActiveHomePowerUps;

		for (idx=0; idx<MAX_ACTIVE_POWERUPS; idx++)
		{	
			if (aIndexAHPUPs[idx] == p_iValue)
			{
				bExists = true;
				break;
			}
		}
		return bExists;
	}

	/**
	 * The caller must pass a slot in 0 to 4 and a valid home index. The model chosen by kind is
	 * moved to that home position at z 0 and shown.
	 */
	private void addPowerUpInActivePowerUpList(int p_iIndex, int p_iValue, int p_iKind)
	{
		Node aPowerUp;

		// añadimos el indice en la posicion idx a la lista.
		m_IndexActiveHomePowerUps[p_iIndex] = p_iValue;
		m_iKind[p_iIndex] = p_iKind;

		aPowerUp = m_iKind[p_iIndex] == ROCKET ? m_Rocket[p_iIndex] : m_Oil[p_iIndex];
		m_IndexPowerUps3D[p_iIndex] = p_iValue;

		aPowerUp.setTranslation(m_HomePowerupPos[p_iValue << 1], m_HomePowerupPos[(p_iValue << 1) + 1], 0.0f);
		aPowerUp.setRenderingEnable(true);
 
		show();

		m_bNotify = true;
 	}

	private void removeIndexFromActivePowerUpList(int p_iIndex)
	{
		m_IndexActiveHomePowerUps[p_iIndex] = EMPTY_SLOT;
	}

	/**
	 * Returns the lowest empty slot, or NO_FREE_SLOT when all five are taken.
	 */
	private int freeSlotInActivePowerUpList()
	{
		int[] aIndexAHPUPs;
		int  idx;
		int iMyIndex=NO_FREE_SLOT;

		aIndexAHPUPs = m_IndexActiveHomePowerUps;
		for (idx=0;idx<MAX_ACTIVE_POWERUPS;idx++)
		{
			if (aIndexAHPUPs[idx] == EMPTY_SLOT)
			{
				iMyIndex = idx;
				break;
			}
		}
		return iMyIndex;
	}

	/**
	 * Draws five random home indices with abs(nextInt() % count). For example, -13 with five
	 * positions gives -3, then 3. Duplicates and blocked oil draws are dropped, so fewer than five
	 * slots may fill. The count must be above zero, because a remainder by zero throws
	 * ArithmeticException.
	 */
	private void fillup()
	{
		int iIndex;
		int iIndexHomePowerUp;
		int iFreeIndex;

		m_iLastIndexPickedUp = -1;

		for (iIndex=0; iIndex<MAX_ACTIVE_POWERUPS; iIndex++)
		{
			// Añadimos un powerUp
			iIndexHomePowerUp = Math.abs((Utils.m_Random.nextInt() % m_iNumPowerUps));
			
			iFreeIndex = freeSlotInActivePowerUpList();
			if (iFreeIndex!=NO_FREE_SLOT)
			{
				addPowerUpInActivePowerUpListStep1(iFreeIndex,iIndexHomePowerUp);
			}
		}
	}

	/**
	 * Hides every pickup model and effect, empties the slots, sets kinds to Integer.MIN_VALUE,
	 * drops all stains and rockets, and then refills through fillup.
	 */
	void reset()
	{
		// Reset all
		int i;

		for (i=0; i<MAX_ACTIVE_POWERUPS; i++)
		{
			if (m_Rocket[i]!=null)
			{
				if (m_Rocket[i].isRenderingEnabled()==true)
				{
					m_Rocket[i].setRenderingEnable(false);
				}
			}
			if (m_Oil[i]!=null)
			{
				if (m_Oil[i].isRenderingEnabled()==true)
				{
					m_Oil[i].setRenderingEnable(false);
				}
			}

			m_IndexPowerUps3D[i] = m_IndexActiveHomePowerUps[i] = EMPTY_SLOT;
			m_iKind[i] = Integer.MIN_VALUE;
		}

		for (i=0; i<MAX_OIL_STAINS; i++)
		{
			if (m_OilFX[i].isRenderingEnabled()==true)
			{
				m_OilFX[i].setRenderingEnable(false);
			}
			m_vThrownOils[i] = null;
		}

		for (i=0; i<TData.MAX_CARS; i++)
		{
			if (m_RocketFX[i].isRenderingEnabled()==true)
			{
				m_RocketFX[i].setRenderingEnable(false);
			}
			m_vRocketsInFly[i] = null;
		}

		fillup();
	}

	void show()
	{
		int i;
		int[] aIndexAHPUPs;

		aIndexAHPUPs = m_IndexActiveHomePowerUps;
		for (i=0; i<MAX_ACTIVE_POWERUPS; i++)
		{
			if (aIndexAHPUPs[i]!=EMPTY_SLOT)
			{
			}
		}
	}

	/**
	 * Does nothing if the home index is already active. nextInt(11) yields 0 to 10: 4 to 10 (7 in
	 * 11) gives a rocket, 0 to 3 gives oil. Oil is added only while live stains plus oil pickups
	 * from the last update are below three. For example, 2 stains and 1 oil pickup make 3, so the
	 * slot stays empty.
	 */
	void addPowerUpInActivePowerUpListStep1(int aFree,int aHomePUP)
	{
		if (!existsInActivePowerUpList(aHomePUP))
		{
			int aiKind;
			int iCount = 0;

			aiKind = (Utils.m_Random.nextInt(11)>3 ? ROCKET : OIL);

			if (aiKind==OIL)
			{
				for (int i=0;i<MAX_OIL_STAINS;i++)
				{
					if(m_vThrownOils[i]!=null) iCount++;
				}
				if (iCount+m_iCountOilPUP<MAX_OIL_STAINS)
				{
					addPowerUpInActivePowerUpList(aFree,aHomePUP,aiKind);
				}
			}
			else
			{
				addPowerUpInActivePowerUpList(aFree,aHomePUP,aiKind);
			}
		}
	}

	void update(int iRaceTime)
	{
		float[] vfTargetPos = m_vfTargetPos;
		CCarBase[] aCar = m_Car;
		float[] aWork = m_fWork;
		int i;

		// Positions are refreshed first, because the stain updates below read m_vfTargetPos.
		for (i=0; i<m_iLastCar; i++)
		{
			aCar[i].getPosXY(aWork);
			vfTargetPos[i<<1] = aWork[0];
			vfTargetPos[(i<<1)+1] = aWork[1];
		}

		// Rebuilt on every call from the occupied slots.
		m_iCountOilPUP = m_iCountRocketPUP = 0;

		int[] aIndexAHPUPs = m_IndexActiveHomePowerUps;
		int aiIndexKind[] = m_iKind;
		int iFreeIndex = NO_FREE_SLOT;
		for (i=0; i<MAX_ACTIVE_POWERUPS; i++)
		{
			if (aIndexAHPUPs[i] != EMPTY_SLOT) 
			{
				// ¿Está el slot ocupado?
				if (aiIndexKind[i]==ROCKET)
				{
					// Rocket models within Manhattan distance 8 of car 0 are shown and farther
					// ones hidden; oil models keep the visibility set when they were added.
					if (MyMath.fabs(vfTargetPos[0]-m_HomePowerupPos[aIndexAHPUPs[i] << 1]) + 
					    MyMath.fabs(vfTargetPos[1]-m_HomePowerupPos[(aIndexAHPUPs[i] << 1) + 1]) < 8.0f)
					{
						if (!m_Rocket[i].isRenderingEnabled())
						{
							m_Rocket[i].setRenderingEnable(true);
						}
					}
					else
					{
						if (m_Rocket[i].isRenderingEnabled())
						{
							m_Rocket[i].setRenderingEnable(false);
						}
					}
					m_iCountRocketPUP++; 
				}
				else
				{
					m_iCountOilPUP++; 
				}
			} // ¿Está el slot vacio?
			else 
			{
				// After the loop this holds the highest empty slot, which is the one refilled.
				iFreeIndex = i;
			}
		}

		if (iFreeIndex != NO_FREE_SLOT) 
		{
			//Comprobamos si tenemos que añadir alguno
			if (m_iCountRocketPUP + m_iCountOilPUP < MAX_ACTIVE_POWERUPS)
			{
				// True when the low four bits equal 7, about once in 16 calls.
				if ((Utils.m_Random.nextInt() & 0xF) == 7)
				{
					// Añadimos un powerUp cada X tiempo
					int iIndexHomePowerUp = Math.abs((Utils.m_Random.nextInt() % m_iNumPowerUps));
					if(m_iLastIndexPickedUp!=iIndexHomePowerUp) addPowerUpInActivePowerUpListStep1(iFreeIndex,iIndexHomePowerUp);
				}
			}
		}

		// Flying rockets 
		FlyingRocket[] aRocketsInFly = m_vRocketsInFly;
		// Finished rockets are destroyed, which hides their effect and calls the source car's
		// finishRocket, and their entry is cleared; the rest are advanced.
		i = TData.MAX_CARS;
		int c = 0;
		while (--i >= 0)
		{
			if (aRocketsInFly[i]!=null)
			{
				if (aRocketsInFly[i].finished())
				{
					aRocketsInFly[i].destroy();
					aRocketsInFly[i] = null;
				}
				else
				{
					aRocketsInFly[i].update(iRaceTime);
					c++;
				}
			}
		}

		// Thrown oils
		ThrownOil[] aThrowOils = m_vThrownOils;
		c = 0;
		i = MAX_OIL_STAINS;
		while (--i >= 0)
		{
			if (aThrowOils[i]!=null)
			{
				if (aThrowOils[i].finished())
				{
					aThrowOils[i].destroy();
					aThrowOils[i] = null;
				}
				else
				{
					aThrowOils[i].update(iRaceTime);
					c++;
				}
			}
		}
	}

	/**
	 * Runs only after a change. It sends each occupied slot's position and kind and clears each
	 * empty slot, reusing m_fPos2D for every call.
	 */
	void notify(Window pWindow)
	{
		if (m_bNotify)
		{
			m_bNotify = false;	
			
			int i;
			int aIndex;

			for (i=0;i<MAX_ACTIVE_POWERUPS;i++)
			{
				aIndex = m_IndexActiveHomePowerUps[i];
				if (aIndex != EMPTY_SLOT)
				{
					m_fPos2D[0] = m_HomePowerupPos[aIndex << 1];
					m_fPos2D[1] = m_HomePowerupPos[(aIndex << 1) + 1];
					pWindow.setPowerUp(i,m_fPos2D,m_iKind[i]);
				}
				else
				{
					pWindow.clearPowerUp(i);
				}
			}
		}
	}

	/**
	 * The rocket is stored under its source car, so it uses that car's m_RocketFX node and
	 * replaces any earlier reference there.
	 */
	public void launchRocket(int aiSource, int aiTarget, boolean aImpact, int iRaceTime)
	{

		// aiTarget is the car the launched rocket flies to; it is only hit when aImpact is set.

		m_vRocketsInFly[aiSource] = new FlyingRocket(aiSource, aiTarget, aImpact, iRaceTime);
	}

	/**
	 * Uses the first free stain slot, whose m_OilFX node becomes the stain; with all three in use
	 * nothing is thrown.
	 */
	public void throwOil(int iCar, int iRaceTime)
	{
		for (int i=0; i<MAX_OIL_STAINS; i++)
		{
			if (m_vThrownOils[i]==null)
			{
				m_vThrownOils[i] = new ThrownOil(iCar, i, iRaceTime);
				break;
			}
		}
	}

	public int getNumberOfPowerUps()
	{
		return m_iNumPowerUps;
	}

	public int getNumberOfActivePowerUps()
	{
		int iResult = 0;
		for (int i=0; i<MAX_ACTIVE_POWERUPS; i++)
		{
			if (m_IndexActiveHomePowerUps[i]!=EMPTY_SLOT)
			{
				iResult++;
			}
		}
		return iResult;
	}

	/**
	 * m_vfTargetPos has room for at most four cars' positions.
	 */
	public void setTotalCars(int iTotalCars)
	{
		m_iLastCar = iTotalCars;
	}

	/**
	 * In impact mode the rocket closes on the target car over a set number of updates and rolls it
	 * over. Otherwise it flies straight along the source car's heading for TIME_FLYING_ROCKET ms.
	 */
	protected class FlyingRocket
	{

		FlyingRocket(int aiSource, int aiTarget, boolean aImpact, int iRaceTime)
		{
			// Constructor
			m_iSource = aiSource;
			m_iTarget = aiTarget;
			CCarBase[] aCar = m_Car;
			aCar[m_iSource].getPosXY(m_fSourcePos);

			// Heading unit vector (sin(-yaw), cos(-yaw)); a yaw of 0 gives (0, 1).
			m_fComp[0] = (float) Math.sin(-aCar[m_iSource].getYawAngle());
			m_fComp[1] = (float) Math.cos(-aCar[m_iSource].getYawAngle());

			CCarBase aTargetCar = aCar[m_iTarget];
			m_bImpact = aImpact;
			m_bFinish = false;
			Node aRocket = m_RocketFX[m_iSource];
			aRocket.setRenderingEnable(true);

			if (m_bImpact)
			{
				// In impact mode m_iTime counts update calls, not milliseconds.
				m_iTime = 0;
				aTargetCar.getPosXY(m_fTargetPos);
				// (|dx| + |dy|) / 12 steps. A zero result is raised to 1 so the impact frame can
				// still be reached.
				m_iMaxFrame = (int) ((MyMath.fabs(m_fTargetPos[0] - m_fSourcePos[0]) + MyMath.fabs(m_fTargetPos[1] - m_fSourcePos[1])) / 12.0f);
				if (m_iMaxFrame == 0) m_iMaxFrame = 1;
			} 
			else
			{
				// Otherwise m_iTime holds the launch race time, to measure elapsed flight.
				m_iTime = iRaceTime;
			}

			aRocket.setOrientation(m_fYaw, 0.0f, 0.0f, 1.0f);

			// The start point is pushed ROCKET_POSZ units along the heading.
			m_fSourcePos[0] += m_fComp[0] * ROCKET_POSZ;
			m_fSourcePos[1] += m_fComp[1] * ROCKET_POSZ;

			aRocket.setTranslation(m_fSourcePos[0], m_fSourcePos[1], ROCKET_POSZ);
		}

		/**
		 * Impact mode moves the rocket halfway from its position to the target's current position
		 * on each call (x 0 toward 10 gives 5, then 7.5). Free mode places it at start + heading *
		 * elapsed * 0.01, so after 2500 ms it is 25 units out.
		 */
		void update(int iRaceTime)
		{
			if (!m_bFinish)
			{
				Node aRocket = m_RocketFX[m_iSource];

				if (m_bImpact)
				{
					CCarBase aTargerCar = m_Car[m_iTarget];

					aTargerCar.getPosXY(m_fTargetPos);

					// m_iTime rises by one per call from 0, so the hit comes on call m_iMaxFrame +
					// 1: it snaps to the target, rolls it over, plays the explosion and vibrates
					// if the target is car 0.
					if (m_iTime == m_iMaxFrame)
					{
						aRocket.setTranslation(m_fTargetPos[0], m_fTargetPos[1], ROCKET_POSZ);
						aTargerCar.setRollingOver();
						TData.GetCanvas().manageInRaceSound(Sound.ID_SOUND_EXPLOSION1);
						if (m_iTarget == 0)
						{
							if (GameSettings.m_bVibra)
							{
								TData.GetDisplay().vibrate(2000);
							}
						}
						m_bFinish = true;
					} 
					else
					{
						aRocket.getTranslation(m_fCurrentPos);
						aRocket.setTranslation(m_fTargetPos[0] - (m_fTargetPos[0] - m_fCurrentPos[0]) * 0.5f, m_fTargetPos[1] - (m_fTargetPos[1] - m_fCurrentPos[1]) * 0.5f, ROCKET_POSZ);
						m_iTime++;
					}
				} 
				else
				{
					int iDifTime = iRaceTime - m_iTime;
					if (iDifTime > TIME_FLYING_ROCKET)
					{
						m_bFinish = true;
					} 
					else
					{
						aRocket.setTranslation(m_fSourcePos[0] + (iDifTime * m_fComp[0]) * 0.01f, m_fSourcePos[1] + (iDifTime * m_fComp[1]) * 0.01f, ROCKET_POSZ);
					}
				}
			}
		}

		/**
		 * Nulls the work arrays, so update must not be called afterward.
		 */
		void destroy()
		{
			m_RocketFX[m_iSource].setRenderingEnable(false);
			if (m_Car != null)
			{
				if (m_Car[m_iSource] != null)
				{
					m_Car[m_iSource].finishRocket();
				}
			}
			m_fTargetPos = null;
			m_fSourcePos = null;
			m_fComp = null;
			m_fCurrentPos = null;
		}

		boolean finished()
		{
			return m_bFinish;
		}

		private float[] m_fSourcePos = new float[2];
		private float[] m_fTargetPos = new float[2];
		private float[] m_fComp = new float[2];
		private float[] m_fCurrentPos = new float[3];
		private boolean m_bImpact;
		private boolean m_bFinish;
		private int m_iTime;
		private int m_iMaxFrame;
		private int m_iSource;
		private int m_iTarget;
		private float m_fYaw = 0.0f;
	} // EOC FlyingRocket

	/**
	 * A stain lies at the dropping car's position on its m_OilFX node until TIME_OIL_EXPIRATE
	 * passes.
	 */
	protected class ThrownOil
	{

		ThrownOil(int aIndex, int iMyIndex, int iRaceTime)
		{
			m_iIndexCar = aIndex;
			m_iIndexStain = iMyIndex;
			m_Car[m_iIndexCar].getPosXY(m_fPos);
			m_OilFX[m_iIndexStain].setTranslation(m_fPos[0], m_fPos[1], 0.001f);
			m_bFinish = false;
			m_iTime = iRaceTime;
		}

		/**
		 * After expiry it is hidden and marked finished. Until then car 0's distance toggles its
		 * visibility, and each car is tested for contact.
		 */
		void update(int iRaceTime)
		{
			if (!m_bFinish)
			{
				if (iRaceTime - m_iTime > TIME_OIL_EXPIRATE)
				{
					m_bFinish = true;
					m_OilFX[m_iIndexStain].setRenderingEnable(false);
				} 
				else
				{
					float[] vfTargetPos = m_vfTargetPos;
					float[] aSourcePos = m_fPos;
					CCarBase[] aCar = m_Car;

					for (int i = 0; i < m_iLastCar; i++)
					{
						float fDistance = -1.0f;
						// Car 0's distance is computed here for visibility and reused for its
						// contact test below.
						if (i == 0)
						{
							fDistance = MyMath.fabs(aSourcePos[0] - vfTargetPos[i << 1]) + MyMath.fabs(aSourcePos[1] - vfTargetPos[(i << 1) + 1]);
							Node aOilStain = m_OilFX[m_iIndexStain];
							if (fDistance < DISTANCE_TO_RENDER_OIL)
							{
								if (!aOilStain.isRenderingEnabled())
								{
									aOilStain.setRenderingEnable(true);
								}
							} 
							else
							{
								if (aOilStain.isRenderingEnabled())
								{
									aOilStain.setRenderingEnable(false);
								}
							}
						}

						// Other cars must be faster than the threshold; the dropping car is
						// affected only after 6000 ms. Cars that have finished or are already
						// rolling over are skipped.
						if ((i != m_iIndexCar && aCar[i].getSpeed() > MINIMUN_AI_SPEED_TO_OIL_SPOIL) 
							|| (i == m_iIndexCar && iRaceTime - m_iTime > 6000))
						{
							if (!aCar[i].getHasFinishedRace() && 
								 !aCar[i].rollingOver())
							{
								// For example, stain at (5, 5) and car at (5.2, 5.1) gives 0.3 ≤
								// 0.45, so the car rolls over.
								if (i != 0) fDistance = MyMath.fabs(aSourcePos[0] - vfTargetPos[i << 1]) + MyMath.fabs(aSourcePos[1] - vfTargetPos[(i << 1) + 1]);
								if (fDistance <= DISTANCE_FOR_OIL) 
								{
									aCar[i].setRollingOver();
								}
							}
						}
					}
				}
			}
		}

		boolean finished()
		{
			return m_bFinish;
		}

		/**
		 * Only drops the arrays; the node is hidden by update on expiry.
		 */
		void destroy()
		{
			m_fPos = null;
			m_fTargetPos = null;
		}

		private float[] m_fPos = new float[2];
		private float[] m_fTargetPos = new float[2];
		private boolean m_bFinish;
		private boolean m_bFree;
		private int m_iTime;
		private int m_iIndexCar;
		private int m_iIndexStain;
	} // EOC ThrownOil
} // EOC PowerUp

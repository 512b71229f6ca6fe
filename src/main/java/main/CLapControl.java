/*
 * Tracks a race of up to four cars, one call to update per frame. For each car it keeps the
 * distance, the position, and the laps and lap times. It also paces the AI cars and handles
 * collisions against the user car. The bomb-chase and weapons modes are handled here too, and only
 * the track pieces around the user are drawn. The constructor reads the bounding box of each track
 * piece and then calls reset. addUserCar must run before any addAICar, because update treats slot
 * 0 as the user CCar and every later slot as a CCarAI. The arrays m_iTotalDistan and m_iCarPos are
 * refilled and sorted on every update. calculateOrderAndGetRaceTimes later turns the stored lap
 * times into a final ranking.
 */
package main;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public class CLapControl {

    /**
     * Sets the size of every per-car array; m_LapTime holds MAX_CARS * MAX_LAPS slots.
     */
    private static final int MAX_CARS = 4;    // 1 user-bike + 3 AI
    /**
     * A car counts as finished once manageLapsAndTimes has stored its third lap time.
     */
    private static final int MAX_LAPS = 3;

    /**
     * Number of frames the collision countdown lasts. Vibration is only allowed once the countdown
     * is back to zero, which is 10 frames after the last contact.
     */
    private static final int FRAMES_COLISION_COUNTOUT = 10;
    private static final int FRAMES_TURNING_COUNTOUT = 5;

    /**
     * Number of cars registered so far, which is also the index of the next free slot in m_Car and
     * m_CarDyn.
     */
    private int m_iLastCar;
    /**
     * AI slot that gets its replacing and ability update this frame. It cycles 1, 2, 3, 1 when
     * there are four cars.
     */
    private int m_iAITurn;
    private int m_iKindOfRace;

    /**
     * Slot 0 holds the user CCar and slots 1 and up hold CCarAI instances; update relies on these
     * casts.
     */
    private CCarBase    m_Car[] = new CCarBase[MAX_CARS];
    private Window      m_Window;
    private World       m_World;
    private Colisions   m_Colisions;

    /**
     * Reused position buffer that managePowerUps fills through getPosition, so no vector is
     * allocated per car per frame.
     */
    private swvVector3D l_vpos = new swvVector3D();
    private swvVector3D l_vpos2 = new swvVector3D();
    private swvVector3D l_vposparent  = new swvVector3D();

    private Node      m_CarDyn[] = new Node[MAX_CARS];

    /**
     * Last lap number seen per car. reset sets it to -1 so that the first lap value a car reports,
     * 0 included, counts as an increase.
     */
    private int       m_LapCounter[] = new int[MAX_CARS];
    /**
     * Flat table of lap durations: car i owns slots i*MAX_LAPS to i*MAX_LAPS+2, and each slot
     * holds one lap's time, not a running total.
     */
    private int       m_LapTime[] = new int[MAX_CARS * MAX_LAPS];
    private int       m_iOrden[] = new int[MAX_CARS];
    private boolean   m_isFinished[] = new boolean[MAX_CARS];

    // get geometry for distancing
    private Node    m_NodeGeo[];
    /**
     * Child count of the track geometry group. Piece visibility is only managed when it is greater
     * than 3, and the piece arrays exist only in that case.
     */
    private int     m_iNumTrozos;
    /**
     * Pieces form a ring, so the previous and next indices wrap between 0 and m_iNumTrozos-1.
     */
    private int     m_iCurrentTrozo;
    private int     m_iNextTrozo;
    private int     m_iPrevTrozo;
    private Node    m_NodeTrozo[];
    /**
     * Minimum (Ini) and maximum (Fin) XY corner of each piece's bounding box, used by
     * vectorInside.
     */
    private float   m_vPosIni[][];
    private float   m_vPosFin[][];
    /**
     * Filled with the user car's XY at i == 0 in update and read by the later AI iterations of the
     * same loop, so the user must be processed first.
     */
    private float[] m_fPosXY_1 = new float[2]; // temp =)
    private float[] m_fPosXY_2 = new float[2]; // temp =)

    private boolean     m_bContra = false;
    private boolean     m_bNoWayOut = false;
    // Change Camera
    private boolean     m_bNotifyChangeCamera = false;
    /**
     * User reverse state seen on the previous frame; a change raises the camera notification.
     */
    private boolean     m_bDrivingBackguards;

    /**
     * After sorting, entry k holds the car index at race position k+1.
     */
    private int[]   m_iCarPos = {0, 1, 2, 3};
    /**
     * Per-frame distance of each car. It is sorted in place together with m_iCarPos, so after the
     * sort it is indexed by rank, not by car.
     */
    private int[]   m_iTotalDistan = new int[MAX_CARS];
    private int[]     m_iCarPowerUp = {0, 0, 0, 0};
    private PowerUp   m_PowerUps = null;

    /**
     * 0 means no crossing. +1 or -1 is the direction in which the bomb-chase AI keeps drifting
     * across the track.
     */
    private int       m_iCross;

    // Contadores de frames en concreto el de
    // colisiones...
    private int       m_iColisionFrameCountDown;

    // Bomb Chase Mode
    private int       m_iBombChaseTimeout;

    // bomb chase
    private boolean   m_bMustStop = false;

    /**
     * Finds the track node by its ID, then the geometry group under it, and for each piece N looks
     * up the nodes built from "Trozo" and "geo" names with N counted from 1. Power-ups are only
     * created in WEAPONS mode. A NullPointerException while building them leaves m_PowerUps null,
     * which disables all power-up handling. The m_Car array handed to PowerUp has no cars in it
     * yet at this point.
     */
    CLapControl(Node p_World, Window p_Window, TRaceInfo p_TRaceInfo, Colisions p_Colisiones) {

        int iIndex;

        m_Window      = p_Window;
        m_World       = (World) p_World;
        m_Colisions   = p_Colisiones;
        m_iLastCar    = 0;

        for (iIndex=0;iIndex<MAX_CARS;iIndex++) {
          m_Car[iIndex]=null;
          m_CarDyn[iIndex]=null;
        }

        m_iKindOfRace = p_TRaceInfo.iKindOfRace;

        Node hTrackWorld, hTrackGeometry;
        hTrackWorld = (Node) Symbian.wworld_findNode(m_World,p_TRaceInfo.iIDTrack);
        hTrackGeometry = (Node) Symbian.wworld_findNode(hTrackWorld, TData.GTrackGeometryT);
        m_iNumTrozos = ((Group)hTrackGeometry).getChildCount();

        // With 3 pieces or fewer nothing is allocated, and every later use is guarded by the same
        // > 3 test.
        if (m_iNumTrozos > 3) {

            m_NodeTrozo = new Node[m_iNumTrozos];
            m_NodeGeo = new Node[m_iNumTrozos];

            float[] aExtent  = new float[3];
            float[] aOrigin  = new float[3];

            m_vPosIni = new float[m_iNumTrozos][2];
            m_vPosFin = new float[m_iNumTrozos][2];

            for (iIndex=0; iIndex<m_iNumTrozos; iIndex++) {

                // Get nodes
                m_NodeTrozo[iIndex] = (Node) Symbian.wworld_findNode(hTrackGeometry,
                        Utils.GenerateID("Trozo" + (iIndex+1) + "Transform"));
                // A geo node may be missing, which is why the visibility code null-checks geo
                // nodes; the Trozo nodes get no such check.
                m_NodeGeo[iIndex] = (Node) Symbian.wworld_findNode(hTrackWorld,
                        Utils.GenerateID("geo" + (iIndex+1) + "Transform"));

                // Get bounding boxes for easy distancing.
                // Use always parent origin points to avoid using geos for distancing,
                // geos have problems when doing up turns...
                // First, get trozo bbox
                Utils.GetBoundingBox(m_World, m_NodeTrozo[iIndex], aExtent, aOrigin);
                // We have two positions to calculate bbox
                m_vPosIni[iIndex][0] = aOrigin[0]-aExtent[0];
                // Corners are origin minus and plus extent, keeping X and Y only. For example,
                // origin (10,4) with extent (3,2) gives Ini (7,2) and Fin (13,6).
                m_vPosIni[iIndex][1] = aOrigin[1]-aExtent[1];
                //
                m_vPosFin[iIndex][0] = aOrigin[0]+aExtent[0];
                m_vPosFin[iIndex][1] = aOrigin[1]+aExtent[1];

            }

        }

        hTrackWorld = null; hTrackGeometry = null;

        // Power-ups exist only for weapon races; everywhere else m_PowerUps stays null and its
        // null checks skip all power-up work.
        if (m_iKindOfRace == TData.WEAPONS) {
            try {
                m_PowerUps = new PowerUp(p_World, p_TRaceInfo, m_Car);
            } catch (NullPointerException _e) {}
        } else
            m_PowerUps = null;

        // reset also shows the first three pieces, so the track must be loaded before this call.
        reset();

    }

    /**
     * Puts the race back to its start state. Lap counters go to -1 and positions to identity, lap
     * times are cleared, and piece tracking starts at piece 0 with the last piece as previous. The
     * mode flags, the power-ups and the collision countdown are cleared as well.
     */
    void reset() {

    int iIndex;

        for (iIndex=0; iIndex<MAX_CARS; iIndex++) {
            // With -1 stored, a reported lap of 0 gives lap = -1 in manageLapsAndTimes, so it is
            // registered without storing a time.
            m_LapCounter[iIndex] = -1;
            m_isFinished[iIndex] = false;
            m_iCarPos[iIndex] = iIndex;
        }

        for (iIndex=0; iIndex<(MAX_CARS * MAX_LAPS); iIndex++)
            m_LapTime[iIndex] = 0;

        if (m_iNumTrozos > 3) {
            m_iCurrentTrozo = 0;
            // Wraps backwards. With 10 pieces the visible set starts as 9, 0 and 1.
            m_iPrevTrozo = m_iNumTrozos-1;
            m_iNextTrozo = 1;
            visInvisDistancings();
        }

        m_bContra = false;

        if (m_PowerUps != null) m_PowerUps.reset();

        m_iColisionFrameCountDown = 0;

        m_iCross = 0;

        m_iAITurn = 0;
        m_bNotifyChangeCamera = false;

        m_bMustStop = false;
        m_bNoWayOut = false;

    }

    /**
     * Makes the next update run the replacing step for every AI car, not just the one whose turn
     * it is; update clears the flag at the end of that frame.
     */
    void notifyChangeCamera() {
        m_bNotifyChangeCamera = true;
    }

    /**
     * Race time at which bomb chase ends. update compares the elapsed time against it with >=.
     */
    void setBombChaseTime(int aTime) {
        m_iBombChaseTimeout = aTime;
    }

    /**
     * Always writes slot 0 and then increments the count, so it must be the first car added.
     * Called after an AI car, it would overwrite that AI car and leave a null slot behind.
     */
    void addUserCar(CCar p_bike) {
        m_Car[0] = p_bike;
        m_CarDyn[0] = p_bike.getDynTransform();
        m_iLastCar++;
        if (m_PowerUps != null) m_PowerUps.setTotalCars(m_iLastCar);
    }

    /**
     * Calls made once four cars are registered are ignored.
     */
    void addAICar(CCarAI p_aibike) {
        if (m_iLastCar < MAX_CARS) {
            m_Car[m_iLastCar] = p_aibike;
            m_CarDyn[m_iLastCar] = p_aibike.getDynTransform();
            m_iLastCar++;
            if (m_PowerUps != null) m_PowerUps.setTotalCars(m_iLastCar);
        }
    }

    int getTotalCars() {
        return m_iLastCar;
    }

    /**
     * Hides every piece that is currently enabled, together with its geo node, and then enables
     * only the previous, current and next pieces. At most three pieces are left rendering.
     */
    void visInvisDistancings() {

        // Set previous set of trozos to false, and sets new trozo to true
        Node[] a_NodeTrozo = m_NodeTrozo;
        Node[] a_NodeGeo = m_NodeGeo;
        int iIndex;
        for (iIndex=0; iIndex<m_iNumTrozos; iIndex++) {
            if (a_NodeTrozo[iIndex].isRenderingEnabled()) {
                a_NodeTrozo[iIndex].setRenderingEnable(false);
                if (a_NodeGeo[iIndex] != null) a_NodeGeo[iIndex].setRenderingEnable(false);
            }
        }

        a_NodeTrozo[m_iPrevTrozo].setRenderingEnable(true);
        if (a_NodeGeo[m_iPrevTrozo] != null) a_NodeGeo[m_iPrevTrozo].setRenderingEnable(true);

        a_NodeTrozo[m_iCurrentTrozo].setRenderingEnable(true);
        if (a_NodeGeo[m_iCurrentTrozo] != null) a_NodeGeo[m_iCurrentTrozo].setRenderingEnable(true);

        a_NodeTrozo[m_iNextTrozo].setRenderingEnable(true);
        if (a_NodeGeo[m_iNextTrozo] != null) a_NodeGeo[m_iNextTrozo].setRenderingEnable(true);

    }

    /**
     * Point-in-box test on X and Y, inclusive at the edges. vPosFin is the maximum corner and
     * vPosIni the minimum one.
     */
    boolean vectorInside(float[] pVector, float[] vPosFin, float[] vPosIni) {

        if (pVector[1] > vPosFin[1])
            return false;

        if (pVector[1] < vPosIni[1])
            return false;

        if (pVector[0] > vPosFin[0])
            return false;

        if (pVector[0] < vPosIni[0])
            return false;

        return true;

    }

    /**
     * Moves the current piece at most one step per call. If the user position has left the current
     * box, it moves to the next piece when the position is inside that box; otherwise it falls
     * back to the previous piece without testing it. The visible set is rebuilt only when the
     * index actually changed.
     */
    void manageGeoVisibility(float[] aPos) {

        int p_iAnt = m_iCurrentTrozo;

        // Current trozo is in this point?
        if ( !vectorInside(aPos, m_vPosFin[m_iCurrentTrozo], m_vPosIni[m_iCurrentTrozo]) ) {
            // No, so next trozo?
            if ( vectorInside(aPos, m_vPosFin[m_iNextTrozo], m_vPosIni[m_iNextTrozo]) ) {
                m_iCurrentTrozo = m_iNextTrozo;
            } else { // probably at previous trozo?
                // This is the typical error because bbox trozo can be containing another...
                m_iCurrentTrozo = m_iPrevTrozo;
            }
            // Set proper next and previous trozos
            if (m_iCurrentTrozo == 0) {
                m_iNextTrozo = 1;
                m_iPrevTrozo = m_iNumTrozos-1;
            } else if (m_iCurrentTrozo >= (m_iNumTrozos-1)) {
                m_iNextTrozo = 0;
                m_iPrevTrozo = m_iNumTrozos-2;
            } else {
                m_iNextTrozo = m_iCurrentTrozo+1;
                m_iPrevTrozo = m_iCurrentTrozo-1;
            }

        }

        if (p_iAnt != m_iCurrentTrozo) visInvisDistancings();

    }

    /**
     * Folds a distance gap into about half a track length around zero, which is the shortest way
     * around the loop. With a track distance of 1000, a gap of 900 becomes -100 and a gap of -700
     * becomes 300. It expects a positive track distance; with zero the loops never end.
     */
    int convertCPDistanceToReal(int iDifDist) {
        if (iDifDist > 0) {
            while (iDifDist > (m_Colisions.getTrackDistanceCP()*.5f))
                iDifDist -= m_Colisions.getTrackDistanceCP();
        } else {
            while (iDifDist < -(m_Colisions.getTrackDistanceCP()*.5f))
                iDifDist += m_Colisions.getTrackDistanceCP();
        }
        return iDifDist;
    }

    /**
     * Per-frame entry point. It computes the distances, updates the pieces and AI cars, and counts
     * laps, then sorts the cars into positions. It then runs either the bomb-chase logic or the
     * collision, stop and power-up logic.
     */
    void update(int p_ElapsedRaceTime) {

    int i;
    CCarBase aCar[] = m_Car;
    boolean bDrivingBackguards;
    int a_Distan[] = m_iTotalDistan;
    int a_CarPos[] = m_iCarPos;
    CCar  aUserCar;
    CCarAI aAICar;

        // Advances the AI turn. With four cars the sequence is 1, 2, 3, 1; with only the user it
        // stays 1, a value the loop never reaches.
        if ((m_iAITurn+1)<m_iLastCar) m_iAITurn++; else m_iAITurn=1;

        // The user car's reverse state is tracked so that a camera change can be raised when it
        // flips.
        aUserCar = (CCar) aCar[0];
        // Notify for camera
        bDrivingBackguards = aUserCar.isDrivingBackwards();
        if (m_bDrivingBackguards != bDrivingBackguards) {
            m_bNotifyChangeCamera = true;
            m_bDrivingBackguards = bDrivingBackguards;
        }

        // Bomb Chase
        if (m_iKindOfRace == TData.BOMB_CHASE) {
            // When time runs out every car is marked finished and the frame ends before positions
            // are computed.
            if (p_ElapsedRaceTime >=  m_iBombChaseTimeout) {
                for (i=0; i<m_iLastCar; i++) {
                    m_isFinished[i] = true;
                    aCar[i].setHasFinishedRace();
                }
                return;
            }
        }

        // Calulate distances and lap/seconds
        for (i=0; i<m_iLastCar; i++) {
            // Init total distance
            if (i == 0)
                // Problem with first distance because the goal is not started at a checkpoint
                if (aCar[i].getLap() == 0) {
                    // We can update distance as in CCarAI
                    a_Distan[i] = aCar[i].getCPInLapDistancia()-m_Colisions.getTrackDistanceCP();
                } else {
                    // For the user on lap 0, the branch above uses the in-lap distance minus one
                    // full track length, so the user is ranked a lap back until lap 1. After that
                    // the user uses the total checkpoint distance, like the AI cars.
                    a_Distan[i] = aCar[i].getCPDistancia();
                }
            else
                a_Distan[i] = aCar[i].getCPDistancia();
            // Init car position
            a_CarPos[i] = i;
            // Each car starts at its own index in the position array before the sort.
            if (i == 0) {
                aCar[i].getPosXY(m_fPosXY_1);
                if (m_iNumTrozos > 3) {
                    manageGeoVisibility(m_fPosXY_1);
                }
                // At race time 0 the frame stops here, so no AI update, lap counting or ranking
                // happens, and a pending camera notification carries over to the next frame.
                if (p_ElapsedRaceTime == 0) return;
            } else if ((i == m_iAITurn) || (m_bNotifyChangeCamera)) {
                // Runs for the AI whose turn it is, or for every AI while a camera change is
                // pending.
                aAICar = (CCarAI)aCar[i];
                // For AI, look if it must be forced forward/backwards with the user car
                aAICar.getPosXY(m_fPosXY_2);
                // Passes the squared XY distance to the user, with no square root. For example,
                // user (10,0) and AI (7,4) give 9 + 16 = 25.
                aAICar.replacing((int) ((m_fPosXY_1[0] - m_fPosXY_2[0]) * (m_fPosXY_1[0] - m_fPosXY_2[0])
                            + (m_fPosXY_1[1] - m_fPosXY_2[1]) * (m_fPosXY_1[1] - m_fPosXY_2[1])),  m_bDrivingBackguards);
                // The && binds before the ||. Ability is therefore managed on this AI's turn
                // outside bomb chase, and also whenever the user holds the bomb. Lap counting for
                // the car follows on the next lines.
                if ((i == m_iAITurn) && (m_iKindOfRace != TData.BOMB_CHASE) || (aUserCar.hasTheBomb()))
                    manageAIAbility(aUserCar, aAICar, a_Distan[i], a_Distan[0]);
            }
            // Update distances but do it only when in stadisitcs or Normal race mode =)
            if ((m_iKindOfRace != TData.BOMB_CHASE) && (!m_isFinished[i]))
                    manageLapsAndTimes(i, aCar[i], p_ElapsedRaceTime);
        }

        // Positions, collisions and power-ups need at least two cars.
        if (m_iLastCar > 1) {

            // Sort car distances to calculate positions, the longest first
            Utils.burbuja(m_iLastCar, false, a_Distan, a_CarPos);

            // The distances are sorted longest first, so rank i+1 is the car just behind the user
            // (iIndexPrev) and rank i-1 the car just ahead (iIndexNext). A leading user has no car
            // ahead; a user in last place has no car behind.
            int iIndexUserCar = 0;
            int iIndexPrev = -1;
            int iIndexNext = -1;

            // Convert positions for displayind
            for (i=0; i<m_iLastCar; i++) {
                // Positions sent to the window count from 1.
                m_Window.setPos(a_CarPos[i],i+1);
                if (a_CarPos[i] == 0) {
                    if (i == 0) {
                        iIndexPrev = i+1;
                    } else if (i == (m_iLastCar-1)) {
                        iIndexNext = i-1;
                    } else {
                        iIndexPrev = i+1;
                        iIndexNext = i-1;
                    }
                    iIndexUserCar = i;
                }
            }

            if (m_iKindOfRace == TData.BOMB_CHASE) {

                manageBombChase(aCar, a_CarPos, a_Distan);

            } else {

                // The countdown drops by one each frame and is set back to 10 by every collision.
                if (m_iColisionFrameCountDown > 0) {
                    // We can still receive speed...
                    m_iColisionFrameCountDown--;
                }

                for (i = 0; i < m_iLastCar; i++) {
                    if (a_CarPos[i] != 0) {
                        // Any AI whose gap to the user exceeds half a track length minus 100 per
                        // rank index gets its speed forced to 0. For example, with a track
                        // distance of 2000, rank index 2 has a threshold of 1000 - 200 = 800, so a
                        // gap of 900 stops that car.
                        if (MyMath.fabs(a_Distan[iIndexUserCar] - a_Distan[i]) > ((m_Colisions.getTrackDistanceCP() * .5f) - (100*i))) {
                            aCar[a_CarPos[i]].forceSpeed(0);
                        }
                    }
                }

                if (iIndexPrev != -1) {
                    // true is passed for the car ranked just behind the user, and the gap is
                    // folded before its absolute value is taken.
                    manageColisionsWithAI(aUserCar, (CCarAI)aCar[a_CarPos[iIndexPrev]], true,
                            MyMath.fabs(convertCPDistanceToReal( a_Distan[iIndexUserCar] - a_Distan[iIndexPrev] ))
                            );
                }
                if (iIndexNext != -1) {
                    manageColisionsWithAI(aUserCar, (CCarAI)aCar[a_CarPos[iIndexNext]], false,
                            MyMath.fabs(convertCPDistanceToReal( a_Distan[iIndexUserCar] - a_Distan[iIndexNext] ))
                            );
                }

                // Manage PowerUps
                if (m_PowerUps != null)
                    managePowerUps(aCar, a_CarPos, a_Distan, p_ElapsedRaceTime);

            }

        }

        // Cleared here so the all-AI replacing pass runs for only one frame.
        if (m_bNotifyChangeCamera) m_bNotifyChangeCamera = false;

    }

    /**
     * aDif is an absolute distance gap. Beyond 240 the AI's lateral displacement decays by 5% per
     * call and snaps to 0 below 0.0005. Otherwise it is a collision when the gap is under 60 and
     * the lateral gap under 0.15, outside bomb chase. If not, an AI ahead at 9 or more decays by
     * 5%, an AI ahead above 4 decays by 25%, and a closer car within 0.2 laterally steps 0.035 by
     * the user's side.
     */
    private void manageColisionsWithAI(CCar aUserCar, CCarAI aAICar, boolean pbDelante, float aDif) {

        if (aDif >= 240.f) {
            if (MyMath.fabs(aAICar.getProgressDisplacementX()) < 0.0005f)
                aAICar.setProgressDisplacementX(0);
            else
                aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX() * 0.95f);
        } else {
            final float aUserDTC = aUserCar.distanceToCenterTrack();
            final float aAIDTC = aAICar.distanceToCenterTrack();
            if ((m_iKindOfRace != TData.BOMB_CHASE) && (aDif < 60.f) && (MyMath.fabs(aUserDTC - aAIDTC) < 0.15f)) {
                // For an AI ahead, the user is slowed to 65% of the AI's speed and the AI loses
                // 4%. For an AI behind, the roles swap. For example, an AI ahead at speed 40
                // leaves the user at 26 and the AI at 38.4.
                if (!pbDelante) {
                    // Dampened user
                    aUserCar.forceSpeed(aAICar.getSpeed() * .65f);
                    // Dampened AI car
                    aAICar.forceSpeed(aAICar.getSpeed() * .96f);
                } else {
                    // Dampened AI car
                    aAICar.forceSpeed(aUserCar.getSpeed() * .65f);
                    // Dampened user
                    aUserCar.forceSpeed(aUserCar.getSpeed() * .96f);
                }
                // Shifts the AI's displacement by 0.075. The sign depends on which side of center
                // the AI is on and whether the user is further out on that side.
                if (aAICar.distanceToCenterTrack() < 0.f) {
                    if (aUserCar.distanceToCenterTrack() < aAICar.distanceToCenterTrack())
                        aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()-0.075f);
                    else
                        aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()+0.075f);
                } else {
                    if (aUserCar.distanceToCenterTrack() > aAICar.distanceToCenterTrack())
                        aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()+0.075f);
                    else
                        aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()-0.075f);
                }
                // The countdown is refilled on every contact frame, so during continuous contact
                // it never reaches zero. Vibration only fires again after 10 frames without
                // contact.
                if ((GameSettings.m_bVibra) && (m_iColisionFrameCountDown == 0)) {
                    aUserCar.vibrate(250);
                }
                TData.GetCanvas().manageInRaceSound(Sound.ID_SOUND_CRASH);
                m_iColisionFrameCountDown = FRAMES_COLISION_COUNTOUT;
                aUserCar.adjustGear();
            } else
            if ((!pbDelante) && (!(aDif < 9.f))) {
                // AI car behind and not near: relax its displacement
                if (MyMath.fabs(aAICar.getProgressDisplacementX()) < 0.0005f)
                    aAICar.setProgressDisplacementX(0);
                else
                    aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX() * 0.95f);
            } else
            if ((!pbDelante) && (aDif > 4.f))
                aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX() * 0.75f);
            else
            if (MyMath.fabs(aUserCar.distanceToCenterTrack() - aAICar.distanceToCenterTrack()) < 0.2f) {
                // Now really turn
                if (aUserCar.distanceToCenterTrack() < -0.325f)
                    aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()-0.035f);
                else if (aUserCar.distanceToCenterTrack() > 0.325f)
                    aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()+0.035f);
                else if (aUserCar.distanceToCenterTrack() > 0)
                    if (aAICar.distanceToCenterTrack() > aUserCar.distanceToCenterTrack())
                        aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()-0.035f);
                    else
                        aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()+0.035f);
                else
                if (aAICar.distanceToCenterTrack() < aUserCar.distanceToCenterTrack())
                                                aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()+0.035f);
                else
                                                aAICar.setProgressDisplacementX(aAICar.getProgressDisplacementX()-0.035f);
            }
        }

    }

    // Swap who has the bomb!
    private void swapTheBomb(CCar aUser, CCarAI aAI) {
        // vibrate car user
        if (GameSettings.m_bVibra) {
            TData.GetDisplay().vibrate(250);
        }
        // Colision sound
        TData.GetCanvas().manageInRaceSound(Sound.ID_SOUND_CRASH);
        // Now swap
        if (aUser.hasTheBomb()) {
            // The car receiving the bomb is set rolling over. manageBombChase then holds it back
            // until the gap exceeds 250.
            aAI.setRollingOver();
            aAI.setBombed(true);
            aUser.setBombed(false);
        } else {
            aUser.setRollingOver();
            aUser.setBombed(true);
            aAI.setBombed(false);
        }
        // Every swap clears this flag, which selects the harder chase speed formula below.
        m_bNoWayOut = false;
    }

    // Bomb chase: AI behaviour and bomb swapping
    private void manageBombChase(CCarBase[] aCar, int[] a_CarPos, int[] a_Distan) {

    // Assumes exactly two cars, the user in slot 0 and the AI in slot 1.
    int iDifDist; // difference
    CCar aUser;
    CCarAI aAI;

        boolean bDesplaX = false;
        aUser = (CCar) aCar[0];
        aAI = (CCarAI) aCar[1];

        // iDifDist ends up as user distance minus AI distance, positive when the user is ahead.
        // When the AI leads, the negative gap is folded. For example, with a track distance of
        // 1000, user 100 and AI 900 give -800, which becomes +200.
        if (a_CarPos[0] == 0) {
            iDifDist = a_Distan[0]-a_Distan[1];
        } else {
            iDifDist = a_Distan[1]-a_Distan[0];
            while (iDifDist < -(m_Colisions.getTrackDistanceCP()*.5f))
                iDifDist += m_Colisions.getTrackDistanceCP();
        }

        final float aUserDTC = aUser.distanceToCenterTrack();
        final float aAIDTC = aAI.distanceToCenterTrack();
        final int iDifDistAbs = MyMath.iabs(iDifDist);

        // While either car is rolling over, a rolling AI is held to 95% of the slower speed.
        // Rolling ends for whichever car is rolling once the gap exceeds 250.
        if ((aUser.rollingOver()) || (aAI.rollingOver())) {

            if (aAI.rollingOver()) {
                if (aAI.getSpeed() > aUser.getSpeed())
                    aAI.forceSpeed( aUser.getSpeed()*.95f );
                else
                    aAI.forceSpeed( aAI.getSpeed()*.95f );
                if (iDifDistAbs > 250)
                    aAI.stopRollingOver();
            } else
            if ((aUser.rollingOver()) && (iDifDistAbs > 250))
                aUser.stopRollingOver();

        } else if (iDifDistAbs < 1200) {

            // Collision by near cars, so swap the bomb
            if ((MyMath.fabs(aUserDTC-aAIDTC) < 0.15f) && (iDifDistAbs < 60)) {
                    // Cars within 60 of each other and within 0.15 laterally swap the bomb.
                    swapTheBomb(aUser, aAI);
            } else

            if (aUser.hasTheBomb()) {

                // Backwards very near
                if (iDifDist > -100) {
                  // Bomb chase is passed in, so manageColisionsWithAI skips its crash branch and
                  // only adjusts the AI's lateral displacement.
                  manageColisionsWithAI(aUser, aAI, true, iDifDistAbs);
                } else {
                    // While crossing, the AI moves 0.04 against m_iCross each frame until its
                    // center distance times m_iCross reaches 0.01, and then crossing stops.
                    if (m_iCross != 0) {
                        // Keep crossing to the other side of the track
                        bDesplaX = true;
                        if ((aAIDTC * (float)m_iCross) < 0.01f)
                            aAI.setProgressDisplacementX(aAI.getProgressDisplacementX() - 0.04f * (float)m_iCross);
                        else
                            m_iCross = 0;
                    } else
                    // Close, so balance our distance from center of track
                    if (MyMath.fabs(aUserDTC-aAIDTC) < 0.2f) {
                        // The step shrinks with the gap: 0.035 under 200, 0.025 under 400, and
                        // 0.015 otherwise. An AI beyond ±0.55 starts a crossing instead.
                        float fDesplaX = (iDifDistAbs < 200) ? 0.035f : ((iDifDistAbs < 400) ? 0.025f : 0.015f);
                        bDesplaX = true;
                        if (aAIDTC < -0.55f) {
                              m_iCross = 1;
                        } else if (aAIDTC > 0.55f)
                              m_iCross = -1;
                        else if (aAIDTC > aUserDTC) {
                            aAI.setProgressDisplacementX(aAI.getProgressDisplacementX() - fDesplaX);
                        } else {
                            aAI.setProgressDisplacementX(aAI.getProgressDisplacementX() + fDesplaX);
                        }
                    }
                }
            } else {
                // This is the computer that must search a way to swap it!!
                if ((aUser.getGear() == 0) || (aUser.getSpeed() == 0)) aUser.shiftGearUp();
                // The AI with the bomb stops dead once it gets ahead of the user, and stays
                // stopped until the user is more than 150 ahead.
                if ((iDifDist < 0) && (!m_bMustStop)) m_bMustStop = true;
                if (m_bMustStop) {
                    aAI.forceSpeed(0);
                    aAI.setAbility(aAI.getInitialAbility());
                    if (iDifDist > 150) m_bMustStop = false;
                } else {
                    // Ability is capped at its initial value plus the increment while chasing.
                    if (aAI.getAbility() > aAI.getInitialAbility() + aAI.getIncAbility())
                        aAI.setAbility( aAI.getInitialAbility() + aAI.getIncAbility());
                    // Vertical position, manage it from here is a horror,
                    // but it's acceptable for this mode
                    if ( MyMath.fabs(aUserDTC-aAIDTC) > 0.01f) {
                        // Steers toward the user's lateral position, more strongly when close. For
                        // example, user 0.2 and AI -0.1 at a gap of 250 use a factor of 0.2, so
                        // the displacement drops by 0.06.
                        final float fFactor = (iDifDistAbs < 100) ? 0.3f : ((iDifDistAbs < 300) ? 0.2f : ((iDifDistAbs < 500) ? 0.1f : 0.05f));
                        aAI.setProgressDisplacementX(aAI.getProgressDisplacementX() - (aUserDTC-aAIDTC) * fFactor);
                    }
                    // Check if it has sense to force his displacement...
                    final float fUserSpeed = (aUser.getSpeed()<5) ? 5f : aUser.getSpeed();
                    // Now speed
                    if ((!m_bNoWayOut) && (iDifDist < 100)) {
                        // Near the user the AI matches the user's speed, or goes 1 faster at gaps
                        // of 60 to 99. At larger gaps it adds a share of the gap, using the user
                        // speed floored at 5. For example, a gap of 300 at user speed 30 gives 33,
                        // and at speed 10 gives 16.
                        if (iDifDist < 60)
                            aAI.forceSpeed(aUser.getSpeed());
                        else
                            aAI.forceSpeed(aUser.getSpeed()+1f);
                    } else
                        if (m_bNoWayOut) {
                        if (iDifDist > 100) {
                            if (fUserSpeed > 20.f)
                                aAI.forceSpeed(fUserSpeed + iDifDistAbs* 0.06f);
                            else
                                aAI.forceSpeed(fUserSpeed + iDifDistAbs*0.1f);
                        } else
                            aAI.forceSpeed(fUserSpeed + 5);
                    } else
                    if (iDifDist > 200) {
                        if (fUserSpeed > 20.f)
                            aAI.forceSpeed(fUserSpeed + iDifDistAbs* 0.01f);
                        else
                            aAI.forceSpeed(fUserSpeed + iDifDistAbs*0.02f);
                        // Ability bonus
                        if (aAI.getAbility() < (aAI.getInitialAbility() + (aAI.getIncAbility() * 0.005f)))
                            aAI.setAbility(aAI.getAbility()+(iDifDistAbs*0.0001f));
                    } else
                        aAI.setAbility(aAI.getInitialAbility());
                }
            }
       } else
        if (aAI.hasTheBomb()) {
            // Outside the 1200 range, an AI holding the bomb is pushed to 125% of the user's speed
            // if slower, and its ability is raised to 125% of the initial value.
            if (aAI.getSpeed() < aUser.getSpeed())
                aAI.forceSpeed( aUser.getSpeed() * 1.25f );
            aAI.setAbility( aAI.getInitialAbility() * 1.25f );
        }

        // When no steering was set this frame, the displacement decays by 5% and snaps to 0 below
        // 0.0005.
        if (!bDesplaX) {
            if (MyMath.fabs(aAI.getProgressDisplacementX()) > 0.0005f) {
                aAI.setProgressDisplacementX(aAI.getProgressDisplacementX()*0.95f);
            } else {
                aAI.setProgressDisplacementX(0f);
            }
        }
    }

    /**
     * Acts only when a car's lap goes up. Reported lap 1 stores nothing, and each later lap stores
     * elapsed time minus the earlier laps. For example, laps at 40000, 82000 and 121000 store
     * 40000, 42000 and 39000, and the third one finishes the car. Only the user is told it has
     * finished.
     */
    private void manageLapsAndTimes(int i, CCarBase aCar, int p_ElapsedRaceTime) {

    int lap;
    int lap_1;
    long tot;
    int bike, aIndex;
    int[] a_LapCounter = m_LapCounter;
    int[] a_LapTime = m_LapTime;

        // Adding current time
        if (
            (aCar.getLap() != a_LapCounter[i]) &&
            (aCar.getLap() > a_LapCounter[i])
           ) {
            a_LapCounter[i] = aCar.getLap();
            lap = a_LapCounter[i]-1;
            // Each car owns MAX_LAPS consecutive slots.
            bike = i*MAX_LAPS;
            lap_1 = lap-1;
            if (lap > 0) {

                a_LapTime[bike+lap_1] = p_ElapsedRaceTime;

                tot = 0;
                for (aIndex=0; aIndex<lap_1; aIndex++)
                    tot += a_LapTime[bike+aIndex];

                a_LapTime[bike+lap_1] -= tot;

                if (lap == MAX_LAPS) {
                    m_isFinished[i] = true;
                    if (i == 0) aCar.setHasFinishedRace();
                }
                // When the user starts the final lap, the start marker is hidden and the end
                // marker is shown.
                if ((i == 0) && (lap == 2)) {
                    ((Node)m_World.find(TData.META_START)).setRenderingEnable(false);
                    ((Node)m_World.find(TData.META_END)).setRenderingEnable(true);
                }
            }
        }

    }

    /**
     * iDistance is user minus AI, positive when the user is ahead. Beyond 4000 the ability jumps
     * to a fixed bound. From 2000 to 4000 it moves 0.01 per call within its bounds. Under 2000 it
     * follows a ramp of the initial ability plus 0.0002 per unit of gap, clamped to [initial -
     * dec, initial + inc]; a gap of 1000 gives +0.2.
     */
    private void manageAIAbility(CCar aUserCar, CCarAI AICar, int distAI, int distUser) {

        int iDistance = distUser-distAI;
        int iAbsDistance = MyMath.iabs(iDistance);

        if (iAbsDistance < 4000) {

            if (iAbsDistance > 2000) {
                if (distUser > distAI) {
                    if (AICar.getAbility() > AICar.getInitialAbility() + AICar.getIncAbility())
                        AICar.setAbility(AICar.getInitialAbility() + AICar.getIncAbility());
                    else {
                        if (AICar.getAbility() < AICar.getInitialAbility())
                            AICar.setAbility(AICar.getInitialAbility());
                        AICar.setAbility( AICar.getAbility() + 0.01f);
                    }
                } else {
                    if (AICar.getAbility() < AICar.getInitialAbility() - AICar.getDecAbility())
                        AICar.setAbility(AICar.getInitialAbility() - AICar.getDecAbility());
                    else {
                        if (AICar.getAbility() > AICar.getInitialAbility())
                            AICar.setAbility(AICar.getInitialAbility());
                        AICar.setAbility( AICar.getAbility() - 0.01f);
                    }
                }
            // Mild adjust but only when AI Car is in our zone near our camera!!!
            } else {
                // Lineal adjust depending distance!!! AKA Ramp!
                AICar.setAbility(AICar.getInitialAbility() + (distUser - distAI)*0.0002f);
                if (AICar.getAbility() > AICar.getInitialAbility() + AICar.getIncAbility())
                    AICar.setAbility(AICar.getInitialAbility() + AICar.getIncAbility());
                else
                if (AICar.getAbility() < AICar.getInitialAbility() - AICar.getDecAbility())
                    AICar.setAbility(AICar.getInitialAbility() - AICar.getDecAbility());
                // Adjust speed to keep AI Car always forward user car
                if ((iDistance < 500) && (iDistance > -150) && (!aUserCar.rollingOver())) {
                    // While the AI is up to 150 ahead of the user, or up to 500 behind, its speed
                    // is capped at the user's speed plus 9. If the user is rolling over, the cap
                    // is plus 18 at any gap under 2000.
                    if ((AICar.getSpeed() - aUserCar.getSpeed()) > 9.f)
                        AICar.forceSpeed(aUserCar.getSpeed()+9.f);
                } else if ((aUserCar.rollingOver()) && ((AICar.getSpeed() - aUserCar.getSpeed()) > 18.f))
                    AICar.forceSpeed(aUserCar.getSpeed()+18.f);
            }

        } else {

           if (distUser > distAI) {
               if (AICar.getAbility() < AICar.getInitialAbility() + AICar.getIncAbility() )
                   AICar.setAbility(AICar.getInitialAbility() + AICar.getIncAbility() + 0.5f);
           } else
               AICar.setAbility(AICar.getInitialAbility() - AICar.getDecAbility() - 0.15f);
        }
    }

    /**
     * Cars are processed in race order. The user picks up within DISTANCE_TO_GET_POWERUP and the
     * AI within 1, and an AI uses its pick-up at once. The user always fires a rocket, with or
     * without a target, and throws oil at once. An AI fires a rocket only at a car ahead within
     * ROCKET_DISTANCE and within an angle of 0.07, and throws oil when a random low nibble equals
     * 7.
     */
    private void managePowerUps(CCarBase[] avCar, int[] a_CarPos, int[] a_Distan, int iRaceTime) {

    int iIndex;
    PowerUp aPoweUps = m_PowerUps;

        // Pick up and use power ups, in race order
        for (iIndex=0; iIndex<m_iLastCar; iIndex++) {

            int i = a_CarPos[iIndex];
            CCarBase aCar = avCar[i];

            if (!aCar.hasPowerUp()) {

                ///////////////////
                // Power up pick up
                ///////////////////
                aCar.getPosition(l_vpos);
                int iKindOfPowerUp = aPoweUps.pickUp(l_vpos.x, l_vpos.y, i==0?PowerUp.DISTANCE_TO_GET_POWERUP:1.f);
                if (iKindOfPowerUp != PowerUp.NONE) {
                    aCar.setPowerUp( iKindOfPowerUp );
                    // AI Car give access to power up now...
                    if (i != 0) aCar.setUsePowerUp();
                }

            } else {

                if (aCar.getUsePowerUp()) {

                    if (aCar.getPowerUp() == PowerUp.ROCKET) {
                        // Launch rocket

                        if (!aCar.rocketInProgress()) {
                            // Human player get free access
                            boolean bTarget = false;
                            boolean bLaunchRocket = false;
                            int iTagertCar = 0;
                            // 5 of the 16 low-nibble values (11 to 15) let an AI look for a
                            // target. A found target is then locked with 12 of 16 chances.
                            if ((i==0) || ((Utils.m_Random.nextInt() & 15) > 10)) {
                                // AI chooses bet with lower probabilities
                                for (int iIndexTarget=0; iIndexTarget<m_iLastCar; iIndexTarget++) {
                                    if (iIndexTarget != iIndex) {
                                        int j = a_CarPos[iIndexTarget];
                                        CCarBase aCarTarget = avCar[j];
                                        // Info about distance close to radius of use
                                        int iDif = (aCarTarget.getCPInLapDistancia() - aCar.getCPInLapDistancia());
                                        // Only cars ahead in in-lap distance and within rocket
                                        // range qualify; fValue is that gap as a fraction of the
                                        // range.
                                        if ((iDif >= 0) && (!(iDif > PowerUp.ROCKET_DISTANCE))) {
                                            float fValue = iDif * PowerUp.ROCKET_DISTANCE_INV;
                                            if (fValue < 1.f) {
                                                float fAngle = MyMath.fabs(aCar.angleToCar(aCarTarget));
                                                // Check for AI characters
                                                if (i != 0) {
                                                    if (fAngle < 0.07f) {
                                                        bLaunchRocket = true;
                                                        if ((Utils.m_Random.nextInt() & 15) > 3) {
                                                            bTarget = true;
                                                            iTagertCar = j;
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // The user's aim cone narrows as the target gets
                                                    // farther away. For example, fValue 0.5 gives 0.054
                                                    // * 0.75 = 0.0405.
                                                    if (fAngle < (0.054f*(1.25f-fValue))) {
                                                        bTarget = true;
                                                        iTagertCar = j;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // User always launches his rockets if available
                            if ((bTarget) || (bLaunchRocket) || (i==0)) {
                                TData.GetCanvas().manageInRaceSound(Sound.ID_SOUND_MISSILE);
                                aPoweUps.launchRocket(i, iTagertCar, bTarget, iRaceTime);
                                aCar.powerUpUsed();
                            }
                        }
                    } else {
                        // User
                        if ((i==0) || ((Math.abs(Utils.m_Random.nextInt()) & 15) == 7)) {
                            aPoweUps.throwOil(i, iRaceTime);
                            aCar.powerUpUsed();
                        }
                    }
                }
            }
        }

        // Power-ups are advanced and reported to the window once per frame, after every car has
        // been handled.
        aPoweUps.update(iRaceTime);
        aPoweUps.notify(m_Window);

    }

    /**
     * Returns -1 until the car reports its first lap.
     */
    int getCurrentLap(int p_Car) {
        return (m_LapCounter[p_Car]);
    }

    /**
     * Laps are counted from 1; any lap outside 1 to MAX_LAPS gives 0.
     */
    int getLapTime(int p_Car, int p_Lap) {
        if ((p_Lap > 0) && (p_Lap <= MAX_LAPS))
            return (m_LapTime[p_Car*MAX_LAPS + (p_Lap-1)]);
        else
            return 0;
    }

    /**
     * Sums the three stored lap durations in a long and returns the sum cast to int.
     */
    int getTotalTime(int p_Car) {

        long tot = 0L;

        for (int i=0; i<MAX_LAPS; i++)
            tot += (long)m_LapTime[p_Car*MAX_LAPS + i];

        return ((int)tot);

    }

    /**
     * A finished car's time is its total lap time. An unfinished AI car is given the user's total
     * time scaled by how far behind the user it is. For example, user time 120000 at distance
     * 10000 with the AI at 9000 gives 132000. An unfinished user keeps the time 0.
     */
    synchronized void calculateOrderAndGetRaceTimes(TRaceTimes p_tCarrera) {

    int i;

        int[] t = new int[MAX_CARS];
        int[] par = new int[MAX_CARS];

        CCar UserCar = (CCar) m_Car[0];
        long iUserTime = getTotalTime(0);
        float iUSerDist = UserCar.getCPDistancia();

        CCarAI AICar;
        float aidist;
        float iDifDist;
        long tval;

        for (i=m_iLastCar; --i>=0;) {
            tval = 0;
            if (m_isFinished[i]) {
                tval = getTotalTime(i);
            } else {
                if (i>0) {
                    // Estimate the time of an unfinished AI car from its distance behind the user
                    AICar = (CCarAI) m_Car[i];
                    aidist = AICar.getCPDistancia();
                    // An unfinished AI that is level with or ahead of the user is moved 250 plus a
                    // random 0 to 4095 behind, so its estimate stays above the user's time.
                    if (aidist >= iUSerDist) aidist = iUSerDist - (MyMath.iabs((Utils.m_Random.nextInt() & 0xFFF))) - 250;
                    iDifDist = iUSerDist - aidist;
                    tval = iUserTime + (long) (iUserTime*(iDifDist/iUSerDist));
                }
            }
            t[i] = (int)tval; par[i] = i;
        }

        // Sort array cars time cars by ranking, the shortest first
        Utils.burbuja(m_iLastCar, true, t, par);

        int[] viPtos = { 10, 6, 3, 1 };

        // Copies the ranking into the result, shortest time first: the car index and the time per
        // position.
        for (i=m_iLastCar; --i>=0;) {
            p_tCarrera.viCarIndex[i] = par[i];
            p_tCarrera.viTimes[i] = t[i];
        }

        // Purge
        t = null;
        par = null;
        viPtos = null;

    }

    /**
     * Drops every reference and destroys the power-ups; the object cannot be used afterwards.
     */
    public void destroy() {

    int iIndex;

        for (iIndex=0;iIndex<MAX_CARS;iIndex++) {
          m_Car[iIndex]=null;
          m_CarDyn[iIndex]=null;
        }
        m_Car=null;
        m_CarDyn=null;

        // The piece arrays exist only on tracks of more than 3 pieces.
        for (iIndex=0; m_NodeTrozo != null && iIndex<m_iNumTrozos; iIndex++) {
          m_NodeTrozo[iIndex]=null; m_NodeGeo[iIndex]=null;
        }
        m_NodeTrozo=null; m_NodeGeo=null;
        m_vPosIni=null; m_vPosFin=null;
        l_vposparent=null; l_vpos2=null; l_vpos=null;
        m_fPosXY_2=null; m_fPosXY_1=null;
        m_iTotalDistan=null;
        m_iCarPos=null;
        m_iOrden=null;
        m_LapCounter=null;
        m_LapTime=null;
        m_isFinished=null;
        if (m_PowerUps != null) {
            m_PowerUps.destroy();
            m_PowerUps=null;
        }
        m_Window=null;
        m_Colisions=null;
        m_World=null;

    }

} // End of CLapControl

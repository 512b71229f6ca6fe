package main;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.Test;

/**
 * A square track, 20 a side, whose centre line runs counter-clockwise from (0,0) with the track
 * node at (100,50). Its four control points cross it halfway along each side, 2 wide: cp0 on
 * the bottom side is the finish line.
 */
public class ColisionsTest {

    /**
     * The offset of the track node; every point in track coordinates is added to it.
     */
    static final float OX = 100, OY = 50;
    // per control point: edge 1 (right going forward) and edge 2, in track coordinates
    static final float[][] CP = { {10, -1, 10, 1}, {21, 10, 19, 10}, {10, 21, 10, 19}, {-1, 10, 1, 10} };
    static final int[] HEADS = { TData.ID_BACK_MUGGINS, TData.ID_BACK_FLICK, TData.ID_BACK_THUGS,
            TData.ID_BACK_STITCHES, TData.ID_MUGGINS, TData.ID_FLICK, TData.ID_THUGS, TData.ID_STITCHES,
            TData.muggins_3d, TData.flick_3d, TData.thugs_3d, TData.sttiches_3d };

    static final int[] AI_PARTS = { CCarAI.WHEEL_EXTRA, CCarAI.WHEEL_FRONT_LEFT, CCarAI.WHEEL_FRONT_RIGHT,
            CCarAI.SHADOW, CCarAI.CHASIS, CCarAI.WHEEL_REAR_LEFT, CCarAI.WHEEL_REAR_RIGHT };

    World world;
    Group track;
    TRaceInfo info = new TRaceInfo();
    Colisions col;

    /**
     * The node is found through its user ID and placed at (x, y).
     */
    static Group node(Group parent, int id, float x, float y) {
        Group g = new Group();
        g.setUserID(id);
        g.setTranslation(x, y, 0);
        parent.addChild(g);
        return g;
    }

    static Group node(Group parent, String name, float x, float y) {
        // Named nodes take the id that Utils.GenerateID gives their name.
        return node(parent, Utils.GenerateID(name), x, y);
    }

    static void prop(Object3D o, String key, String value) {
        // Properties go in a Hashtable keyed by the generated id of the key, with the value stored
        // as bytes.
        if (o.getUserObject() == null) o.setUserObject(new Hashtable());
        ((Hashtable) o.getUserObject()).put(new Integer(Utils.GenerateID(key)), value.getBytes());
    }

    /** The Dyn -> Yaw -> YawSkid -> Roll -> Clip chain of a car, with its heads under Roll. */
    static Group[] car(Group parent, int clipId) {
        Group[] c = new Group[5];
        c[0] = node(parent, 0, 0, 0);
        // Each node hangs under the one before it; only the last, the Clip, carries clipId.
        for (int i = 1; i < 5; i++) c[i] = node(c[i - 1], i == 4 ? clipId : 0, 0, 0);
        // The heads hang under c[3], the Roll node.
        for (int i = 0; i < HEADS.length; i++) node(c[3], HEADS[i], 0, 0);
        return c;
    }

    /** Track coordinates of the centre line, s along it from (0,0). */
    static float[] at(float s, float side) {
        // Wraps s into 0..80: -5 becomes 75 and 175 becomes 15.
        s = ((s % 80) + 80) % 80;
        // On each side, a positive side value is to the left of travel: +y along the bottom, -x on
        // the right side, -y along the top and +x on the left side.
        if (s < 20) return new float[] { OX + s, OY + side };
        if (s < 40) return new float[] { OX + 20 - side, OY + s - 20 };
        if (s < 60) return new float[] { OX + 60 - s, OY + 20 - side };
        return new float[] { OX + side, OY + 80 - s };
    }

    static void moveTo(CCarBase c, float[] p) {
        c.m_Pos.x = p[0];
        c.m_Pos.y = p[1];
        // The point passed here is in world coordinates, with the track offset already added.
        c.calculateNextControlPoint(p);
    }

    static void drive(CCarBase c, float from, float to) {
        // Steps of 0.5 along the centre line, so no control point is skipped.
        for (float s = from; s <= to; s += 0.5f) moveTo(c, at(s, 0));
    }

    /** What CBezierTrack and CLapControl read of the track: speed, corner and bezier points, a piece. */
    void buildRaceTrack() {
        prop(node(node(track, "_GVelTransform", 0, 0), "_V01Transform", 10, 0), "v1", "36");
        Group corners = node(track, "_GCornerTransform", 0, 0);
        node(corners, "corner0Transform", 20, 0);
        node(corners, "corner1Transform", 20, 20);
        Group bezier = node(track, TData.ID__GBEZIERTRANSFORM, 0, 0);
        // "first" names a; a's properties 1 to 3 name b, c and d, and d's name e, f and a (i + 3 =
        // 4, 5, 6 → index 0), so two pieces close the loop.
        prop(bezier, "first", "a");
        String[] name = { "a", "b", "c", "d", "e", "f" };
        float[][] xy = { {0, 0}, {7, 0}, {14, 0}, {20, 0}, {20, 20}, {0, 20} };
        Group[] b = new Group[6];
        for (int i = 0; i < 6; i++) b[i] = node(bezier, "_bezier_" + name[i] + "Transform", xy[i][0], xy[i][1]);
        for (int i = 1; i <= 3; i++) {
            prop(b[0], "" + i, name[i]);
            prop(b[3], "" + i, name[(i + 3) % 6]);
        }
        // The track geometry holds a single child, which makes one piece.
        node(node(track, TData.GTrackGeometryT, 0, 0), 0, 0, 0); // one piece
    }

    static class Probe extends CCarBase {
        Probe(World w, int id, Colisions c) { super(w, id, null, c, null, 0); }
    }

    @Before
    public void buildTrack() {
        world = new World();
        // info.iIDTrack is the id of this same name, so Colisions finds this node.
        track = node(world, "track1Transform", OX, OY);
        Group cps = node(track, "_GCPTransform", 0, 0);
        for (int i = 0; i < CP.length; i++) {
            // Control point i has two edges, named cp<i>_1 and cp<i>_2.
            node(cps, "cp" + i + "_1Transform", CP[i][0], CP[i][1]);
            node(cps, "cp" + i + "_2Transform", CP[i][2], CP[i][3]);
        }
        info.iIDTrack = Utils.GenerateID("track1Transform");
        col = new Colisions(world, info);
    }

    @Test
    public void carCountsControlPointsAndLapsGoingRound() {
        car(world, 77);
        Probe p = new Probe(world, 77, col);
        assertTrue(p.isConsistent());
        p.Reset();
        // on the grid: last control point passed, lap 0, facing along edge 1 from cp3 to cp0
        // (-45 degrees), so the yaw is -135 degrees
        assertEquals(0, p.getLap());
        assertEquals(-135f * 0.017453292f, p.getYawAngle(), 0.01f);

        int last = Integer.MIN_VALUE;
        // From s 5 to 175 the car crosses cp0 at 10, 90 and 170, and the distance may never go
        // back.
        for (float s = 5; s <= 175; s += 0.5f) {
            moveTo(p, at(s, 0.3f));
            int d = p.getCPDistancia();
            assertTrue("distance went back at " + s, d >= last);
            last = d;
            // At s 12 the car has just made its first crossing of cp0.
            if (s == 12) assertEquals(1, p.getLap());
            // At s 35 cp1 (s 30) is the last passed.
            if (s == 35) assertEquals(1, p.getCPPos());
        }
        // three crossings of cp0: lap 3, 5 past cp0 on a 4 x 1414 lap
        assertEquals(3, p.getLap());
        // Centre to centre, each control point is 14.14 from the next ((10,0) to (20,10)), which
        // counts as 1414; four of them make 5656.
        assertEquals(4 * 1414, col.getTrackDistanceCP());
        // The first crossing starts lap 1 at distance 0, so lap 3 counts two whole laps, plus 5
        // past cp0 at s 170 (500).
        assertEquals(2 * 5656 + 500, p.getCPDistancia());
        assertEquals(500, p.getCPInLapDistancia());
        // left of the centre line (the edge 2 side) is positive
        assertEquals(0.3f, p.distanceToCenterTrack(), 0.001f);

        // backing over the finish line takes the lap back
        moveTo(p, at(168, 0));
        assertEquals(2, p.getLap());
        assertEquals(4 + 3, p.getCPPos());
    }

    @Test
    public void resetReadsTheTrackWhereItIsNow() {
        // The track moves 10 up after Colisions is built, so only reset can see the new place.
        track.setTranslation(OX, OY + 10, 0);
        float[] xy = new float[2];
        col.reset();
        // cp2's centre is (10,20) in track coordinates; with the track now at (OX, OY + 10) that
        // gives (OX + 10, OY + 30).
        col.getControlPoint(Colisions.CENTER, 2, xy);
        assertEquals(OX + 10, xy[0], 1e-4f);
        assertEquals(OY + 30, xy[1], 1e-4f);
        // cp2 runs towards -x: type 4 points back against it, and the angle of edge 2 (to (1,10))
        col.getControlPoint(Colisions.FORWARD, 2, xy);
        assertEquals(1f, xy[0], 1e-4f);
        assertEquals(-135f, col.getAngle(Colisions.EDGE_2, 2), 0.01f);
    }

    @Test
    public void trackWithoutControlPointsHasNone() {
        world.removeChild(track);
        // A world without the track node gives no control points.
        assertEquals(0, new Colisions(world, info).getNumControlPoints());
    }

    CCar user;
    CCarAI ai;
    Window w;
    CLapControl lc;

    /** A race of the given kind with the user car and an AI car that starts at (x, y). */
    void race(int kind, float x, float y) throws Exception {
        Host.start(false);
        buildRaceTrack();
        // The user's car chain has id 11, the AI's id 12.
        car(world, 11);
        Group[] a = car(world, 12);
        a[0].setTranslation(x, y, 0);
        node(a[3], TData.CHASIS_FRONT_VIEW, 0, 0);
        // The AI's parts hang under its Yaw node, a[1].
        for (int i = 0; i < AI_PARTS.length; i++) node(a[1], AI_PARTS[i], 0, 0);
        CBezierTrack bezier = new CBezierTrack(world, info.iIDTrack);
        assertTrue(bezier.isConsistent());
        w = new Window(TData.GetCanvas());
        user = new CCar(world, 11, bezier, col, w, 0, 0);
        ai = new CCarAI(world, 12, bezier, col, w, 0, false);
        ai.setRacer(1);
        ai.setInitialAbility(1f, 0.1f, 0.1f);
        info.iKindOfRace = kind;
        lc = new CLapControl(world, w, info, col);
        lc.addUserCar(user);
        lc.addAICar(ai);
    }

    @Test
    public void lapControlOrdersTheCarsAndTheCarMeetsTheEdges() throws Exception {
        race(1, 0, 0);
        drive(user, 5, 15);
        drive(ai, 5, 32);
        // The user at s 15 has passed only cp0, while the AI at s 32 has also passed cp1, so the
        // AI leads.
        lc.update(1000);
        assertEquals(2, w.m_iPos[0]);
        assertEquals(1, w.m_iPos[1]);
        // once round again the user leads with the smaller distance into its lap
        drive(user, 15, 95);
        lc.update(2000);
        assertEquals(1, w.m_iPos[0]);
        assertEquals(2, w.m_iPos[1]);
        assertEquals(2000, lc.getLapTime(0, 1));
        int[] order = { 2, 3, 1 };
        Utils.burbuja(3, true, order, null);
        assertArrayEquals(new int[] { 1, 2, 3 }, order);

        // beyond edge 2 (the chord from cp0 to cp1) it is put back on it; edge 1 is not met
        user.m_newPosition[0] = OX + 15;
        user.m_newPosition[1] = OY + 7;
        assertTrue(user.doTrackCollision(Colisions.EDGE_2));
        assertEquals(OX + 15.5f, user.m_newPosition[0], 1e-3f);
        assertEquals(OY + 6.5f, user.m_newPosition[1], 1e-3f);
        assertFalse(user.doTrackCollision(Colisions.EDGE_1));
        // facing against the next control point's forward direction is the wrong way
        Transform t = new Transform();
        // Half a turn about z points the car back along the track.
        t.postRotate(180, 0, 0, 1);
        user.m_iRaceTime = 1;
        user.calculateWrongWay(t);
        assertTrue(user.isDrivingBackwards());
    }

    /**
     * Bomb chase, the user with the bomb behind the AI car and both on the right: the AI that
     * meets the right edge crosses, moved by its own displacement, until it is left of the centre.
     */
    @Test
    public void bombChaseAIAtTheRightEdgeCrossesToTheLeft() throws Exception {
        // The AI starts at s 14, ahead of the user, which drives on the right side at -0.6.
        race(3, OX + 14, OY);
        lc.setBombChaseTime(60000);
        ai.Reset();
        user.setBombed(true);
        for (float s = 5; s <= 12; s += 0.5f) moveTo(user, at(s, -0.6f));
        ai.setProgressDisplacementX(0.7f);
        int t = 1000;
        ai.updateDynamics(1f, t); // the first frame turns it from the grid's yaw onto the track
        ai.updateDynamics(1f, t);
        lc.update(t);
        // m_iCross is 1 while the AI crosses and 0 once it is done; the loop allows it 30 frames
        // 40 ms apart.
        assertEquals(1, Host.field(lc, CLapControl.class, "m_iCross", null));
        for (int i = 0; i < 30 && Host.field(lc, CLapControl.class, "m_iCross", null).equals(1); i++) {
            ai.updateDynamics(1f, t);
            lc.update(t += 40);
        }
        assertEquals(0, Host.field(lc, CLapControl.class, "m_iCross", null));
        // Left of the centre line is positive.
        assertTrue(ai.distanceToCenterTrack() >= 0.01f);
    }

    /** A race frame 40 ms after the last one. */
    static void raceFrame(CartoonRacer racer) throws Exception {
        Host.field(racer, CartoonRacer.class, "m_deltaTime", 40);
        Host.frame(racer);
    }

    /** The canvas of the race: its world, cameras, cars, HUD Window and lap control. */
    CartoonRacer raceView() throws Exception {
        CartoonRacer racer = TData.GetCanvas();
        // Both cameras hang three groups deep under the world.
        Group geo = node(node(node(world, 0, 0, 0), 0, 0, 0), 0, 0, 0);
        for (int id : new int[] {TData.ID_CAMERA_RACE, TData.ID_CAMERA_REAR}) {
            Camera c = new Camera();
            c.setUserID(id);
            geo.addChild(c);
        }
        world.setActiveCamera((Camera) geo.find(TData.ID_CAMERA_RACE));
        world.setBackground(new Background());
        racer.m_world = world;
        Host.field(racer, CartoonRacer.class, "mBackground", world.getBackground());
        Host.field(racer, CartoonRacer.class, "m_UserCar", user);
        info.m_Cars[0] = user;
        Host.field(racer, CartoonRacer.class, "m_tRaceInfo", info);
        racer.loadTrackPreview(1);
        racer.changeMode(110); // the race's own images load from the race states on
        Host.field(racer, CartoonRacer.class, "m_Window", new Window(racer, info, Platform.FONT_SYSTEM_BOLD_SMALL));
        Host.field(racer, CartoonRacer.class, "m_Lapcontrol", lc);
        racer.loadHandleCameras();
        racer.changeToCameraRace();
        return racer;
    }

    /** In a race a touch on the left part of the race view steers left, in the band it brakes. */
    @Test
    public void touchOnTheRaceViewSteersAndBrakes() throws Exception {
        race(1, 0, 0);
        CartoonRacer racer = raceView();
        user.getDynTransform().setTranslation(OX + 12, OY, 0);
        user.Reset();
        moveTo(user, at(12, 0));
        racer.preparePlayRacing();
        for (int i = 0; i < 5; i++) raceFrame(racer); // under way
        float[] yaw = new float[3], speed = new float[3];
        for (int i = 0; i < 3; i++) {
            if (i == 0) racer.pointerPressed(160, 180); // the band between the parts of the view
            if (i == 1) racer.pointerPressed(40, 150); // its left part
            if (i == 2) racer.keyPressed(KeyState.ACTION_LEFT);
            yaw[i] = user.getYawAngle();
            speed[i] = user.getSpeed();
            raceFrame(racer);
            yaw[i] = user.getYawAngle() - yaw[i];
            speed[i] = user.getSpeed() - speed[i];
            // Both are released after every case, so each case starts with nothing held.
            racer.pointerReleased(40, 150);
            racer.keyReleased(KeyState.ACTION_LEFT);
        }
        // A touch in the band brakes, so the car is slower after that frame.
        assertTrue(speed[0] < 0);
        assertTrue(yaw[1] > 0 && yaw[2] > 0); // the touch turns the car as the left key does
        // once released nothing steers or brakes: the car speeds up again
        speed[0] = user.getSpeed();
        raceFrame(racer);
        assertFalse(CartoonRacer.ms_bGamePadTouched);
        assertFalse(KeyState.m_leftPressed);
        assertTrue(user.getSpeed() > speed[0]);
    }

    /** A challenge time trial under the time limit is won, whatever order a lost race left. */
    @Test
    public void challengeTimeTrialUnderTheLimitIsWonAfterALostRace() throws Exception {
        race(0, 0, 0);
        CartoonRacer racer = raceView();
        racer.getRaceTimes().viCarIndex[0] = 1; // the earlier race's order: an AI car first
        racer.m_bChallenge = true;
        racer.setTrack(1);
        Host.field(racer, CartoonRacer.class, "m_iKindOfRace", 0);
        racer.changeMode(116);
        Host.field(racer, CartoonRacer.class, "m_currentTime", 2001);
        raceFrame(racer); // the finish scene is over: the user's time
        assertEquals(54, racer.getGameState());
        Host.soft(racer, -6); // OK
        // The win is decided by the time limit, even though the order left by the earlier race
        // puts an AI car first.
        assertEquals(Boolean.TRUE, Host.field(racer, CartoonRacer.class, "m_bWinRace", null));
    }

    /** Lap control on a track of one piece: the AI beside the user is drawn whole, its ability keeps to its cap. */
    @Test
    public void aiBesideTheUserIsDrawnWholeAndItsAbilityKeepsToItsCap() throws Exception {
        race(1, 0, 0);
        drive(user, 5, 12);
        drive(ai, 5, 12);
        lc.update(1000);
        // Level 0 means the AI car beside the user is drawn whole.
        assertEquals(0, Host.field(ai, CCarAI.class, "m_iReplaceLevel", null));

        drive(user, 12, 40); // the user leads by two control points
        ai.setAbility(1.5f);
        lc.update(1040);
        // The ability set to 1.5 is brought back to the cap of 1.1.
        assertEquals(1.1f, ai.getAbility(), 1e-5f);
        lc.destroy();
    }

    /** A car standing in gear 0 leaves its lever at rest; id 0 lets the lever's node go. */
    @Test
    public void accelBrakeLeverStandsStillInGearZeroAndIsLetGo() throws Exception {
        race(1, 0, 0);
        Group lever = node(world, 4242, 0, 0);
        user.setAccelBrakeID(4242);
        user.Reset();
        user.updateDynamics(0.04f, 1000); // standing in gear 0
        assertEquals(0f, user.m_OriAccel.angle, 0f);

        user.setAccelBrakeID(0);
        // Turned by hand after the lever is let go with id 0; the car's updates must leave it
        // alone.
        lever.setOrientation(30, 0, 1, 0);
        user.shiftGearUp();
        for (int i = 0; i < 5; i++) user.updateDynamics(0.04f, 1040 + 40 * i);
        Transform t = new Transform();
        lever.getCompositeTransform(t);
        float[] v = { 0, 0, 1, 1 };
        t.transform(v);
        // Turning (0,0,1) 30 degrees about y gives x = sin 30 = 0.5.
        assertEquals(0.5f, v[0], 1e-4f); // still turned 30 degrees about y
    }

    /** A bezier piece whose control point the world lacks leaves the track inconsistent. */
    @Test
    public void trackWithAMissingBezierPointIsNotConsistent() {
        buildRaceTrack();
        // c is a point of the first piece, a-b-c-d.
        Group c = (Group) track.find(Utils.GenerateID("_bezier_cTransform"));
        ((Group) c.getParent()).removeChild(c);
        assertFalse(new CBezierTrack(world, info.iIDTrack).isConsistent());
    }

    /** Two rockets in flight: each hits its target after its own number of steps. */
    @Test
    public void eachRocketHitsAfterItsOwnSteps() throws Exception {
        race(1, 0, 0);
        user.m_Pos.x = user.m_Pos.y = ai.m_Pos.y = 0;
        ai.m_Pos.x = 60;
        // The user is car 0 and the AI is car 1.
        PowerUp pu = new PowerUp(new World(), info, new CCarBase[] { user, ai });
        Host.field(pu, PowerUp.class, "m_RocketFX", new Group[] { new Group(), new Group(), new Group(), new Group() });
        PowerUp.FlyingRocket far = pu.new FlyingRocket(0, 1, true, 0); // 60 away: 5 steps
        for (int i = 0; i < 3; i++) far.update(0);
        user.m_Pos.x = 58;
        pu.new FlyingRocket(0, 1, true, 0); // 2 away: 1 step
        // The second rocket must not change the first one's step count: five steps in all, three
        // of them already taken.
        for (int i = 0; i < 10 && !far.finished(); i++) far.update(0);
        assertTrue(far.finished());
        // A hit leaves its target rolling over.
        assertTrue(ai.rollingOver());
    }
}

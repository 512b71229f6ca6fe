package main;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.Test;

/**
 * A square track, 20 a side, whose centre line runs counter-clockwise from (0,0) with the track
 * node at (100,50). Its four control points cross it halfway along each side, 2 wide: cp0 on
 * the bottom side is the finish line.
 */
public class ColisionsTest {

    static final float OX = 100, OY = 50;
    // per control point: edge 1 (right going forward) and edge 2, in track coordinates
    static final float[][] CP = { {10, -1, 10, 1}, {21, 10, 19, 10}, {10, 21, 10, 19}, {-1, 10, 1, 10} };
    static final int[] HEADS = { 254082529, 376894286, 712045528, 530995399, 939538506, 126081031,
            649461417, 340304110, 1010143189, 489735942, 1028388540, 200266387 };

    World world;
    Group track;
    TRaceInfo info = new TRaceInfo();
    Colisions col;

    static Group node(Group parent, int id, float x, float y) {
        Group g = new Group();
        g.setUserID(id);
        g.setTranslation(x, y, 0);
        parent.addChild(g);
        return g;
    }

    static Group node(Group parent, String name, float x, float y) {
        return node(parent, Utils.GenerateID(name), x, y);
    }

    static void prop(Object3D o, String key, String value) {
        if (o.getUserObject() == null) o.setUserObject(new Hashtable());
        ((Hashtable) o.getUserObject()).put(new Integer(Utils.GenerateID(key)), value.getBytes());
    }

    /** The Dyn -> Yaw -> YawSkid -> Roll -> Clip chain of a car, with its heads under Roll. */
    static Group[] car(Group parent, int clipId) {
        Group[] c = new Group[5];
        c[0] = node(parent, 0, 0, 0);
        for (int i = 1; i < 5; i++) c[i] = node(c[i - 1], i == 4 ? clipId : 0, 0, 0);
        for (int i = 0; i < HEADS.length; i++) node(c[3], HEADS[i], 0, 0);
        return c;
    }

    /** Track coordinates of the centre line, s along it from (0,0). */
    static float[] at(float s, float side) {
        s = ((s % 80) + 80) % 80;
        if (s < 20) return new float[] { OX + s, OY + side };
        if (s < 40) return new float[] { OX + 20 - side, OY + s - 20 };
        if (s < 60) return new float[] { OX + 60 - s, OY + 20 - side };
        return new float[] { OX + side, OY + 80 - s };
    }

    static class Probe extends CCarBase {
        Probe(World w, int id, Colisions c) { super(w, id, null, c, null, 0); }
        void moveTo(float[] p) { m_Pos.x = p[0]; m_Pos.y = p[1]; calculateNextControlPoint(p); }
    }

    @Before
    public void buildTrack() {
        world = new World();
        track = node(world, "track1Transform", OX, OY);
        Group cps = node(track, "_GCPTransform", 0, 0);
        for (int i = 0; i < CP.length; i++) {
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
        for (float s = 5; s <= 175; s += 0.5f) {
            p.moveTo(at(s, 0.3f));
            int d = p.getCPDistancia();
            assertTrue("distance went back at " + s, d >= last);
            last = d;
            if (s == 12) assertEquals(1, p.getLap());
            if (s == 35) assertEquals(1, p.getCPPos());
        }
        // three crossings of cp0: lap 3, 5 past cp0 on a 4 x 1414 lap
        assertEquals(3, p.getLap());
        assertEquals(4 * 1414, col.getTrackDistanceCP());
        assertEquals(2 * 5656 + 500, p.getCPDistancia());
        assertEquals(500, p.getCPInLapDistancia());
        // left of the centre line (the edge 2 side) is negative
        assertEquals(-0.3f, p.distanceToCenterTrack(), 0.001f);

        // backing over the finish line takes the lap back
        p.moveTo(at(168, 0));
        assertEquals(2, p.getLap());
        assertEquals(4 + 3, p.getCPPos());
    }

    @Test
    public void resetReadsTheTrackWhereItIsNow() {
        track.setTranslation(OX, OY + 10, 0);
        float[] xy = new float[2];
        col.reset();
        col.getControlPoint(0, 2, xy);
        assertEquals(OX + 10, xy[0], 1e-4f);
        assertEquals(OY + 30, xy[1], 1e-4f);
        // cp2 runs towards -x: the forward direction and the angle of edge 2 (to (1,10))
        col.getControlPoint(4, 2, xy);
        assertEquals(-1f, xy[0], 1e-4f);
        assertEquals(-135f, col.getAngle(2, 2), 0.01f);
    }

    @Test
    public void trackWithoutControlPointsHasNone() {
        world.removeChild(track);
        assertEquals(0, new Colisions(world, info).getNumControlPoints());
    }
}

package main;

import java.util.Vector;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

//----------------------------------------------------------------------
// Colisions
//----------------------------------------------------------------------

/**
 * Control points of the track. Each one is a line across the track, from its edge 1 (the right
 * edge going forward) to its edge 2 (the left edge). Control point 0 is the finish line; the
 * points are numbered in the sense of the race and the last one closes the loop to point 0.
 *
 * The types that getControlPoint gives, per control point:
 *	0 - the point on the centre line, halfway between both edges
 *	1 - the point on edge 1
 *	2 - the point on edge 2
 *	3 - unit vector across the track, from edge 1 to edge 2 (the direction of the line)
 *	4 - unit vector along the track, perpendicular to the line, pointing back against the race
 */
public class Colisions
{
	static final int CENTER		= 0;
	static final int EDGE_1		= 1;
	static final int EDGE_2		= 2;
	static final int ACROSS		= 3;
	static final int FORWARD		= 4;

	private static final int NUM_TYPES		= 5;
	private static final int NUM_POINT_TYPES	= 3;

	/**
	 * Distances are kept as integers, in hundredths of a world unit.
	 */
	private static final float DISTANCE_SCALE	= 100.0f;

	//----------------------------------------------------------------------
	// Colisions
	//----------------------------------------------------------------------

	Colisions(World p_World, TRaceInfo p_RaceInfo)
	{
		// The track node may be missing. Then no control points are read and every table stays
		// empty.
		m_TrackWorld = (Node)Symbian.wworld_findNode(p_World, p_RaceInfo.iIDTrack);

		// Without the track or its control points group there are no control points.
		if (m_TrackWorld != null)
		{
			extractControlPointsInfo();
		}

		reset();
	}

	private void extractControlPointsInfo()
	{
		m_CPParentT = (Node)Symbian.wworld_findNode(m_TrackWorld, Utils.GenerateID("_GCPTransform"));
		if (m_CPParentT == null)
		{
			return;
		}

		Vector aEdges1 = new Vector();
		Vector aEdges2 = new Vector();

		// Control points are numbered from cp0, each with its two edge nodes cpN_1 and cpN_2. The
		// first index that misses either of them ends the list.
		for (int i=0; ; i++)
		{
			// The search has no upper bound: it stops at the first index that lacks an edge. If
			// cp3 is missing, cp4 and later are ignored even when present.
			Node hEdge1 = (Node)Symbian.wworld_findNode(m_CPParentT, Utils.GenerateID("cp"+i+"_1Transform"));
			Node hEdge2 = (Node)Symbian.wworld_findNode(m_CPParentT, Utils.GenerateID("cp"+i+"_2Transform"));
			if (hEdge1 == null || hEdge2 == null)
			{
				break;
			}

			aEdges1.addElement(hEdge1);
			aEdges2.addElement(hEdge2);
		}

		// 0 when cp0 itself is missing.
		m_iNumControlPoints = aEdges1.size();

		m_Edge1T = new Node[m_iNumControlPoints];
		m_Edge2T = new Node[m_iNumControlPoints];
		aEdges1.copyInto(m_Edge1T);
		aEdges2.copyInto(m_Edge2T);

		aEdges1.removeAllElements();
		aEdges2.removeAllElements();
	}

	/**
	 * Reads the control points again from where their nodes are now, and works out the centre
	 * points, the directions, the angles and the distances from them.
	 */
	void reset()
	{
		final int iNum = m_iNumControlPoints;

		for (int iType = 0; iType < NUM_TYPES; iType++)
		{
			// Two floats per control point: x at 2i, y at 2i + 1.
			m_Point[iType] = new float[iNum << 1];
		}
		for (int iType = 0; iType < NUM_POINT_TYPES; iType++)
		{
			m_Angle[iType] = new float[iNum];
		}
		m_DistanceCP = new int[iNum];
		m_AcumDistanceCP = new int[iNum];
		m_iTrackDistanceCP = 0;

		// With no control points the tables have length 0 and the lap length is 0.
		if (iNum == 0)
		{
			return;
		}

		// As in CBezierTrack, each point is the node position plus the offset of its group plus
		// the offset of the track node, and only x and y are kept.
		Symbian.transform_getPosition(m_CPParentT, m_Offset3D);
		Symbian.transform_getPosition(m_TrackWorld, m_Work3D);
		swvVector3D.sumaV(m_Offset3D, m_Work3D);

		float[] aCenter = m_Point[CENTER];
		float[] aEdge1 = m_Point[EDGE_1];
		float[] aEdge2 = m_Point[EDGE_2];
		float[] aAcross = m_Point[ACROSS];
		float[] aForward = m_Point[FORWARD];

		for (int i = 0; i < iNum; i++)
		{
			final int x = i << 1;
			final int y = x + 1;

			Symbian.transform_getPosition(m_Edge1T[i], m_Work3D);
			aEdge1[x] = m_Work3D.x + m_Offset3D.x;
			aEdge1[y] = m_Work3D.y + m_Offset3D.y;

			Symbian.transform_getPosition(m_Edge2T[i], m_Work3D);
			aEdge2[x] = m_Work3D.x + m_Offset3D.x;
			aEdge2[y] = m_Work3D.y + m_Offset3D.y;

			aCenter[x] = (aEdge1[x] + aEdge2[x]) * 0.5f;
			aCenter[y] = (aEdge1[y] + aEdge2[y]) * 0.5f;

			// The line across, made unit: a crossing test and the wrong way test read its sign.
			final float fWidth = MyMath.RDistance(aEdge2[x] - aEdge1[x], aEdge2[y] - aEdge1[y]);
			// The two edges of a control point must differ in x or y, since their distance is the
			// divisor.
			aAcross[x] = (aEdge2[x] - aEdge1[x]) / fWidth;
			aAcross[y] = (aEdge2[y] - aEdge1[y]) / fWidth;

			// The line turned a quarter counter-clockwise, so it runs back against the race: a
			// projection on it is the distance from the line, and a cross product with it the
			// signed distance to the centre line, positive on the left (the edge 2 side).
			aForward[x] = -aAcross[y];
			// E.g. an across direction of (1, 0) gives (0, 1).
			aForward[y] = aAcross[x];
		}

		int iAcum = 0;
		for (int i = 0; i < iNum; i++)
		{
			// The last control point runs back to point 0, so the sums make a whole lap.
			final int iNext = (i == iNum-1) ? 0 : (i+1);
			// Index of x in the point tables; y is the next slot.
			final int x = i << 1;
			final int xNext = iNext << 1;

			// Distance from this control point to the next one, along the centre line.
			m_DistanceCP[i] = (int)(MyMath.RDistance(aCenter[xNext] - aCenter[x], aCenter[xNext+1] - aCenter[x+1]) * DISTANCE_SCALE);
			iAcum += m_DistanceCP[i];
			// The sum includes this segment, so entry i is the distance to point i + 1. E.g.
			// segments {500, 300, 200} give {500, 800, 1000}, and a lap of 1000.
			m_AcumDistanceCP[i] = iAcum;

			// The angle of each point type is the one of its way to the next control point.
			for (int iType = 0; iType < NUM_POINT_TYPES; iType++)
			{
				float[] aPoint = m_Point[iType];
				// Only types 0 to 2 get angles; the two direction types have none.
				m_Angle[iType][i] = GiveMeAngle(aPoint[xNext] - aPoint[x], aPoint[xNext+1] - aPoint[x+1]);
			}
		}

		m_iTrackDistanceCP = iAcum;
	}

	/**
	 * Angle in degrees from the x axis, counter-clockwise, in -180..180; e.g. (0, 1) gives 90 and
	 * (-1, -1) gives -135.
	 */
	private static float GiveMeAngle(float pX, float pY)
	{
		// acos gives radians, which ONERAD_inv turns into degrees.
		float fAngle = MyMath.acos(pX / MyMath.RDistance(pX, pY)) * MyMath.ONERAD_inv;

		// acos gives 0..180 from the x component; the sign of the y component picks the
		// half-plane.
		return (pY < 0) ? -fAngle : fAngle;
	}

	int getNumControlPoints()
	{
		return m_iNumControlPoints;
	}

	/**
	 * Writes x and y of the point or the direction of the given type into p_XY.
	 */
	void getControlPoint(int p_iType, int p_iIndex, float[] p_XY)
	{
		float[] aPoint = m_Point[p_iType];
		p_XY[0] = aPoint[p_iIndex << 1];
		p_XY[1] = aPoint[(p_iIndex << 1) + 1];
	}

	/**
	 * Degrees of the way from the control point to the next one, for the point types 0 to 2.
	 */
	float getAngle(int p_iType, int p_iIndex)
	{
		return m_Angle[p_iType][p_iIndex];
	}

	/**
	 * Distance from the control point to the next one, in hundredths.
	 */
	int getDistanceCP(int p_iIndex)
	{
		return m_DistanceCP[p_iIndex];
	}

	/**
	 * Distance from control point 0 to the one after p_iIndex, in hundredths; take away
	 * getDistanceCP(p_iIndex) for the distance up to p_iIndex itself.
	 */
	int getAcumDistanceCP(int p_iIndex)
	{
		return m_AcumDistanceCP[p_iIndex];
	}

	/**
	 * Length of a whole lap through all the control points, in hundredths.
	 */
	int getTrackDistanceCP()
	{
		return m_iTrackDistanceCP;
	}

	/**
	 * After destroy() no other method may be called.
	 */
	void destroy()
	{
		for (int iType = 0; iType < NUM_TYPES; iType++)
		{
			m_Point[iType] = null;
		}
		for (int iType = 0; iType < NUM_POINT_TYPES; iType++)
		{
			m_Angle[iType] = null;
		}
		m_Point = null;
		m_Angle = null;
		m_DistanceCP = null;
		m_AcumDistanceCP = null;

		// m_iNumControlPoints matches the length of both edge arrays, including 0 when nothing was
		// found.
		for (int i = 0; i < m_iNumControlPoints; i++)
		{
			m_Edge1T[i] = null;
			m_Edge2T[i] = null;
		}
		m_Edge1T = null;
		m_Edge2T = null;

		m_CPParentT = null;
		if (m_TrackWorld != null) { Symbian.engine_ReleaseHandle(m_TrackWorld); }
		m_TrackWorld = null;

		m_Work3D = m_Offset3D = null;
	}


	Node m_TrackWorld;
	Node m_CPParentT;

	/**
	 * Start empty so destroy and reset work when no control points were found.
	 */
	Node[] m_Edge1T = new Node[0];
	Node[] m_Edge2T = new Node[0];
	int m_iNumControlPoints;

	// Per type, x and y of each control point one after the other.
	float[][] m_Point = new float[NUM_TYPES][];
	float[][] m_Angle = new float[NUM_POINT_TYPES][];

	int[] m_DistanceCP;
	int[] m_AcumDistanceCP;
	int m_iTrackDistanceCP;

	swvVector3D m_Work3D = new swvVector3D();
	swvVector3D m_Offset3D = new swvVector3D();
}

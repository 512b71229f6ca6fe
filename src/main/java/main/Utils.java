/*
 * Static helpers for an M3G (JSR 184) scene and MIDP drawing: loading a scene file and finding
 * objects by user ID, reading per-object string properties keyed by hashed names, computing
 * world-space bounding boxes by collecting meshes and merging their per-vertex extents, starting
 * and stopping animation controllers, and formatting times and numbers into strings or reused char
 * buffers. Property lookups pass names through GenerateID, so the same hash keys every table. The
 * waiting indicator and the Chars buffers keep static state between calls, so their output depends
 * on earlier calls and is overwritten by later ones.
 */
package main;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

public class Utils 
{
	/**
	 * Appended to every scene name passed to LoadScene.
	 */
	protected static final String EXTJSR184 = ".m3g";
	protected static final String TRANSFORM = "Transform";
    /**
     * Returned by GetPropertyAsInt when the property is absent; a stored value equal to
     * Integer.MIN_VALUE reads the same.
     */
    public final static int UNDEFINED_PROPERTY = Integer.MIN_VALUE;
	
	public static Random m_Random = new Random();
	
	//retorna raiz del arbol 3D
	public static Object3D LoadScene(String name)
	{
		Platform.SystemGc();
		long mem = Runtime.getRuntime().freeMemory();
		
		Object3D[] o = null;
		try
		{
			// Any failure, including running out of memory, is swallowed and leaves o null, so the
			// method returns null.
			o = Loader.load(name + EXTJSR184);
			
			long memNow = mem - Runtime.getRuntime().freeMemory();
			ShowMemory();
		}
		catch (OutOfMemoryError e)
		{
		} catch (Exception e)
	    {

		}
		
		if(o == null)
			return null;
			
		// Only the first root object is returned; any further roots in the file are dropped.
		return o[0];
	}
	
	public static void ShowMemory()
	{

	}
	
	public static Node FindNodeByID(Object3D pWorld, int piId)
	{
		// Throws ClassCastException when the ID matches an object that is not a Node, and returns
		// null when nothing matches.
		return (Node)pWorld.find(piId);		
	}
	
	public static Object3D FindObject3DByID(Object3D pWorld, int piId)
	{
		return pWorld.find(piId);		
	}
	
	public static int GenerateID(String Name)
	{
		int Hash = 0;
		// Walks the characters from last to first, folding each into a multiply-and-add hash that
		// wraps on overflow.
		for(int i=Name.length();i-->0;) Hash = Hash * 1664525 + 1013904223 + Name.charAt(i);
		Hash=(Hash<0)?-Hash:Hash;
		// Negating Integer.MIN_VALUE leaves it negative, so this 30-bit mask is what guarantees a
		// result in 0..0x3FFFFFFF.
		Hash &= 0x3FFFFFFF;
		return Hash;		
	}
	
	public static void setAspectRatioActiveCamera(World p_World, float p_fAspectRatio)
	{
		float[]	proj = new float[4];
		Camera cam = p_World.getActiveCamera();

		// For a perspective camera getProjection fills fovy, aspect, near and far; only the aspect
		// is replaced, so the kept values are meaningful only when the camera already uses a
		// perspective projection.
		cam.getProjection(proj);
		cam.setPerspective(proj[0], p_fAspectRatio, proj[2], proj[3]);
		
		proj = null;
		cam = null;
	}
	
	/**
	 * Ordena un vector por el burbuja
	 */
	public static void burbuja(int p_iLength, boolean p_bAscendent, int []p_viMaster, int []p_viNewIndex)
	{
		int iIndexOuter = 0;
		int iIndexInner = 0;
		boolean bExchange = false;
		int iAux;

		// Each outer pass bubbles the smallest (ascending) or largest (descending) remaining value
		// down to position iIndexOuter, and p_viNewIndex, if given, is permuted the same way.
		// Example: ascending with master {3,1,2} and index {0,1,2} gives {1,2,3} and {1,2,0}.
		for (iIndexOuter=0; iIndexOuter < p_iLength; iIndexOuter++)
		{
			for(iIndexInner=p_iLength-1; iIndexInner>iIndexOuter; iIndexInner--)
			{
				// comprobamos si intercambiamos o no
				bExchange = false;
				// Equal neighbours are swapped too, so the relative order of equal values is not
				// kept.
				if (p_bAscendent == true)
					{ if (p_viMaster[iIndexInner] <= p_viMaster[iIndexInner-1]) bExchange = true; }
				else // Descendent order
					{ if (p_viMaster[iIndexInner] >= p_viMaster[iIndexInner-1]) bExchange = true; }
				
				if (bExchange == true)
				{
					iAux = p_viMaster[iIndexInner];
					p_viMaster[iIndexInner] = p_viMaster[iIndexInner-1];
					p_viMaster[iIndexInner-1] = iAux;
					if (p_viNewIndex != null)
					{
						iAux = p_viNewIndex[iIndexInner];
						p_viNewIndex[iIndexInner] = p_viNewIndex[iIndexInner-1];
						p_viNewIndex[iIndexInner-1] = iAux;
					}
				}
			}
		}
	}

	/**
	 * Time in miliseconds to String
	 */
	public static String timeToString(int p_iTime)
	{
		String cRaceTime = "";
		// Splits milliseconds into minutes, seconds and hundredths: 83456 ms gives 01:23:45. Each
		// field has two digits, so the format holds below 100 minutes.
		int iSeconds = p_iTime/1000;
		int iHundreds = (p_iTime - (iSeconds*1000))/10;
		int iMinutes = iSeconds/60;
		iSeconds -= iMinutes*60;

		cRaceTime += (char)('0' + iMinutes/10);
		cRaceTime += (char)('0' + iMinutes%10);
		cRaceTime += ":";
		cRaceTime += (char)('0' + iSeconds/10);
		cRaceTime += (char)('0' + iSeconds%10);
		cRaceTime += ":";
		cRaceTime += (char)('0' + iHundreds/10);
		cRaceTime += (char)('0' + iHundreds%10);
		
		return cRaceTime;
	}

	
    public static byte[] GetProperty(Object3D pObject, String psProp)
    {
    	// User parameters are expected as a Hashtable from Integer IDs to byte arrays; any other
    	// user object type throws ClassCastException.
    	Hashtable table = (Hashtable) pObject.getUserObject();
    	if (table==null)
    		return null;
    	// Property names are hashed with GenerateID, so two names with the same hash read the same
    	// entry.
    	Integer id = new Integer(GenerateID(psProp));
    	return (byte[])table.get(id); 
    }
    
    public static String GetPropertyAsString(Object3D pObject, String psProp)
    {
    	String s=null;
    	byte[] bytes = GetProperty(pObject, psProp);
    	if (bytes!=null)
    		s = new String(bytes);
    	return s;
    }
    
    /**
     * Comprueba si existe una propiedad
     */
    public static boolean ExistsProperty(Object3D pObject, String psProp)
    {
        return (GetProperty(pObject, psProp) != null);
    }

	public static int GetExistentPropertyAsInt(Object3D pObject, String psProp)
	{
		// Throws NumberFormatException when the property is absent or not a decimal integer.
		return Integer.parseInt(GetPropertyAsString(pObject, psProp));
	}
    
	public static int GetPropertyAsInt(Object3D pObject, String psProp)
	{
		int iValue;
		String str = GetPropertyAsString(pObject, psProp);
		
		if (str != null)
			iValue = Integer.parseInt(str);
		else
			iValue = UNDEFINED_PROPERTY;
		
		return iValue;
	}

	/**
	 *	Devuelve la BB sin rotar de un objeto
	 */
	public static boolean GetBoundingBox(World p_world, Object3D pObj, float[] piExtents, float[] piOrigin)
	{
		Vector vector = new Vector();
		float MaxZ = -Float.MAX_VALUE, MaxY = -Float.MAX_VALUE, MaxX = -Float.MAX_VALUE;
		float MinZ = Float.MAX_VALUE, MinY = Float.MAX_VALUE, MinX = Float.MAX_VALUE;

		float[] mMax = new float[4];
		float[] mMin = new float[4];

		// Only meshes reached through pObj's references are gathered; pObj itself is not tested.
		TraverseDescendantsForMeshes(pObj, vector);
		for (int iIndice = vector.size(); --iIndice >= 0; )
		{
			Mesh _mesh = (Mesh)vector.elementAt(iIndice);
			_getMeshBoundingBox(p_world, _mesh, mMax, mMin);
			
			// Merges each mesh's world-space box into the running minimum and maximum on every
			// axis.
			if (mMin[0] < MinX)
				MinX = mMin[0];
			if (mMax[0] > MaxX)
				MaxX = mMax[0];
			if (mMin[1] < MinY)
				MinY = mMin[1];
			if (mMax[1] > MaxY)
				MaxY = mMax[1];
			if (mMin[2] < MinZ)
				MinZ = mMin[2];
			if (mMax[2] > MaxZ)
				MaxZ = mMax[2];
		}

		// Extents are half sizes and the origin is the centre: x from -2 to 4 gives extent 3 and
		// origin 1. With no meshes the sentinel bounds remain and the results are not finite.
		piExtents[0] = (MaxX-MinX)*0.5f; 
		piExtents[1] = (MaxY-MinY)*0.5f; 
		piExtents[2] = (MaxZ-MinZ)*0.5f; 

		piOrigin[0] = MinX + piExtents[0]; 
		piOrigin[1] = MinY + piExtents[1]; 
		piOrigin[2] = MinZ + piExtents[2]; 

		vector.removeAllElements();
		vector = null;

		mMax = null;
		mMin = null;
		
		// The result is true whether or not any mesh was found.
		return true;
	}
	
	private static void _getMeshBoundingBox(World p_world, Mesh pMesh, float[] piMax, float[] piMin)
	{
		float[] l_Vector = new float[4];
		Transform nT = new Transform();

		// Vertices a Local
        VertexBuffer vB = pMesh.getVertexBuffer();
        // getPositions fills l_Vector with the scale followed by the x, y, z bias applied to the
        // stored positions.
        VertexArray vA = vB.getPositions(l_Vector);
        int        vertexCount  = vB.getVertexCount();
        float scale   = l_Vector[0];
        float bias_X  = l_Vector[1];
        float bias_Y  = l_Vector[2];
        float bias_Z  = l_Vector[3];
        float[] vBuffer = new float[vertexCount << 2];
        // A new Transform is identity, so this only converts the stored positions to floats, four
        // per vertex, hence the vertexCount << 2 buffer. It must run before nT is reused for the
        // mesh-to-world matrix.
        nT.transform(vA, vBuffer, true);

        // Transform -> World
        pMesh.getTransformTo(p_world, nT);

        float minZ = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;

        float maxZ = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;  

        for (int i=0; i<vertexCount; i++)
        {
            int ivar = i<<2;
            // Applies scale then bias to each position and sets w to 1 so the translation part of
            // nT takes effect.
            l_Vector[0] = bias_X + (vBuffer[ivar++] * scale);
            l_Vector[1] = bias_Y + (vBuffer[ivar++] * scale);
            l_Vector[2] = bias_Z + (vBuffer[ivar] * scale);
            l_Vector[3] = 1f;

            // Moves the vertex into world space in place before it is compared with the running
            // bounds.
            nT.transform(l_Vector);

            ivar = i<<2;
            float _x = l_Vector[0];
            float _y = l_Vector[1];
            float _z = l_Vector[2];

            if (_x < minX) minX = _x; if (_x > maxX) maxX = _x; 
            if (_y < minY) minY = _y; if (_y > maxY) maxY = _y; 
            if (_z < minZ) minZ = _z; if (_z > maxZ) maxZ = _z;        
        }

        piMax[0] = maxX;
        piMax[1] = maxY;
        piMax[2] = maxZ;

        piMin[0] = minX;
        piMin[1] = minY;
        piMin[2] = minZ;
		
        vBuffer = null;

		l_Vector = null;
		nT = null;
	}

	public static void TraverseDescendantsForMeshes(Object3D obj, Vector pVector)
	{
		Object3D objct;
		
		// getReferences(null) only counts the references; the second call fills the array.
		int numReferences = obj.getReferences(null);
		if (numReferences>0)
		{
			Object3D[] objArray = new Object3D[numReferences];
			obj.getReferences(objArray);
			for (int i = 0; i < numReferences; i++)
			{
				objct = objArray[i];
				// Meshes are collected but not descended into; any other Node, Groups included, is
				// searched recursively, while non-node objects are skipped.
				if (objct instanceof Mesh)
					pVector.addElement(objct);
				else
					if ((objct instanceof Group) || (objct instanceof Node))
						TraverseDescendantsForMeshes(objct, pVector);
			}
		}
	}

	public static void TraverseDescendantsForAppearance(Object3D obj, Vector pVector)
	{
		Object3D objct;
		
		int numReferences = obj.getReferences(null);
		if (numReferences>0)
		{
			Object3D[] objArray = new Object3D[numReferences];
			obj.getReferences(objArray);
			for (int i = 0; i < numReferences; i++)
			{
	            objct = objArray[i];
	            // Appearances are reached through the meshes that reference them, since a Mesh is
	            // a Node and gets searched; an Appearance shared by several meshes is added once
	            // per reference.
	            if (objct instanceof Appearance)
	            	pVector.addElement(objct);
	            else
	                if ((objct instanceof Group) || (objct instanceof Node))
	                	TraverseDescendantsForAppearance(objct, pVector);
			}
		}
	}

	public static void RemoveNodeFromWorld(Object3D o)
	{
		// Throws ClassCastException if o is not a Node or if its parent is not a Group, and
		// NullPointerException if it has no parent.
		Group gr = (Group)((Node)o).getParent();
		gr.removeChild((Node) o);	

		o = null;
	}

	// should be called with a '/' in front of the name
	public static Vector LoadFileInVector(Object parent, String p_sResource)
	{
		Vector aVector = new Vector();

		// The resource is resolved relative to parent's class, hence the leading '/' for an
		// absolute path.
		InputStream m_in = parent.getClass().getResourceAsStream(p_sResource);
		DataInputStream in = new DataInputStream(m_in);	
		
		try
		{													
			StringBuffer buffer = new StringBuffer();
				
			// Adds one string per readUtf8 call until it returns -1; an IOException ends reading
			// silently and returns what was read so far.
			while (Utf8.readUtf8(in, buffer) != -1)
			{
				aVector.addElement(buffer.toString());
			}
			in.close();
		}
		catch (IOException ioex)
		{}
		
		return aVector;
	}
	
	// Animations
	public static void startAnimation(Object3D aWorld, int aID, int aTime)
	{
		// Throws ClassCastException if the ID matches an object that is not an
		// AnimationController.
		AnimationController aAC = (AnimationController)FindObject3DByID(aWorld, aID);
		if(aAC!=null)
		{
			aAC.setWeight(1.0f);
			// Sets sequence time 0 at world time aTime, so the animation plays from its beginning
			// at that moment.
			aAC.setPosition(0, aTime);
			aAC = null;	
		}
	}
	
	public static void startAnimation(Object3D aWorld, int aID)
	{
		// Uses the current millisecond clock, cast to int, as the world time of the start.
		startAnimation(aWorld, aID, (int)System.currentTimeMillis());
	}
	
	public static void stopAnimation(Object3D aWorld, int aID)
	{
		AnimationController aAC = (AnimationController)FindObject3DByID(aWorld, aID);
		if(aAC!=null)
		{
			// Weight 0 removes the controller's contribution without changing its position.
			aAC.setWeight(0.0f);
			aAC = null;	
		}
	}
	
	public static boolean existeFileDir(String p_sFile)
	{
		// Opens the resource only to test that it exists, then closes it.
		InputStream in = TData.GetCanvas().getClass().getResourceAsStream(p_sFile);		

		if (in != null)
		{
			try { in.close(); } catch (IOException e) {}
			in = null;
			return true;
		}
		else
			return false;
	}
	
	public static void SystemOut(String aString)
	{
	}

	public static void SystemOutXYZ(float[] aXYZ)
	{
		// Expects at least three elements.
		SystemOut("x:"+aXYZ[0]+" y:"+aXYZ[1]+" z:"+aXYZ[2]) ; 
	}

	public static void SystemswvVector3D(String aString, swvVector3D aVector)
	{
		SystemOut(aString+"\tx:"+aVector.x+"\ty:"+aVector.y+"\tz:"+aVector.z) ; 
	}

	/**
	 * Displays a waiting square
	 */
 	private static int m_iCurrentIndex = 0;
	/**
	 * The highlighted index cycles from 0 to 8, one step per call and wrapping after 8, so the
	 * cycle is nine calls long whatever WAIT_MAX_CUADROS is.
	 */
	public static void drawWaiting(Graphics g, int iBaseY)
	{
		// Draws a frame starting at x 105 whose bottom edge ends 2 pixels above iBaseY, filled
		// with a row of boxes of which one is highlighted.
		int _iMinX = 105;
		
		Font aFont = g.getFont();
		g.setFont(Platform.FONT_SYSTEM_PLAIN_SMALL);			
		// Definir dimensiones
		final int WAIT_ALTO_MARCO = g.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION;
		final int WAIT_ALTO_CUADRO = WAIT_ALTO_MARCO-6;
		// The box is 6 pixels shorter than the frame, so the margin is 6>>1 = 3 pixels above and
		// below.
		final int WAIT_MARGEN_Y = (WAIT_ALTO_MARCO-WAIT_ALTO_CUADRO)>>1;
		
		iBaseY -= WAIT_ALTO_MARCO+2;
		
		// Limpiar cuadro
		g.setColor(16777215);
		g.fillRect(_iMinX, iBaseY, Platform.WAIT_ANCHO_TOTAL, WAIT_ALTO_MARCO);
		
		// Marco gordo
		g.setColor(2236962);
		g.drawRect(_iMinX, iBaseY, Platform.WAIT_ANCHO_TOTAL, WAIT_ALTO_MARCO);
		
		// Pelotas
		_iMinX += Platform.WAIT_MARGEN_X;
		for (int iIndex=0; iIndex<Platform.WAIT_MAX_CUADROS; iIndex++)
		{
			if (iIndex != m_iCurrentIndex)
				g.setColor(12900082);
			else
				g.setColor(6394845);
			
			g.fillRect(_iMinX, iBaseY+WAIT_MARGEN_Y, Platform.WAIT_ANCHO_CUADRO, WAIT_ALTO_CUADRO);
			// Boxes are placed every 12 pixels whatever WAIT_ANCHO_CUADRO is.
			_iMinX += 12;
		}
		
		// Circular
		if (m_iCurrentIndex < 8)
			m_iCurrentIndex += 1;
		else
			m_iCurrentIndex = 0;
		
		// Restores the caller's font so drawing after this call is unaffected.
		g.setFont(aFont);
	}

	/**
	 * Formats into fixed static buffers and returns them directly, so each call overwrites what
	 * the previous call returned; ThreeDigits and DeltaTime also share m_3Chars.
	 */
	public static class Chars
	{
		private static char[] m_3Chars = new char[3];
		private static char[] m_TimeChars = new char[8];
		private static char[] m_DeltaChars = {'D', 'e', 'l', 't', 'a', ':', ' ', ' ', ' '};
		
		public static char[] Time(int p_iTime)
		{
			Utils.TimeToCharsParam(p_iTime, m_TimeChars);
			return m_TimeChars;
		}

		public static char[] DeltaTime(int p_iValue)
		{
			Utils.IntToCharsParam(p_iValue, m_3Chars, 3, true);
			// Copies the three digits after the fixed Delta: prefix: 7 gives Delta:007 and -7
			// gives Delta:-07.
			m_DeltaChars[6] = m_3Chars[0];
			m_DeltaChars[7] = m_3Chars[1];
			m_DeltaChars[8] = m_3Chars[2];
			
			return m_DeltaChars;
		}

		public static char[] ThreeDigits(int p_iValue)
		{
			Utils.IntToCharsParam(p_iValue, m_3Chars, 3, true);
			
			return m_3Chars;
		}
		
		/**
		 * Initialized after the arrays above in textual order, giving 9 and 8.
		 */
		public static int DELTATIME_LENGTH = m_DeltaChars.length;
		public static int TIME_LENGTH = m_TimeChars.length; 
	}	
	
	public static void IntToCharsParam(int iValue, char[] cChars, int iLong, boolean bZero)
	{
		int iIndex = 0;
		boolean bNeg = iValue < 0;
		
		// get only positive value
		iValue = bNeg ? -iValue : iValue;
		
		// Writes digits right to left into cChars[0..iLong-1] and keeps only the lowest iLong
		// digits: 1234 with iLong 3 gives 234.
		do
		{
			cChars[iLong - iIndex - 1] = (char) ('0' + iValue % 10);
			
			iIndex += 1;
			iValue /= 10;
		}
		while (iValue != 0 && iIndex < iLong);
		
		// fill with zeros or blanks
		if (bZero)
		{
			// Pads the remaining leading slots, so 5 with iLong 3 becomes 005, or two blanks then
			// 5.
			for (int i=iIndex; i<iLong; i++)
			{
				cChars[iLong - iIndex - 1] = '0';
				iIndex += 1;
			}
		}
		else
		{
			for (int i=iIndex; i<iLong; i++)
			{
				cChars[iLong - iIndex - 1] = ' ';
				iIndex += 1;
			}
		}

		// restore sign
		if (bNeg)
		{
			// With zero padding the sign overwrites the leftmost slot: -5 with iLong 3 gives -05.
			if (bZero)
				cChars[iLong - iIndex    ] = '-';
			else
			if ((iLong - iIndex) > 0)
			{
				cChars[iLong - iIndex - 1] = '-';
				iIndex += 1;
			}
		}
	}
	
	public static void TimeToCharsParam(int p_iTime, char[] cRaceTime)
	{
		int iSeconds = p_iTime/1000;
		int iHundreds = (p_iTime - (iSeconds*1000))/10;
		int iMinutes = iSeconds/60;
		iSeconds -= iMinutes*60;
		
		// Same MM:SS:HH layout as timeToString, written in place; cRaceTime needs at least 8
		// slots.
		cRaceTime[0] = (char)('0' + iMinutes/10);
		cRaceTime[1] = (char)('0' + iMinutes%10);
		cRaceTime[5] = ':';
		cRaceTime[2] = ':';
		cRaceTime[3] = (char)('0' + iSeconds/10);
		cRaceTime[4] = (char)('0' + iSeconds%10);
		cRaceTime[6] = (char)('0' + iHundreds/10);
		cRaceTime[7] = (char)('0' + iHundreds%10);
	}

	// get last error string
	public static String GetLastError()
	{
		// Entries start empty; valid indexes are 0 to 4.
		return m_sError[0];
	}

	public static String GetLastError(int iIndex)
	{
		return m_sError[iIndex];
	}

	// Skips the stream until just past the first occurrence of the header
    protected static void MovePastHeader(DataInputStream aDis, String headertolookfor) throws IOException
    {
        // The header must be non-empty, since the first byte read is compared with charAt(0).
        final int headerlenght = headertolookfor.length();
        int numCharsFound = 0;
        final byte[] tempchar = new byte[1];
        boolean headerfound = false;
        boolean eof = false;

        while (!headerfound && !eof)
        {
            try
            {
                tempchar[0] = aDis.readByte();
            }
            catch (EOFException e)
            {
                // End of stream ends the search without an exception and leaves the stream at its
                // end.
                eof = true;
                continue;
            }
            // On a mismatch the match goes on from the longest start of the header that ends with
            // this byte, so overlapping headers such as "aab" are found. Bytes are compared as
            // signed values, so only ASCII headers can match.
            if (tempchar[0] == headertolookfor.charAt(numCharsFound))
            {
                numCharsFound += 1;
                if (numCharsFound == headerlenght)
                {
                    headerfound = true;
                }
            }
            else
            {
                // Example with header aab and input aaab: the third a mismatches b, sSeen is aaa,
                // which still ends with aa, so the count stays 2 and the final b completes the
                // match.
                String sSeen = headertolookfor.substring(0, numCharsFound) + (char)tempchar[0];
                while (numCharsFound > 0 && !sSeen.endsWith(headertolookfor.substring(0, numCharsFound)))
                    numCharsFound--;
            }
        }
    }


    /// *** MEMBER VAR *** ///
	private static String[] m_sError = {"","","","",""};

}

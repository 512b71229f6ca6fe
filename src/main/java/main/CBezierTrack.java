/*
 * Builds a flat track model from a scene graph: it finds the track node in the world and reads
 * three groups of marker transforms, which are speed points, corner points and a closed chain of
 * cubic Bezier pieces. The constructor must run the extraction steps in order (speed, corner,
 * Bezier), removing each group from the world once it has been read, and sets m_bAllRight only if
 * all three succeed. Each extract method first stores its group's position in m_SpeedT3D,
 * m_CornerT3D or m_BezierT3D, and the point constructors then add that offset, so the offset has
 * to be filled before any point is built. Each Bezier piece pre-samples its curve, and
 * CalculeRestOfPrecalc then links the samples across neighbouring pieces. After that the find
 * methods answer nearest-piece, nearest-sample and nearest-speed-point queries, all sharing the
 * scratch vectors m_Dist0 and m_Dist1.
 */
package main;

import java.util.Vector;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

//----------------------------------------------------------------------
// CBezierTrack
//----------------------------------------------------------------------

public class CBezierTrack 
{

	// we suppose 4 control points
			
	World m_world;
	/**
	 * Set to true only on the last line of the constructor, after every extraction has succeeded;
	 * isConsistent reports it.
	 */
	boolean m_bAllRight = false;
	/*
		TRUE if everything ok (correct JSR184).
	*/

	private static final boolean DEBUG_SPEED=false;
	//Velocidades
	
	
	private static final boolean DEBUG_CORNER=false;
	
	private static final boolean DEBUG_PIECE=false;
	
			
	private static final boolean TRAZA3D=false;
	
	
	
	//----------------------------------------------------------------------
	// CBezierTrack
	//----------------------------------------------------------------------

	protected class TPieceInfo
		{
			float[]  m_Position = new float[2];
			/**
			 * Planar length from the previous sample; for sample 0 it is filled later by
			 * CalculeRestOfPrecalc using the previous piece's last sample.
			 */
			float  m_Distance;
			/**
			 * Heading toward the sample a fixed look-ahead further on, possibly in the next piece,
			 * as computed by GiveMeYaw.
			 */
			float  m_Yaw10;
		
			public void destroy ()
			{
				m_Position = null;
			}
		}

	protected class CCornerPoint
		{
			int m_iCorner;
			/*
				Corner. - Which corner refers to.
			*/
			
			swvVector3D m_Position = new swvVector3D();
			/*
				nodoController + velOffset + Nodo Circuito
			*/
			
			CCornerPoint(Node p_trackT, int p_iCorner, Node p_h)
			{
				//Asigna ya la posición definitiva del punto
				Symbian.transform_getPosition(p_h, m_Position);
				
				// Final position is marker position plus corner group offset plus track node
				// position; m_Work3D is shared scratch that is overwritten on each construction.
				swvVector3D.sumaV(m_Position, m_CornerT3D);
				Symbian.transform_getPosition(p_trackT, m_Work3D);
				swvVector3D.sumaV(m_Position, m_Work3D);
				
				// Height is dropped so every later distance and yaw works in the x-y plane only.
				m_Position.z = 0;
				m_iCorner    = p_iCorner;
			}
			

			public swvVector3D GetPosition()
			{
				return m_Position;
			}

			public int GetCorner()
			{
				return m_iCorner;
			}
			
			public void destroy ()
			{
				m_Position = null;
			}
		}

	
	protected class CSpeedPoint
		{
			float m_Speed = 0.f;		
			swvVector3D m_Position = new swvVector3D();
			/*
				position + transform of track
				All offset has been added.
			*/
		
			CSpeedPoint(Node p_trackT, float p_speed, Node p_h)
			{
				// Converts km/h to m/s (1000/3600); for example, 90 km/h becomes 25.
				m_Speed    = p_speed*CBezierTrack.KMH_TO_MTSS;
				
				Symbian.transform_getPosition(p_h, m_Position);
				// Same offset chain as for corners, but using the speed group position.
				swvVector3D.sumaV(m_Position, m_SpeedT3D);
				Symbian.transform_getPosition(p_trackT, m_Work3D);
				swvVector3D.sumaV(m_Position, m_Work3D);
				m_Position.z = 0;
			}

			/**
			 * Copies into the caller's vector, so callers never hold the stored position itself.
			 */
			void GetPosition(swvVector3D aVector)
			{
				aVector.x = m_Position.x;
				aVector.y = m_Position.y;
				aVector.z = m_Position.z;
			}

			float GetSpeed()
			{
				return m_Speed;
			}

			public void destroy ()
			{
				m_Position = null;
			}
		}

	
	
	
	protected class CBezierPiece
		{
			/**
			 * One entry for each sample along the curve; these are the only data kept once
			 * construction has finished.
			 */
			private TPieceInfo[] m_Info = new TPieceInfo[ CBezierTrack.MAX_PRECALCULATED ];
		
			private Node[] m_ControlPointT = new Node[ CBezierTrack.MAX_CONTROLPOINTS ];
			private swvVector3D[] m_Vector = new swvVector3D[ CBezierTrack.MAX_CONTROLPOINTS ];
		
			int m_NumSteps;
			int m_iSense;
		
			/**
			 * p_Id holds four node IDs in curve order: start point, two handles and end point; the
			 * end point is also the next piece's start.
			 */
			CBezierPiece(Node p_trackT, final int[] p_Id, int p_isense)
			{
				m_iSense = p_isense;
				m_NumSteps = CBezierTrack.MAX_PRECALCULATED;
			
				for(int iIndex = 0; iIndex < CBezierTrack.MAX_CONTROLPOINTS; iIndex++)
				{	    
					
					// A missing control point is reported to the caller as NullPointerException.
					m_ControlPointT[iIndex] = (Node)Symbian.wworld_findNode(p_trackT, p_Id[iIndex]);
					
					if(m_ControlPointT[iIndex] == null)
					{
						throw new NullPointerException();
					}
					m_Vector[iIndex] = new swvVector3D();
				
					// Each control point gets the same offset chain as the other markers (Bezier
					// group position plus track position) and is flattened to z = 0.
					Symbian.transform_getPosition(m_ControlPointT[iIndex], m_Vector[iIndex]);
					swvVector3D.sumaV(m_Vector[iIndex], m_BezierT3D);
					Symbian.transform_getPosition(p_trackT, m_Work3D);
					swvVector3D.sumaV(m_Vector[iIndex], m_Work3D);
					m_Vector[iIndex].z = 0;
				}
			
				// Fifty steps of 0.02 cover mu from 0 to 0.98, so the end point (mu = 1) is not
				// sampled here; it appears as sample 0 of the next piece, which starts at this
				// node.
				final float JUMP = 0.02F;
			
				float mu=0.0F;
			
				// mu is accumulated by repeated float addition, so late samples can carry small
				// rounding drift.
				for(int iIndex = 0; iIndex < CBezierTrack.MAX_PRECALCULATED; iIndex++, mu += JUMP)
				{
					final float mum1 = 1.0F - mu;
					// These are the cubic Bernstein weights (1-mu)^3, 3mu(1-mu)^2, 3mu^2(1-mu) and
					// mu^3; at mu = 0.5 they are 0.125, 0.375, 0.375 and 0.125, which sum to 1.
					final float mum13 = Symbian.fu_mul(Symbian.fu_mul(mum1, mum1), mum1);
					final float mu3 = Symbian.fu_mul(Symbian.fu_mul(mu, mu), mu);
				
					final float temp31 = 3.0F * Symbian.fu_mul(Symbian.fu_mul(mu , mum1), mum1);
					final float temp32 = 3.0F * Symbian.fu_mul(Symbian.fu_mul(mu , mu), mum1);
				
					m_Info[iIndex] = new TPieceInfo();
					
					m_Info[iIndex].m_Position[0] = Symbian.fu_mul(mum13, m_Vector[0].x) + Symbian.fu_mul(temp31, m_Vector[1].x)
															+ Symbian.fu_mul(temp32, m_Vector[2].x) + Symbian.fu_mul(mu3 , m_Vector[3].x);
            
					m_Info[iIndex].m_Position[1] = Symbian.fu_mul(mum13, m_Vector[0].y) + Symbian.fu_mul(temp31, m_Vector[1].y)
															+ Symbian.fu_mul(temp32, m_Vector[2].y) + Symbian.fu_mul(mu3 , m_Vector[3].y);
					
					// Sample 0 has no predecessor within this piece, so its distance is left at 0
					// here.
					if ( iIndex > 0 )
					{
						final float fDifX = m_Info[iIndex].m_Position[0] - m_Info[iIndex-1].m_Position[0];
						final float fDifY = m_Info[iIndex].m_Position[1] - m_Info[iIndex-1].m_Position[1];
						m_Info[iIndex].m_Distance = MyMath.RDistance( fDifX, fDifY );
					}
				}
			
				// clear node but not all...

				for(int iIndex = 0; iIndex < CBezierTrack.MAX_CONTROLPOINTS; iIndex++)
				{
					// The node references and the control vectors are needed only for sampling, so
					// they are dropped here.
					m_ControlPointT[iIndex] = null;
				}
			
				m_ControlPointT = null;

				for(int iIndex = 0; iIndex < CBezierTrack.MAX_CONTROLPOINTS; iIndex++)
				{
					m_Vector[iIndex] = null;
				}
			
				m_Vector = null;
			}
		
		
			public void destroy ()
			{
				for( int iIndex = 0; iIndex < CBezierTrack.MAX_PRECALCULATED; iIndex++)
				{
					// This relies on the constructor having filled all MAX_PRECALCULATED entries.
					m_Info[iIndex].destroy();
					m_Info[iIndex] = null;
				}
		
				m_Info = null;
			}
	
			public void GetPrecalPosition(int p_i, swvVector3D aPos )
			{
				aPos.x = m_Info[p_i].m_Position[0];
				aPos.y = m_Info[p_i].m_Position[1];
				aPos.z = 0;
			
			}
			
			int GetNumSteps() { return m_NumSteps; }
			
			void SetPrecalDistance (int p_i, float p_d) { m_Info[p_i].m_Distance = p_d; }
			
			void SetPrecalYaw10 (int p_i, float p_a) { m_Info[p_i].m_Yaw10 = p_a; }
			
			/**
			 * Linear scan for the sample nearest the car by Euclidean distance; it returns -1 if
			 * no sample beats the starting bound, and it overwrites the shared m_Dist0 and
			 * m_Dist1.
			 */
			int FindStep(Node p_CarDyn)
			{
				int indexmin = -1;
				float fDistMin =  Symbian.fixed_int(30000);

				Symbian.transform_getPosition(p_CarDyn, m_Dist0);
				
				int i=0;
				for (i=0; i<GetNumSteps(); i++)
				{
					final float fDist;
					GetPrecalPosition(i, m_Dist1);

					fDist = MyMath.RDistance( m_Dist0.x - m_Dist1.x, m_Dist0.y - m_Dist1.y );
		
					// A strict comparison keeps the first of several equally near samples.
					if (fDist < fDistMin)
					{
						fDistMin = fDist;
						indexmin = i;
					}
				}
		
				return indexmin;
			}
			
			float GetPrecalDistance(int p_i) { return m_Info[p_i].m_Distance; }
			
			float GetPrecalYaw10(int p_i)	{ return m_Info[p_i].m_Yaw10; }
		}

	
	
	/**
	 * Walks the chain from the node named by the group's "first" property. Each node's properties
	 * "1", "2" and "3" name the next three control points, and "3" becomes the next start. It
	 * returns false on any missing property or node, or if the chain does not close.
	 */
	private boolean extractBezierInfo()
		{
			final String sBezier="_bezier_";
			String Valor;
		
			int[] iId=new int[CBezierTrack.MAX_CONTROLPOINTS];
			
			m_BezierParentT = (Group)Symbian.wworld_findNode(m_TrackWorld, TData.ID__GBEZIERTRANSFORM);
			if (m_BezierParentT == null)
			{
				return false;
			}
					
			Symbian.transform_getPosition(m_BezierParentT, m_BezierT3D);
		
			Valor = Utils.GetPropertyAsString (m_BezierParentT, "first");
		
			// A node ID comes from hashing "_bezier_" + property value + "Transform" with
			// Utils.GenerateID.
			final int iIDB = Utils.GenerateID( sBezier+Valor+"Transform");
		
			Node hFirst = (Node)Symbian.wworld_findNode(m_BezierParentT, iIDB);
			
			if (hFirst == null)
			{
				return false;
			}
		
			Node hCopyFirst=hFirst;
		
			int iCont=0;
		
			do { 
				iId[0] = Symbian.wnode_getID(hFirst);
				Valor = Utils.GetPropertyAsString (hFirst, "1");
				if (Valor == null)
				{
					return false;
				}
				
				String pBezier = sBezier+Valor+"Transform";
				
				iId[1] = Utils.GenerateID(pBezier);
				Valor = Utils.GetPropertyAsString (hFirst, "2");
				if (Valor == null)
				{
					return false;
				}
				pBezier = sBezier+Valor+"Transform";

				iId[2] = Utils.GenerateID(pBezier);
				Valor = Utils.GetPropertyAsString (hFirst, "3");
				if (Valor == null)
				{
					return false;
	      }
				pBezier = sBezier+Valor+"Transform";

				iId[3] = Utils.GenerateID(pBezier);
					
				CBezierPiece aPiece = null;
				// The piece constructor signals a missing control point with NullPointerException,
				// which is turned into a false return here.
				try { aPiece = new CBezierPiece(m_TrackWorld, iId, 1); }
				catch (NullPointerException e) {}
				
				if (aPiece == null)
				{
					return false;
				}
		
		    	m_BezierPieces.addElement(aPiece);
				iCont++;

				Symbian.engine_ReleaseHandle(hFirst);	// Start Point
				hFirst = (Node)Symbian.wworld_findNode(m_TrackWorld, iId[3]);
				
			} while ( hFirst != null ? (hFirst != hCopyFirst):false );
		
			hCopyFirst = null;
		
			// A null here means the chain broke before it returned to its start.
			if (hFirst == null) { 
				return false;
			}
		
			Symbian.engine_ReleaseHandle(hFirst);
		
			m_IndexCurrentPieceAnt = m_IndexCurrentPiece = 0;
		
			final int iSize = m_BezierPieces.size();
			
			// Neighbours wrap around the loop; with 3 pieces, i = 0 uses previous 2 and next 1.
			// With a single piece, all three arguments are that piece.
			for( int i = 0; i < iSize ; i++ ) 
			{
				final int previo = (i == 0) ? (iSize-1) : (i-1);
				final int next   = (i == (iSize-1)) ? 0 : (i+1);
				
				CBezierPiece piece_previo = (CBezierPiece)m_BezierPieces.elementAt(previo);
				CBezierPiece piece_i = (CBezierPiece)m_BezierPieces.elementAt(i);
				CBezierPiece piece_next  = (CBezierPiece)m_BezierPieces.elementAt(next);

				CalculeRestOfPrecalc( piece_previo, piece_i, piece_next);
				
				piece_next     = null;
				piece_previo   = null;
				piece_i      = null;
			}
			
			iId = null;
			
			return true;
		}
	
	
	/**
	 * Reads speed markers named _V01Transform, _V02Transform, ... _V10Transform, _V11Transform,
	 * stopping at the first missing name; the "v1" property is an integer speed in km/h.
	 */
	private boolean extractSpeedInfo()
		{
			m_SpeedParentT = (Node)Symbian.wworld_findNode(m_TrackWorld , Utils.GenerateID("_GVelTransform"));
			if (m_SpeedParentT == null)
			{
				return false;
			} 
			Symbian.transform_getPosition(m_SpeedParentT, m_SpeedT3D);
		
			float fSpeed = 0;
			
			Node hFirst = null;
			
			for (int i=0; ; i++ )
			{
				// Adds a leading zero below 10: i = 0 gives "_V01Transform" and i = 9 gives
				// "_V10Transform".
				String name = ((i+1) < 10)?"_V0":"_V";
				name = name + (i+1) + "Transform";
				final int newID = Utils.GenerateID(name);

				hFirst = (Node)Symbian.wworld_findNode(m_SpeedParentT, newID);
			
				if (hFirst == null) break;
			
				String Valor = Utils.GetPropertyAsString (hFirst, "v1");
				if (Valor == null) {
					return false;
				}
				
				// Integer.parseInt throws NumberFormatException if the property text is not a
				// number.
				fSpeed = (Integer.parseInt(Valor));
					
					final CSpeedPoint aSpeed=new CSpeedPoint(m_TrackWorld, fSpeed, hFirst);
					if (aSpeed == null)
					{
						return false;
					}
				
					m_SpeedPoints.addElement(aSpeed);

				// The handle is released once the point has copied its position.
				Symbian.engine_ReleaseHandle(hFirst);	// Start Point
			}
			return true;
		}
	
	
	/**
	 * Reads corner markers named corner0Transform, corner1Transform and so on until one is
	 * missing; the "Test" property gives the corner number, which defaults to 0.
	 */
	private boolean extractCornerInfo()
		{
			Node hFirst = null;
			
			m_CornerParentT = (Node)Symbian.wworld_findNode (m_TrackWorld, Utils.GenerateID("_GCornerTransform"));
			if (m_CornerParentT == null)
			{
				return false;
			}
			Symbian.transform_getPosition(m_CornerParentT, m_CornerT3D);

			for (int i=0; ; i++ )
			{		
				final String name = "corner"+i+"Transform";
				final int newID = Utils.GenerateID(name);
				hFirst = (Node)Symbian.wworld_findNode(m_CornerParentT, newID);
				if (hFirst==null)
				{
					break;
				}

				int iCorner=0;		

				String Valor = Utils.GetPropertyAsString (hFirst, "Test");
				if(Valor != null) iCorner = Integer.parseInt(Valor);
					
				final CCornerPoint aCorner=new CCornerPoint(m_TrackWorld, iCorner, hFirst);
				if (aCorner == null)
				{
					return false;
				}
				
				m_CornerPoints.addElement(aCorner);

				Symbian.engine_ReleaseHandle(hFirst);	// Start Point
			}
			
			return true;
		}

	boolean isConsistent()
	{
		return m_bAllRight;
	}

	void destroy ()	
	{
		free();
	}

	/**
	 * Fills in what a piece cannot compute alone: the distance for sample 0, taken from the
	 * previous piece's last sample, and a look-ahead yaw for every sample.
	 */
	void CalculeRestOfPrecalc(CBezierPiece p_prev, CBezierPiece p_current, CBezierPiece p_next)
	{
		//Para calcular la primera distancia necesitamos la última posición del track anterior
		p_prev.GetPrecalPosition  ( CBezierTrack.MAX_PRECALCULATED-1, m_Dist0 );
		p_current.GetPrecalPosition  ( 0, m_Dist1 );
		p_current.SetPrecalDistance( 0 ,  MyMath.RDistance( m_Dist1.x - m_Dist0.x, m_Dist1.y - m_Dist0.y ) ) ;

		final float _10percent = Symbian.fu_div(Symbian.fixed_int(CBezierTrack.MAX_PRECALCULATED),Symbian.fixed_int(100)) * 10.0F;
		
		//Recorremos todos elementos de current y calculamos el yaw hacia el punto situado un 10% más adelante
		for ( int i=0; i<CBezierTrack.MAX_PRECALCULATED; i++)
		{
			// The target index is i plus the look-ahead step count.
			int Recorre10 = i+(int)_10percent;
			
			p_current.GetPrecalPosition( i, m_Dist0 );
			// A quotient of 0 means the target lies in this piece; otherwise it wraps into the
			// next piece, so with a look-ahead of 5, i = 47 reads sample 2 of p_next.
			if ( (Recorre10/CBezierTrack.MAX_PRECALCULATED)==0)
			{
				p_current.GetPrecalPosition( Recorre10, m_Dist1 );
			}
			else
			{
				p_next.GetPrecalPosition( Recorre10%CBezierTrack.MAX_PRECALCULATED, m_Dist1 );
			}
			p_current.SetPrecalYaw10( i, GiveMeYaw( m_Dist1.x - m_Dist0.x, m_Dist1.y - m_Dist0.y, MyMath.RDistance( m_Dist1.x - m_Dist0.x, m_Dist1.y - m_Dist0.y ) ) );
		}
	}
	
	
	/**
	 * Compares the car to each piece's middle sample (step 25 of 50) by Manhattan distance and
	 * returns the nearest index, or -1 if there are no pieces.
	 */
	int FindIndexPiece(Node p_CarDyn)
	{
		int indexmin = -1;
		float fDistMin = 32000.0F;

		Symbian.transform_getPosition(p_CarDyn, m_Dist1);
		
		CBezierPiece piece = null;
		int i=0;
		for (i=0; i<GetNumberOfPieces(); i++)
		{
			piece = GetBezierPiece(i);
			piece.GetPrecalPosition(piece.GetNumSteps()>>1,m_Dist0);
			
			
			float fDist = MyMath.fabs(m_Dist1.x - m_Dist0.x) + MyMath.fabs(m_Dist1.y - m_Dist0.y);
			if (fDist < fDistMin)
			{
				fDistMin = fDist;
				indexmin = i;
			}
		}

		return indexmin;
	}

	
	
		/**
		 * Results are written to element 0 of each one-element array; index 0 wraps its previous
		 * piece to the last one, and the last index wraps its next piece to 0.
		 */
		void FindIndexContiguousPieces(int p_indice, int[] p_iPrevPiece, int[] p_iNextPiece)
		{
			if( p_indice == 0 )
			{
				p_iPrevPiece[0] = GetNumberOfPieces()-1;
				p_iNextPiece[0] = 1;
			}
			else
			{
				p_iPrevPiece[0] = p_indice-1;
			
				if( p_indice == (GetNumberOfPieces()-1) )	{ p_iNextPiece[0] = 0; }
				else														{ p_iNextPiece[0] = p_indice +1; }
			}
		}

    	/**
    	 * Nearest speed point by Manhattan distance to the given node; returns -1 when the list is
    	 * empty.
    	 */
    	int FindIndexSpeedPoint(Node p_BykeDyn) {
    	
    	int indexmin = -1;
		float fDistMin = 30000;

		Symbian.transform_getPosition(p_BykeDyn, m_Dist1);
		
		int i=0;
		for (i=0; i<GetNumberOfSpeedPoints(); i++)
		{
			CSpeedPoint speedpoint = GetSpeedPoint(i);
			speedpoint.GetPosition(m_Dist0);
			
			float fDist = MyMath.fabs(m_Dist1.x - m_Dist0.x) + MyMath.fabs(m_Dist1.y - m_Dist0.y);
		
			if (fDist < fDistMin)
			{
				fDistMin = fDist;
				indexmin = i;
			}
		}

		return indexmin;
    	
    	}
    	
		/**
		 * Corner indices wrap: after the last corner comes corner 0.
		 */
		public int FindIndexNextCornerPoint(int p_Indice)
		{
			return ( p_Indice == GetNumberOfCornerPoints()-1 ) ? 0 : p_Indice+1;
		}
		
		CBezierPiece GetBezierPiece	(int p_i)	{	return (CBezierPiece)m_BezierPieces.elementAt(p_i);	}
		
		CSpeedPoint  GetSpeedPoint	(int p_i)	{	return (CSpeedPoint)m_SpeedPoints.elementAt(p_i);     }
		CCornerPoint GetCornerPoint	(int p_i)	{	return (CCornerPoint)m_CornerPoints.elementAt(p_i);	}
		
		
		int GetNumberOfPieces		()	{	return m_BezierPieces.size();		}
		int GetNumberOfSpeedPoints	()	{	return m_SpeedPoints.size();		}
		int GetNumberOfCornerPoints	()	{	return m_CornerPoints.size();	}
	
	
	
		/**
		 * The acos of dx/length gives an angle from 0 to pi off the +x axis, and the sign of dy
		 * picks the side. The result is shifted so that +y gives 0, +x gives -pi/2, -x gives pi/2
		 * and -y gives -pi.
		 */
		float GiveMeYaw (float pcont, float popu, float phipo)
		{
			float fyaw=MyMath.acos(pcont/phipo);
		
			fyaw = popu < 0.f ? -MyMath.PIDIV2-fyaw : fyaw - MyMath.PIDIV2;

			return fyaw;
		}
		
		
		
		
		//----------------------------------------------------------------------
		// CBezierTrack
		//----------------------------------------------------------------------

		CBezierTrack(Node p_World, int p_iClipArt)
		{
			// Every early return below leaves m_bAllRight false, and whatever was extracted before
			// the failure stays in the lists.
			m_bAllRight = false;
			m_world = (World)p_World;
			m_TrackWorld = (Node)Symbian.wworld_findNode(m_world, p_iClipArt);
			
			if ( m_TrackWorld == null)
			{
				return;
			}

			if (!extractSpeedInfo())
			{
				return;
			}
			
			//Al no existir c++ hemos de eliminar no destruir (lo hará el Garbage Collector)
			m_world.removeChild(m_SpeedParentT);
			m_SpeedParentT = null;
			if (!extractCornerInfo())
			{	
				return;
			}
			
			m_world.removeChild(m_CornerParentT);
			m_CornerParentT = null;
			if (!extractBezierInfo())
			{
				return;
			}
			
			m_world.removeChild(m_BezierParentT);
			m_BezierParentT = null;

			// The lists are final at this point, so spare capacity is released.
			m_SpeedPoints.trimToSize();
			m_BezierPieces.trimToSize();
			m_CornerPoints.trimToSize();

			m_bAllRight = true;
		}


		/**
		 * Destroys every element, empties the lists, releases the track handle and nulls the
		 * scratch vectors, so no query method can be used afterwards.
		 */
		private void free ()
		{
			if (m_BezierPieces != null)
			{
				for ( int iIndex = 0 ; iIndex<m_BezierPieces.size() ; iIndex++)
				{
					CBezierPiece aB;
					aB = (CBezierPiece)m_BezierPieces.elementAt(iIndex);
					aB.destroy();
					aB = null;
				}

				m_BezierPieces.removeAllElements();
				m_BezierPieces = null;
			}
			
			if (m_SpeedPoints != null)
			{
				for ( int iIndex = 0 ; iIndex<m_SpeedPoints.size() ; iIndex++)
				{
					CSpeedPoint aSP;
					aSP = (CSpeedPoint)m_SpeedPoints.elementAt(iIndex);
					aSP.destroy();
					aSP = null;
				}

				m_SpeedPoints.removeAllElements();
				m_SpeedPoints = null;
			}
			
			
			if (m_CornerPoints != null)
			{
				for ( int iIndex = 0 ; iIndex<m_CornerPoints.size() ; iIndex++)
				{
					CCornerPoint aCP;
					aCP = (CCornerPoint)m_CornerPoints.elementAt(iIndex);
					aCP.destroy();
					aCP = null;
				}

				m_CornerPoints.removeAllElements();
				m_CornerPoints = null;
			}

		
			if (m_TrackWorld != null) {	Symbian.engine_ReleaseHandle(m_TrackWorld); }
				
			m_BezierParentT = null;
			m_SpeedParentT = m_CornerParentT			= null;
			m_CornerT3D = m_SpeedT3D = m_BezierT3D = m_Work3D			= null;
			m_Dist1 = m_Dist0 										= null;
		}


		/**
		 * The lists are filled only by the extract methods and are indexed by the Get and Find
		 * methods.
		 */
		Vector m_BezierPieces   = new Vector();
		Vector m_SpeedPoints	= new Vector();
		Vector m_CornerPoints	= new Vector();
	
	
		
		/**
		 * Scratch vectors shared by FindStep, FindIndexPiece, FindIndexSpeedPoint and
		 * CalculeRestOfPrecalc, so calls must not overlap.
		 */
		swvVector3D m_Dist0 = new swvVector3D();
		swvVector3D m_Dist1 = new swvVector3D();
		swvVector3D m_Work3D = new swvVector3D();

		/**
		 * Group positions that the extract methods store before any point or piece that adds them
		 * is constructed.
		 */
		swvVector3D m_BezierT3D  	= new swvVector3D();
		swvVector3D m_SpeedT3D		= new swvVector3D();
		swvVector3D m_CornerT3D		= new swvVector3D();


		/**
		 * Both indices are reset to 0 when the Bezier chain is read.
		 */
		int  m_IndexCurrentPiece;
		int  m_IndexCurrentPieceAnt;

		Node m_TrackWorld;

		Group m_BezierParentT;
		Node m_SpeedParentT;
		Node m_CornerParentT;
		
	
		/**
		 * Number of samples per piece; CalculeRestOfPrecalc and destroy also depend on it.
		 */
		public static final int    MAX_PRECALCULATED 	= 50;
		public static final int    MAX_CONTROLPOINTS 	= 4;
		/**
		 * Equals 1000/3600, rounded to float.
		 */
		public static final float 	KMH_TO_MTSS    		= 0.27777776f;
		
}

/*
 * Static float helpers for game maths on small arrays: three-element arrays are 3D vectors, and
 * two-element ones are 2D points or vectors. Most operations write into their first argument
 * instead of returning a new array. The angle code is built on approximate asin and acos, and
 * MyAngle2D_CW turns a point-to-point direction into a clockwise angle using a shared static
 * scratch array. The segment helpers allocate a small temporary on each call, and approx_distance
 * estimates an integer distance with shifts and adds only.
 */
package main;

public class MyMath
{
   // Axis constants...
   private static final int AXIS_X=0;
   private static final int AXIS_Y=1;
   private static final int AXIS_Z=2;

   /**
    * Angles are in radians; ONERAD converts degrees to radians and ONERAD_inv converts radians to
    * degrees.
    */
   public static final float PI      =3.14159265f;
   public static final float PIDIV2  =1.57079632f;
   public static final float PIDIV4  =0.78539816f;
   public static final float TWOPI   =6.28318530f;
   public static final float ONERAD  =0.017453292f;
   public static final float ONERAD_inv=57.29578000f;

   /**
    * The DEGnn constants are the same angles in radians; for example, DEG90 equals PIDIV2 to float
    * precision.
    */
   public static final float DEG01=0.0174532920f; //1deg=pi/180=PI/180
   public static final float DEG05=0.0872660000f;
   public static final float DEG15=0.2617930000f;
   public static final float DEG30=0.5235980000f;
   public static final float DEG45=0.7853980000f;
   public static final float DEG90=1.5707960000f;
   public static final float DEG180=3.1415927000f;
   public static final float DEG270=4.712389f;

   public static final float fabs(float pfval) { return (((pfval)<0)?-(pfval):(pfval));}
    /**
     * Integer.MIN_VALUE has no positive counterpart, so negating it returns it unchanged and the
     * result stays negative.
     */
    public static final int iabs(int pval) { return (pval)<0?-(pval):(pval); }
    
   public static final void set(float[] v, float x, float y, float z)
   {
      v[0]=x; v[1]=y; v[2]=z;
   }
   
   public static final void copy(float[] dst, float[] src)
   {
      dst[0]=src[0]; dst[1]=src[1]; dst[2]=src[2];
   }
   public static final void copy2D(float[] dst, float[] src)
   {
      dst[0]=src[0]; dst[1]=src[1];
   }

   public static final void add(float[] dst, float[] src)
   {
      dst[0]+=src[0]; dst[1]+=src[1]; dst[2]+=src[2];
   }
   
   public static final void add2D(float[] dst, float[] src)
   {
      dst[0]+=src[0]; dst[1]+=src[1];
   }
   
   /**
    * The three-array forms write src1 combined with src2 into dst; each component is read before
    * it is written, so dst may also be one of the sources.
    */
   public static final void add2D(float[] dst, float[] src1, float[] src2)
   {
      dst[0]=src1[0]+src2[0]; dst[1]=src1[1]+src2[1];
   }

   public static void substract(float[] dst, float[] src)
   {
      dst[0]-=src[0]; dst[1]-=src[1]; dst[2]-=src[2];
   }
   
   public static final void substract2D(float[] dst, float[] src1, float[] src2)
   {
      dst[0]=src1[0]-src2[0]; dst[1]=src1[1]-src2[1];
   }
   
   public static void mul_one(float[] dst, float pfValue)
   {
      dst[0]*=pfValue; dst[1]*=pfValue; dst[2]*=pfValue;
   }

   public static final void mul_one2D(float[] dst, float pfValue)
   {
      dst[0]*=pfValue; dst[1]*=pfValue;
   }
   
   public static final void mul_one2D(float[] dst, float[] src, float pfValue)
   {
      dst[0]=src[0]*pfValue; dst[1]=src[1]*pfValue;
   }
   
   public static final void negate2D(float[] dst)
   {
      dst[0]=-dst[0]; dst[1]=-dst[1];
   }

   public static void div_one2D(float[] dst, float pfValue)
   {
      dst[0]/=pfValue; dst[1]/=pfValue;
   }

   /**
    * Sign of the z part of the 2D cross product: true when B turns counter-clockwise from A with y
    * pointing up, e.g. A = (1,0), B = (0,1) gives 1 > 0.
    */
   public static final boolean scross(float[] srcA, float[] srcB)
   {
      return (srcA[0]*srcB[1]-srcA[1]*srcB[0])>0;
   }

   public static final void cross(float[] dst, float[] srcA, float[] srcB)
   {
      // The components go into locals first, so dst may be the same array as srcA or srcB without
      // corrupting the inputs.
      float xh = srcA[1]*srcB[2] - srcB[1]*srcA[2];
      float yh = srcA[2]*srcB[0] - srcB[2]*srcA[0];
      float zh = srcA[0]*srcB[1] - srcB[0]*srcA[1];
      dst[0]=xh; dst[1]=yh; dst[2]=zh;
   }
   //angle between two vectors, in [0, PI]
   public static final float angle2D(float[] v1, float[] v2)
   {
      // Normalise first
      float res = (v1[0]*v2[0] + v1[1]*v2[1]) / (MyMath.magnitude2D(v1)* MyMath.magnitude2D(v2));

      // The cosine is the dot product divided by both lengths. A zero-length vector makes it 0/0 =
      // NaN, which passes through acos and comes back as NaN.
      return MyMath.acos(res);
   }
   /**
    * Scratch buffer reused by MyAngle2D_CW instead of allocating; its contents are overwritten on
    * every call.
    */
   private static float[] aWork2D = new float[2];
   /**
    * Angle of the direction from aPos1 to aPos2, measured clockwise from +y. angle2D gives the
    * unsigned angle from +x in [0, PI], and the quadrant tests fold it: (0,1) gives PI/2 - PI/2 =
    * 0, (1,0) gives PI/2, (0,-1) gives PI, and (-1,-1) gives 3PI/4 - PI/2 - PI = -3PI/4. Results
    * therefore span -PI to PI.
    */
   public static final float MyAngle2D_CW(float[] aPos1, float[] aPos2){
       MyMath.substract2D(aWork2D, aPos2, aPos1);
	   float res=MyMath.angle2D(aWork2D);
       if (aWork2D[0]<0 && aWork2D[1]<0) //IIIer
          res=res-PIDIV2-PI;
       else if (aWork2D[1]<0)
           res+=PIDIV2;
       else
		      res=PIDIV2-res;
       return res;
	}
    /**
     * The same angle counter-clockwise, obtained by negation.
     */
    public static final float MyAngle2D_ACW(float[] aPos1, float[] aPos2){
       return	-MyMath.MyAngle2D_CW(aPos1, aPos2);
   	}
   //vector, float
   public static final float angle2D(float[] v)
   {
      // Normalise first
      float res = (v[0]) / (MyMath.magnitude2D(v));

      // Cosine against the x axis; acos discards the sign of y, which is why MyAngle2D_CW checks
      // quadrants.
      return MyMath.acos(res);
   }

   //return the distance from the point to the segment if its projection falls on the segment, otherwise -1
   public static float distancePointLine2D(float point[], float v1[], float v2[], float[] intersection) {
     // U is where the perpendicular foot falls along v1 to v2, 0 at v1 and 1 at v2. For point
     // (1,1) and segment (0,0)-(2,0), U = (1*2 + 1*0) / 4 = 0.5, the foot is (1,0) and the result
     // is 1.
     float temp[]=new float[2];

    temp[0]=v2[0]-v1[0];
    temp[1]=v2[1]-v1[1];

    float LineMag = magnitude2D(temp);

    // Segments shorter than 0.01 count as degenerate and return -1 before the division by the
    // squared length.
    if (LineMag<0.01f)//trying to avoid approximation errors
     return -1;

    float U = ( ( (point[0]-v1[0]) * (v2[0]-v1[0]) ) +
            ( (point[1]-v1[1]) * (v2[1]-v1[1]) ) ) /
            (LineMag*LineMag);

          // A foot outside the segment returns -1 and leaves intersection unchanged.
          if (U<0 || U>1) return -1;

          intersection[0] = v1[0] + U* temp[0];
          intersection[1] = v1[1] + U* temp[1];

          temp[0]=intersection[0]-point[0];
          temp[1]=intersection[1]-point[1];

       return MyMath.magnitude2D(temp);

 }

/**
 * Same projection as distancePointLine2D but without the 0..1 test, so intersection gets the foot
 * on the infinite line; it returns false only for a segment shorter than 0.01.
 */
public static final boolean closestPointLine2D(float point[], float v1[], float v2[], float[] intersection)
   {
     float temp[]=new float[2];

    temp[0]=v2[0]-v1[0];
    temp[1]=v2[1]-v1[1];

    float LineMag = magnitude2D(temp);

    if (LineMag<0.01f)//trying to avoid approximation errors
     return false;

    float U = ( ( (point[0]-v1[0]) * (v2[0]-v1[0]) ) +
            ( (point[1]-v1[1]) * (v2[1]-v1[1]) ) ) /
            (LineMag*LineMag);


          intersection[0] = v1[0] + U* temp[0];
          intersection[1] = v1[1] + U* temp[1];

          temp[0]=intersection[0]-point[0];
          temp[1]=intersection[1]-point[1];

		  return true;
 }

   public static final float magnitude(float[] src)
   {
      float res  = src[0];
      res*=res;
      float val = src[1];
      val*=val;
      res+=val;
      val = src[2];
      val*=val;
      res+=val;

      return (float)Math.sqrt(res);
   }
   
   public static final float magnitude2D(float[] src)
   {
      float res  = src[0];
      res*=res;
      float val = src[1];
      val*=val;
      res+=val;
      return (float)Math.sqrt(res);
   }

   //2D
   public static float manhattanDistance2D(float[] src)
   {
      return src[0]+ src[1];
   }
   
   /**
    * A zero-length vector gives 1/0 = infinity, and 0 * infinity = NaN in every component.
    */
   public static final void normalize(float[] src)
   {
      float len=1.0f/magnitude(src);
      src[0]*=len; src[1]*=len; src[2]*=len;
   }
   public static final void normalize2D(float[] src)
   {
      float len=1.0f/magnitude2D(src);
      src[0]*=len; src[1]*=len;
   }
   
   public static float distance2D(float[] src1, float[] src2)
   {
      float res = src2[0] - src1[0];
      res*=res;
      float res2 = src2[1] - src1[1];
      res2*=res2;
      res += res2;
      return (float)Math.sqrt(res);
   }

   /**
    * Length of (aX, aY) without needing an array.
    */
   public static float RDistance(float aX, float aY){
      return (float)Math.sqrt(aX*aX+aY*aY);
   }
   
   /**
    * Skips the square root, for comparisons where only the order of distances matters.
    */
   public static final float squareOfDistance2D(float[] src1, float[] src2)
   {
      float res = src2[0] - src1[0];
      res*=res;
      float res2 = src2[1] - src1[1];
      res2*=res2;
      res += res2;
      return res;
   }

   public static final float dot(float[] srcA, float[] srcB)
   {
      float res=srcA[0]*srcB[0];
      res+=srcA[1]*srcB[1];
      res+=srcA[2]*srcB[2];
      return res;
   }

   public static float dot2D(float[] srcA, float[] srcB)
   {
      float res=srcA[0]*srcB[0];
      res+=srcA[1]*srcB[1];
      return res;
   }

   /**
    * Same result as normalize, with the length computed inline; a zero vector likewise yields NaN.
    */
   public static void unit(float[] src)
   {
      float res  = src[0];
      res*=res;
      float val = src[1];
      val*=val;
      res+=val;
      val = src[2];
      val*=val;
      res+=val;
      val = 1.0f / (float)Math.sqrt(res);
      src[0] *= val;
      src[1] *= val;
      src[2] *= val;
   }
   
   public static void unit2D(float[] src)
   {
      float res  = src[0];
      res*=res;
      float val = src[1];
      val*=val;
      res+=val;
      val = 1.0f / (float)Math.sqrt(res);
      src[0] *= val;
      src[1] *= val;
   }
   
   public static void scale(float[] dst, float S)
   {
      dst[0]*=S;
      dst[1]*=S;
      dst[2]*=S;
   }
   
   public static void scale2D(float[] dst, float S)
   {
      dst[0]*=S;
      dst[1]*=S;
   }

   /**
    * Polynomial in x*x for |x| <= 0.5. Above that it uses asin(a) = PI/2 - 2*asin(sqrt((1-a)/2)),
    * whose argument is at most 0.5, so the polynomial only ever runs on [0, 0.5].
    */
   public static final float asin(float xx)
   //  Arc sine; returns 0 outside [-1, 1].
   {
      float x = xx;
      float  a, z;
      int flag;
      int  sign;

      if(x > 0.0) {sign = 1; a = x;}
      else {sign = -1; a=-x;};

      if (a > 1.0) return 0;
      // Below 0.0001, asin(a) equals a to float precision, so the input comes back with its sign.
      if (a < 0.0001) {
         z = a;
         if (sign < 0) {
            z = -z;
            return z;
         }
         return z;
      }

      if (a > 0.5) {
         z = 0.5f*(1.0f-a);
         x = (float)Math.sqrt(z);
         flag = 1;
      }
      else {
         x = a;
         z = x*x;
         flag = 0;
      }

      z=(float)(((((0.042163199048*z  + 0.024181311049)*z + 0.045470025998)*z
               + 0.074953002686)*z + 0.16666752422)*z*x + x);

      // flag 1 applies the identity: z is doubled, then subtracted from PI/2.
      if(flag == 1 )
      {z += z; z = PIDIV2 - z;}

      if(sign < 0) z = -z;

      return z;
   }

   /**
    * Three ranges keep the asin argument at or below 0.5: acos(1) = 2*asin(0) = 0 and acos(-1) =
    * PI - 2*asin(0) = PI, while values outside [-1, 1] return 0.
    */
   public static final float acos(float x){
       if(x<-1){ return 0;}
       if(x<-0.5f){
          return PI-2*asin((float)Math.sqrt(0.5f*(1+x)));
          }
       else if (x>1){ return 0;}
       else if (x>0.5){
       	 return 2*asin((float)Math.sqrt(0.5f*(1-x)));
      	}
      else
      	return PIDIV2 - asin(x);
   }

   //Fast approximate distance.
   public static final int approx_distance(int dx, int dy) {
      // Estimates sqrt(dx*dx + dy*dy) as (246*max + 102*min) / 256, about 0.961*max + 0.398*min,
      // with 256+8-16-2 = 246 and 128-32+8-2 = 102. For dx 3 and dy 4: (984 + 306) >> 8 = 5.
      int min, max;
        
      if (dx < 0) dx = -dx;
      if (dy < 0) dy = -dy;

      if ( dx < dy ) {
        min = dx;  max = dy;
        }
     else {
        min = dy;  max = dx;
        }

      // max << 8 overflows int once max exceeds about 8.3 million, so the estimate only holds for
      // components below that.
      return (( (max << 8) + (max << 3) - (max << 4) - (max << 1) +
                (min << 7) - (min << 5) + (min << 3) - (min << 1)) >> 8 );
   } // approx_distance


}

package main;

/**
 * A mutable vector: every helper changes its first argument in place and returns nothing, so no
 * objects are made.
 */
public class swvVector3D
{
	public float x;
	public float y;
	public float z;

	/**
	 * Overwrites in place.
	 */
	public static void setV(swvVector3D v, float xv, float yv, float zv)
	{
		v.x = xv;
		v.y = yv;
		v.z = zv;
	}

	public static void zeroV(swvVector3D v)
	{
		v.x = v.y = v.z = 0;
	}

	public static void copyV(swvVector3D vdst, swvVector3D vsrc)
	{
		// When both arguments are the same vector, it is left unchanged.
		vdst.x = vsrc.x;
		vdst.y = vsrc.y;
		vdst.z = vsrc.z;
	}

	public static void negV(swvVector3D v)
	{
		v.x = -v.x;
		v.y = -v.y;
		v.z = -v.z;
	}

	/**
	 * The sum is left in the first vector.
	 */
	public static void sumaV(swvVector3D vdst, swvVector3D v)
	{
		vdst.x += v.x;
		vdst.y += v.y;
		vdst.z += v.z;
	}

	/**
	 * The difference is left in the first vector.
	 */
	public static void restaV(swvVector3D vdst, swvVector3D v)
	{
		vdst.x -= v.x;
		vdst.y -= v.y;
		vdst.z -= v.z;
	}
}

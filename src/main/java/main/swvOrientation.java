/*
 * Holds a rotation as an angle and an axis vector; the static helpers overwrite an existing
 * instance's fields in place, and copyO copies into odst's own axis object rather than sharing
 * osrc's.
 */
package main;

public class swvOrientation
{
	public float angle;
	public swvVector3D axis;
	
	swvOrientation()
	{
		axis = new swvVector3D();
		angle=0;
		axis.x = axis.y = axis.z = 0;
	}

	swvOrientation(float a, float x,float y,float z)
	{
		axis = new swvVector3D();
		angle = a;
		axis.x = x; axis.y = y; axis.z = z;
	}

	public static void setO(swvOrientation o, float a, float xv, float yv, float zv)
	{
		o.angle = a;
		o.axis.x = xv;
		o.axis.y = yv;
		o.axis.z = zv;
	}

	public static void copyO(swvOrientation odst, swvOrientation osrc)
	{
		odst.angle = osrc.angle;
		swvVector3D.copyV(odst.axis,osrc.axis);
	}

}

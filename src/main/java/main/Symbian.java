/*
 * Static helpers that wrap M3G scene-graph calls: finding a node by ID, reading its parent,
 * toggling rendering, setting the world background and active camera, and reading or writing a
 * node's orientation and translation. Each takes `Object3D` or `Node` handles and casts them to
 * the concrete type, so a wrong handle type fails with a class cast. The rest are plain float
 * arithmetic helpers, including sign tests.
 */
package main;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public class Symbian {
    public Symbian() {
    }

    // vector de trabajo para leer traslaciones
    private static float m_WorkVector3[] = new float[3];

    //-------------------
    // SYMBIAN :
    // comunica con el mobile3D;
    // Estos metodos tendrian que estar abstractos en un Framework;
    public static Object3D wworld_findNode(Object3D pWorld, int piId) {
        return Utils.FindObject3DByID(pWorld, piId);
    }

    public static Node wscenenode_getParent(Object3D pObject) {
        return ((Node) pObject).getParent();
    }

    /**
     * `piVis` is an int compared with 0.5, so rendering is on for 1 or more and off for 0 or
     * below.
     */
    public static void scenenode_setVisibility(Object3D pObject, int piVis) {
        ((Group) pObject).setRenderingEnable(piVis >= 0.5f);
    }

    public static void setBackgroundColor(Object3D pObject, int aRGB) {
        ((World) pObject).getBackground().setColor(aRGB);
    }

    public static void view_setCamera(World aWorld, Object3D aHandle) {
        aWorld.setActiveCamera((Camera) aHandle);
    }

    public static int swvGetCurrentTime() {
        // The cast keeps only the low 32 bits of the millisecond clock, so the result can be
        // negative.
        return (int) System.currentTimeMillis();
    }

    public static void engine_ReleaseHandle(Object3D aHandle) {
        aHandle = null;
    }

    public static void transform_setOrientation(Node aNode, swvOrientation aOri) {
        // radianes a grados
        float aValue = aOri.angle * MyMath.ONERAD_inv;

        // Angles within ±0.0001 degrees after conversion are snapped to exactly zero and written
        // back into `aOri.angle`, e.g. 0.00005 becomes 0.
        if (aValue > -0.0001f && aValue < 0.0001f) {
            aOri.angle = aValue = 0.0f;
        }
        aNode.setOrientation(aValue,
                aOri.axis.x,
                aOri.axis.y,
                aOri.axis.z);
    }

    public static void transform_getPosition(Node aNode, swvVector3D aPos) {

        // The static work array is shared by every call and overwritten each time; the values are
        // copied out at once.
        aNode.getTranslation(m_WorkVector3);

        aPos.x = m_WorkVector3[0];
        aPos.y = m_WorkVector3[1];
        aPos.z = m_WorkVector3[2];
    }

    public static void transform_setPosition(Node aNode, swvVector3D aPos) {
        aNode.setTranslation(aPos.x, aPos.y, aPos.z);
    }

    public static int wnode_getID(Node aNode) {
        return aNode.getUserID();
    }

    public static float MagnitudeSqr(swvVector3D v) {
        // Only x and y are summed, so (3, 4, 12) gives 25.
        return v.x * v.x + v.y * v.y;
    }

    public static boolean fu_same_sign(float a, float b) {
        return fu_sgn(a) == fu_sgn(b);
    }


    //---------
    // UTILIDADES FIXED
    //----------------

    public static final int FIXEDUTILS_ONE = 1;
    public static final int FIXEDUTILS_ZERO = 0;

    public static float fixed_int(int n) {
        return (float) n;
    }


// Geometry Functions
//


    public static float fu_div(float a, float b) {
        return a / b;
    }

    public static float fu_mul(float a, float b) {
        return a * b;
    }

    public static float fu_abs(float a) {
        return a < 0 ? -a : a;
    }

    public static float fu_sgn(float f) {
        // Zero counts as positive here, so `fu_same_sign(0, 5)` is true and `fu_same_sign(0, -5)`
        // is false.
        return f < 0 ? -1 : 1;
    }
}

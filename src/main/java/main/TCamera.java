package main;

import javax.microedition.m3g.Node;

/**
 * Holds the nodes of a camera and its orientation and positions, with the start position kept
 * apart from the working one.
 */
public class TCamera {
    // estructura de cámara para contener los handles y orientación inicial
    float fYawAnt;
    float fYawWork;
    float fPosXWork;
    float fPosZWork;


    /**
     * Every vector and orientation field is created here, so they are non-null from the start,
     * while the Node handles begin as null.
     */
    TCamera() {
        oYaw = new swvOrientation();
        vPos = new swvVector3D();
        vInitialPos = new swvVector3D();
        iRocketCountDown = 0;
    }

    Node hDyn = null; // evaluar si se usará para algo
    Node hYaw = null; // a usar como pivot
    Node hGeo = null; // geometría a usar
    Node hTraza;

    swvOrientation oYaw = null;

    swvVector3D vPos = null;
    swvVector3D vInitialPos = null;
    int iRocketCountDown;
}

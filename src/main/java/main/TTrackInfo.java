package main;

import javax.microedition.lcdui.Image;

/**
 * Track metadata; the vectors are allocated up front so callers can fill them in without null
 * checks.
 */
public class TTrackInfo
{
	//Length
	int iLongitud;
	//Time
	int iTiempo;
	//Sense
	int iSense;
	//HudImage
	Image iImageHud;
	//Hud shape
	Image iImageHudShape;
	
	//Hud rotated
	boolean bRotatedHud;
	
	//3DInfo
	swvVector3D vMin,vMax,vSize;
	
	
	TTrackInfo()
	{	
		iSense = 0;
		
		iTiempo = 0;
		iLongitud = 0;
		
		iImageHud = null;
		
		vMin = new swvVector3D();
		vMax = new swvVector3D();		
		vSize = new swvVector3D();
	}	
}

package main;

//Circuit Stuff

public class TRaceInfo
{
	// Model Info
	int iTrack;
	int iIDMotoTransform;
	int iIDTrack;
	
	//Riders infos
	int iIDMotoAI1Transform;
	int iIDMotoAI2Transform;
	int iIDMotoAI3Transform;

	//Car Info
	CCarBase m_Cars[] = new CCarBase[TData.MAX_CARS];	
	int iTotalRiders;
	
	//Kind of race
	int iKindOfRace;
	
	//Track Info
	TTrackInfo tTrackInfo = new TTrackInfo();
	
	TRaceInfo(){}
}

/*
 * Keeps challenge-mode progress in a record store as a two-int record at INDEX_PROGRESS, holding
 * the current progress and the highest progress reached. The constructor first opens the store
 * without creating it; if that fails it creates the store, adds a record and writes both values as
 * PROGRESS_INICIO, otherwise it loads both from the record. setAndStoreProgress writes through on
 * every change, and the static helpers map a progress level to resource names and a readable
 * label.
 */
package main;

public class ChallengeRMS extends RMSManager {

	ChallengeRMS() 
	{
		if (! openStore( "challenge", false ) )
		{
			//first time
			openStore( "challenge", true );
			addRecord( PROGRESS_INICIO );
			setAndStoreProgress( ChallengeRMS.PROGRESS_RESET_PERSISTENT );
		}	
		else
		{
			// Element 0 is the current progress and element 1 the persistent maximum, the order
			// setAndStoreProgress writes them in.
			int[] aValue = getIntegerArray( INDEX_PROGRESS );
			m_iProgress = aValue[0];
			m_iPersistentProgress = aValue[1];
		}
	}

	/**
	 * pone el progreso a 0
	 */
	public void reset()
	{
		// Resets only the current progress; the maximum is never below 0, so it is kept.
		setAndStoreProgress( ChallengeRMS.PROGRESS_INICIO );
	}


	/**
	 * actualiza el progreso (y el persistente si es mayor) y lo guarda en el rms
	 * @param p_iProgreso progreso nuevo, o PROGRESS_RESET_PERSISTENT para poner ambos al inicio
	 * @return progreso persistente
	 */
	public int setAndStoreProgress(int p_iProgreso)
	{
		// The -2 sentinel clears both values; any other value becomes current and can only raise
		// the maximum, e.g. with max 3, a new 2 keeps 3 and a new 5 makes it 5.
		if ( p_iProgreso == PROGRESS_RESET_PERSISTENT )
		{
			//reset: progreso y persistente al inicio
			m_iPersistentProgress = PROGRESS_INICIO;
			m_iProgress = PROGRESS_INICIO;
		}
		else
		{
			m_iProgress = p_iProgreso;
			if ( m_iPersistentProgress < m_iProgress )
				m_iPersistentProgress = m_iProgress;
		}

		int[] aInt = { m_iProgress, m_iPersistentProgress };
		setIntegerArray( INDEX_PROGRESS, aInt );

		return m_iPersistentProgress;
	}


	int getProgress()
	{
		return m_iProgress;
	}


	int getPersistentProgress()
	{
		return m_iPersistentProgress;
	}


	public static String GetRSCFail( int aPP )
	{
		String sLabel = "";
		// Unlisted levels, including PROGRESS_BOMBCHASE_WON, give an empty label.
		switch( aPP )
		{
			case PROGRESS_INICIO:		{sLabel = "MLoseT" ;break;}
			case PROGRESS_TRIAL_WON:	{sLabel = "MLoseR1";break;}
			case PROGRESS_RACE1_WON:	{sLabel = "MLoseR2";break;}
			case PROGRESS_RACE2_WON:	{sLabel = "MLoseP1";break;}
			case PROGRESS_POWERUP1_WON:	{sLabel = "MLoseP2";break;}
			case PROGRESS_POWERUP2_WON:	{sLabel = "MLoseB" ;break;}
		 }

		return sLabel;
	}


	public static String GetRSCFile( int aPP )
	{
		String aFile = "";
		// Values outside the listed levels, such as the -2 sentinel, return an empty name.
		switch( aPP )
		{
			case PROGRESS_INICIO:		{aFile = "MTimeT"; break;}
			case PROGRESS_TRIAL_WON:	{aFile = "MWinT";  break;}
			case PROGRESS_RACE1_WON:	{aFile = "MWinR1"; break;}
			case PROGRESS_RACE2_WON:	{aFile = "MWinR2"; break;}
			case PROGRESS_POWERUP1_WON: {aFile = "MWinP1"; break;}
			case PROGRESS_POWERUP2_WON:	{aFile = "MWinP2"; break;}
			case PROGRESS_BOMBCHASE_WON:{aFile = "MWinB";  break;}
		}
		return aFile;
	}


	public static String GetProgressString( int aProgress )
	{
		String aString = "";
		switch( aProgress )
		{
			case PROGRESS_INICIO:			{aString = "begining"; break;}
			case PROGRESS_TRIAL_WON:		{aString = "won trial"; break;}
			case PROGRESS_RACE1_WON:		{aString = "won race1 track1"; break;}
			case PROGRESS_RACE2_WON:		{aString = "won race2 track2"; break;}
			case PROGRESS_POWERUP1_WON:		{aString = "won powerup1 track2"; break;}
			case PROGRESS_POWERUP2_WON:		{aString = "won powerup2 track3"; break;}
			case PROGRESS_BOMBCHASE_WON:	{aString = "won bomb track3"; break;}
		}
		return aString;
	}



	public static final int INDEX_PROGRESS = 1;	//record index
	
	/**
	 * Sentinel for setAndStoreProgress only; it is never stored, because it is replaced by
	 * PROGRESS_INICIO.
	 */
	public static final int PROGRESS_RESET_PERSISTENT = -2;
	public static final int PROGRESS_INICIO = 0;
	public static final int PROGRESS_TRIAL_WON = 1;
	public static final int PROGRESS_RACE1_WON = 2;
	public static final int PROGRESS_RACE2_WON = 3;
	public static final int PROGRESS_POWERUP1_WON = 4;
	public static final int PROGRESS_POWERUP2_WON = 5;
	public static final int PROGRESS_BOMBCHASE_WON = 6;

	private int m_iProgress = PROGRESS_INICIO;
	private int m_iPersistentProgress = PROGRESS_INICIO;
}

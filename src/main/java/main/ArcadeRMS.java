package main;

/**
 * The best times of each circuit, fastest first, at most Platform.MAX_ARCADE_ENTRIES of them. Each
 * circuit has its own record store; one store is open at a time, and every call opens the store of
 * the circuit it is given.
 */
public class ArcadeRMS
{
	private static final RMSManager ms_Store = new RMSManager();

	/**
	 * @return false when the circuit has no store and p_bCreate is false
	 */
	static boolean openStore( boolean p_bCreate, int p_iTrack )
	{
		// Each circuit's store is named "arcade" followed by the circuit number, e.g. "arcade1"
		// for circuit 1.
		return ms_Store.openStore( STORE_NAME + p_iTrack, p_bCreate );
	}


	/**
	 * Creates the circuit's store with no times: the position of the last entry set, the times and
	 * the racers (int arrays, empty) and one name record per entry.
	 */
	static void createStore( int p_iTrack )
	{
		openStore( true, p_iTrack );
		// -1 means no entry yet, as GetPosition reports it.
		ms_Store.addRecord( -1 );
		// a single 0 reads back as an int array of length 0
		ms_Store.addRecord( 0 );
		ms_Store.addRecord( 0 );
		for( int i = 0; i < Platform.MAX_ARCADE_ENTRIES; i++ )
		{
			ms_Store.addRecord( "" );
		}
	}


	static void deleteStore( int p_iTrack )
	{
		// An open store cannot be deleted.
		ms_Store.closeStore();
		RMSManager.DeleteStore( STORE_NAME + p_iTrack );
	}


	/**
	 * @return the fastest time, 0 when there is none
	 */
	static int GetBestTime( int p_iTrack )
	{
		int[] aTimes = getTimes( p_iTrack );
		if( aTimes == null || aTimes.length == 0 )
			return 0;
		return aTimes[0];
	}


	/**
	 * @return the time a new one must beat: the slowest time once the table is full, 0 while it has
	 * room
	 */
	static int GetWorstBestTime( int p_iTrack )
	{
		int[] aTimes = getTimes( p_iTrack );
		if( aTimes == null || aTimes.length < Platform.MAX_ARCADE_ENTRIES )
			return 0;
		// The table is full here, so the last entry is the slowest kept.
		return aTimes[Platform.MAX_ARCADE_ENTRIES - 1];
	}


	/**
	 * @return where the last entry set by SetScore stands, -1 when it made no entry or the circuit
	 * has no store
	 */
	static int GetPosition( int p_iTrack )
	{
		if( !openStore( false, p_iTrack ) )
			return -1;
		return ms_Store.getInteger( INDEX_POSITION );
	}


	/**
	 * Puts the time in order, after the times that are not slower; the slowest falls out of a full
	 * table, and a time slower than all of a full table makes no entry. The store must exist.
	 */
	static void SetScore( int p_iTrack, int p_iRacer, String p_sName, int p_iTime )
	{
		openStore( false, p_iTrack );
		int[] aTimes = ms_Store.getIntegerArray( INDEX_TIMES );
		int[] aRacers = ms_Store.getIntegerArray( INDEX_RACERS );

		int iPosition = 0;
		// The loop stops at the first slower time, so a tie goes after the equal times. E.g. times
		// {50, 60, 60, 70} with a new 60 give position 3.
		while( iPosition < aTimes.length && aTimes[iPosition] <= p_iTime )
			iPosition++;

		// Reached only when the table is full and no kept time is slower than the new one.
		if( iPosition >= Platform.MAX_ARCADE_ENTRIES )
		{
			iPosition = -1;
		}
		else
		{
			// The table grows by one until it is full. After that its length stays the same, and
			// the shift below never copies the old last entry, so that entry drops out.
			int iHowMany = aTimes.length < Platform.MAX_ARCADE_ENTRIES ? aTimes.length + 1 : aTimes.length;
			int[] aNewTimes = new int[iHowMany];
			int[] aNewRacers = new int[iHowMany];
			for( int i = 0; i < iPosition; i++ )
			{
				aNewTimes[i] = aTimes[i];
				aNewRacers[i] = aRacers[i];
			}
			// the slower entries move down one place, names included
			for( int i = iHowMany - 1; i > iPosition; i-- )
			{
				aNewTimes[i] = aTimes[i - 1];
				aNewRacers[i] = aRacers[i - 1];
				// Names are moved inside the store, not in a copy. Going from the bottom up reads
				// each name before it is overwritten.
				ms_Store.setString( INDEX_NAMES + i, ms_Store.getString( INDEX_NAMES + i - 1 ) );
			}
			aNewTimes[iPosition] = p_iTime;
			aNewRacers[iPosition] = p_iRacer;
			ms_Store.setString( INDEX_NAMES + iPosition, p_sName );
			ms_Store.setIntegerArray( INDEX_TIMES, aNewTimes );
			ms_Store.setIntegerArray( INDEX_RACERS, aNewRacers );
		}
		// Written even as -1, so GetPosition always reflects the last call.
		ms_Store.setInteger( INDEX_POSITION, iPosition );
	}


	/**
	 * Fills p_Times with the circuit's entries in order; none when the circuit has no store.
	 */
	static void LoadPersonalTimes( int p_iTrack, TTimesRecordVector p_Times )
	{
		int[] aTimes = getTimes( p_iTrack );
		if( aTimes == null )
		{
			p_Times.iHowMany = 0;
			return;
		}
		// Reads from the store that getTimes left open for this circuit.
		int[] aRacers = ms_Store.getIntegerArray( INDEX_RACERS );
		p_Times.iHowMany = aTimes.length;
		for( int i = 0; i < aTimes.length; i++ )
		{
			p_Times.tTimes[i].iTime = aTimes[i];
			p_Times.tTimes[i].iRacer = aRacers[i];
			p_Times.tTimes[i].sName = ms_Store.getString( INDEX_NAMES + i );
		}
	}


	/**
	 * @return the circuit's times, null when it has no store
	 */
	private static int[] getTimes( int p_iTrack )
	{
		if( !openStore( false, p_iTrack ) )
			return null;
		return ms_Store.getIntegerArray( INDEX_TIMES );
	}


	private static final String STORE_NAME = "arcade";

	//record indices, in the order createStore adds them
	private static final int INDEX_POSITION = 1;
	private static final int INDEX_TIMES = 2;
	private static final int INDEX_RACERS = 3;
	private static final int INDEX_NAMES = 4;	//first of MAX_ARCADE_ENTRIES
}

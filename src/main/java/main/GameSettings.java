package main;

public class GameSettings extends RMSManager {

	GameSettings()
	{
		// Opening without create fails only when the store is missing; then one record per
		// setting is added, in index order, holding the current values.
		if ( !openStore( "settings", false ) )
		{
			//first time
			openStore( "settings", true );
			// These records must be added in the order of the INDEX_ constants, so the first one
			// added gets index 1.
			addRecord( m_bSound ? 1 : 0 );
			addRecord( m_bVibra ? 1 : 0 );
			addRecord( m_bBackLight ? 1 : 0 );
			addRecord( m_iBombChaseType );
			// The uploaded flag starts unset; only uploadingWasSuccess sets it, and nothing here
			// clears it.
			addRecord( 0 );
		}
		else
		{
			// The sound answer given on the start screen comes before the store, so it is kept and
			// stored; the other settings are read back.
			setAndStoreSound( m_bSound );
			// These keep their defaults only on the first run; after that the stored values
			// replace them.
			m_bVibra = getBoolean( INDEX_VIBRA );
			m_bBackLight = getBoolean( INDEX_BACKLIGHT );
			m_iBombChaseType = getInteger( INDEX_BOMBCHASE_TYPE );
		}
	}


	public void setAndStoreSound( boolean p_bSound )
	{
		m_bSound = p_bSound;
		setBoolean( INDEX_SOUND, m_bSound );
	}


	public void setAndStoreVibra( boolean p_bVibra )
	{
		m_bVibra = p_bVibra;
		setBoolean( INDEX_VIBRA, m_bVibra );
	}


	public void setAndStoreBackLight( boolean p_bBackLight )
	{
		m_bBackLight = p_bBackLight;
		setBoolean( INDEX_BACKLIGHT, m_bBackLight );
	}


	/**
	 * @param p_iType 0, 1 or 2, the bomb chase time that resetRace picks
	 */
	public void setAndStoreBombChaseType( int p_iType )
	{
		m_iBombChaseType = p_iType;
		setInteger( INDEX_BOMBCHASE_TYPE, m_iBombChaseType );
	}


	/**
	 * Records that the scores were uploaded.
	 */
	public void uploadingWasSuccess()
	{
		setBoolean( INDEX_UPLOADED, true );
	}


	//record indices, in the order the first run adds them
	public static final int INDEX_SOUND = 1;
	public static final int INDEX_VIBRA = 2;
	public static final int INDEX_BACKLIGHT = 3;
	public static final int INDEX_BOMBCHASE_TYPE = 4;
	public static final int INDEX_UPLOADED = 5;

	/**
	 * These defaults fill the records on the first run.
	 */
	public static boolean m_bSound = true;
	public static boolean m_bVibra = true;
	public static boolean m_bBackLight = true;
	public static int m_iBombChaseType = 0;
}

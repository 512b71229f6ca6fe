/*
 * A fixed table of four name, racer and time records, one per car, all built at construction;
 * destroy drops them.
 */
package main;

class TTimesRecordVector
{
	class TTimesRecord
	{
		String sName;
		int iIndex;		
		int iRacer;
		int iTime;
		
		TTimesRecord()
		{
			sName = "";
		}
	}
	
	int iHowMany;
	int iPosition;	//New One
	TTimesRecord[] tTimes = new TTimesRecord[TData.MAX_CARS];
	
	TTimesRecordVector()
	{
		// Starts at -1, outside the valid 0 to 3 slot range.
		iPosition = -1;
		int aIndex = 0;
		for(;aIndex<TData.MAX_CARS;aIndex++)
		{
			tTimes[aIndex] = new TTimesRecord();
		}
	}
	
	void destroy()
	{
		for(int aIndex = 0;aIndex<TData.MAX_CARS;aIndex++)
		{
			tTimes[aIndex] = null;
		}
		// After this, any use of tTimes throws NullPointerException.
		tTimes = null;
	}	
}

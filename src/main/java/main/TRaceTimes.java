/*
 * Two arrays of TData.MAX_CARS (four) slots, pairing each car index with a time.
 */
package main;

public class TRaceTimes 
{
	int[] viCarIndex = new int[TData.MAX_CARS];
	int[] viTimes = new int[TData.MAX_CARS];
	
	TRaceTimes()
	{
			
	}
	
}

package main;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Gathers values in its own buffer and writes them all as one record on flush(); the record is
 * read back in the same order with a DataInputStream.
 */
public class ByteBufferedRMSManager extends RMSManager
{
	/**
	 * Kept apart from the shared RMSManager stream, which every single write resets.
	 */
	protected ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();
	protected DataOutputStream mBufferStream = new DataOutputStream(mBuffer);

	ByteBufferedRMSManager(String aStoreName, boolean deleteifexists, boolean createifnotexists)
	{
		super(aStoreName, deleteifexists, createifnotexists);
	}

	/**
	 * Written as writeUTF does: a two byte length, then the characters.
	 */
	public void addString(String aString) throws IOException
	{
		mBufferStream.writeUTF(aString);
	}

	public void addInt(int aValue) throws IOException
	{
		mBufferStream.writeInt(aValue);
	}

	/**
	 * With withLength the array length goes first as an int; without it only the values are
	 * written, for a reader that knows the count from elsewhere.
	 */
	public void addFloatArray(float[] aValues, boolean withLength) throws IOException
	{
		// A reader must read this count as an int before the floats.
		if (withLength)
			mBufferStream.writeInt(aValues.length);
		for (int i=0; i<aValues.length; i++)
		{
			mBufferStream.writeFloat(aValues[i]);
		}
	}

	/**
	 * Adds everything gathered since the last flush as a new record and empties the buffer.
	 */
	public boolean flush() throws IOException
	{
		// Pushes everything the DataOutputStream holds into mBuffer before the bytes are taken.
		mBufferStream.flush();
		boolean bAdded = this.addRecord(mBuffer.toByteArray());
		// The buffer is emptied even when addRecord fails, so values gathered for a failed record
		// are lost.
		mBuffer.reset();
		return bAdded;
	}
}

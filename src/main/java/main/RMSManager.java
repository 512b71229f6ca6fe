/*
 * Wraps a MIDP RecordStore opened by name and stores typed values in it by record ID. Writers
 * serialise through one static ByteArrayOutputStream and DataOutputStream shared by every
 * instance, resetting it before each write. Readers wrap the record bytes in a fresh
 * DataInputStream. A store must be open before any get or set. Every failure, including no open
 * store or an unknown record ID, is swallowed and reported as a default: -1, "", null or false.
 * setX only replaces existing records, so addRecord must create them first.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RMSManager
{
	protected RecordStore recordStore = null;
	protected String mStoreName;
	
	/**
	 * Shared by all instances. Its contents are valid only until the next write, which is why
	 * every writer calls reset first.
	 */
	protected static ByteArrayOutputStream baos = new ByteArrayOutputStream();
	protected static DataOutputStream outputStream = new DataOutputStream(baos);
	RMSManager() {
	}

	RMSManager(String aStoreName, boolean deleteifexists, boolean createifnotexists)
	{
		mStoreName = aStoreName;
		if (deleteifexists)
			RMSManager.DeleteStore(aStoreName);
		// A store that was just deleted must be created again, so deleteifexists also forces
		// creation.
		this.openStore(aStoreName, deleteifexists||createifnotexists);
	}

	public boolean exists()
	{
		return recordStore!=null;
	}

	public static boolean Exists(String aStoreName)
	{
	    try
	   	  {
	   	    // Opening without create throws a RecordStoreException when the store is absent. Any
	   	    // other RecordStoreException is also reported as false.
	   	    RecordStore.openRecordStore(aStoreName, false).closeRecordStore();
	   	    return true;
	   	  }
   	    catch (RecordStoreException rse) { return false;}
	}

	public void destroy()
	{
		this.closeStore();
		// Clears the buffer shared by every RMSManager, not only this one.
		baos.reset();
		baos.reset();
	}

	public int getNumRecords()
	{
		int numrecords;
		try
		{
			// Returns -1 if no store is open (the NullPointerException is caught) or the store
			// reports an error.
			numrecords = this.recordStore.getNumRecords();
		}
		catch (Exception e) { numrecords = -1; }
		return numrecords;
	}

	public void deleteAllRecords()
	{
		// A MIDP record store cannot be deleted while open, so it is closed first. Reopening with
		// create gives an empty store whose record IDs start again from 1.
		this.closeStore();
		RMSManager.DeleteStore(mStoreName);
		this.openStore(mStoreName, true);
	}

	public static boolean DeleteStore(String aStoreName)
	{
		try { RecordStore.deleteRecordStore(aStoreName); return true; }
		catch (RecordStoreException e) { return false; }
	}

	public boolean openStore(String aStoreName, boolean createifnotexists)
	{
		// Any store already held is closed first. On failure recordStore stays null, so exists()
		// reports false.
		this.closeStore();
		try
		{
			this.recordStore = RecordStore.openRecordStore(aStoreName, createifnotexists);
			return true;
		}
		catch (RecordStoreException rse)
		{
			this.recordStore =null;
			return false;
		}
	}

	public final void closeStore()
	{
		if (this.recordStore != null)
		{
			try { this.recordStore.closeRecordStore(); }
			catch (RecordStoreException e) {};
			this.recordStore = null;
		}
	}

	public void setBoolean(int recordId, boolean value)
	{
		// Stored as the int 1 or 0. getBoolean treats any non-zero as true, including the -1
		// returned for an unreadable record.
		this.setInteger(recordId, value?1:0);
	}
	public boolean getBoolean(int recordId)
	{
		return this.getInteger(recordId)!=0;
	}

	public void setInteger(int recordId, int value)
	{
		try
		{
			baos.reset();
		    // writeInt emits four big-endian bytes. setRecord replaces an existing record, and a
		    // missing ID or closed store is silently ignored.
		    outputStream.writeInt(value);
			byte [] b = baos.toByteArray();
			this.recordStore.setRecord(recordId, b, 0, b.length);
		}
		catch (Exception e) {};
    }

	public int getInteger(int recordID)
    {
		// The default -1 cannot be told apart from a stored -1.
		int value = -1;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(this.recordStore.getRecord(recordID));
		    DataInputStream inputStream = new DataInputStream(bais);

		    value = inputStream.readInt();

		    inputStream.close();
		    bais.close();
		}
		catch (Exception e) {};
		return value;
	}

	public void setString(int recordId, String value)
	{
		try
		{
			baos.reset();
		    // writeUTF writes a two-byte length and then modified UTF-8. Strings over 65535
		    // encoded bytes, or a null value, throw and are ignored, leaving the record unchanged.
		    outputStream.writeUTF(value);
			byte [] b = baos.toByteArray();
			this.recordStore.setRecord(recordId, b, 0, b.length);
		}
		catch (Exception e) {};
    }

	public String getString(int recordID)
    {
		String value = "";
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(this.recordStore.getRecord(recordID));
		    DataInputStream inputStream = new DataInputStream(bais);

		    value = inputStream.readUTF();

		    inputStream.close();
		    bais.close();
		}
		catch (Exception e) {};
		return value;
	}

    public byte[] getData(int recordID)
    {
      // Returns null when the record cannot be read.
      byte[] data = null;
      try
      {
        data = this.recordStore.getRecord(recordID);
      }
      catch (Exception e) {}
      return data;
    }

	public void setIntegerArray(int recordId, int[] value)
	{
		try
		{
			baos.reset();
		    // Layout is a count followed by the elements, 4 + 4n bytes. For example, {7, 9}
		    // becomes 12 bytes: 2, 7, 9.
		    outputStream.writeInt(value.length);
			for (int i=0; i<value.length; i++ )
			{
				outputStream.writeInt(value[i]);
			}
			byte [] b = baos.toByteArray();
			this.recordStore.setRecord(recordId, b, 0, b.length);
		}
		catch (Exception e) {};
    }

	public int[] getIntegerArray(int recordID)
    {
		int[] value = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(this.recordStore.getRecord(recordID));
		    DataInputStream inputStream = new DataInputStream(bais);
            int numelements = inputStream.readInt();
		    // A negative count throws before assignment, so null is returned. A record cut short
		    // mid-loop throws EOFException after assignment, so the partly filled array comes back
		    // with zeros in its tail.
		    value = new int[numelements];
			for (int i=0; i<numelements; i++)
			{
                value[i] = inputStream.readInt();
			}
		    inputStream.close();
		    bais.close();
		}
		catch (Exception e) {};
		return value;
	}

    public final boolean addRecord(String aString)
    {
      try
      {
          baos.reset();
          outputStream.writeUTF(aString);
          byte [] b = baos.toByteArray();
          // The store assigns the new record ID, but callers only learn success or failure.
          this.recordStore.addRecord(b, 0, b.length);
          return true;
      }
      catch (Exception e) { return false; }
    }

    public final boolean addRecord(byte [] aBuffer)
    {
	    try
		{
			this.recordStore.addRecord(aBuffer, 0, aBuffer.length);
			return true;
	    }
		catch (Exception e) { return false; }
    }

    public final boolean addRecord(byte aData)
    {
      // The single byte is stored raw, without the DataOutputStream.
      byte data[] = new byte[1];
      data[0] = aData;
      return this.addRecord(data);
    }

    public final boolean addRecord(int aData)
    {
      try
      {
         baos.reset();
         // Same four-byte encoding as setInteger, so getInteger can read records created here.
         outputStream.writeInt(aData);
         byte [] b = baos.toByteArray();
         this.recordStore.addRecord(b, 0, b.length);
         return true;
      }
      catch (Exception e) { return false; }
    }
}

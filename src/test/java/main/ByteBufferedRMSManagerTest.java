/*
 * Checks ByteBufferedRMSManager: added values go into a buffer, each flush stores the buffer as
 * one new record, and the records are read back through getData as a DataInputStream.
 */
package main;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ByteBufferedRMSManagerTest {

    @BeforeClass
    public static void host() throws Exception {
        Host.launch();
    }

    static DataInputStream record(RMSManager rms, int id) {
        return new DataInputStream(new ByteArrayInputStream(rms.getData(id)));
    }

    /** What PowerUp.savePowerUps writes, read back the way loadPowerUps reads it. */
    @Test
    public void powerUpsWrittenAreReadBackPastTheHeader() throws Exception {
        float[] pos = { 1.5f, -2f, 30.25f, 4f };
        ByteBufferedRMSManager rms = new ByteBufferedRMSManager("powerupinfo1", true, true);
        rms.addString("__info__");
        rms.addInt(2);
        // false writes no count before the array, so the four floats follow the int directly.
        rms.addFloatArray(pos, false);
        assertTrue(rms.flush());

        // Record ids start at 1, so the first flush is record 1.
        DataInputStream in = record(rms, 1);
        Utils.MovePastHeader(in, "__info__");
        assertEquals(2, in.readInt());
        for (int i = 0; i < 4; i++) assertEquals(pos[i], in.readFloat(), 0f);
        // read() returning -1 shows the record holds nothing past the floats.
        assertEquals(-1, in.read());
        rms.destroy();

        // opening again with delete starts an empty store
        rms = new ByteBufferedRMSManager("powerupinfo1", true, true);
        assertEquals(0, rms.getNumRecords());
        rms.destroy();
    }

    /** Each flush is a record of its own: the buffer starts empty again, length first when asked. */
    @Test
    public void flushEmptiesTheBufferIntoANewRecord() throws Exception {
        ByteBufferedRMSManager rms = new ByteBufferedRMSManager("buffered", true, true);
        rms.addInt(7);
        rms.flush();
        // true writes the array's length first, read back as 1 below.
        rms.addFloatArray(new float[] { 0.5f }, true);
        rms.flush();

        assertEquals(2, rms.getNumRecords());
        DataInputStream in = record(rms, 2);
        assertEquals(1, in.readInt());
        assertEquals(0.5f, in.readFloat(), 0f);
        assertEquals(-1, in.read());
        rms.destroy();
        assertEquals(-1, rms.getNumRecords()); // closed
    }
}

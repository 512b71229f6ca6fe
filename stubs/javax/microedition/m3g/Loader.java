// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
// It reads the named resource but parses no M3G data, so it always ends in an IOException.
package javax.microedition.m3g;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Loader {

    // the file identifier that starts every M3G file
    private static final byte[] M3G_IDENTIFIER = {
        (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A
    };

    private Loader() {
    }

    /** Loads the objects of the resource name from the classpath. */
    public static Object3D[] load(String name) throws IOException {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("cannot read " + name);
        }
        byte[] identifier = new byte[M3G_IDENTIFIER.length];
        try {
            new DataInputStream(in).readFully(identifier);
        } catch (EOFException e) {
            identifier[0] = 0;
        } finally {
            in.close();
        }
        for (int i = 0; i < identifier.length; i++) {
            if (identifier[i] != M3G_IDENTIFIER[i]) {
                throw new IOException(name + " is not an M3G file");
            }
        }
        throw new IOException(name + ": M3G content is not supported by this stand-in");
    }
}

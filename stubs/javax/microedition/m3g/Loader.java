// Stand-in for the M3G API (JSR-184), which no registry serves; written for this game
// with only the members it calls.
// It reads the named resource but parses no M3G data, so it always ends in an IOException.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;

public class Loader {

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
        in.close();
        throw new IOException(name + ": M3G content is not supported by this stand-in");
    }
}

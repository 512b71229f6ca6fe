/*
 * Loads one M3G resource on its own thread so callers can keep running and poll for the result.
 * Each constructor stores the file name and starts the thread at once. run sleeps if asked, loads
 * the name plus .m3g, keeps the first loaded object, sleeps again if asked, then sets the finished
 * flag, after which object3D or world may be read.
 */
package main;

import java.io.IOException;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * Hilo que carga un objeto.
 */

public class LoaderObject extends Thread {

    LoaderObject(String aFile, int aSleepBefore, int aSleepAfter)    {
        m_sArchivo = aFile;
        m_iSleepBefore = aSleepBefore;
        m_iSleepAfter = aSleepAfter;
        setPriority(Thread.NORM_PRIORITY);
        start();
    }

    LoaderObject(String aFile)    {
        m_sArchivo = aFile;
        m_iSleepBefore = 0;
        m_iSleepAfter = 0;
        setPriority(Thread.MAX_PRIORITY);
        start();
    }

    public void run() {

        Object3D aObjects[] = null;

        if (m_iSleepBefore>0) {try { sleep(m_iSleepBefore); } catch (InterruptedException ex) {} }

        // An empty name skips loading, so finished becomes true with no object.
        if (!m_sArchivo.equals("")) {
            try {aObjects = Loader.load(m_sArchivo+".m3g");}
            catch (IOException e) {aObjects=null;}
            catch (java.lang.OutOfMemoryError e) {aObjects = null;}
            catch (java.lang.NullPointerException e) {aObjects = null;}

            if (aObjects!=null)
                m_ObjectLoaded = aObjects[0];
        }

        if (m_iSleepAfter>0) {try { sleep(m_iSleepAfter); } catch (InterruptedException ex) {} }

        m_bFinished = true;
    }

    // Devuelve verdadero si terminó
    public boolean finished() {
        return m_bFinished;
    }

    // Devuelve el objeto cargado
    public Object3D object3D() {
        return ( m_ObjectLoaded ) ;
    }

    // Devuelve el World cargado
    public World world() {
        // Throws ClassCastException if the first loaded object is not a World.
        return ( (World) m_ObjectLoaded ) ;
    }

    public void destroy() {
        m_ObjectLoaded = null;
        m_sArchivo = null;
    }

    private volatile Object3D m_ObjectLoaded = null;
    private volatile boolean m_bFinished = false;
    private String m_sArchivo;
    private int m_iSleepBefore = 0;
    private int m_iSleepAfter = 0;
}

package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource at a time through a single static Player, so creating or loading any
 * Sound replaces the player of every other instance.
 */
public class Sound {

    public static int m_iVolumen = 25;

    // reproductor compartido por todas las instancias
    protected static Player M_Player = null;

    protected static final int FILETYPE_WAV = 0;
    protected static final int FILETYPE_MIDI = 1;

    // tipos de constantes
    // la extensión debe corresponder con el tipo de archivo
    protected static final String
            m_fileTypeExt[] =
            {
                    ".wav",
                    ".mid",
                    ".ton"
            };

    /**
     * Indexed by FILETYPE_WAV and FILETYPE_MIDI; it has no entry for the third extension, so a
     * third file type would need one here too.
     */
    protected static final String
            m_fileType[] =
            {
                    "audio/x-wav",
                    "audio/midi"
            };


    // -----------------------------------------------------------------------------
    // ID de sonidos
    // esto debe mantener sincronizados los nombres de los archivos
    // tipo de cadena en las mismas ubicaciones
    public static final int ID_SOUND_INTRO = 0;
    public static final int ID_SOUND_START = 1;
    public static final int ID_SOUND_CRASH = 2;
    public static final int ID_SOUND_MISSILE = 3;
    public static final int ID_SOUND_EXPLOSION1 = 4;
    /**
     * Count of valid IDs, used as the exclusive upper bound in load; soundNames and m_iLoopCount
     * must each hold this many entries in ID order.
     */
    public static final int ID_LAST_SOUND = 5;

    // nombres de archivo Midi
    private static String soundNames[] = {
            "/intro.mid",
            "/start.mid",
            "/crash.mid",
            "/missile.mid",
            "/explosion1.mid"
    };

    // bucle continuo es -1
    private static final int m_iLoopCount[] = {
            -1, // intro
            1,   // start
            1,   // crash
            1,
            1
    };

    // true hasta la primera inicialización de la clase
    private static boolean m_bFisrt = true;

    /**
     * Stays false when the platform lists no "audio/midi" type or the query throws, and then no
     * Sound ever creates a player.
     */
    private static boolean midiSupport = false;

    // -----------------------------------------------------------------------------
    // métodos protegidos
    // -----------------------------------------------------------------------------

    // --------------------------
    // inicialización de clase
    public static void Init() {
        // Runs the content-type query only once per class; destroy(true) also clears the flag, so
        // the query is then never run again.
        if (m_bFisrt) {
            m_bFisrt = false;

            try {
                String[] s = Manager.getSupportedContentTypes(null);
                for (int i = 0; i < s.length; i++) {
                    if (s[i].equals(m_fileType[FILETYPE_MIDI])) {
                        midiSupport = true;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }


    // -----------------------------------------------------------------------------
    // métodos públicos
    // -----------------------------------------------------------------------------

    // ---------------------------------------------
    // constructor

    public Sound(int iID) {
        Init();
        if (midiSupport)
            load(iID);
    }

    // ---------------------------------------------
    // carga nuevo sonido

    private int m_iID = -1;

    /**
     * IDs outside 0 to ID_LAST_SOUND - 1 are ignored and leave m_iID unchanged, so a later play()
     * still indexes with the old value.
     */
    protected synchronized void load(int iID) {
        if (iID >= 0 && iID < ID_LAST_SOUND) {
            CreatePlayer(iID);

            // Applied before start, while the player is realized but not yet started.
            SetLoopCount(m_iLoopCount[iID]);

            m_iID = iID;
        }
    }


    // ---------------------------------------------
    // estado de getter (reproductor)

    public int getState() {
        if (M_Player != null) {
            return M_Player.getState();
        } else
            return 0;
    }


    // ---------------------------------------------
    // iniciar el ciclo

    public void play() {
        // Does nothing if the resource was missing or MIDI is unsupported.
        if (M_Player != null) {
            try {
                // Stopping first makes a second play() restart the sound rather than being ignored
                // while it already runs.
                M_Player.stop();
            } catch (Exception ex) {
            }

            // el game-sound es one-time o continuous
            SetLoopCount(m_iLoopCount[m_iID]);

            try {
                M_Player.start();

                // Volume is set after start and always to 50, overwriting m_iVolumen.
                volume(50);
            } catch (Exception ex) {
            }
        }
    }

    public void stop() {
        if (M_Player != null) {
            try {
                M_Player.stop();
                // Rewinds to the beginning before the player is closed.
                M_Player.setMediaTime(0);
            } catch (Exception ex) {
            }

            try {
                // After close the shared player cannot be started again; a new load is required
                // before the next play().
                M_Player.close();
            } catch (Exception ex) {
            }

        }
    }

    public int getID() {
        return this.m_iID;
    }

    // ---------------------------------------------
    // detiene y libera el reproductor

    public synchronized void destroy(boolean aClose) {
        stop();
        m_iID = -1;

        if (aClose) m_bFisrt = false;

        // Clears the shared player for every instance, not just this one.
        M_Player = null;
    }


    public void volume(int aValue) {
        // Querying a control on a closed player would fail, so the state is checked first.
        if (M_Player != null && (M_Player.getState() != Player.CLOSED)) {
            VolumeControl aVC = (VolumeControl) M_Player.getControl("VolumeControl");
            if (aVC != null) {
                // m_iVolumen changes only when a VolumeControl exists.
                m_iVolumen = aValue;
                aVC.setLevel(m_iVolumen);
            }
        }
    }

    // -----------------------------------------------------------------------------
    // método privado
    // -----------------------------------------------------------------------------

    // ---------------------------------------------
    // crea y realiza el reproductor para el sonido indicado

    private void CreatePlayer(int iID) {
        // el reproductor debe estar vacío
        Deallocate();
        // locate the class for loading the resource

        try {
            // The class is looked up once and cached in soundClass; resource paths are absolute
            // from the archive root.
            InputStream aStream =
                    (soundClass == null ?
                            (soundClass = lookupClass("main.Sound")) :
                            soundClass).getResourceAsStream(soundNames[iID]);

            if (aStream != null) {
                M_Player = Manager.createPlayer(aStream, m_fileType[FILETYPE_MIDI]);
            }
        } catch (Exception e) {
        }

        // If realize fails, M_Player stays non-null but unrealized, and later calls on it are
        // wrapped in try.
        try {
            if (M_Player != null) M_Player.realize();
        }
        // the actual player could not be realized
        catch (Exception ex) {
        }
    }

    // ---------------------------------------------
    // el reproductor debe estar liberado siempre para evitar fugas de memoria

    private void Deallocate() {
        if (M_Player != null) {
            try {
                M_Player.deallocate();
                M_Player.close();
            } catch (Exception ex) {
            }

            M_Player = null;
        }
    }

    /**
     * Any exception, including the one thrown when M_Player is null, is swallowed, so the loop
     * count may silently stay unset.
     */
    private static void SetLoopCount(int aLoopCount) {
        try {
            // Iterative sound
            M_Player.setLoopCount(aLoopCount);
        } catch (Exception ex) {
        }
    }


    static Class soundClass;

    static Class lookupClass(String className) {
        Class aClass;
        try {
            aClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return aClass;
    }


}

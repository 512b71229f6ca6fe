package main;

import javax.microedition.lcdui.Canvas;

public class KeyState {
    public static boolean m_keyPressed = false;

    public static boolean m_ACTION_MENU_LEFT = false;
    public static boolean m_ACTION_MENU_RIGHT = false;
    public static boolean m_ACTION_MENU_UP = false;
    public static boolean m_ACTION_MENU_DOWN = false;
    public static boolean m_ACTION_MENU_SELECT = false;

    public static boolean m_ACTION_LEFT = false;
    public static boolean m_ACTION_RIGHT = false;
    public static boolean m_ACTION_SPEEDDOWN = false;
    public static boolean m_ACTION_FIRE = false;
    public static boolean m_ACTION_SOFT_BRAKE = false;
    public static boolean m_ACTION_CAM_SWITCH1 = false;
    public static boolean m_ACTION_CAM_SWITCH2 = false;


    // Uniones útiles para partes que funcionan con las acciones del juego ...
    public static boolean m_upPressed = false;
    public static boolean m_firePressed = false;
    public static boolean m_downPressed = false;
    public static boolean m_leftPressed = false;
    public static boolean m_rightPressed = false;
    public static boolean m_upPressedRepeat = false;
    public static boolean m_firePressedRepeat = false;
    public static boolean m_downPressedRepeat = false;
    public static boolean m_leftPressedRepeat = false;
    public static boolean m_rightPressedRepeat = false;
    public static boolean m_softBrakePressed = false;
    public static boolean m_camSwitchPressed = false;
    public static boolean m_camSwitchPressedRepeat = false;

    public static int m_keyCode = 0;
    public static int m_LastkeyCode = 0;
    public static int m_LastkeyCode2 = 0;

    /*
	  Para poder interpretar los códigos o señales recibidos (por teclado o a través del joypad, etc...)
	  independientemente del modelo de móvil, etc... guardaremos los códigos de core leidos del teléfono
	  en su inicialización en las variables globales:
	*/

    public static int ACTION_LEFT;
    public static int ACTION_RIGHT;
    public static int ACTION_SPEEDUP;
    public static int ACTION_SPEEDDOWN;
    public static int ACTION_FIRE;
    public static int ACTION_SOFT_BRAKE;
    public static int ACTION_CAM_SWITCH1;
    public static int ACTION_CAM_SWITCH2;
    public static int ACTION_MENU_LEFT;
    public static int ACTION_MENU_RIGHT;
    public static int ACTION_MENU_UP;
    public static int ACTION_MENU_DOWN;
    public static int ACTION_MENU_SELECT;


    // Progreso persistente del juego.
    public static int m_iPersistentProgress;

    /*
        ahora creamos esto para los constantes...
    */
    public static final int LEFT = (0);
    public static final int RIGHT = (LEFT + 1);
    public static final int UP = (RIGHT + 1);
    public static final int DOWN = (UP + 1);
    public static final int FIRE = (DOWN + 1);
    public static final int SOFT_BRAKE = (FIRE + 1);
    public static final int CAM_SWITCH1 = (SOFT_BRAKE + 1);
    public static final int CAM_SWITCH2 = (CAM_SWITCH1 + 1);
    public static final int MENU_LEFT = (CAM_SWITCH2 + 1);
    public static final int MENU_RIGHT = (MENU_LEFT + 1);
    public static final int MENU_UP = (MENU_RIGHT + 1);
    public static final int MENU_DOWN = (MENU_UP + 1);
    public static final int MENU_SELECT = (MENU_DOWN + 1);

    // y mapeamos el vector de defecto como referencia (las teclas de menú se sobrescriben en Init):
    private static final int[] defkeyCodes = {
            //	LEFT, 	RIGHT, 	UP, 	DOWN, 	FIRE, 	SOFT_BRAKE, 	CAM1,	CAM2,	M_LEFT,	M_RIGHT,	M_UP,	M_DOWN,	M_SELECT
            52,	54,	50,	56,	53,	48,	49,	51,	2,	5,	1,	6,	8
    };

    public static int[] m_iDefaultKeys = new int[defkeyCodes.length];
    public static int[] m_iCurrentKeys = new int[defkeyCodes.length];


    /**
     * Must run once the canvas from TData exists, because the menu codes are read from it; until
     * then every ACTION_* code is 0.
     */
    public static void Init() {
        // inicializamos los sobrescritos
        defkeyCodes[MENU_LEFT] = TData.GetCanvas().getKeyCode(Canvas.LEFT);
        defkeyCodes[MENU_RIGHT] = TData.GetCanvas().getKeyCode(Canvas.RIGHT);
        defkeyCodes[MENU_UP] = TData.GetCanvas().getKeyCode(Canvas.UP);
        defkeyCodes[MENU_DOWN] = TData.GetCanvas().getKeyCode(Canvas.DOWN);
        defkeyCodes[MENU_SELECT] = TData.GetCanvas().getKeyCode(Canvas.FIRE);
        // las pasamos a los vectores array que reflejan todos los códigos:
        mapDefaultKeys(defkeyCodes);
        // Current keys start as a copy of the defaults; mapKeys also refreshes the ACTION_* codes,
        // so any later remap must pass through it.
        mapKeys(m_iDefaultKeys); // y se las asignamos como códigos actuales
    }


    private static void mapDefaultKeys(int vikeys[]) {
        // Copies vikeys.length entries, so the argument must not be longer than defkeyCodes.
        for (int i = vikeys.length; --i >= 0; ) {
            m_iDefaultKeys[i] = vikeys[i];
        }

    }


    private static void mapKeys(int vikeys[]) {

        for (int i = vikeys.length; --i >= 0; ) {
            m_iCurrentKeys[i] = vikeys[i];
        }

        mapKeys2Actions(m_iCurrentKeys);
    }


    /**
     * The action codes are plain copies, so changing m_iCurrentKeys later has no effect until this
     * runs again.
     */
    private static void mapKeys2Actions(int vikeys[]) {

        // las asignamos ...
        ACTION_LEFT = vikeys[LEFT];
        ACTION_RIGHT = vikeys[RIGHT];
        ACTION_SPEEDUP = vikeys[UP];
        ACTION_SPEEDDOWN = vikeys[DOWN];
        ACTION_FIRE = vikeys[FIRE];
        ACTION_SOFT_BRAKE = vikeys[SOFT_BRAKE];
        ACTION_CAM_SWITCH1 = vikeys[CAM_SWITCH1];
        ACTION_CAM_SWITCH2 = vikeys[CAM_SWITCH2];

        ACTION_MENU_LEFT = vikeys[MENU_LEFT];
        ACTION_MENU_RIGHT = vikeys[MENU_RIGHT];
        ACTION_MENU_UP = vikeys[MENU_UP];
        ACTION_MENU_DOWN = vikeys[MENU_DOWN];
        ACTION_MENU_SELECT = vikeys[MENU_SELECT];

    }

    public static void updateActions() {
        // Actualizamos uniones para partes del juego

        m_firePressed = m_ACTION_MENU_UP || m_ACTION_FIRE || m_ACTION_MENU_SELECT;
        m_downPressed = m_ACTION_SPEEDDOWN || m_ACTION_MENU_DOWN;
        m_leftPressed = m_ACTION_LEFT || m_ACTION_MENU_LEFT;
        m_rightPressed = m_ACTION_RIGHT || m_ACTION_MENU_RIGHT;

        m_softBrakePressed = m_ACTION_SOFT_BRAKE;
        m_camSwitchPressed = m_ACTION_CAM_SWITCH1 || m_ACTION_CAM_SWITCH2;
    }

    /**
     * Clears every source that feeds m_firePressed so a held key stops firing until it is pressed
     * again.
     */
    public static void releasefire() {

        m_ACTION_MENU_SELECT = false;
        m_ACTION_MENU_UP = false;
        m_ACTION_FIRE = false;

        releaseInGameActions();
    }

    public static void releaseCamSwitch() {
        m_ACTION_CAM_SWITCH2 = false;
        m_ACTION_CAM_SWITCH1 = false;

        // actualizamos
        releaseInGameActions();
    }

    /**
     * The repeat flag is only cleared when no fire source is still held.
     */
    public static void releaseInGameActions() {
        // actualizamos
        updateActions();

        // limpiamos repeats....
        if (m_firePressed == false)
            m_firePressedRepeat = false;
    }

    /**
     * The first matching branch wins, so when two actions share a code (a device joypad code equal
     * to a digit code, say) only the earlier action in this chain is set.
     */
    public static void KeyPressed(int keyCode) {

        KeyState.m_keyPressed = true;
        KeyState.m_keyCode = keyCode;

        // primero teclas soportadas comos acciones..

        if (keyCode == KeyState.ACTION_LEFT) { // left
            m_ACTION_LEFT = true;
        } else if (keyCode == KeyState.ACTION_RIGHT) { // right
            m_ACTION_RIGHT = true;
        } else if (keyCode == KeyState.ACTION_SPEEDDOWN) { // down - brake
            m_ACTION_SPEEDDOWN = true;
        } else if (keyCode == KeyState.ACTION_FIRE) { // fire
            m_ACTION_FIRE = true;
        } else if (keyCode == KeyState.ACTION_CAM_SWITCH1) { // camera 1
            m_ACTION_CAM_SWITCH1 = true;
        } else if (keyCode == KeyState.ACTION_CAM_SWITCH2) { // camera 2
            m_ACTION_CAM_SWITCH2 = true;
        } else if (keyCode == KeyState.ACTION_SOFT_BRAKE) { // soft brake
            m_ACTION_SOFT_BRAKE = true;
        } else if (keyCode == KeyState.ACTION_MENU_UP) { // menu up
            m_ACTION_MENU_UP = true;
        } else if (keyCode == KeyState.ACTION_MENU_DOWN) { // menu down
            m_ACTION_MENU_DOWN = true;
        } else if (keyCode == KeyState.ACTION_MENU_SELECT) { // menu select
            m_ACTION_MENU_SELECT = true;
        } else if (keyCode == KeyState.ACTION_MENU_LEFT) { // menu left
            m_ACTION_MENU_LEFT = true;
        } else if (keyCode == KeyState.ACTION_MENU_RIGHT) { // menu right
            m_ACTION_MENU_RIGHT = true;
        }

        // Recompute the combined flags so readers see this press at once.
        updateActions();
    }

    /**
     * The release chain checks fire after the camera and brake keys, unlike the press chain, so a
     * code shared between them may clear a different flag than the one that was set.
     */
    public static void KeyReleased(int keyCode) {

        // para las booleans
        if (keyCode == KeyState.ACTION_LEFT) { // left
            m_ACTION_LEFT = false;
        } else if (keyCode == KeyState.ACTION_RIGHT) { // right
            m_ACTION_RIGHT = false;
        } else if (keyCode == KeyState.ACTION_SPEEDDOWN) { // down - brake
            m_ACTION_SPEEDDOWN = false;
        } else if (keyCode == KeyState.ACTION_CAM_SWITCH1) { // camera 1
            m_ACTION_CAM_SWITCH1 = false;
        } else if (keyCode == KeyState.ACTION_CAM_SWITCH2) { // camera 2
            m_ACTION_CAM_SWITCH2 = false;
        } else if (keyCode == KeyState.ACTION_SOFT_BRAKE) { // soft brake
            m_ACTION_SOFT_BRAKE = false;
        } else if (keyCode == KeyState.ACTION_FIRE) { // fire
            m_ACTION_FIRE = false;
        } else if (keyCode == KeyState.ACTION_MENU_UP) { // menu up
            m_ACTION_MENU_UP = false;
        } else if (keyCode == KeyState.ACTION_MENU_DOWN) { // menu down
            m_ACTION_MENU_DOWN = false;
        } else if (keyCode == KeyState.ACTION_MENU_SELECT) { // menu select
            m_ACTION_MENU_SELECT = false;
        } else if (keyCode == KeyState.ACTION_MENU_LEFT) { // menu left
            m_ACTION_MENU_LEFT = false;
        } else if (keyCode == KeyState.ACTION_MENU_RIGHT) { // menu right
            m_ACTION_MENU_RIGHT = false;
        }

        // solo se da por soltada la tecla cuando no queda ninguna acción activa
        if (m_ACTION_LEFT || m_ACTION_RIGHT || m_ACTION_SPEEDDOWN || m_ACTION_SOFT_BRAKE || m_ACTION_CAM_SWITCH1 ||
                m_ACTION_CAM_SWITCH2 || m_ACTION_FIRE || m_ACTION_MENU_UP || m_ACTION_MENU_DOWN || m_ACTION_MENU_SELECT ||
                m_ACTION_MENU_LEFT || m_ACTION_MENU_RIGHT) {
            // no hacemos nada....
        } else {
            m_keyPressed = false;
        }

        // Recompute the combined flags so readers see this release at once.
        updateActions();
    }


    /**
     * Also clears m_keyCode to 0 so a stale code is not read after the reset.
     */
    public static void resetActionKeys() {

        KeyState.m_keyPressed = false;

        // y todos a false
        KeyState.m_ACTION_MENU_RIGHT = false;
        KeyState.m_ACTION_MENU_LEFT = false;
        KeyState.m_ACTION_MENU_SELECT = false;
        KeyState.m_ACTION_MENU_DOWN = false;
        KeyState.m_ACTION_MENU_UP = false;
        KeyState.m_ACTION_FIRE = false;
        KeyState.m_ACTION_CAM_SWITCH2 = false;
        KeyState.m_ACTION_CAM_SWITCH1 = false;
        KeyState.m_ACTION_SOFT_BRAKE = false;
        KeyState.m_ACTION_SPEEDDOWN = false;
        KeyState.m_ACTION_RIGHT = false;
        KeyState.m_ACTION_LEFT = false;

        // actualizamos
        updateActions();

        KeyState.m_keyCode = 0;

    }

}

/*
 * Holds the compile-time layout, font, colour, timing and tuning constants for a 320x240 portrait
 * screen, plus a few static helpers that other classes call by name. Many values are derived from
 * others, such as the halves, soft key positions and race viewport, so changing a base value like
 * SCREEN_WIDTH moves everything built on it. The Font fields are fetched once, when the class is
 * first loaded, and the font aliases point at those same instances. m_bTone is the only field that
 * can change at run time. parseText does single-placeholder text substitution.
 */
package main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;

public final class Platform {

  // physical screen
  public static final boolean LANDSCAPE = false;
  /**
   * Base screen size. SCREEN_WIDTH_HALF and SCREEN_HEIGHT_HALF come to 160 and 120, and the
   * centred menu, dialog and race text x positions all follow SCREEN_WIDTH.
   */
  public static final int SCREEN_WIDTH =  320;
  public static final int SCREEN_HEIGHT = 240;
  /**
   * Key codes for the left soft, right soft and clear keys. They are negative, so they cannot
   * clash with the positive standard numeric key codes.
   */
  public static final int DEVICE_KEY_LSK = -6;
  public static final int DEVICE_KEY_RSK = -7;
  public static final int DEVICE_KEY_CLEAR = -8;

  // layout metrics
  public static final int SCREEN_WIDTH_HALF = SCREEN_WIDTH / 2;
  public static final int SCREEN_HEIGHT_HALF = SCREEN_HEIGHT / 2;

  public static final int SOFKEY_HEIGHT    = 16;

  // emulator
  public static final boolean ON_EMULATOR = true;
  public static final boolean SUN_EMULATOR = false;


  public static final boolean HIGH_SCORES_ENABLE = false;

  public static final int COLOR_TEXT_SELECTED = 0xff0045;

  public static final int COLOR_TEXT_NORMAL = 0xffffff;

  public static final int COLOR_TITLE = 0x7a94ff;

  public static final int MENU_TITLE_ALIGN = Graphics.HCENTER | Graphics.TOP;

  public static final int MENU_IMAGE_TITLE_ALIGN = Graphics.HCENTER | Graphics.VCENTER;

  public static final int MENU_OPTION_ALIGN = Graphics.HCENTER | Graphics.TOP;
  /**
   * Comes to 160, the same value as SCREEN_WIDTH_HALF.
   */
  protected static final int MENU_TITLE_X  = Platform.SCREEN_WIDTH / 2;

  /********************************************************************************/
  //Geometry constants
  public static final int SCREEN3D_WIDTH  = 320;
  public static final int SCREEN3D_WIDTH_HALF  = SCREEN3D_WIDTH/2;
  public static final int SCREEN3D_HEIGHT  = 240;
  /**
   * Uses the literal 240 rather than SCREEN3D_HEIGHT, so it does not follow an edit to
   * SCREEN3D_HEIGHT unless it is edited too.
   */
  public static final int SCREEN3D_HEIGHT_HALF  = 240/2;
  public static final int SCREEN3D_RACE_X = 0;
  public static final int SCREEN3D_RACE_Y = 96;
  public static final int SCREEN3D_RACE_WIDTH  = SCREEN3D_WIDTH;
  /**
   * The race view spans the full width and runs from y = 96 to the bottom edge: 240 - 96 = 144
   * pixels high.
   */
  public static final int SCREEN3D_RACE_HEIGHT  = SCREEN3D_HEIGHT - SCREEN3D_RACE_Y;

  public static final int CHALLENGE3D_WIDTH = 98;
  /**
   * The challenge 3D box covers x 222..320 (222 + 98) and y 120..224 (120 + 104), so it is flush
   * with the right edge.
   */
  public static final int CHALLENGE3D_POSX  = 222;
  public static final int CHALLENGE3D_POSY  = 120;
  public static final int CHALLENGE3D_HEIGHT = 104;

  public static final int CHALLENGE3D_END_INDEX_BUBBLE_X = 208;


  //technology dependent constants for text
// Fonts
  public static final Font FONT_SYSTEM_PLAIN_SMALL  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
  public static final Font FONT_SYSTEM_PLAIN_MEDIUM = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
  public static final Font FONT_SYSTEM_PLAIN_LARGE  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );

  public static final Font FONT_SYSTEM_BOLD_SMALL  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
  public static final Font FONT_SYSTEM_BOLD_MEDIUM = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
  public static final Font FONT_SYSTEM_BOLD_LARGE  = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );



  /**
   * These role fonts are aliases of the shared system fonts, so reassigning a base font here
   * changes every role that points at it.
   */
  public static final Font FONT_WRONG_WAY = Platform.FONT_SYSTEM_BOLD_LARGE;
  public static final Font FONT_DISPLAY_USER_TIME = Platform.FONT_SYSTEM_BOLD_MEDIUM;
  public static final Font FONT_DISPLAY_RACER_TIMES = Platform.FONT_SYSTEM_BOLD_MEDIUM;

  // text kCORNER coordinates
  public static final int RACE_CORNER_X     = Platform.SCREEN_WIDTH / 2;
  /**
   * Integer arithmetic gives 160 * 3 / 5 = 96, the same y as SCREEN3D_RACE_Y at this width.
   */
  public static final int RACE_CORNER_Y     = (RACE_CORNER_X * 3) / 5;

  /**
   * With BOTTOM alignment the corner text ends just above y = 96, while the wrong-way text below
   * uses TOP and hangs down from the same point, so the two do not overlap.
   */
  public static final int RACE_CORNER_ALIGN = Graphics.HCENTER | Graphics.BOTTOM;

  // text kWRONG_WAY coordinates
  public static final int RACE_WRONG_WAY_X     = Platform.SCREEN_WIDTH / 2;
  public static final int RACE_WRONG_WAY_Y     = (RACE_WRONG_WAY_X * 3) / 5;
  public static final int RACE_WRONG_WAY_ALIGN = Graphics.HCENTER | Graphics.TOP;

  public static final int RACE_FIZZ_DX    = 14;
  public static final int RACE_FIZZ_ALIGN = Graphics.HCENTER | Graphics.TOP;

  public static final int RACE_POS_ALIGN = Graphics.TOP | Graphics.LEFT;

  public static final int RACE_MARGIN_X  = 4;
  public static final int RACE_MARGIN_Y  = 4;


  public static final int RACE_NEEDLE_RGB = 0xff0045;

  public static final boolean CONCURRENT_LOAD = false;
  public static final int TIMERSTEP = 100;

  public static final int MAX_ARCADE_ENTRIES = 4;

  public static final int MAX_ACTIVE_POWERUPS = 5;

  public static final boolean POWERUP_MANUAL_ORIENTATION_TO_CAMERA = false;

  public static final int SCREEN_TYPE = 5;

  protected static final int MENU_OPTION_CORRECTION_Y = 2;

  public static final int SWERVE_WAIT_TIME_WITH_SOUND = 1500;
  public static final int SWERVE_WAIT_TIME_WITHOUT_SOUND = 2000;

  public static final int RTZ_WAIT_TIME_WITH_SOUND = 0;
  public static final int RTZ_WAIT_TIME_WITHOUT_SOUND = 1000;

  public static final int FONT_HEIGHT_CORRECTION = 0;

  protected static final int CHALLENGE_BODY_Y				= 12;
  protected static final int CHALLENGE_BODY_HEIGHT		= 108;

  protected static final int SHOWTRACKINFO_CHALLENGE_Y = 108;

  public static final Font FONT_MENU_TITLE = Platform.FONT_SYSTEM_PLAIN_MEDIUM;

  public static final Font FONT_MENU = Platform.FONT_SYSTEM_PLAIN_SMALL;
  public static final Font FONT_MENU_BOLD = Platform.FONT_SYSTEM_BOLD_SMALL;
  public static final Font FONT_DLG = Platform.FONT_MENU;
  public static final Font FONT_DLG_TITLE = Platform.FONT_MENU_TITLE;
  public static final Font FONT_FORM = Platform.FONT_MENU;

  public static final Font FONT_WAITING = Platform.FONT_SYSTEM_PLAIN_SMALL;
  public static final Font FONT_RTZ_LOGO = Platform.FONT_SYSTEM_PLAIN_MEDIUM;
  public static final Font FONT_ENTER_INITIALS_CHARSET = Platform.FONT_SYSTEM_BOLD_LARGE;
  public static final Font FONT_ENTER_INITIALS = Platform.FONT_SYSTEM_BOLD_LARGE;


  public static final Font FONT_SHOWRACERINFO = Platform.FONT_SYSTEM_PLAIN_SMALL;

  /**
   * The only non-final field, and therefore the only state here that callers can change.
   */
  public static boolean m_bTone = false;

  final public static int					TOTAL_COUNTDOWN		= 4500;
  final public static int					REAL_COUNTDOWN		= 3000;
  final public static int					DIF_COUNTDOWN		= 1500;
  /**
   * Comes to 3000 - 1500 - 75 = 1425. TOTAL_COUNTDOWN (4500) equals REAL + DIF but is a literal,
   * not computed from them.
   */
  final public static int					SINCRO_COUNTDOWN	= REAL_COUNTDOWN - DIF_COUNTDOWN - 75;

  final public static int					WAIT_TIME_TO_LOAD_IN_RACE_SOUND = 1000;

  final public static int					MINIMUN_VIBRATE_TIME = 40;

  public static final int DIALOG_ENTER_INITIALS_X = Platform.SCREEN_WIDTH / 2;
  public static final int DIALOG_ENTER_INITIALS_Y = 72;
  protected static final int SHOWTRACKINFO_X = 25;
  protected static final int SHOWTRACKINFO_Y = 76;
  protected static final int SHOWTRACERINFO_X = 25;
  protected static final int SHOWTRACERINFO_RACER_Y = 64;
  protected static final int SHOWTRACERINFO_ACCEL_Y = 82;
  protected static final int SHOWTRACERINFO_TURN_Y = 82;
  protected static final int SHOWTRACERINFO_SPEED_Y = 82;
  protected static final int SHOWTRACKINFO_HUD_SHAPE_X = 25;

  public static final int WAIT_MAX_CUADROS = 9;
  public static final int WAIT_ANCHO_CUADRO = 9;
  public static final int WAIT_MARGEN_X = 3;
  /**
   * Equals WAIT_MAX_CUADROS * WAIT_ANCHO_CUADRO + (WAIT_MAX_CUADROS + 1) * WAIT_MARGEN_X = 81 +
   * 30. It is written as a literal, not computed from those three.
   */
  public static final int WAIT_ANCHO_TOTAL = 111;

  public static final int RACER_IMAGE_CORRECTION_Y = 0;

  public static final int RACE_TIMES_Y = 67;
  public static final int BEST_TIMES_BASE_Y = 92;
  public static final int BEST_TIMES_AFTER_RACE_BASE_Y = 72;

  public static final int NOT_AVAILABLE_Y = 225;

  public static final int CANVAS_FIRE = 0;

 // in-race display
  public static final int USER_IN_HUD_PIXELS = 4;
  public static final int AI_IN_HUD_PIXELS = 2;
  public static final int WEAPON_IN_HUD_PIXELS = 4;

  public static final float BAD_AI_ABILITY_VALUE = 0.8F;
  public static final float NORMAL_AI_ABILITY_VALUE = 0.9F;
  public static final float GOOD_AI_ABILITY_VALUE = 1.0F;
  public static final float VERY_GOOD_AI_ABILITY_VALUE = 1.1F;

  public static final boolean AIDED_STEERING = false;

  public static final float AIDED_PERCENT_STEERING = 0.0F;
  public static final float AIDED_PERCENT_NO_STEERING = 0.0F;
  public static final float STEER_INC_TIME_250 = 2.4225F;
  public static final float STEER_INC_TIME_750 = 1.7F * 1.0F;
  /**
   * Evaluates to about 1.275. STEER_INC_TIME_750 is 1.7 and STEER_INC_TIME_250 is 2.4225.
   */
  public static final float STEER_INC_TIME = 0.85000002F * 1.5F;
  public static final float STEER_INC_FOR_VERY_LOW_SPEED = 1.0F;
  public static final float STEER_INC_FOR_LOW_SPEED = 0.12F;
  public static final float STEER_INC_MULTIPLY = 2.5F;
  public static final float MAX_TURN_PER_FRAME = 0.261793f;

  // skies
  public static final float BACKGROUND_HEIGHT_FACTOR = 1.86F;

  public static final boolean USE_LAYER1 = false;

  public static final boolean SUPPRESS_KEYEVENTS = false;

  public static final int PAUSEAPP_BG_FILL_COLOR = 0x024499;
  public static final int PAUSEAPP_TEXT_FG_COLOR = 0xD0FC01;
  public static final int PAUSEAPP_TEXT_FONT_FACE  = Font.FACE_SYSTEM;
  public static final int PAUSEAPP_TEXT_FONT_STYLE = Font.STYLE_BOLD;
  public static final int PAUSEAPP_TEXT_FONT_SIZE  = Font.SIZE_MEDIUM;

  public static void RemoveDuplicatedMeshes(Object3D aNode)
  {

  }


  public static void DuplicateMeshes(Object3D e)
  {

  }

  public static void DuplicateOneMesh(Mesh aBase)
  {

  }

  static void SystemGc()
  {
	  // This is only a request; the VM may or may not reclaim memory before returning.
	  System.gc ();
  }
  /**
   * Replaces only the first occurrence of param0 with param1. For example, ("Lap %0 of 3", "%0",
   * "2") gives "Lap 2 of 3". If param0 is absent, srcTxt is returned unchanged. An empty param0
   * matches at index 0, so param1 is prepended. A null srcTxt or param0 throws
   * NullPointerException, and a null param1 is concatenated as "null".
   */
  public static String parseText(String srcTxt, String param0, String param1){
	  String fnlTxt = srcTxt;
	  int pos = srcTxt.indexOf(param0);
	  if(pos != -1){
		  fnlTxt = srcTxt.substring(0,pos);
		  fnlTxt = fnlTxt + param1;
		  fnlTxt = fnlTxt + srcTxt.substring(pos + param0.length());
	  }
	  return fnlTxt;
  }


  static void ToJumpOrNotToJump(int aState) {
        }
  static void SetLightOn() {
  }

  static void SetLightOff() {
  }
  /**
   * Left label is anchored bottom-left at (4, 240) and right label bottom-right at (316, 240), so
   * both sit on the bottom edge inset by SoftKey_MarginX.
   */
  public static final Font SoftKeyFont = FONT_MENU;
  public static final int SoftKeyColor = Platform.COLOR_TEXT_SELECTED;
  public static final int SoftKeyPressedColor = 0xFF6690;
 // Margin x
  public static final int SoftKey_MarginX = 4;
  // left soft key
  public static final int SoftKey_Left_PosX = SoftKey_MarginX;
  public static final int SoftKey_Left_PosY = SCREEN_HEIGHT;
  public static final int SoftKey_Left_Alignment = Graphics.BOTTOM | Graphics.LEFT;

  // right soft key
  public static final int SoftKey_Right_PosX = SCREEN_WIDTH - SoftKey_MarginX;
  public static final int SoftKey_Right_PosY = SCREEN_HEIGHT;
  public static final int SoftKey_Right_Alignment = Graphics.BOTTOM | Graphics.RIGHT;
}

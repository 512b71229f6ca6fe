/*
 * Draws the race game's screen overlays on a 320-pixel-wide canvas: the in-race HUD with the track
 * minimap, the position strip, the weapon icon, the tachometer needle, gear, speed, lap and time,
 * and also the track-info, personal-best and race-result screens. The game calls setters such as
 * setSpeed, setRaceTime, setGearPercent, setPos and setPowerUp, which only store values and
 * precompute characters or geometry. showRace then reads those values and draws them. Most regions
 * are drawn incrementally: a "...Ant" field keeps the value drawn last frame, and the old content
 * is painted over in the background colour before the new value is drawn. The m_bRepaint flag, set
 * by repaint(), forces a full redraw and is cleared by the drawing methods. The three-argument
 * constructor loads the images and computes the layout that showRace needs; resetRace restores
 * per-race state and destroy drops the references.
 */
package main;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Window
{
   //Para dibujar una x en la imagen hud.
   private static final boolean USE_WRONG_WAY_IMAGE = false;
   
   
   int iLongL;

      // Indica la imagen de curva que se debe mostrar (valor entre 0 y 5)
   // Si es -1 no hay curva y se borra la zona con un rectangulo del color de fondo.
   int m_iCorner = -1;
   // marcha del coche
   int m_iGear = 0;
   /**
    * Gear digit drawn on the previous frame; showRace redraws that character in the background
    * colour to erase it before drawing the current gear.
    */
   int m_iGearAnt = -1;
   // curva anterior al último update
   int m_iCornerAnt = -1;
   // Hay que usar un fizz distinto del anterior.
   int m_iCurrentFizz = 2;

   // Sirve para controlar cuando se pinta el hud y cuando se deja de pintar.
   int m_iHUDturn = 0;
      
   // % en el indicador de marcha
   float m_fGearPercent;
   // velocidad en km./h.
   int m_iSpeed = 0;
   // time in miliseconds of the race
   int m_iRaceTime = 0;
   // lap of the race
   int m_iLap = 1;
   /**
    * Lap digit drawn last; it starts at 0 so it differs from m_iLap (1) and the first showRace
    * draws the lap digit.
    */
   int m_iLapAnt = 0;
   // Tiempo de carrera si es menor que cero se pinta en rojo.
   boolean m_bRaceTimeNeg;
   // size of the corner image
   int m_iCornerH;
   /**
    * Width and height of the first corner image, used as the area to clear when no corner is
    * shown.
    */
   int m_iCornerW;
   // size of the weapon icon
   int m_iWeaponY;
   /**
    * Weapon icon box; its width includes the fizz image in bomb chase so that the cleared area
    * also covers the fizz.
    */
   int m_iWeaponW;
   int m_iWeaponH;
   // race positions, index 0 is the user
   int[] m_iPos = new int[TData.MAX_CARS];
   // last position
   int[] m_iPosAnt = new int[TData.MAX_CARS];

   //HUD circuit position
   int m_iHUDBaseY;
   /**
    * The minimap is always placed at (4,4) by setHUDTrack; dots are drawn relative to this base
    * with y flipped against the image height.
    */
   int m_iHUDBaseX;
   int m_iLapY;
   int m_iLapX;
   int m_iTimeX;
   int m_iTimeY;
   int m_iTimeWidth;
   int m_iTimeHeight;
   /**
    * Font height plus the platform correction, used as the line step and as the height of the
    * erase box.
    */
   int m_iFontHeight;

   // Position of the tachometer
   int m_iNeedleX;
   /**
    * Needle pivot point and needle length, all derived from the speedometer image size in the
    * constructor.
    */
   int m_iNeedleY;
   int m_iNeedleHeight;
   // Position of the skull
   int m_iCalaveraX;
   int m_iCalaveraY;
   // Position of the gear info
   int m_iGearX;
   int m_iGearY;
   // Position of the speed info
   int m_iSpeedX;
   int m_iSpeedY;
   int m_iSpeedWidth;
   // size of the HUD circuit image
   int m_iHUDImageWidth;
   /**
    * Minimap image size, read by the lap/time layout and by the world-to-minimap mapping in
    * showRace and setPowerUp.
    */
   int m_iHUDImageHeight;

   // circuit info
   String sLongitudLiteral;
   /**
    * Label and value strings built once by setTrackInfo and drawn by _showTrackInfo.
    */
   String sVueltasLiteral;
   String sTiempoLiteral;
   String sLongitud;
   String sVueltas;
   String sTiempo;
   
   // title of the "personal best times" screen
   String m_sBestTimes;
   // names of the circuits
   String[] m_sCircuit = new String [TData.MAX_CIRCUITS];
   // length of the strings
   int iLongitudLong;
   /**
    * Label pixel widths measured during _showTrackInfo; the values are drawn that many pixels
    * right of where their labels start.
    */
   int iVueltasLong;
   int iTiempoLong;

   /**
    * Column headers for the personal-best screen, loaded by setPersonalTimes.
    */
   String m_hRacer;
   String m_hPosicion;
   String m_hTiempo;
   String m_hPuntos;
   String m_hCat;

   // reference to the game base class.
   CartoonRacer m_AppUi;
   // Info about the current data race
   TRaceInfo m_tRaceInfo;
   /**
    * Scratch vector reused by showRace and setPowerUp so that no vector is allocated per call;
    * both overwrite it freely.
    */
   swvVector3D m_WorkVector3D = new swvVector3D();

   // Imagens para mostrar
   protected Image[] m_ImageCorner = new Image[TData.MAX_CORNERING_IMAGES];
   protected Image m_HUDImage;
   protected Image m_OilIcon;
   protected Image m_RocketIcon;
   protected Image m_BombIcon;
   /**
    * Three fuse frames, cycled one per frame next to the bomb icon while the user holds the bomb.
    */
   protected Image[] m_BombFizz = null;
   protected Image m_VelImage = null;
   protected Image m_WrongWayImage = null;
   protected Image m_PilotsImage = null;
   protected Image m_RiderImage = null;
   
   /**
    * Four racer portraits for the best-times rows, indexed by each record's iRacer.
    */
   private Image[] m_ImageGangs = null;
   
   /**
    * gangs.png is a horizontal strip of four equal frames, so one frame is a quarter of its width;
    * a racer index selects its frame.
    */
   private int m_iPilotsImageW;
   private int m_iPilotsImageH;
   private int m_iRiderImageW;
   private int m_iRiderImageH;
   private int m_iVelImageX;
   private int m_iVelImageY;
      
   /**
    * Toggled every frame in the last ten seconds of a bomb chase to alternate the two timer
    * colours.
    */
   private boolean m_bBlink;
   private boolean m_bBlink2;
   /**
    * Tallest of the four portraits; it sets the best-times row height.
    */
   private int m_iHeightGangs;

   /**
    * Speed digits filled by Utils.IntToCharsParam, drawn with drawChars so that no String is built
    * each frame.
    */
   char[] m_SpeedChars = {'0', '0', '0'};
   /**
    * Time characters in the "00:00:00" layout, overwritten by setRaceTime and drawn whole or in
    * part by showRace.
    */
   char[] m_TimeChars = {'0', '0', ':', '0', '0', ':', '0', '0'};

   String m_sKmh;
   String m_sGear;
   String m_sCat;
   String m_sLap;
   String m_sWrongWay;
   String m_sWrongWayPersistent;
   String m_sPos;
   String m_sBomb;
   
   int m_iBombWidth;   int m_iKmhAncho;
   int m_iGearAncho;
   /**
    * Font height, baseline, and the derived distance from the baseline to the bottom.
    */
   int m_iAlto;   int m_iAltoBase;   int m_iBase;
   int m_iCharTimeWidth;
   int m_iLapAncho;   int m_iPosAncho;
   int m_iCharWidth;
      
   Font m_Font;
   
   /**
    * Starts true so that the first showRace draws every region.
    */
   boolean m_bRepaint = true;
   boolean m_bHasPUPAnt = false;
   boolean m_bHasBombAnt = false;
   boolean m_bShowHUD = true;

   String m_sTotalCarrera = null;
   String m_hVueltas = null;
   /**
    * Slot 0 holds the total race time and slots 1..MAX_LAPS hold the lap times, so with length 4
    * it fits at most three laps.
    */
   int[] iTiempo = new int[4];
      
   /**
    * Last minimap pixel position per car as x,y pairs, x at index*2 and y at index*2+1; eight
    * entries cover four cars.
    */
   int[] m_iPosHUDAnt = new int [8];
      
   private float m_fAngle;
   /**
    * Needle triangle as offsets from the pivot: tip (0,1) and two base corners (2,3) and (4,5), 3
    * pixels to either side.
    */
   private int [] m_iNeedle = new int [6];
   private int [] m_iNeedleAnt = new int [6];
      
   /**
    * Power-up minimap positions as x,y pairs per slot; an x of Integer.MIN_VALUE marks a free
    * slot. Ten entries cover up to five slots.
    */
   int [] m_iPosPUP = new int[10];
   int [] m_iPosPUPAnt = new int[10];
   /**
    * Kind per power-up slot; PowerUp.NONE tells showRace to erase the square and free the slot.
    */
   int [] m_iKindOfPUP = new int[PowerUp.MAX_ACTIVE_POWERUPS];      
   
   TTimesRecordVector m_Tiempos = null;

   private static final boolean TRIANGLE = true;
   
   /**
   * Constructor
   * @param p_Object Owner
   */
   Window (CartoonRacer p_Object)
   {
      // This lighter constructor only prepares the portraits and circuit names used by the
      // best-times and track-info screens; it loads none of the race HUD images.
      m_AppUi = p_Object;
      
      // The field is still null here, so the portraits are always loaded.
      if (m_ImageGangs == null) createImageGangs();

      // circuit name
      m_sCircuit[0] = LanguageManager.GetString("M71");
      m_sCircuit[1] = LanguageManager.GetString("M72");
      m_sCircuit[2] = LanguageManager.GetString("M73");
      
   } // end of Window constructor
   
   //-----------------------------------------------------
   
   Window ( CartoonRacer p_Object, TRaceInfo p_ri , Font p_Font)
   {
      // Race constructor: loads the HUD images for the current racer and race kind, then computes
      // the fixed screen layout from the image and font sizes.
      m_AppUi = p_Object;
      m_tRaceInfo = p_ri;
      this.m_Font = p_Font;
      
      // Images are only loaded when the game state is at least 105; otherwise these fields stay
      // null. The tachometer layout below reads m_VelImage, which is only loaded in this branch.
      if (m_AppUi.getGameState() >= 105) {
      
         // A failing load is printed and swallowed; images after the failing one keep their
         // previous (null) values.
         try {
            m_ImageCorner[0] = Image.createImage("/green_l.png");
            m_ImageCorner[1] = Image.createImage("/yellow_l.png");
            m_ImageCorner[2] = Image.createImage("/red_l.png");
            m_ImageCorner[3] = Image.createImage("/green_r.png");
            m_ImageCorner[4] = Image.createImage("/yellow_r.png");
            m_ImageCorner[5] = Image.createImage("/red_r.png");

            // The size of the first corner image stands for all six, so the clear rectangle
            // matches that image.
            m_iCornerW = m_ImageCorner[0].getWidth();
            m_iCornerH = m_ImageCorner[0].getHeight();

            m_sWrongWay = LanguageManager.GetString("M184");
            m_sWrongWayPersistent = LanguageManager.GetString("M186");
                               
            m_sBomb = LanguageManager.GetString("M185");
            m_iBombWidth = m_Font.stringWidth(m_sBomb);
            
            m_VelImage = Image.createImage("/velocimetro.png");
            m_PilotsImage = Image.createImage("/gangs.png");
            m_iPilotsImageW = m_PilotsImage.getWidth()/4;
            m_iPilotsImageH = m_PilotsImage.getHeight();
            // Racer indices are 0-based and file names are 1-based: racer 0 loads "/gang1.png".
            m_RiderImage = Image.createImage("/gang" + (m_AppUi.getRacer()+1) + ".png");
            m_iRiderImageW = m_RiderImage.getWidth();
            m_iRiderImageH = m_RiderImage.getHeight();

            // Weapon icons are loaded only for weapon and bomb-chase races; other kinds never
            // touch them in showRace.
            if ( m_AppUi.getKindOfRace() == TData.WEAPONS
                  || m_AppUi.getKindOfRace() == TData.BOMB_CHASE )
            {
               int aPlusW = 0;
               Image aImage = null;
               
               if (m_AppUi.getKindOfRace() == TData.BOMB_CHASE) {
                  m_BombIcon = Image.createImage("/bomb.png");
                  m_BombFizz = new Image[3];
                  m_BombFizz[0] = Image.createImage("/fizz1.png");
                  m_BombFizz[1] = Image.createImage("/fizz2.png");
                  m_BombFizz[2] = Image.createImage("/fizz3.png");
                  aImage = m_BombIcon;
                  // The fizz is drawn to the right of the bomb, so its width is added to the
                  // weapon width that is cleared later.
                  aPlusW = m_BombFizz[0].getWidth();
               }
               else { // rocket and oil
                  m_RocketIcon = Image.createImage("/rocket.png");
                  m_OilIcon = Image.createImage("/oil.png");
                  aImage = m_OilIcon;
               }
   
               // Store the width of the weapon icon
               m_iWeaponW = aImage.getWidth() + aPlusW;
               m_iWeaponH = aImage.getHeight();
               // The weapon icon sits with its bottom just above the corner image, which is
               // bottom-anchored at y 96.
               m_iWeaponY = 96 - m_iCornerH;
               
               aImage = null;
   
            } // if (m_AppUi.getKindOfRace() == 2 || m_AppUi.getKindOfRace() == 3)
         
         } catch (IOException e) {
            e.printStackTrace();
         }

      } // if (m_AppUi.getGameState() >= 105) {
      
      // Must run before the lap and time layout below, which reads the minimap width and height
      // set here.
      setHUDTrack(m_tRaceInfo.tTrackInfo.iImageHud);

      m_sKmh = LanguageManager.GetString("M179");
      m_iKmhAncho = m_Font.stringWidth(m_sKmh);
      
      m_sGear = LanguageManager.GetString("M180");
      m_iGearAncho = m_Font.stringWidth(m_sGear);
      
      m_iAlto = m_Font.getHeight();
      // Primero se pone abajo todo y luego se sube lo que marca baseline
      m_iBase = m_Font.getBaselinePosition();
      
      // Example: height 16 and baseline 13 give m_iAltoBase = 4 and m_iBase = 9.
      m_iAltoBase = (m_iAlto-m_iBase)+1;
      m_iBase = m_iBase - (m_iAltoBase);

      m_iCharTimeWidth = m_Font.stringWidth(" 00:00:00 ");
      
      m_sLap = LanguageManager.GetString("M182");
      m_iLapAncho = m_Font.stringWidth(m_sLap);
      m_iCharWidth = m_Font.charWidth('0');

      // Centres the lap label plus one digit under the minimap; with an 80-pixel image, a 30-pixel
      // label and 8-pixel digits, x = 4 + 40 - 19 = 25.
      m_iLapX = 4 + (m_iHUDImageWidth>>1) - ((m_iLapAncho + m_iCharWidth)>>1);
      m_iLapY = m_iHUDImageHeight + 4;

      m_sPos = LanguageManager.GetString("M183");
      m_iPosAncho = m_Font.stringWidth(m_sPos);

      m_iFontHeight = m_Font.getHeight()+Platform.FONT_HEIGHT_CORRECTION;
      int iFBLHeight = Platform.FONT_SYSTEM_BOLD_LARGE.getHeight()+Platform.FONT_HEIGHT_CORRECTION;
      // The time line goes one and a half font lines below the lap line.
      m_iTimeY = m_iLapY + m_iFontHeight + (m_iFontHeight>>1);

      if (m_tRaceInfo.iKindOfRace == TData.BOMB_CHASE) {
         // The bomb timer is four large digits wide, centred on x 80; it is moved up if it would
         // pass the 96-pixel top band.
         m_iTimeWidth = (Platform.FONT_SYSTEM_BOLD_LARGE.charWidth('0')<<2);
         m_iTimeHeight = iFBLHeight;
         m_iTimeX = 80 - (m_iTimeWidth>>1);
         
         if (m_iTimeY + iFBLHeight > 96) {
            m_iTimeY = 96 - iFBLHeight;
         }

      } else {
         // Other races show all eight time characters, centred under the minimap like the lap
         // label.
         m_iTimeWidth = m_Font.charsWidth(m_TimeChars,0,8);
         m_iTimeHeight = m_iFontHeight;
         m_iTimeX = 4 + (m_iHUDImageWidth>>1) - (m_iTimeWidth>>1);
      }
      
      // Keeps the time from starting left of the 4-pixel margin when it is wider than the minimap.
      if (m_iTimeX < 4)
         m_iTimeX = 4;
      
      // The speedometer is right-aligned at x 316, so the pivot is at its horizontal centre.
      // Vertically the pivot sits three quarters down; a 64-pixel image gives y 4+64-16 = 52 and a
      // needle length of 32.
      m_iNeedleX = 320-4-(m_VelImage.getWidth()>>1);
      m_iNeedleY = 4+(m_VelImage.getHeight() - (int)(0.25f*m_VelImage.getHeight()));
      m_iNeedleHeight = (int)(0.5f*m_VelImage.getHeight());
      m_iCalaveraX = m_iNeedleX;
      m_iCalaveraY = m_iNeedleY;

      // The gear digit sits one character inside the dial's left edge, on its last text line.
      m_iGearX = m_iNeedleX-(m_VelImage.getWidth()>>1)+m_iCharWidth;
      m_iGearY = 4+m_VelImage.getHeight() - m_iFontHeight;
      
      // Centrar el speed tenendo que tener en cuenta las velocidades de tres cifras.
      m_iSpeedWidth = m_Font.charsWidth(m_SpeedChars,0,3);
      // Speed is centred under the pivot using the width of three digits, so one- and two-digit
      // speeds (padded to three) do not shift.
      m_iSpeedX = m_iNeedleX-(m_iSpeedWidth>>1);
      m_iSpeedY = 4+m_VelImage.getHeight();

      // Precomputes the needle at rest so that the first showRace has valid triangle offsets.
      this.setGearPercent(0.0f);
   
      // Valores por defecto
      m_iPosAnt[0] = m_iPosAnt[1] = m_iPosAnt[2] = m_iPosAnt[3] = -1;
      m_iPos[0] = 4;m_iPos[1] = 1;m_iPos[2] = 2;m_iPos[3] = 3;
   
   } // end of Window constructor

   /**
    * Loads the four portraits and records the tallest height. If any load fails, the height loop
    * is skipped and the height stays 0.
    */
   private void createImageGangs()
   {
      m_iHeightGangs=0;
      
      try {
         m_ImageGangs = new Image[4];
         m_ImageGangs[0] = Image.createImage("/gang1.png");
         m_ImageGangs[1] = Image.createImage("/gang2.png");
         m_ImageGangs[2] = Image.createImage("/gang3.png");
         m_ImageGangs[3] = Image.createImage("/gang4.png");
         
         for(int iIndex = m_ImageGangs.length; --iIndex>=0; ) {
            if (m_iHeightGangs < m_ImageGangs[iIndex].getHeight()) {
               m_iHeightGangs = m_ImageGangs[iIndex].getHeight();
            }
         }
         
      } catch (IOException e) {
         e.printStackTrace();
      } // catch(
   } // createImageGangs()


   // Corner image index (0..5), -1 when there is no corner.
   public void setCorner (int p_iCorner)
   {
      // Any value outside 0..5 becomes -1, which showRace treats as "clear the corner area"; for
      // example 6 gives -1.
      m_iCorner = (p_iCorner < 0 || p_iCorner > 5)?-1:p_iCorner;
   }
      
   // set the race time, and cast chars
   public void setRaceTime (int p_iTime)
   {
      // A negative time is shown as all zeros, and the flag makes showRace draw it in red.
      m_iRaceTime = p_iTime;
      m_bRaceTimeNeg = m_iRaceTime < 0;
      Utils.TimeToCharsParam(m_bRaceTimeNeg?0:m_iRaceTime, m_TimeChars);
   }
   
   public void setSpeed(float p_fSpeed)
   {
      // Scaled by 3.6 and truncated; 25.0 gives 90. The result is written as three digit
      // characters.
      m_iSpeed = (int) (p_fSpeed *3.6f);
      Utils.IntToCharsParam(m_iSpeed,m_SpeedChars,3, true);
   }
   
   public void setGear(int p_iGear)
   {
      m_iGear = p_iGear;
   }
   
   public void setPos(int aIndex, int p_iPos)
   {
      // Index 0 is the user car; the index is not bounds-checked.
      m_iPos[aIndex] = p_iPos;
   }
   
   public void setLap(int p_iLap)
   {
      // Clamps to 1..MAX_LAPS, so 0 becomes 1; showRace draws the lap as a single digit.
      m_iLap = (p_iLap < 1)?1:
               (p_iLap > TData.MAX_LAPS)?TData.MAX_LAPS:p_iLap;
   }
   
   // Set the engine gear needle
   public void setGearPercent(float p_fPercent)
   {
      // The angle is percent times 3.6 rad, capped at 3.6. showRace subtracts the offsets from the
      // pivot, so angle 0 points left and larger angles swing up and over to the right. Example:
      // 0.5 gives 1.8 rad; with length 32 the tip offset is (int)(-7.27) = -7 and (int)(31.16) =
      // 31.
      m_fGearPercent = p_fPercent;
      // Angle in radians, capped at 3.6
      m_fAngle = m_fGearPercent * 3.6f;
      if (m_fAngle > 3.6f)
         m_fAngle = 3.6f;
      
      m_iNeedle[0] = (int)(Math.cos(m_fAngle)*m_iNeedleHeight);
      m_iNeedle[1] = (int)(Math.sin(m_fAngle)*m_iNeedleHeight);

      // The two base corners lie 3 pixels out at plus and minus 90 degrees from the needle
      // direction, which makes a thin triangle.
      m_fAngle -= Math.PI/2;
      m_iNeedle[2] = (int)(Math.cos(m_fAngle)*3);
      m_iNeedle[3] = (int)(Math.sin(m_fAngle)*3);

      m_fAngle += Math.PI;
      m_iNeedle[4] = (int)(Math.cos(m_fAngle)*3);
      m_iNeedle[5] = (int)(Math.sin(m_fAngle)*3);
   }
   
   
   // Muestro el HUD del circuito
   public void setHUDTrack (Image p_iImage)
   {
      // Replaces the minimap image; the old image is not erased here, so the next showRace on HUD
      // turn 0 or with a repaint draws the new one.
      m_HUDImage = p_iImage;
      m_iHUDImageWidth = m_HUDImage.getWidth();
      m_iHUDImageHeight = m_HUDImage.getHeight();
      
      m_iHUDBaseY = 4;
      m_iHUDBaseX = 4;

   }

   // Me guardo las litersales para no tener tanto cálculo de memoria
   public void setTrackInfo (TTrackInfo p_TrackInfo)
   {
            // Builds the labels and values once. The lap count is the literal "3", not read from
            // the track info.
            sLongitudLiteral = LanguageManager.GetString("M171") + " ";
      sLongitud = ""+p_TrackInfo.iLongitud + " mts.";
      sVueltasLiteral = LanguageManager.GetString("M172") + " ";
      sVueltas = "3";
      // A stored time of 0 leaves both time strings empty, and _showTrackInfo then skips the time
      // row.
      if (p_TrackInfo.iTiempo != 0){
         sTiempoLiteral = LanguageManager.GetString("M173") + " ";
         sTiempo = Utils.timeToString(p_TrackInfo.iTiempo);
      } else {
         sTiempoLiteral = "";
         sTiempo = "";
      }
   }
   

   /**
    * Mostramos las mejores vueltas
    * @param pTRV
    */

   public void setPersonalTimes (TTimesRecordVector pTRV)
   {
      // Replaces m_Font, which the next best-times drawing uses as its body font.
      m_Font = Platform.FONT_MENU;
      this.m_hPosicion = LanguageManager.GetString("M174");
      this.m_hRacer = LanguageManager.GetString("M67");
      this.m_hTiempo = LanguageManager.GetString("M177");
      this.m_hCat = LanguageManager.GetString("M176");
      m_Tiempos = pTRV;
   }
   
   public void showPersonalBestTimes (Graphics g)
   {
      // In game state 69 the top band is cleared first, and the table layout below also uses a
      // different start row for that state.
      if (m_AppUi.getGameState() == 69) PaintTop(g);
      
      Font aFont = g.getFont();
      g.setFont(this.m_Font);
      
      // Shadow pass first, then colour pass, so the coloured text lands on top.
      _showPersonalBestTimes(g, false);
      _showPersonalBestTimes(g, true);
   
      g.setFont(aFont);
   } // showPersonalBestTimes()

   // Drawn twice: shadow pass first, then the color pass
   private void _showPersonalBestTimes(Graphics gc, boolean p_bColor)
   {
      // Loads the portraits if the lighter constructor was not used or destroy has run.
      if( m_ImageGangs == null ) {
         createImageGangs();
      }

      // Rows are one pixel taller than the tallest portrait.
      int iAlto = m_iHeightGangs + 1;
      int iPosY = m_AppUi.getGameState() == 69
            ? 72 - iAlto + 0
            : 92;
      
      int iDesplaX = 0;
      int iDesplaY = 0;
      int iMargen = 80;
   
      if (p_bColor) {
         gc.setColor(0x7A94FF);
      } else {
         gc.setColor(0);
         // The shadow pass draws black text shifted one pixel up and left.
         iDesplaX = iDesplaY = -1;
      }
   
      // An iPosition other than -1 marks a highlighted entry. The block moves up by a quarter of
      // its start (92 becomes 69) to make room for the title and circuit name.
      if (this.m_Tiempos.iPosition != -1) {
   
         iPosY -= (iPosY>>2);
         gc.setFont(Platform.FONT_MENU_TITLE);
         
         if (m_sBestTimes == null)
            m_sBestTimes = new String(LanguageManager.GetString("M5").toUpperCase());
         
         gc.drawString(m_sBestTimes, 160, iPosY+iDesplaY,  Graphics.HCENTER | Graphics.TOP);
         iPosY += (gc.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION);
         if (p_bColor) {
            gc.setColor(0xFF0045);
         }
         else {
            gc.setColor(0);
         }
         String circuitName = "";
         // Tracks are 1-based; any track outside 1..3 keeps the empty key.
         switch (m_AppUi.getTrack()-1){
            case 0:                  circuitName = "M71";                  break;
            case 1:                  circuitName = "M72";                  break;
            case 2:                  circuitName = "M73";                  break;
         }
         gc.drawString(LanguageManager.GetString(circuitName), 160, iPosY+iDesplaY, Graphics.HCENTER | Graphics.TOP);
         iPosY += (gc.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION);
         gc.setFont(m_Font);
      } else {
         iPosY += ((gc.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION)>>1);
      }
   
      if (p_bColor) {
         gc.setColor(0xFF0045);
      }
      gc.drawString(this.m_hRacer + " / "+this.m_hCat +" / " +this.m_hTiempo, 160+iDesplaX, iPosY+iDesplaY, Graphics.HCENTER | Graphics.TOP);
      // Leaves two and a half body lines between the header and the first row.
      iPosY += (int)((m_Font.getHeight()+Platform.FONT_HEIGHT_CORRECTION)*2.5f);
   
      if (!p_bColor){
         gc.setColor(0);
         iDesplaX
         = iDesplaY
         = -1;
      }
      
      // Stops at the record count or at the first zero time, since a zero time marks an unused
      // record.
      for (int aIndex = 0; aIndex < this.m_Tiempos.iHowMany && m_Tiempos.tTimes[aIndex].iTime != 0; aIndex++) {
         String tTiempo = Utils.timeToString(this.m_Tiempos.tTimes[aIndex].iTime);
         if (p_bColor) {
            // The highlighted entry is drawn red and the others white.
            if (m_Tiempos.iPosition == aIndex) {
               gc.setColor(0xFF0045);
            } else {
               gc.setColor(0xFFFFFF);
            }
         }
         
         // The name is centred at x 80 and the time at x 240. The portrait is drawn only in the
         // colour pass at x 160, vertically centred on the top edge of the text.
         gc.drawString(m_Tiempos.tTimes[aIndex].sName, 160-iMargen+iDesplaX, iPosY+iDesplaY + 0, Graphics.HCENTER | Graphics.TOP);
         if (p_bColor) {
            gc.drawImage(m_ImageGangs[m_Tiempos.tTimes[aIndex].iRacer], 160, iPosY + 0, Graphics.HCENTER | Graphics.VCENTER);
         }
         gc.drawString(tTiempo, 160+iMargen+iDesplaX, iPosY+iDesplaY + 0, Graphics.HCENTER | Graphics.TOP);
         
         iPosY += iAlto;
      }
   } // _showPersonalBestTimes()

   
   /**
    * Variant without a circuit name that slides rows in using the caller's offset array.
    */
   public void showTrackInfo1 (Graphics g, Image aHUDImage, int p_iY, int[] viTranslateX)
   {
      showTrackInfo(g, aHUDImage, p_iY, -1, viTranslateX);
   }
   
   /**
    * Variant with the circuit name and no slide-in.
    */
   public void showTrackInfo2 (Graphics g, Image aHUDImage, int p_iY, int p_iTrack)
   {
      showTrackInfo(g, aHUDImage, p_iY, p_iTrack, null);
   }
   
   public void showTrackInfo (Graphics g, Image aHUDImage, int p_iY, int p_iTrack, int[] viTranslateX)
   {
      // A track of -1 means "no name"; the shadow pass is drawn first, then the normal pass.
      boolean p_bNombre = p_iTrack != -1;
      _showTrackInfo (g, aHUDImage, p_iY, p_bNombre, p_iTrack, false, viTranslateX);
      _showTrackInfo (g, aHUDImage, p_iY, p_bNombre, p_iTrack, true, viTranslateX);
   }
   
   /**
    * Rows start two lines below p_iY, with the name one line above them. Red labels are drawn
    * first, then white values after each label's measured width. The shadow pass shifts everything
    * one pixel right and down.
    */
   public void _showTrackInfo (Graphics g, Image aHUDImage, int p_iY, boolean p_bNombre, int p_iTrack, boolean p_bNormal, int[] viTranslateX)
   {
      Font aFont = g.getFont();
      int alto = g.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION;
      int SCREEN_WIDTH = 320;
      // line spacing
      int p_iSepa = g.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION;

      int p_iYBase = p_iY+(p_iSepa<<1);
      int iY = p_iYBase;
      
      if (p_bNormal) {
         if (p_bNombre) {
            g.setColor(0x7A94FF);
            g.drawString (m_sCircuit[p_iTrack-1], 25, p_iYBase-p_iSepa, Graphics.LEFT | Graphics.TOP);
         }
      }
      
      if (p_bNormal) {
         g.setColor(0xFF0045);
      } else {
         g.setColor(0);
      }
   
      int iBaseX1 = 25;
      if (viTranslateX != null)
         iBaseX1 = iBaseX1 + viTranslateX[0];
      // Width is measured on every pass and stored in the field that the value column reads below.
      iLongitudLong = g.getFont().stringWidth(sLongitudLiteral);
      g.drawString (sLongitudLiteral, (p_bNormal?iBaseX1:iBaseX1+1),iY+(p_bNormal?0:+1), Graphics.LEFT | Graphics.TOP);
      iY += p_iSepa;
      
      int iBaseX2 = 25;
      if (viTranslateX != null)
         iBaseX2 = iBaseX2 + viTranslateX[1];
      iVueltasLong = g.getFont().stringWidth(sVueltasLiteral);
      g.drawString (sVueltasLiteral, (p_bNormal?iBaseX2:iBaseX2+1),iY+(p_bNormal?0:+1), Graphics.LEFT | Graphics.TOP);
      iY += p_iSepa;

      int iBaseX3 = 25;
      // With no time row, its offset is zeroed so that the slide-in cascade below is not held up
      // by a row that is never drawn.
      if (sTiempo.length() != 0) {
         if (viTranslateX != null)
            iBaseX3 = iBaseX3 + viTranslateX[2];
         iTiempoLong = g.getFont().stringWidth(sTiempoLiteral);
         g.drawString (sTiempoLiteral, (p_bNormal?iBaseX3:iBaseX3+1),iY+(p_bNormal?0:+1), Graphics.LEFT | Graphics.TOP);
      } else {
         if (viTranslateX != null)
            viTranslateX[2]=0;
      }
      
      if (p_bNormal) {
         g.setColor(0xFFFFFF);
      } else {
         g.setColor(0);
      }
      
      iY = p_iYBase;
      iBaseX1 = 25;
      if (viTranslateX != null)
         iBaseX1 = iBaseX1 + viTranslateX[0];
      g.drawString (sLongitud, (p_bNormal?iBaseX1 + iLongitudLong:iBaseX1 + iLongitudLong+1),iY+(p_bNormal?0:+1), Graphics.LEFT | Graphics.TOP);
      iY += p_iSepa;
      
      iBaseX2 = 25;
      if (viTranslateX != null)
         iBaseX2 = iBaseX2+viTranslateX[1];
      g.drawString (sVueltas, (p_bNormal?iBaseX2 + iVueltasLong:iBaseX2 + iVueltasLong+1),iY+(p_bNormal?0:+1), Graphics.LEFT | Graphics.TOP);

      iBaseX3 = 25;
      if (sTiempo.length() != 0) {
         if (viTranslateX != null)
            iBaseX3 = iBaseX3+viTranslateX[2];
         iY += p_iSepa;
         g.drawString (sTiempo, (p_bNormal?iBaseX3 + iTiempoLong:iBaseX3 + iTiempoLong+1), iY+(p_bNormal?0:+1), Graphics.LEFT | Graphics.TOP);
      }
      
      // The minimap preview is drawn only in the normal pass, one line below the last row.
      if (p_bNormal) {
         int iBaseX4 = 25;
         if (viTranslateX != null)
            iBaseX4 = iBaseX4+viTranslateX[3];
         
         iY += p_iSepa;
         if (aHUDImage != null)
            g.drawImage(aHUDImage, iBaseX4, iY, Graphics.LEFT | Graphics.TOP);
      }
      
      // Slide-in step: only the first row with a nonzero offset is halved, and later rows start
      // moving only once earlier ones reach 0. -1 becomes 0 because -1>>1 stays -1. Example: 40
      // becomes 20, 10, 5, 2, 1, 0. This runs in both passes, so each showTrackInfo call halves
      // twice.
      if (viTranslateX != null && viTranslateX[3] != 0) {
         if (viTranslateX[0] == -1) viTranslateX[0] = 0;
         viTranslateX[0] = viTranslateX[0]>>1;
         if (viTranslateX[0] == 0) {
            if (viTranslateX[1] == -1) viTranslateX[1] = 0;
            viTranslateX[1] = viTranslateX[1]>>1;
            if (viTranslateX[1] == 0) {
               if (viTranslateX[2] == -1) viTranslateX[2] = 0;
               viTranslateX[2] = viTranslateX[2]>>1;
               if (viTranslateX[2] == 0) {
                  if (viTranslateX[3] == -1) viTranslateX[3] = 0;
                  viTranslateX[3] = viTranslateX[3]>>1;                  
               }
            }
         }
      }
   } // end of _showTrackInfo()
   

   /**
    * Draws one HUD frame. Regions that hold their own "...Ant" value are redrawn only on change or
    * on a full repaint; needle, gear, speed and time are erased and redrawn every call.
    */
   public void showRace(Graphics g)
   {
      CCarBase[] a_Cars = m_tRaceInfo.m_Cars;
      CCar aUserCar = (CCar) a_Cars[TData.USER_CAR_INDEX];
      TTrackInfo aTInfo = m_tRaceInfo.tTrackInfo;
      int iTotalRiders = m_tRaceInfo.iTotalRiders;
      int iKindOfRace = m_tRaceInfo.iKindOfRace;
      
      g.setStrokeStyle(Graphics.SOLID);
      
      Font aFont = g.getFont();
      
      // Wrong way warning
      if (aUserCar.isDrivingBackwards()) {
         g.setFont(Platform.FONT_WRONG_WAY);
         g.setColor(0xFF0000);
         
         String sWrongWay = null;
         
         if (aUserCar.wrongWayPersistent()) {
            sWrongWay = m_sWrongWayPersistent;
         } else {
            sWrongWay = m_sWrongWay;
         }
         
         // Drawn with its top at y 96, below the top band; this method does not erase it.
         g.drawString (sWrongWay, 160, 96, Graphics.HCENTER | Graphics.TOP);
      }
      
      // Corner
      if (m_bRepaint || m_iCornerAnt != m_iCorner) {
         if (m_iCorner != -1) {
            g.drawImage(m_ImageCorner[m_iCorner],160,96,Graphics.HCENTER | Graphics.BOTTOM);
         } else { // Debie esta en una zona sin definir sin curvas.
            g.setColor(TData.RACE_RGB);
            g.fillRect(160-(m_iCornerW>>1), 96 - m_iCornerH,m_iCornerW, m_iCornerH);
         }
         m_iCornerAnt = m_iCorner;
      }
      
      g.setFont(m_Font);

      // HUD Circuito
      if (m_bShowHUD) {
         // HUD Circuito Racer positions
         
         if (m_iHUDturn < 3) {
            m_iHUDturn++;
         } else {
            m_iHUDturn = 0;
         }
         
         if (m_bRepaint || m_iHUDturn == 0) {
            g.drawImage(m_HUDImage,4,4,Graphics.LEFT | Graphics.TOP);
         }
         
         swvVector3D aPos = m_WorkVector3D;
         int aIndex = 0;
         // One car is updated per call: the car matching the turn if it exists, otherwise the user
         // car. With four riders, turns 1-3 move cars 1-3 and turn 0 moves the user.
         if ( m_iHUDturn < iTotalRiders) {
            aIndex = m_iHUDturn;
         }
         a_Cars[aIndex].getPos(aPos);
         // Quito la posicion del cuadrado
         swvVector3D.restaV(aPos, aTInfo.vMin);
         // Mapeo la imagen
         aPos.x = aPos.x / aTInfo.vSize.x * (aTInfo.bRotatedHud?m_iHUDImageHeight:m_iHUDImageWidth);
         aPos.y = aPos.y / aTInfo.vSize.y * (aTInfo.bRotatedHud?m_iHUDImageWidth:m_iHUDImageHeight);
         // Roto si es necesario
         if (aTInfo.bRotatedHud) {
            int iTemp = (int) aPos.x;
            aPos.x = m_iHUDImageWidth - aPos.y;
            aPos.y = iTemp;
         }
         // Controlo que sea menor que el tamaño de la imagen.
         if (aPos.x-2 < 0.0f) aPos.x = 2.0f;
         else if (aPos.x+2 > m_iHUDImageWidth) aPos.x = m_iHUDImageWidth - 2;
         if (aPos.y-2 < 0.0f) aPos.y = 2.0f;
         else if (aPos.y+2 > m_iHUDImageHeight) aPos.y = m_iHUDImageHeight - 2;
         
         // The user is a 4x4 square and the AI cars are 2x2. Minimap y grows upward, so it is
         // flipped against the image height.
         if (aIndex == TData.USER_CAR_INDEX) {
            g.setColor(TData.KRgbUserInHUD);
            g.fillRect(m_iHUDBaseX+(int)aPos.x-2,
                       m_iHUDBaseY+m_iHUDImageHeight-(int)aPos.y-2, 4, 4);
         }
         else {
            g.setColor(TData.KRgbAIInHUD);
            g.fillRect(m_iHUDBaseX+(int)aPos.x-1,
                       m_iHUDBaseY+m_iHUDImageHeight-(int)aPos.y-1, 2, 2);
         }
      
         // Saved so that turn 0 can redraw each AI dot after the minimap image covers it.
         m_iPosHUDAnt[(aIndex << 1)] = (int) aPos.x;
         m_iPosHUDAnt[(aIndex << 1) + (1)] = (int) aPos.y;

         
         // Muestro los coches enemigos
         if (m_iHUDturn == 0) {
            g.setColor(TData.KRgbAIInHUD);
            
            // Starts at 1 because the user slot was just drawn this turn.
            for (int iIndex = 1; iIndex < iTotalRiders; iIndex++)
               g.fillRect(m_iHUDBaseX+m_iPosHUDAnt[(iIndex << 1)]-1,
                          m_iHUDBaseY+m_iHUDImageHeight-m_iPosHUDAnt[(iIndex << 1) + (1)]-1, 2, 2);
         }

         // HUD circuito, power up
         if (iKindOfRace == TData.WEAPONS ) {
            int [] aiPosPUP = m_iPosPUP;
            int [] aiPosPUPAnt = m_iPosPUPAnt;

            for(aIndex=PowerUp.MAX_ACTIVE_POWERUPS; --aIndex>=0;) {
               int iIndexX2 = aIndex<<1;
               
               if (aiPosPUP[(iIndexX2)] == Integer.MIN_VALUE) continue;
               
               if (m_iHUDturn == 0 ||
                   m_iKindOfPUP[aIndex] == PowerUp.NONE ||
                   aiPosPUPAnt[(iIndexX2)] != aiPosPUP[(iIndexX2)] ||
                   aiPosPUPAnt[(iIndexX2) + (1)] != aiPosPUP[(iIndexX2) + (1)]) {
                  g.setColor(0);
                  g.fillRect(m_iHUDBaseX+aiPosPUPAnt[(iIndexX2)]-2,
                             m_iHUDBaseY+m_iHUDImageHeight-aiPosPUPAnt[(iIndexX2) + (1)]-2, 4, 4);

                  if (m_iKindOfPUP[aIndex] == PowerUp.NONE) {
                     aiPosPUP[(iIndexX2)] = Integer.MIN_VALUE;
                     continue;
                  } else {
                     aiPosPUPAnt[(iIndexX2)] = aiPosPUP[(iIndexX2)];
                     aiPosPUPAnt[(iIndexX2) + (1)] = aiPosPUP[(iIndexX2) + (1)];
                  }
               }

               g.setColor((m_iKindOfPUP[aIndex] == PowerUp.ROCKET)?TData.KRgbRocketInHUD:TData.KRgbOilInHUD);
               g.fillRect(m_iHUDBaseX+aiPosPUP[(iIndexX2)]-2,
                          m_iHUDBaseY+m_iHUDImageHeight-aiPosPUP[(iIndexX2) + (1)]-2, 4, 4);
            } // for(
         } // if (iKindOfRace == 2
      } // if (m_bShowHUD)

      if (iKindOfRace != TData.TIME_TRIAL)
      {
         // Set when the user portrait is redrawn, because that portrait can overlap the weapon
         // icon area.
         boolean bRepaintWeapon = false;
         
         // The position strip is shown only after the first lap starts and not in game state 116.
         if (aUserCar.getLap() > 0 && m_AppUi.getGameState() != 116) {
            // Place p goes to slot (riders + bombflag - p) of width w from x 160 - 2w, so 1st
            // place is rightmost. With 4 riders and w 20, 1st is at 180 and 4th at 120; bomb chase
            // shifts every slot one step right.
            int iX = 160 - (m_iRiderImageW<<1);
            int iAnchoGangs = m_iRiderImageW;
            int iBombChase = 0;
            if (iKindOfRace == TData.BOMB_CHASE)
               iBombChase = 1;
            
            // borro la segienta posicion a la anterior
            if ((m_bRepaint || m_iPos[0] != m_iPosAnt[0]) && m_iPosAnt[0] != -1) {
               g.setColor(TData.RACE_RGB);
               g.fillRect(iX + (((iTotalRiders+iBombChase) - m_iPosAnt[0]) * m_iRiderImageW)-(iAnchoGangs - m_iPilotsImageW),0,
                          m_iRiderImageW,m_iRiderImageH);
            }
            
            // Mostramos a la enemiga por posicion.
            for (int aIndex = 1; aIndex < iTotalRiders; aIndex++) {

               // An AI portrait is redrawn only when its place changed or on a full repaint. Its
               // frame is cut from the strip by racer index, and the slot is cleared first only if
               // something was drawn before.
               if (m_bRepaint || m_iPos[aIndex] != m_iPosAnt[aIndex]) {
                     int iRacer = a_Cars[aIndex].getRacer();
                     int iPos = (iTotalRiders+iBombChase) - m_iPos[aIndex];
                     if (m_iPosAnt[aIndex] != -1) {
                        g.setColor(TData.RACE_RGB);
                        g.fillRect(iX + iPos * m_iPilotsImageW,0,m_iPilotsImageW,m_iPilotsImageH);
                     }
                     g.drawRegion(m_PilotsImage,iRacer*m_iPilotsImageW,0,
                                                m_iPilotsImageW,m_iPilotsImageH,
                                                0, iX + iPos * iAnchoGangs,
                                                0,
                                                Graphics.LEFT | Graphics.TOP);
                     m_iPosAnt[aIndex] = m_iPos[aIndex];
               } // if (m_bRepaint || m_iPos[aIndex] != m_iPosAnt[aIndex])
            } // for (int aIndex = 1; aIndex < iTotalRiders; aIndex++)
               
            // [0] es la del jugador
            if (m_bRepaint || m_iPos[0] != m_iPosAnt[0]) {
   
                  bRepaintWeapon = true;
                  
                  g.drawImage(m_RiderImage,iX + ((iTotalRiders+iBombChase) - m_iPos[0]) * iAnchoGangs - (iAnchoGangs - m_iPilotsImageW) ,0,
                             Graphics.LEFT | Graphics.TOP);
                  m_iPosAnt[0] = m_iPos[0];
            } // if (m_iPos[0] != m_iPosAnt[0])
         } // if (aUserCar.getLap() > 0)
         
         // dibujar cohete o aceite
         if (iKindOfRace == TData.WEAPONS ) {
            // The weapon icon is redrawn when possession changes, on a full repaint, or after the
            // user portrait was redrawn; with no power-up its area is filled with the background
            // colour.
            if ((m_bRepaint || m_bHasPUPAnt != aUserCar.hasPowerUp()) || bRepaintWeapon) {
                  if (aUserCar.hasPowerUp()) {
                     if (aUserCar.getPowerUp() == PowerUp.ROCKET) {
                        g.drawImage(m_RocketIcon, 160, m_iWeaponY, Graphics.HCENTER | Graphics.BOTTOM);
                     } else {
                        g.drawImage(m_OilIcon, 160, m_iWeaponY, Graphics.HCENTER | Graphics.BOTTOM);
                     }
                  } else {
                     g.setColor(TData.RACE_RGB);
                     g.fillRect(160-(m_iWeaponH>>1), m_iWeaponY-m_iWeaponH,m_iWeaponW, m_iWeaponH);
                  } // else
                  m_bHasPUPAnt = aUserCar.hasPowerUp();
            } // if ((m_bRepaint || m_bHasPUPAnt != aUserCar.hasPowerUp()) || bRepaintWeapon)
         } else if (iKindOfRace == TData.BOMB_CHASE) {
            // The bomb icon and fizz are handled only in game state 114.
            if (m_AppUi.getGameState() == 114) {
               if (m_bRepaint || m_bHasBombAnt != aUserCar.hasTheBomb()) {
                  if (aUserCar.hasTheBomb()) {
                     g.drawImage(m_BombIcon, 160, m_iWeaponY, Graphics.HCENTER | Graphics.BOTTOM);
                  } else {
                     g.setColor(TData.RACE_RGB);
                     g.fillRect(160-(m_iWeaponH>>1), m_iWeaponY-m_iWeaponH,m_iWeaponW, m_iWeaponH);
                  } // (if aUserCar.hasTheBomb())
                  m_bHasBombAnt = aUserCar.hasTheBomb();
               } // if (m_bRepaint || m_bHasBombAnt != aUserCar.hasTheBomb())
               
               if (aUserCar.hasTheBomb()) {

                  // Cycles 0,1,2; resetRace sets it to 2 so the first frame shows fizz 0. The fizz
                  // is drawn each frame at x 174, to the right of the icon centre.
                  if (m_iCurrentFizz<2) m_iCurrentFizz++;
                  else m_iCurrentFizz = 0;

                  g.drawImage(m_BombFizz[m_iCurrentFizz], 174, m_iWeaponY-m_iWeaponH, Graphics.HCENTER | Graphics.TOP);
               }
            } // if (m_AppUi.getGameState() == 114)
         } // if (iKindOfRace == 3)
      } // if (iKindOfRace != 0)
      
      // On a full repaint the dial is redrawn and the old needle is set to the current one, so the
      // erase below covers only the current needle on the fresh dial.
      if (m_bRepaint) {
         // aguja velocimetro imagen
         g.drawImage(m_VelImage, 316, 4, Graphics.TOP | Graphics.RIGHT);
         m_iNeedleAnt[0] = m_iNeedle[0];
         m_iNeedleAnt[1] = m_iNeedle[1];
         m_iNeedleAnt[2] = m_iNeedle[2];
         m_iNeedleAnt[3] = m_iNeedle[3];
         m_iNeedleAnt[4] = m_iNeedle[4];
         m_iNeedleAnt[5] = m_iNeedle[5];
      }
   
      // Borro la aguja vieja
      g.setColor(TData.RACE_RGB);
      // Offsets are subtracted from the pivot; this paints last frame's triangle in the background
      // colour before the new one is drawn.
      g.fillTriangle(m_iNeedleX+(-m_iNeedleAnt[0]), m_iNeedleY+(-m_iNeedleAnt[1]),
                     m_iNeedleX+(-m_iNeedleAnt[2]), m_iNeedleY+(-m_iNeedleAnt[3]),
                     m_iNeedleX+(-m_iNeedleAnt[4]), m_iNeedleY+(-m_iNeedleAnt[5]));
      
      // muestro nueva aguja
      g.setColor(0xFF0045); // Rojo
      g.fillTriangle(m_iNeedleX+(-m_iNeedle[0]), m_iNeedleY+(-m_iNeedle[1]),
              m_iNeedleX+(-m_iNeedle[2]), m_iNeedleY+(-m_iNeedle[3]),
              m_iNeedleX+(-m_iNeedle[4]), m_iNeedleY+(-m_iNeedle[5]));

      m_iNeedleAnt[2] = m_iNeedle[2];
      m_iNeedleAnt[3] = m_iNeedle[3];
      m_iNeedleAnt[4] = m_iNeedle[4];
      m_iNeedleAnt[5] = m_iNeedle[5];
      m_iNeedleAnt[0] = m_iNeedle[0];
      m_iNeedleAnt[1] = m_iNeedle[1];
   
      // calavera
      g.drawImage(CartoonRacer.ms_CalaveraImage, m_iCalaveraX, m_iCalaveraY, Graphics.HCENTER | Graphics.VCENTER);

         // Marchas
      g.setColor(TData.RACE_RGB); 
      // Erases the old digit by drawing it in the background colour. Digits come from '0' + gear,
      // so only gears 0 to 9 show as digits; above 95% the gear turns red.
      g.drawChar((char) (m_iGearAnt + '0'), m_iGearX, m_iGearY, Graphics.TOP | Graphics.LEFT);
      g.setColor(m_fGearPercent > 0.95f?TData.KRgbGearRed:TData.KRgbGear);
      g.drawChar((char) (m_iGear + '0'), m_iGearX, m_iGearY, Graphics.TOP | Graphics.LEFT);
      m_iGearAnt = m_iGear;
      
      // Borrar Km./h. y el tiempo
      g.setColor(TData.RACE_RGB);
      // Speed and time boxes are cleared every frame because their text is always redrawn.
      g.fillRect(m_iSpeedX, m_iSpeedY, m_iSpeedWidth,m_iFontHeight);
      g.fillRect(m_iTimeX, m_iTimeY, m_iTimeWidth,m_iTimeHeight);
   
      g.setColor(0xFFFFFF);

      // Lap
      if (m_bRepaint) {
         g.drawString(m_sLap ,m_iLapX, m_iLapY, Graphics.LEFT | Graphics.TOP);
      }

      Font f = g.getFont();
      // A negative race time (shown as zeros) is drawn red; the white colour is restored after the
      // time.
      if ( m_bRaceTimeNeg ) {
         g.setColor(0xFF0000);
      }
      
      if (iKindOfRace == TData.BOMB_CHASE) {
         g.setFont(Platform.FONT_SYSTEM_BOLD_LARGE);
         
         // In the last ten seconds (0 < t <= 10000 ms) the bomb timer alternates two colours on
         // each frame.
         if (m_iRaceTime > 0 && m_iRaceTime <= 10000){
          if (m_bBlink) {
            g.setColor(TData.KRgbBombChase);
            m_bBlink = false;
          }else {
            g.setColor(TData.KRgbBombChaseBlink);
            m_bBlink = true;
          }
        } else {
          g.setColor(TData.KRgbBombChase);
        }
      }
      
      if (iKindOfRace == TData.BOMB_CHASE) {
         // Above 60000 ms the four characters from index 1 are drawn; otherwise only the two at
         // indices 3 and 4.
         if (m_iRaceTime > 60000) {
            g.drawChars(m_TimeChars, 1, 4, m_iTimeX, m_iTimeY, Graphics.LEFT | Graphics.TOP);
         } else {
            g.drawChars(m_TimeChars, 3, 2, m_iTimeX, m_iTimeY, Graphics.LEFT | Graphics.TOP);
         }
         g.setFont(f);
      } else {
         // Tiempo
         g.drawChars(m_TimeChars,0,8, m_iTimeX, m_iTimeY, Graphics.LEFT | Graphics.TOP);
      }
      
      if ( m_bRaceTimeNeg ) {
         g.setColor(0xFFFFFF);
      }

      // The lap digit is erased by redrawing the old one in the background colour, then the new
      // one is drawn; 48 is '0', so this works for single-digit laps only.
      if ( m_bRepaint || m_iLap != m_iLapAnt ) {   
         g.setColor(TData.RACE_RGB);
         g.drawChar((char) (m_iLapAnt + 48), m_iLapX + m_iLapAncho, m_iLapY, Graphics.LEFT | Graphics.TOP);

         g.setColor(0xFFFFFF);
         g.drawChar((char) (m_iLap + 48),m_iLapX + m_iLapAncho, m_iLapY, Graphics.LEFT | Graphics.TOP);
         m_iLapAnt = m_iLap;
      }
      
      g.setColor(0xFFFFFF);
      // Velocidad
      g.drawChars(m_SpeedChars,0,3, m_iSpeedX, m_iSpeedY, Graphics.LEFT | Graphics.TOP);
      g.setFont(aFont);

      // The full-repaint request is consumed by this frame.
      m_bRepaint = false;
   }



   void clearPowerUp( int aIndex ) {
      // Only marks the slot; the next showRace erases its square and frees it.
      m_iKindOfPUP[aIndex] = PowerUp.NONE;
   }
   /**
    * Maps a world position into minimap pixels in the same way as showRace, using the shared
    * scratch vector. It stores the clamped pixel pair and kind for showRace to draw.
    */
   void setPowerUp( int aIndex, float[] aPos2D, int p_iKind ) {
      swvVector3D aPos = m_WorkVector3D;
      TTrackInfo aTInfo = m_tRaceInfo.tTrackInfo;
      
      aPos.x = aPos2D[0] - aTInfo.vMin.x;
      aPos.y = aPos2D[1] - aTInfo.vMin.y;

      aPos.x = aPos.x / aTInfo.vSize.x * (aTInfo.bRotatedHud?m_iHUDImageHeight:m_iHUDImageWidth);
      aPos.y = aPos.y / aTInfo.vSize.y * (aTInfo.bRotatedHud?m_iHUDImageWidth:m_iHUDImageHeight);

      if (aTInfo.bRotatedHud) {
         int iTemp = (int) aPos.x;
         aPos.x = m_iHUDImageWidth - aPos.y;
         aPos.y = iTemp;
      }

      // Controlo que sea menor que el tamaño de la imagen.
      if (aPos.x-2 < 0.0f) aPos.x = 2.0f;
      else if (aPos.x+2 > m_iHUDImageWidth) aPos.x = m_iHUDImageWidth - 2;
      if (aPos.y-2 < 0.0f) aPos.y = 2.0f;
      else if (aPos.y+2 > m_iHUDImageHeight) aPos.y = m_iHUDImageHeight - 2;

      m_iPosPUP[aIndex << 1] = (int) aPos.x;
      m_iPosPUP[(aIndex << 1) + (1)] = (int) aPos.y;
      m_iKindOfPUP[aIndex] = p_iKind;
   
   } // setPowerUp()   

   /**
    * Clears the 320x96 top band to the race background colour.
    */
   private static void PaintTop(Graphics g) {
      g.setColor(TData.RACE_RGB);
      g.setStrokeStyle(Graphics.SOLID);
      g.fillRect(0,0,320,96);
   }
   
   /**
    * Shows the user's total race time and lap times
    * @param g
    */
   void displayUserTime(Graphics g) {

      // The top band is cleared only on a repaint request; later calls draw over the previous
      // frame.
      if (m_bRepaint) { // me saltó un evento de repint
         this.PaintTop(g);
         m_bRepaint = false;
      }

      Font aFont = g.getFont();
      g.setFont(Platform.FONT_DISPLAY_USER_TIME);

      int MARGEN_X = 20;
      int KRgbTitulo = 0x7A94FF;
      int KRgbDetalle = 0xFF0045;
      int KRgbBlack = 0;
      int ancho;

      // Times are re-read from the lap control on every call: slot 0 holds the total and slots 1..
      // hold the laps.
      this.iTiempo[0] = m_AppUi.getLapControl().getTotalTime(TData.USER_CAR_INDEX);
      for (int iIndex=0; iIndex<TData.MAX_LAPS; iIndex++) {
         iTiempo[iIndex+1] = m_AppUi.getLapControl().getLapTime(TData.USER_CAR_INDEX, iIndex+1);
      }
      
      int alto = g.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION;
      int iPosY = 67;

      if (m_sTotalCarrera == null) {
         m_sTotalCarrera = LanguageManager.GetString("M181");
         m_hVueltas = LanguageManager.GetString("M192");
      }

      // Half the text width, so that the text is centred on x 160. Each item gets a black shadow
      // one pixel up-left, then its colour.
      ancho = g.getFont().stringWidth(m_sTotalCarrera)>>1;
      
      // Tiempo total carrera
      g.setColor(KRgbBlack);
      g.drawString(m_sTotalCarrera, 160-ancho-1, iPosY-1, Graphics.LEFT | Graphics.TOP);

      g.setColor(KRgbTitulo);
      g.drawString(m_sTotalCarrera, 160-ancho, iPosY, Graphics.LEFT | Graphics.TOP);
      
      iPosY += alto;
      ancho = g.getFont().charsWidth(Utils.Chars.Time(iTiempo[0]), 0, Utils.Chars.TIME_LENGTH)>>1;
      
      g.setColor(KRgbBlack);
      g.drawChars(Utils.Chars.Time(iTiempo[0]), 0, Utils.Chars.TIME_LENGTH, 160-ancho-1, iPosY-1, Graphics.LEFT | Graphics.TOP);
      
      g.setColor(KRgbDetalle);
      g.drawChars(Utils.Chars.Time(iTiempo[0]), 0, Utils.Chars.TIME_LENGTH, 160-ancho, iPosY, Graphics.LEFT | Graphics.TOP);
      
      iPosY += alto+(alto>>1);
      
      ancho = g.getFont().stringWidth(m_hVueltas)>>1;
            
      g.setColor(KRgbBlack);
      g.drawString(m_hVueltas, 160-ancho-1, iPosY-1, Graphics.LEFT | Graphics.TOP);
      
      // Tiempos vueltas
      g.setColor(KRgbTitulo);
      g.drawString(m_hVueltas, 160-ancho, iPosY, Graphics.LEFT | Graphics.TOP);
      
      iPosY += alto;
   
   
      // ancho0 is the width of the lap-number prefix column; ancho1 adds eight digit widths for
      // the time. Each row is centred on the half width of ancho1.
      int ancho0 = g.getFont().charWidth('0') + g.getFont().charWidth('.') + g.getFont().charWidth('-') + this.m_Font.charWidth(' ');
      int ancho1 = ancho0+(8*g.getFont().charWidth('0'));

      for (int iIndex=0; iIndex<TData.MAX_LAPS; iIndex++) {
         ancho = ancho1>>1;
         
         g.setColor(KRgbBlack);
         // Lap numbers are single characters from '1' (48 is '0').
         g.drawChar((char) (iIndex+1 + 48), 160-ancho-1, iPosY-1, Graphics.LEFT | Graphics.TOP);
         g.drawChars(Utils.Chars.Time(iTiempo[iIndex+1]), 0, Utils.Chars.TIME_LENGTH, (160-ancho-1)+ancho0, iPosY-1, Graphics.LEFT | Graphics.TOP);
         
         g.setColor(KRgbDetalle);
         g.drawChar((char) (iIndex+1 + 48), 160-ancho, iPosY, Graphics.LEFT | Graphics.TOP);
         g.drawChars(Utils.Chars.Time(iTiempo[iIndex+1]), 0, Utils.Chars.TIME_LENGTH, (160-ancho)+ancho0, iPosY, Graphics.LEFT | Graphics.TOP);
         
         iPosY += alto;
      }

      g.setFont(aFont);
   } // displayUserTime()
   


   
   /**
    * Lists the finish times in the order of the race-times arrays, revealing one more row every
    * 500 ms. Portraits are drawn only in the colour pass, and the user's time is shown in red.
    */
   private void _displayRaceTimes(Graphics gc, boolean p_bColor)
   {
      int iAlto = m_RiderImage.getHeight()+1;
      // Rows start one body line below the title line at 67, offset by half a row since portraits
      // are vertically centred.
      int iPosY = 67 + (m_Font.getHeight()+Platform.FONT_HEIGHT_CORRECTION) + (iAlto>>1);
      
      int iDesplaX = 0;
      int iDesplaY = 0;
    
      if (!p_bColor) {
         gc.setColor(0);
         iDesplaX = iDesplaY = -1;
      }
   
      // one more row appears every 500 ms
      int aTime = m_AppUi.getCurrentTime()/500;
      TRaceTimes pTiempos = m_AppUi.getRaceTimes();
      int iTotalCars = m_AppUi.getLapControl().getTotalCars();
      
      int iMargen = 80;
      for (int aIndex = 0; aIndex < iTotalCars; aIndex++) {
   
         String tTiempo = Utils.timeToString(pTiempos.viTimes[aIndex]);
         
         int iRacer = m_tRaceInfo.m_Cars[pTiempos.viCarIndex[aIndex]].getRacer();
         
         if (p_bColor) {
            if (pTiempos.viCarIndex[aIndex] == TData.USER_CAR_INDEX) {
               gc.drawImage(this.m_RiderImage, (160 + iDesplaX)-iMargen, iPosY + iDesplaY + 0, Graphics.LEFT | Graphics.VCENTER);
            } else {
               gc.drawRegion(this.m_PilotsImage, iRacer*this.m_iPilotsImageW, 0, this.m_iPilotsImageW,this.m_iPilotsImageH, 0, (160 + iDesplaX)-iMargen, iPosY + iDesplaY + 0, Graphics.LEFT | Graphics.VCENTER);
            }

            if (pTiempos.viCarIndex[aIndex] == TData.USER_CAR_INDEX) {
               gc.setColor(0xFF0045);
            } else {
               gc.setColor(0xFFFFFF);
            }
         }
         
         gc.drawString(tTiempo, 160 + iMargen + iDesplaX, iPosY + iDesplaY + 0, Graphics.HCENTER | Graphics.TOP);
        
         iPosY += iAlto;
         
         // The break comes after a row is drawn, so at 1200 ms (aTime 2) rows 0-2 show, and at 0
         // ms one row shows.
         if (aTime <= aIndex) break;
      } // for(int i = 0; i < iTotalCars; i++)
   } // _displayRaceTimes()
   

   void displayRaceTimes(Graphics g)
   {
      if (m_bRepaint) { // me saltó un evento de repint
         this.PaintTop(g);
         m_bRepaint = false;
      }
      
      Font aFont = g.getFont();
      g.setFont(Platform.FONT_DISPLAY_RACER_TIMES);

      int iHeight = g.getFont().getHeight()+Platform.FONT_HEIGHT_CORRECTION;
      
      String sTitle = LanguageManager.GetString("M140");
      
      g.setColor(0);
      // The title is black at (160,y) and then blue one pixel up-left, so the shadow falls
      // down-right here.
      g.drawString(sTitle, 160, 67-iHeight, Graphics.HCENTER | Graphics.TOP);

      g.setColor(0x7A94FF);
      g.drawString(sTitle, 160-1, 67-iHeight-1, Graphics.HCENTER | Graphics.TOP);
      
      _displayRaceTimes(g, false);

      _displayRaceTimes(g, true);

      g.setFont(aFont);
      
   } // displayRaceTimes(Graphics g)


   /**
    * Restores per-race HUD state and sets the "...Ant" values so that the next showRace redraws
    * gear, corner and positions. It does not set m_bRepaint.
    */
   void resetRace()
   {
      setLap(1);
      setRaceTime(0);
      setSpeed(0.0f);
      setGear(0);
      setGearPercent(0.0f);
      // Valores por defecto
      m_iPosAnt[0] = m_iPosAnt[1] = m_iPosAnt[2] = m_iPosAnt[3] = -1;
      m_iPos[0] = 4;m_iPos[1] = 1;m_iPos[2] = 2;m_iPos[3] = 3;

      m_iGearAnt = -1;
      m_iCornerAnt = -1;
      // Reset power up
      for (int iIndex = 0; iIndex < PowerUp.MAX_ACTIVE_POWERUPS; iIndex++) {
         // Only the x entry of each pair is checked for Integer.MIN_VALUE, so marking it frees the
         // slot.
         m_iPosPUPAnt[iIndex * 2] = this.m_iPosPUP[iIndex * 2] = Integer.MIN_VALUE;
      }

      m_bBlink2
      = m_bBlink
      = false;

      // Set to 2 so that the first fizz frame drawn is 0.
      m_iCurrentFizz = 2;
      m_iHUDturn = 0;


   } // resetRace()
   

   void repaint()
   {
      // Consumed by the next showRace, displayUserTime or displayRaceTimes, which clear it.
      m_bRepaint = true;
   }

   /**
    * Drops the images, arrays and strings; after this the drawing methods would dereference null
    * arrays, so the object is not used again.
    */
   void destroy()
   {
      m_Tiempos = null;
   
      m_iPosHUDAnt = null;
   
         m_iPos = null;
         m_iPosAnt = null;
         
      m_sBestTimes = null;

      iTiempo = null;

      m_iNeedleAnt = null;
      m_iNeedle = null;
      m_SpeedChars = null;
      m_TimeChars = null;

      m_WorkVector3D = null;


      this.m_WrongWayImage = null;
      this.m_OilIcon = null;
      this.m_RocketIcon = null;
      this.m_BombIcon = null;
      this.m_PilotsImage = null;
      this.m_RiderImage = null;
      this.m_VelImage = null;
      this.m_HUDImage = null;

      if (this.m_BombFizz != null) {
         this.m_BombFizz[2] = null;
         this.m_BombFizz[1] = null;
         this.m_BombFizz[0] = null;
         this.m_BombFizz = null;
      }


      if (m_ImageGangs != null) {
         m_ImageGangs[3] = null;         m_ImageGangs[2] = null;
         m_ImageGangs[1] = null;         m_ImageGangs[0] = null;
         m_ImageGangs = null;
      }
      
      for (int aIndex = 0; aIndex < m_ImageCorner.length; aIndex++)
         m_ImageCorner[aIndex] = null;
      m_ImageCorner=null;

      for (int iIndex = 0; iIndex < TData.MAX_CIRCUITS; iIndex++) {
         m_sCircuit[iIndex] = null;
      }

   } // end of destroy()
   

} // end of Class Window

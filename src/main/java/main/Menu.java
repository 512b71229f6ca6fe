/*
 * Base class for a vertical text menu on a J2ME canvas. It keeps option strings in a Vector along
 * with a current index. It draws a background, an optional top image and an upper-cased title,
 * then the options, with the current one flanked by left and right arrow images. Every setter
 * raises m_menuRepaint, and paintBody clears that flag and the up/down flags at the end of each
 * draw. processKey reads the static KeyState flags once per call, moves or fires the selection,
 * and leaves the real behaviour to the subclass hooks and the abstract cmdAction.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Menu
{
    //<Atributos>
    protected int m_menuWidth;
    protected int m_menuHeight;

    protected    boolean            m_menuRepaint;//si es true entonces fuerza el repintado

    /**
     * Set by menuUp and menuDown and cleared at the end of paintBody, so during one paint a
     * subclass can tell that the last key moved the selection.
     */
    protected              boolean               m_bUp;
    protected              boolean               m_bDown;
    /**
     * Direction of the last move: -1 after menuUp changed the option, 1 after menuDown, 0 when a
     * non-cyclic menu was already at its end.
     */
    protected int m_iGoingSense;
   protected    Vector                m_Opciones;
   protected    int                   m_OpcionActual;
   /**
    * Count of options added through insertOption; menuUp and menuDown treat m_OpcionMaxima - 1 as
    * the last index.
    */
   protected    int                   m_OpcionMaxima;
    protected    int                   m_BaseY; //base Y de la tabla
    protected    int                   m_BaseX; //base X de la tabla
   private boolean m_Fbsgc;

   protected    int                   m_ColorText;//color de la letra
   protected    int                   m_ColorTextSelected;
   protected    int                   m_ColorRectBrush;//color de la brocha
   protected    int                   m_ColorRectBrushSelected;
   protected    int                   m_ColorRect;//color del pincel
   protected    int                   m_ColorRectSelected;
   protected    int                   m_iColorTitle;

   //cada menu tiene su parent, el parent de lo menu es tipicamente el canvas en el que se ejecutan
   protected    Object   m_Parent;

   protected    Font                  m_Font;
    protected    String                m_sTitle="";
    protected	 int                   m_iTitlePos_X;
	protected	 int                   m_iTitlePos_Y;

    protected Image m_ImageTop;

    private boolean      m_Transi=true;
	protected	 int        m_iTitleIMGPos_X;
	protected	 int        m_iTitleIMGPos_Y;

    /**
     * When false, menuUp at the first option and menuDown at the last leave the selection where it
     * is.
     */
    protected    boolean m_bCiclico=true; //menu ciclico
    //</Atributos>
    protected Image[] m_OptionImages={ null, null };

  	//---- Constructor ------------------------------------------//
  	public Menu(Font p_Font, Object p_Parent, Image p_Img) {
        // Colours start from the Platform defaults and the rectangle colours from 0. The arrow
        // images are read from the shared CartoonRacer.m_Image table, so that table has to exist
        // before any menu is built.
        m_Font=p_Font;
      	m_Parent=p_Parent;
      	m_Opciones= null;
      	m_OpcionMaxima= 0;
      	m_OpcionActual= 0;
	  	m_ColorText=  Platform.COLOR_TEXT_NORMAL;
	  	m_ColorTextSelected= Platform.COLOR_TEXT_SELECTED;
      	m_ColorRect=0;
      	m_ColorRectSelected=0;
      	m_ColorRectBrush=0;
      	m_ColorRectBrushSelected=0;
      	m_iColorTitle=Platform.COLOR_TITLE;
      	m_sTitle="";
      	m_iTitlePos_Y=0;
      	m_iTitlePos_X=0;
		m_iTitleIMGPos_Y=0;
      	m_iTitleIMGPos_X=0;
      	m_Transi=true;
	  	m_Fbsgc=false;
        setOptionImages(CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_MENU_LEFT], CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_MENU_RIGHT]);

      m_BaseX=0;

          m_menuRepaint=true;
        // setTopImage reads the image's width and height, so it is only called here with a real
        // image.
        if(p_Img!=null)
        setTopImage(p_Img);


    m_menuRepaint=true;
    m_iGoingSense=0;
    m_bUp=false;
    m_bDown=false;
  	}

    /**
     * The size is recomputed only when a different image is passed; the repaint flag is raised
     * either way.
     */
    public void setTopImage(Image p_Img){
        if(m_ImageTop!=p_Img){
        m_ImageTop=p_Img;
        m_menuWidth = m_ImageTop.getWidth();
        m_menuHeight = m_ImageTop.getHeight();

    }
    m_menuRepaint=true;
  }

   public void setColorTitleText(int p_color){
      m_iColorTitle=p_color;
      m_menuRepaint=true;
   }

  /**
   * The title is stored upper-cased, and paintTitle draws it only when it is non-empty.
   */
  public void setMenuTitleText(String p_buf){
      m_sTitle=p_buf.toUpperCase();
      m_menuRepaint=true;
  }

  public void setMenuTitlePos(int p_Point_X, int p_Point_Y){
	  m_iTitlePos_X = p_Point_X;
	  m_iTitlePos_Y = p_Point_Y;
      m_menuRepaint=true;
  }

  public void setMenuTitleImgPos(int p_Point_X, int p_Point_Y){
	  m_iTitleIMGPos_X = p_Point_X;
	  m_iTitleIMGPos_Y = p_Point_Y;
      m_menuRepaint=true;
  }

  //insert a new option and recenter the options vertically (sets the base Y)
  public void insertOption(String p_opcion) {
    // The Vector is created on the first insert, so m_Opciones stays null for a menu without
    // options and paintBody then skips the option drawing.
    if (m_Opciones == null) {
      m_Opciones = new Vector();
    }
    m_Opciones.addElement(p_opcion);
    m_OpcionMaxima++;
    m_menuRepaint=true;

// The vertical centre is the middle of the screen or, with a top image, the middle of the space
// below it. The shift binds after the minus, so an image 100 high on a 320-high screen gives 100 +
// (220 >> 1) = 210.
int iMenuYCentered=Platform.SCREEN_HEIGHT_HALF;
if (m_ImageTop!=null)
iMenuYCentered=m_ImageTop.getHeight()+ (Platform.SCREEN_HEIGHT-m_ImageTop.getHeight()>>1);

    // Base Y moves up by half the block height so the options stay centred: with font height 12,
    // correction 2 and three options, (14 * 2) >> 1 = 14 is subtracted.
    int iMenuY=iMenuYCentered-(  ( (m_Font.getHeight()+Platform.FONT_HEIGHT_CORRECTION) * (m_Opciones.size() - 1)) >> 1);
    setBaseY(iMenuY);

  }

  //set the text for the given option
  public void setElementAt(String p_opcion, int p_iIndex){
      // An index past the end throws from Vector.elementAt rather than being ignored; the null
      // test only skips slots that hold null.
      if(m_Opciones!=null && m_Opciones.elementAt(p_iIndex)!=null)
      m_Opciones.setElementAt(p_opcion, p_iIndex);
  }

  /**
   * Index 0 is the arrow drawn left of the selected option and index 1 the arrow on its right;
   * drawOption passes both straight to drawImage.
   */
  public void setOptionImages(Image p_ImgLeft, Image p_ImgRight){
  	m_OptionImages[0]=p_ImgLeft;
  	m_OptionImages[1]=p_ImgRight;
	m_menuRepaint=true;
  }

  public void setBaseY(int p_BaseY) {
    m_BaseY = p_BaseY;
    m_menuRepaint=true;
  }

  public void setBaseX(int p_BaseX) {
    m_BaseX = p_BaseX;
    m_menuRepaint=true;
  }

  public void setColorText(int p_color)
  {m_ColorText= p_color;
   m_menuRepaint=true;}
  
  public void setColorTextSelected(int p_color)
  {m_ColorTextSelected= p_color;
   m_menuRepaint=true;}

  public void setColorRect(int p_colorBrush, int p_color)
  {
   m_ColorRectBrush= p_colorBrush;
   m_ColorRect= p_color;
   m_menuRepaint=true;
  }

  public void setColorRectSelected(int p_colorBrush, int p_color)
  {
   m_ColorRectBrushSelected= p_colorBrush;
   m_ColorRectSelected= p_color;
   m_menuRepaint=true;
  }

  public int getCurrentOption() {
    return m_OpcionActual;
  }

  public int getMaxOption() {
    return m_OpcionMaxima;
  }
//verify that p_opcion is correct
  protected void setCurrentOption(int p_opcion) {
 
    // A negative value, or one above m_OpcionMaxima, resets the selection to 0 instead of being
    // kept.
    if (p_opcion >= 0 && p_opcion <= m_OpcionMaxima)
      m_OpcionActual = p_opcion;
    else
      m_OpcionActual = 0;
 

 m_menuRepaint=true; 
  }

  /**
   * Fills the whole screen first, with the layout image if it is loaded or black otherwise, so it
   * also erases the previous frame before the top image and title go on top.
   */
  protected void paintTitle(Graphics gc){
    if (CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_MENUBACKGROUND_LAYOUT] != null)
        gc.drawImage(CartoonRacer.m_Image[CartoonRacer.INDEX_IMAGE_MENUBACKGROUND_LAYOUT], 0, 0,
                     Graphics.TOP | Graphics.LEFT);
   else {
        gc.setColor(0x000000);
        gc.setStrokeStyle(Graphics.SOLID);
        gc.fillRect(0, 0, Platform.SCREEN_WIDTH, Platform.SCREEN_HEIGHT);
    }
    if (m_ImageTop!=null)
        gc.drawImage(m_ImageTop, m_iTitleIMGPos_X, m_iTitleIMGPos_Y, Graphics.HCENTER|Graphics.VCENTER);

    // The caller's font is saved and restored so the title font does not carry over into later
    // drawing.
    if (m_sTitle.length()>0){
	    Font f = gc.getFont();
        gc.setFont(Platform.FONT_MENU_TITLE);
        gc.setColor(m_iColorTitle);
        gc.drawString(m_sTitle, m_iTitlePos_X, m_iTitlePos_Y, Graphics.HCENTER|Graphics.TOP);
        gc.setFont(f);
    }

  }
  
  public void paint(Graphics gc){
        paintTitle(gc);

        paintBody(gc);
    }

public void repaint()
  {m_menuRepaint=true;}

  protected void paintBody(Graphics gc) {

	  // When something has changed since the last draw, the background and title are redrawn here
	  // too, so paintBody can also be called on its own.
	  if (m_menuRepaint) paintTitle(gc);
 
  if (m_Opciones != null) {

  int iTemp = 0; //altura de cada opcion
    iTemp += m_Font.getHeight();
    int nOpciones = m_Opciones.size();
    int posY;
    int posX = Platform.SCREEN_WIDTH_HALF;

    for (int i = 0; i < nOpciones; i++) {
    	// Rows step by the font height, and half a height is subtracted so row i's middle sits at
    	// m_BaseY + i * height; with height 12 and base 100, row 1 starts at 106.
    	posY=m_BaseY+i*iTemp-(m_Font.getHeight()>>1);
      	// The selected row goes through drawOption to get its arrows and the selected text colour;
      	// the other rows are plain centred text in m_ColorText.
      	if (i == m_OpcionActual) {
     		
      	drawOption(gc, i, posX, posY, m_ColorRectBrushSelected, m_ColorRectSelected, m_ColorTextSelected);

      	} else {
     		gc.setColor(m_ColorText);
	        Font f = gc.getFont();
    	    gc.setFont(m_Font);
     		gc.drawString((String)m_Opciones.elementAt(i),
     		                           posX, posY, Graphics.HCENTER | Graphics.TOP);
	        gc.setFont(f);
      	}
    }
   }

    //limpia el flag de tecla arriba
    if (m_bUp){ 
	   // The up and down flags last for only one paint; clearing them here lets the next frame
	   // tell whether a new move happened.
	   m_bUp=false;
    }
    //limpia el flag de tecla abajo
    if (m_bDown) {
	   m_bDown=false;
    }

   //clear paint invaliding;
   if(m_menuRepaint)m_menuRepaint=false;
  }

  public void drawOption(Graphics gc, int p_i, int p_Pos_x, int p_Pos_y,
                         int p_BrushColor, int p_PenColor, int p_TextColor) {

    // Half of this padded width places each arrow: with iLong 60, the left arrow's right edge is
    // at x - 30 and the right arrow's left edge is at x + 30.
    int iLong=m_Font.stringWidth





    ((String)m_Opciones.elementAt(p_i)+"  "); //los espacios dejan algo de margen para las flechas


    // The arrows are vertically centred on the row's middle, p_Pos_y plus half the font height,
    // because the text itself is drawn from its top.
    gc.drawImage(m_OptionImages[0], (p_Pos_x-(iLong>> 1) ), p_Pos_y+(m_Font.getHeight() >> 1), Graphics.RIGHT| Graphics.VCENTER);
    gc.drawImage(m_OptionImages[1], (p_Pos_x+(iLong>> 1) ), p_Pos_y+(m_Font.getHeight() >> 1), Graphics.LEFT| Graphics.VCENTER);

    gc.setColor(p_TextColor);
    Font f = gc.getFont();
    gc.setFont(m_Font);
    gc.drawString((String)m_Opciones.elementAt(p_i),
    			p_Pos_x, p_Pos_y, Graphics.HCENTER | Graphics.TOP);
    gc.setFont(f);





}

  //menor Y posible para las opciones
  protected int  getBaseY() {
    return m_BaseY;
  }

//menor X posible para las opciones
  protected int  getBaseX() {
    return m_BaseX;
  }

  //Este metodo se ejecuta cuando se pulsa la tecla de arriba
  protected void menuUp() {m_bUp=true;
  // At the first option a cyclic menu wraps to the last one (m_OpcionMaxima - 1); a non-cyclic one
  // stays put and leaves m_iGoingSense at 0.
  m_iGoingSense=0;
   if (getCurrentOption() == 0) {
      if (m_bCiclico){
        setCurrentOption(getMaxOption() - 1);
        m_iGoingSense=-1;
      }
    }
    else{
      setCurrentOption(getCurrentOption() - 1);//sube el valor
      m_iGoingSense=-1;
    }
}


  //Este metodo se ejecuta cuando se pulsa la tecla abajo
  protected void menuDown(){m_bDown=true;
  // Mirror of menuUp: from the last option a cyclic menu wraps to 0, otherwise the selection stays
  // and the direction stays 0.
  m_iGoingSense=0;
    //opcion actual es la ultima del menu?
    if (getCurrentOption() == getMaxOption() - 1) {
      if (m_bCiclico){ //menu ciclico?
        setCurrentOption(0);
        m_iGoingSense=1;
      }
    }
    else{
      setCurrentOption(getCurrentOption() + 1); //baja el valor
      m_iGoingSense=1;
    }
  }

//menu select
    protected void menuFire(CartoonRacer pLet){}
    /**
     * Empty hooks for subclasses. lastActions runs after each up or down move, menuFire on select,
     * and processOtherKeys when none of the three keys is active.
     */
    protected void lastActions(CartoonRacer pLet) {}
    protected void processOtherKeys(CartoonRacer pLet) {}
    protected void prevLastActions(CartoonRacer pLet) {}

    /**
     * Checks up before down before select and returns after the first match, so one call handles
     * at most one action even when several flags are set.
     */
    public void processKey(CartoonRacer pLet){


        //primer ejecutamos item del menu que no requiere nada mas
        if ( (KeyState.m_ACTION_MENU_UP
		|| KeyState.m_upPressed )  ) { //arriba
			menuUp();
			lastActions(pLet);
			return;
		}


          if ( (KeyState.m_ACTION_MENU_DOWN
		|| KeyState.m_downPressed )  ) { //BAJO
			menuDown();
			lastActions(pLet);
			return;
		}

    	if ( (KeyState.m_ACTION_MENU_SELECT
      			|| KeyState.m_firePressed ) ) {//intro
        	menuFire(pLet);
      		return;
    	}
    	processOtherKeys(pLet);

  	} //processKey

    public abstract void cmdAction(Command cmd, CartoonRacer pLet);

  /**
   * Empties the option Vector before dropping it and forgets the top image; a later insertOption
   * would create a new Vector.
   */
  public void destroy(){
  	if (m_Opciones!= null) {
    	m_Opciones.removeAllElements();
        m_Opciones = null;
  	}
	if (m_ImageTop!=null)
        m_ImageTop=null;

}

}

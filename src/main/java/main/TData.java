package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.m3g.Node;

/**
 * Static holder for game-wide constants, soft-key commands, resource keys and the shared display
 * and canvas; Init() must run before m_fRIDER_ATTR_FACTOR is read, since it stays null until then.
 */
public class TData{
	
	/**
	 * Stays null until SetCanvas is called; GetCanvas returns whatever was last set, null
	 * included.
	 */
	private static CartoonRacer m_Canvas=null;
	/**
	 * Stays null until SetDisplay is called; GetDisplay does not check for it.
	 */
	private static Display m_Display=null;
	
	/**********************************************************************************************************/
	/*							Colors Datas																	  */	
	/**********************************************************************************************************/
	public static final int KRgbBlack			=	0x000000;	
	public static final int KRgbWhite			=	0xffffff;
	public static final int KRgbBack			=	0x6a6a6a;
	
	public static final int KRgbRed				=	0xff0000;
	public static final int KRgbUserInHUD		=	0x00ff00;	
	public static final int KRgbAIInHUD			=	0xffff00;
	
	/**
	 * The bomb-chase HUD colour; KRgbBombChaseBlink is the second colour of the same element.
	 */
	public static final int KRgbBombChase			=0xFFFF00;
	public static final int KRgbBombChaseBlink		=0xFF0000;
	public static final int KRgbGear				=0xFFFFFF;
	public static final int KRgbGearRed				=0xFF0808;
	
	public static final int KRgbRocketInHUD         =	0xff0000;	
	public static final int KRgbOilInHUD            =	0xffffff;


    public static final int RACE_RGB    = 0x2f55b2;

	/**********************************************************************************************************/
	/*							General Game Data															  */
	/**********************************************************************************************************/
	
	public static Command quitCommand=null;
	public static Command cancelCommand=null;
	public static Command backCommand=null;
	public static Command exitraceCommand=null;
	public static Command selectCommand=null;
	public static Command okCommand=null;
	public static Command helpCommand=null;
	public static Command skipCommand=null;
	public static Command raceCommand=null;
	public static Command yesCommand=null;
	public static Command noCommand=null;
	public static Command pauseCommand=null;
	public static Command continueCommand=null;
	public static Command nextCharSetCommand=null;	
	public static Command emptyleftCommand=null;
	public static Command emptyrightCommand=null;
	public static Command uploadCommand=null;
	public static Command changeCommand=null;
	
	//Track Type
	public static final int TIME_TRIAL	= 0;
	/**
	 * Track types are small sequential ints starting at 0, so they can be used as indices into
	 * per-mode tables.
	 */
	public static final int RACE		= 1;
	public static final int WEAPONS		= 2;
	public static final int BOMB_CHASE	= 3;	
	
	// Limite de imagenes
	public static final int MAX_CORNERING_IMAGES		=				6;
	/**
	 * Float distance, scaled by FACTORT like other engine distances; with FACTORT at 1.0f the
	 * scaling changes nothing.
	 */
	public static final float DISTANCE_TO_CORNER_POINT	=				2.5f;
	
	//Maxima vueltas
	public static final int MAX_LAPS			=	3;

	//Multiplying factor for distances in the Engine
	public static final float FACTORT=1.0f;
	
	//Challenges Data
	public static final int	CHALLENGE_TIME_TRIAL	=	1000*165;

	/**
	 * Timeouts are in milliseconds, e.g. 1000*59 = 59000 ms and 1000*180 = 180000 ms (three
	 * minutes).
	 */
	public static final int	BOMB_CHASE_TIMEOUT1 	=	1000*59;
	public static final int	BOMB_CHASE_TIMEOUT2 	=	1000*90;
	public static final int	BOMB_CHASE_TIMEOUT3 	=	1000*180;
	
	public static final int	BOMB_CHASE_CHALLENGE_TIMEOUT =1000*90;

	//Maximo numero de Circuitos
	public static final int	MAX_CIRCUITS	=							3;
	
	//Numero Maximo de Camaras
	public static final int	MAX_CAMERAS		=							2;

	//Maximo Numero de Coches de Inteligencia artificial
	public static final int MAX_AI_CARS		=							3;
	/**
	 * One user car plus the AI cars, so 4 with MAX_AI_CARS = 3; the per-car arrays in TRaceInfo,
	 * TRaceTimes and TTimesRecordVector are sized by it.
	 */
	public static final int MAX_CARS		=							1 + MAX_AI_CARS;
	public static final int MAX_GEARS		=							6;
	
	//Nombre de imagen para las opciones de menu
	public static final String MENUOPTION_IMAGE_LEFT	=				"/hueso1.png";
	public static final String MENUOPTION_IMAGE_RIGHT=				"/hueso2.png";

    public static final String IMAGE_KITMAKER =            "/kitmaker.png";    
	/**********************************************************************************************************/
	/*							Meta Data																	  */
	/**********************************************************************************************************/
	//Identificadores de Nodos, Start And End por ejemplo
	public static final int META_START								=	0x329818AF;	
	public static final int META_END								=	0x2A96DD46;	
	
	//Identificadores de Cameras
	protected static final int CHASIS_FRONT_VIEW					=	0x3C063375;	
	public static final int ID_GRID_0								=	0x37B31780;	
	public static final int ID_GRID_1								=	0x2E392FEF;	
	public static final int ID_GRID_2								=	0x24BF485E;	
	public static final int ID_GRID_3								=	0x1B4560CD;	
	public static final int ID_MINIMO								=	0x09273142;	
	public static final int ID_MAXIMO								=	0x21BEC310;	

	public static final int ID_CAMERA_START_RACE_4					=	0x3B83877F;

	public static final int ID_CAMERA_START_RACE_2					=	0x01464A92;	
	
	public static final int ID__GBEZIERTRANSFORM					=	0x172CD916;	
	
	public static final int ID_META									=	0x23378402;

	public static final int ID_DUMMY_START_RACE						=	0x32FCA316;	
	
	public static final int ID_CAMERA_CHALLENGE  					=	0x3412F9B3;	

	public static final int ID_CAMERA_CHALLENGE_END					=	0x137D2ECB;	

	public static final int ID_GUYS_END								=	0x188F599D;

	public static final int GUYS_END_ANIM							=	0x159F6EC1;

	public static final int ID_CAMERA_RACE  					    =	0x118A28AC;	

	public static final int ID_CAMERA_REAR							=	0x17219443;
	
	//Identificadores de los diferentes nodos y trafos de transformación del coche
	//root
	public static final int RootNode					    		=	0x1922F406;
	// car
	public static final int car							    		=	0x2ECC436A;
	public static final int carTransform							= 	0x283CB645;

	// MainCar Trafos
	public static final int car_DynTransform						=   0x1D07F73C;
	public static final int car_YawTransform						=   0x2EEF4C66;
	public static final int car_RollTransform						=   0x15998DA5;

	// Secondary Cars Trafos
	public static final int carAI_01Transform						=   0x380D3D5E;
	/**
	 * The three AI transform IDs differ only in their last digit; each must still match its asset
	 * exactly.
	 */
	public static final int carAI_02Transform						=   0x380D3D5D;
	public static final int carAI_03Transform						=   0x380D3D5C;

	public static final int carAI_01_DynTransform					=   0x3E1252ED;
	public static final int carAI_02_DynTransform					=   0x129DD362;
	public static final int carAI_03_DynTransform					=   0x234DF9B1;

	public static final int GTrackGeometryT							=	0x3181C305;

	//Identificadores de los diferentes nodos y trafos de transformación del coche para el MENU
	public static final int ID_MUGGINS						=   0x3800384A;
	public static final int ID_FLICK						=   0x0783D807;
	public static final int ID_THUGS						=   0x26B5FEA9;
	public static final int ID_STITCHES						=   0x1448A0EE;
	public static final int ID_BACK_MUGGINS					=   0x0F24FDE1;
	public static final int ID_BACK_FLICK					=   0x1676F34E;
	public static final int ID_BACK_THUGS					=   0x2A70F3D8;
	public static final int ID_BACK_STITCHES				=   0x1FA658C7;
	public static final int ID_MESH_BACK_MUGGINS			=   0x15EA514E;
	public static final int ID_MESH_BACK_FLICK				=   0x3F6A358D;
	public static final int ID_MESH_BACK_THUGS				=   0x00521CB3;
	public static final int ID_MESH_BACK_STITCHES			=   0x3D4151C2;	

	//Identificadores de Ids de Objetos Background de SELECCION
	public static final int muggins_3d						=   0x3C358FD5;
	public static final int flick_3d						=   0x1D30C706;
	public static final int thugs_3d						=   0x3D4BF6BC;
	public static final int sttiches_3d						=   0x0BEFD293;
	
	//Identificadores de Animacion de Objetos INTRO
	public static final int SWERVE_INTRO_IDANIM				= 	0x1D28D9CF;

	public static final int RTZ_INTRO_TIME 					=	3160; //En MiliSegundos
	public static final int SWERVE_INTRO_TIME 				=	3160; //En MiliSegundos

	public static final int CAR_INTRO_ALL					=	0x11AF466A;
	
	public static final int HEAD1				  			=	0x22FF652A;
	public static final int HEAD2				  			=	0x1D96A01D;
	public static final int HEAD3				  			=	0x1E2CA564;
	public static final int HEAD4				  			=	0x213D5555;	
	
	/* Constantes utilizadas para las diferentes animaciones */
	public static final int TIME_INTRO_ANIM_1				=	3250;
	public static final int TIME_INTRO_ANIM_2				=	3250;
	public static final int TIME_INTRO_ANIM_3				=	3250;
	public static final int TIME_INTRO_ANIM_4				=	3250;
	public static final int TIME_INTRO_ANIM_5				=	1250;
	public static final int TIME_INTRO_ANIM_6				=	1250;
	public static final int TIME_INTRO_ANIM_VISLOGO			=	1250;
	public static final int TIME_INTRO_ANIM_7				=	1500;	
	/**
	 * Cumulative offsets from the intro start: FROM_0_TO_1 = 3250-100 = 3150, then 5200, 7500 and
	 * 9900 ms, all under TIME_INTRO_ANIM_TOTAL (10000).
	 */
	public static final int TIME_INTRO_FROM_0_TO_1			= 	TIME_INTRO_ANIM_1-100;
	public static final int TIME_INTRO_FROM_0_TO_2			= 	TIME_INTRO_FROM_0_TO_1+2050;
	public static final int TIME_INTRO_FROM_0_TO_3			= 	TIME_INTRO_FROM_0_TO_2+2300;
	public static final int TIME_INTRO_FROM_0_TO_4			= 	TIME_INTRO_FROM_0_TO_3+2400;	

	public static final int TIME_INTRO_ANIM_TOTAL			= 10000;

	public static final int TIMETOWAIT_INTRO_RTZ			=	0;
	public static final int TIMETOWAIT_INTRO_SWERVE			=	0;
	public static final int TIMETOWAIT_CARINTRO				=	0;	
	
	public static final int TIME_READY_TO_START				= 	3000;
	
	//Mediadas de stages
	public static final int TIME_LOADING_RACE				=	1500;
	public static final int TIME_START_ANIM_RACE			=	8500;

	//Colores de mierda
	public static final int TRgbRaceFloor		=		0x707070;
	
	/**
	 * The user's car is slot 0 of every per-car array; AI cars fill slots 1..MAX_AI_CARS.
	 */
	public static final int USER_CAR_INDEX = 0;
	
	/**********************************************************************************************************/
	/*							Identificadores de recursos de idiomas										  */
	/**********************************************************************************************************/
	
	//menus
    //options menus
	public static final String r_enable_sounds = "M0";	//"şAtivar som?"(menu)	
	public static final String r_main_menu = "M1";		//"menu principal"
	//main menu
	public static final String r_quick_race = "M2";		//"A Vertigem"
	public static final String r_challenge = "M3";		//"Desafios"
	public static final String r_sound = "M4";			//"Configuraçőes de Som"
	public static final String r_best_times = "M5";		//"Melhores Tempos"
	public static final String r_help = "M6";			//"Ajuda"
	public static final String r_credits = "M7";		//"Créditos"
	public static final String r_exit = "M8";			//"Salir"
	//secondary menu
	public static final String r_settings = "M9";		//"Opçőes"
	public static final String r_controls = "M10";		//"Controles" 
	public static final String r_about = "M11";			//"Sobre" 
	//bomb race quit (power up)
	public static final String r_qr_win_bomb = "M12";	//"Desafio de não perder comvocas. •timo esforço! Volte para tentar de novo"
	public static final String r_qr_lose_bomb = "M13";	//"Desafio para explodir a bomba em 3:00. •timo esforço! Volte para tentar de novo"
	//other menus
	public static final String r_select = "M14";		//"Selecionar"
	public static final String r_vibra = "M15";			//"Vibrar ao ser atingido" 
	public static final String r_backlight = "M16";		//"Iluminaçăo de fundo sempre acessa" 
	public static final String r_change = "M17";			//"Mudar"
	public static final String r_resume = "M18";		//"Voltar ao Jogo"
	public static final String r_time_trial = "M20";		//"Treino por Tempos"
	public static final String r_normal_race = "M21";	//"Corrida Normal"
	public static final String r_powerup_race = "M22"; 	//"A Gang"
	public static final String r_bomb_chase = "M23"; 	//"Corrida de Bombas"
	public static final String r_upload = "M24";		//"Enviar Pontuaçăo"
	public static final String r_exit_game = "M25";		//"Sair do Jogo"
	public static final String r_areyousureexit = "M26";//"Tem sua certeza?"	
	
	/* 
	 * r_bomb_chase_time1			áDuelo de velocidade de 2 minutos. Vocę está pronto?
	 * r_bomb_chase_time2			áDuelo de velocidade de 5 minutos. Vocę está pronto?
	 * r_bomb_chase_time3			áDuelo de velocidade de 2 minutos. Vocę está pronto?
	 * */	
	public static final String r_bomb_chase_time1 = "M27"; 
	public static final String r_bomb_chase_time2 = "M28"; 
	public static final String r_bomb_chase_time3 = "M29"; 

	//common menu options for all menus, edit with r_go ,r_back, etc (menu)
	//"Sim" 
	public static final String r_yes = "M31";
	//"Năo" 
	public static final String r_no = "M32";
	//"Ligado" (menu)
	public static final String r_on = "M33";
	//"Desligado" (menu)
	public static final String r_off = "M34";
	//"Desafios"
	public static final String r_challenges = "M35C";
	//"Ver Desafios"
	public static final String r_reset = "M35R";
	//"Continuar" 
	public static final String r_continue = "M42";
	//"Apagar" 
	public static final String r_delete = "M43";
	//"Pessoal" 
	public static final String r_personal = "M62";
	//"AVISO" 
	public static final String r_warning = "M65";
	//"Enviar Pontuaçăo"->r_enter_name
	public static final String r_enter_name = "M66";
	//"Nome" 
	public static final String r_name = "M67";
	//"Selecione o Circuito:¦" 
	public static final String r_circuit = "M70";
	//"Circuito 1" (menu challenge)
	public static final String r_circuit1 = "M71";
	//"Circuito 2" (menu challenge)
	public static final String r_circuit2 = "M72";
	//"Circuito 3" (menu challenge)
	public static final String r_circuit3 = "M73";
	//"IR" 
	public static final String r_go = "M74";
	//"Cancelar" 
	public static final String r_cancel = "M80";
	//"OK" 
	public static final String r_ok = "M82";
	//"Voltar" 
	public static final String r_back = "M83";
	//"PULAR" 
	public static final String r_skip = "M84";
	//"Mudar Idioma" 
	public static final String r_changecharset = "M85";
	//"PAUSA" 
	public static final String r_pause = "M86";
	//"Năo Disponível" 
	public static final String r_not_available = "M90";
	//"Inglęs" 
	public static final String r_charsetnametable_1 = "M100";
	//"Ius Latim"
	public static final String r_charsetnametable_2 = "M101";
	//"Russo" 
	public static final String r_charsetnametable_3 = "M102";
	//"Xinęs" 
	public static final String r_charsetnametable_4 = "M103";
	//"Uruzanbezo"
	public static final String r_charsetnametable_5 = "M104";
	//"Arabe" 
	public static final String r_charsetnametable_6 = "M105";
	// "Muggins Sark"
	public static final String r_racer1 = "M120"; 
	// "Flick"
	public static final String r_racer2 = "M121";
	// "Thugs"
	public static final String r_racer3 = "M122";
	// "Stitches"
	public static final String r_racer4 = "M123";
	// "WEEK YOUR BEST TIMES:"
	public static final String r_race_times = "M140";
	// "Interrogante"
	public static final String r_question = "M153";
	// "Web Site"
	public static final String r_web_rtz = "M160";
	// "Aceleraçăo Máxima"
	public static final String r_acceleration = "M165";
	// "Deriva Máxima"
	public static final String r_turn = "M166";
	// "Velocidade Máxima"
	public static final String r_top_speed = "M167";
	// "Extensăo"
	public static final String r_length = "M171";
	// "Voltas"
	public static final String r_laps = "M172";
	// "Melhor Tempo"
	public static final String r_best_time = "M173";
	// "Posiçăo"
	public static final String r_position = "M174";
	// "Corredor"
	public static final String r_racer = "M176";
	// "Tempo"
	public static final String r_time = "M177";
	// "km/h"
	public static final String r_kph = "M179";
	// "MARCHA"
	public static final String r_gear = "M180";
	// "TEMPO"
	public static final String r_total_race_time = "M181";
	// "VOLTA #"
	public static final String r_current_lap = "M182";
	// "POS."
	public static final String r_current_pos = "M183";
	// "ERRADO NA M."
	public static final String r_wrong_way = "M184";
	// "BOMBA!!"
	public static final String r_bomb = "M185";
	// "VIRE!"
	public static final String r_turn_around = "M186";
	// "Sair da Corrida?"
	public static final String r_exit_race = "M190";
	// "¶Tem certeza que quer apagar TODOS os recordes?¶Isso năo pode ser desfeito!"
	public static final String r_delete_records = "M191";
	// "Só Voltas"
	public static final String r_laps_only = "M192";
	// "CARREGANDO - Espere"
	public static final String r_loading = "M194";
	// "CARGA."
	public static final String r_wait = "M195";
	// "Conectando Banco de Dados"
	public static final String r_conecting = "M202";
	// "O Telefone năo consegue abrir a rede agora. Tente mais tarde."
	public static final String r_unableaccessnetwork = "M204";
	// "Continuar sem enviar"
	public static final String r_trylater = "M205";
	// "Sua pontuaçăo foi enviada. Veja! Você pode ser o #1 mundial."
	public static final String r_scoreuploaded = "M206";
	// "Pontos Altos"
	public static final String r_highscore = "M211";
	// r_reset_challenges
	public static final String r_reset_challenges = "MRstCh";	
	// r_play_again
	public static final String r_play_again = "MPlayA";	
	// r_credits_text
	public static final String r_credits_text = "M7t";
	// r_challenges_reset
	public static final String r_challenges_reset = "MChRstOk";
	// r_about_text
	public static final String r_about_text = "M11t";

	//help for vectorial controlers
	public static final String r_help_controls_text = "M6T";
	//extras
	public static final String r_howto_progress = "MExtras";

	//help for time trial
	public static final String r_help_time_trial = "M6Td";
	//help for normal race
	public static final String r_help_normal_race = "M6Tc";
	//help for gang race
	public static final String r_help_gang_race = "M6Tb";
	//help for bomb chase
	public static final String r_help_bomb_chase = "M6Ta";
	
	public static final String r_challenge_time_trial = "MTimeT";

	public static final String r_challenge_won_trial = "MWinT";
	
	public static final String r_challenge_won_race1 = "MWinR1";
	public static final String r_challenge_won_race2 = "MWinR2";

	public static final String r_challenge_won_gang1 = "MWinP1";
	public static final String r_challenge_won_gang2 = "MWinP2";
	
	public static final String r_challenge_won_bombchase = "MWinB";
	
	/**********************************************************************************************************/
	/*					      Nodos Referencia para Traza de bombas				  	   					  */
	/**********************************************************************************************************/

	public static Node m_TrazaBase1 = null;

	public static Node m_TrazaBase2 = null;

	public static Node m_TrazaBase3 = null;

	public static Node m_TrazaBase4 = null;
	/**********************************************************************************************************/
	/*								Identificadores de los modelos										  */
	/**********************************************************************************************************/

    public static final int CAMERA_SELECTION = 0x3def5d26;
    public static final int DEFAULT_ANIM = 0x0f1ba413;
    
    //IDs of the intro robot animations.
    public static final int INTRO_CAMERA_ANIM = 0x2face4fa;
    public static final int INTRO_HEAD_ANIM = 0x2180469b;
    public static final int INTRO_FADING_ANIM = 0x1fd3e75f;

    public static final int SPRITE_ARROWS_ANIM = 0x06aee5bd;
    public static final int SPRITE_ARROWS_LEFT_ANIM = 0x0206880a;
    public static final int SPRITE_ARROWS_RIGHT_ANIM = 0x0f16a960;
    public static final int SPRITE_ACELERATION_ANIM = 0x0bebadc5;
    public static final int SPRITE_CORNERING_ANIM = 0x378f9823;
    public static final int SPRITE_TOP_SPEED_ANIM = 0x1a373ebf;
    
    public static final int SCENE = 0x3905d5fc;
    public static final int FADING = 0x2d0e1a98;
    public static final int FADING_MESH = 0x1dd6f85a;
    
    //IDs of the controls sprite animations.
    public static final int ARROW_LEFT = 0x0504ed56;
    public static final int ARROW_RIGHT = 0x1a1f08cc;
    public static final int ALL_THE_SPRITES = 0x39751F01;
    public static final int ACELERATION = 0x07856d2b;
    public static final int TOP_SPEED = 0x199b924d;
    public static final int CORNERING = 0x3c4338e9;
    public static final int INTRO_FADING = 0x0b200df7;
    
	/**********************************************************************************************************/
	/*							   Nombres de ficheros y directorios										  */
	/**********************************************************************************************************/
	
	//Directorio utilizado para la pista
	public static final String m_sTRACK		= "track";
	
	//Directorio utilizado para los modelos para la prueba de selección
	public static final String m_sSELPILOT	= "/selection";
	
	// Directorio utilizado para el background	
	public static final String m_sBACKGROUND= "background";
	
	//Directorio utilizado para el Background de la Prueba de Seleccion de Piloto
	public static final String m_sBACKFORSELECT= "/backforselect";
	
	//Directorio utilizado para la Intro
	public static final String m_sINTRO= "/carintro";
	
	//Base de Nomnber de los Circuitos para la Carrera
	public static final String m_sBASERACE= "/circuito_base";
	
	
	//Ability
	public static final int PILOT_ABILITIES[][] = 
		{
			{3,3,2},{4,1,3},{1,3,4},{3,3,2}
		};
	
	public static final int MULFACTOR_DISTANCE = 100;
	
	//Ability AI	
	public static final int BAD_AI = 0;	
	public static final int NORMAL_AI = 1;
	public static final int GOOD_AI = 2;
	public static final int VERY_GOOD_AI = 3;

	public static final float BAD_AI_ABILITY_VALUE = 0.80f;
	public static final float NORMAL_AI_ABILITY_VALUE = 0.90f;
	public static final float GOOD_AI_ABILITY_VALUE = 1.00f;
	public static final float VERY_GOOD_AI_ABILITY_VALUE = 1.10f;
	
	
	/**
	 * Indexed by the AI levels BAD_AI..VERY_GOOD_AI (0..3), so it needs one entry per level.
	 */
	public static final float ABILITY[] =
	{
		BAD_AI_ABILITY_VALUE,
		NORMAL_AI_ABILITY_VALUE,
		GOOD_AI_ABILITY_VALUE,
		VERY_GOOD_AI_ABILITY_VALUE	
	};
	
	/**
	 * Also four entries per AI level; they run the opposite way to DECABILITY (0.25 down to 0.10
	 * against 0.10 up to 0.25).
	 */
	public static final float INCABILITY[] =
	{
		0.25f,
		0.20f,
		0.15f,
		0.10f
	};
	
	public static final float DECABILITY[] =
	{
		0.10f,
		0.15f,
		0.20f,
		0.25f
	};
	
	
	// Factor de las Properties of The Car AI
	public static final float m_fFACTOR_ACCEL[] = {0.75f,1.0f,1.20f,1.30f};	
	public static final float m_fFACTOR_TURN[]	= {0.85f,1.0f,1.15f,1.20f};	
	public static final float m_fFACTOR_SPEED[] = {0.90f,1.0f,1.10f,1.15f};	

	public static final int RACER_MUGGINS = 0;
	public static final int RACER_FLICK = 1;
	public static final int RACER_THUGS = 2;
	public static final int RACER_STITCHES = 3;
	
	// Trackriding Ability
	public static final int TRACKRIDERABILITY [][] = {	 
														{RACER_MUGGINS,RACER_FLICK,RACER_THUGS,RACER_STITCHES},
														{RACER_MUGGINS,RACER_THUGS,RACER_FLICK,RACER_STITCHES},
														{RACER_THUGS,RACER_FLICK,RACER_MUGGINS,RACER_STITCHES}
													};
	
	/**
	 * Ratings start at 1, not 0; Init subtracts 1 to index the factor tables, so a 0 rating would
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static final int BAD = 1;
	public static final int NORMAL  = 2;
	public static final int GOOD = 3;
	public static final int VERY_GOOD = 4;
		
	// Drivers Attributes
	//										Acceleration			Cornering					Top Speed
	public static final int m_iRIDER_ATTR	[][]		= 	{
																{ GOOD,  GOOD,  		NORMAL },			//Muggins
																{	    VERY_GOOD,  BAD,    	    GOOD},			//Flick
																{	     BAD,  GOOD, 	VERY_GOOD,},			//Thugs
																{  NORMAL,   	VERY_GOOD,  		NORMAL}				//Stitches
															};
	
	
	//Indexes for attributes
	public static final int INDEX_ACCELERATION = 0;	
	public static final int INDEX_CORNERING = 1;
	public static final int INDEX_TOP_SPEED = 2;
	
	/**
	 * Holds m_iRIDER_ATTR converted to multipliers; it stays null until Init runs.
	 */
	public static float[][] m_fRIDER_ATTR_FACTOR = null;
	
	// Todas las variables constantes utilizadas para la Corrida
	public static final float COLISION_DISTANCE_TO_AI = 0.08f;

	public static final int VIBRATE_TIME_FOR_BOMB 			= 2000;
	public static final int VIBRATE_TIME_FOR_AI_COLISION 	= 250;
	public static final int VIBRATE_TIME_FOR_TRACK_COLISION = 175;
	
	public static final float START_FADING_VALUE = 0.45f;
	
	public static Display GetDisplay()
	{
		return m_Display;
	}
	
	public static void SetDisplay(Display aDisplay)
	{
		m_Display = aDisplay;
	}
	
	public static CartoonRacer GetCanvas()
	{
		return m_Canvas;
	}
	
	public static void SetCanvas(CartoonRacer aCanvas)
	{
		m_Canvas = aCanvas;
	}
			
	/**
	 * Turns each racer's 1..4 rating into a multiplier. Example: Flick's acceleration is VERY_GOOD
	 * (4), which reads m_fFACTOR_ACCEL[3] = 1.30f. It can be called again; the array is allocated
	 * only once and then refilled.
	 */
	public static void Init()
	{			
		int iRacer = 0;
		
		if(m_fRIDER_ATTR_FACTOR == null)
		{
			m_fRIDER_ATTR_FACTOR = new float[4][3];
		}
		
		// The bounds 4 and 2 are fixed and have to match the dimensions of m_iRIDER_ATTR.
		for(; iRacer < 4; iRacer++)
		{
			for(int iAttr = 0; iAttr <= 2 ;iAttr ++)
			{
				float afAttrWork[] = null;
				switch(iAttr)
				{
					case INDEX_ACCELERATION:
						afAttrWork = m_fFACTOR_ACCEL;
						break;
							
					case INDEX_CORNERING:
						afAttrWork = m_fFACTOR_TURN;
						break;
						
					case INDEX_TOP_SPEED:
						afAttrWork = m_fFACTOR_SPEED;
						break;
						
					// This branch is never reached because iAttr only runs 0..2; if it were,
					// afAttrWork would be null and the lookup below would throw.
					default:
						break;
				}
			
				m_fRIDER_ATTR_FACTOR[iRacer][iAttr] = afAttrWork[m_iRIDER_ATTR[iRacer][iAttr]-1];
			}
		}
	}


}

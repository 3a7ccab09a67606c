/*
 * Draws every non-gameplay screen for the current Game.state and owns the fonts, labels and sound
 * those screens use. Per-screen layout lives in static fields that resetState zeroes and then
 * fills for the new state before calling loadStateImages. It must therefore run after each state
 * change and before that state's draw method. Each draw method repaints the 240x320 screen from
 * these fields, sharing drawFooter and drawScrollText. Fonts are picked by codes 0 to 3, from
 * small to extra large.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the screens shown by the Game Canvas for each game state
 */
public class GameView {
	/**
	 * Nine clip slots; the constructor fills slots 0, 5 and 6.
	 */
	private Callback sound;
	public CharFont fontSmall;
	public CharFont fontMedium;
	public CharFont fontLarge;
	public CharFont fontXLarge;
	public TextRenderer textRenderer;
	public Labels labels;
	
	/**
	 * When false, playSound does nothing, and the sound menu entry shows label 31 instead of 30.
	 */
	public static boolean soundOn;
	
	/**
	 * Splash frame counter, raised once per drawSplash call: 0 to 44 shows the two splash images,
	 * 45 to 90 the logo.
	 */
	public static int fadeTimer;
	/**
	 * Label indices for the soft-key captions and title; 0 means drawFooter draws no caption, and
	 * a right index of 6 draws helpIcon instead of text.
	 */
	public static int leftLabelIndex;
	public static int rightLabelIndex;
	public static int titleLabelIndex;
	public static int titleY;
	public static int shownCount;
	public static int panelY;
	public static int cursor;
	/**
	 * Inclusive range of label indices a menu cycles through: 18..24 gives the main menu seven
	 * entries, and 27..29 gives the pause menu three.
	 */
	public static int firstItem;
	public static int lastItem;
	public static int listY;			/* ypos of games list in menu.. and scores and rankings, can share */
	public static int rowSpacing;
	/**
	 * Offset from firstItem of the entry shown or highlighted; resetState sets it only for some
	 * states, so the others keep the previous value.
	 */
	public static int selectedRow;
	
	public static int panelWidth;
	public static int panelHeight;
	
	Game game;
	AnimData bank;
	Actor gob;
	Image backdrop;
	Image leftIcon;
	Image rightIcon;
	public Image splashLogo;
	public Image splashA;
	public Image splashB;
	public Image moreAboveIcon;
	public Image moreBelowIcon;
	public Image pageIcon;
	public Image hudIcon;
	public Image helpIcon;
	public Image introImage;
	Image textImage;
	public int mode;
	Image rowImage;
	
	/**
	 * Top-left position of the row image drawn by drawGameList.
	 */
	int gameX=25,gameY=100;
	
	public static int textHeight;
	public static int scrollLine;
	public static int textTop;
	/**
	 * Written at the end of drawScrollText and read at the start of the next call to derive
	 * scrollOffset.
	 */
	public static int lineCount;
	public static int visibleLines;
	
	public int panelLimit=225;
	public static int scrollOffset=0;
	public int scrollLength=0;
	public static int currentSound=-1;
	public static long soundStartTime=0L;
	
	public GameView(Game game) {
		this.game = game;
		// SoundManager stores a loop count of -1 as 0; the numeric keys select sound, font, label
		// and image data from Resources.
		sound = new SoundManager(game, 9);
		sound.loadClip(0, 4097, -1, 0);
		sound.loadClip(5, 4098, -1, 0);
		sound.loadClip(6, 4096, -1, 0);
		sound.setEnabled(true);
		fontSmall = CharFont.create(Resources.loadParts(1026));
		fontMedium = CharFont.create(Resources.loadParts(1027));
		fontLarge = CharFont.create(Resources.loadParts(1025));
		fontXLarge = CharFont.create(Resources.loadParts(1024));
		textRenderer = new TextRenderer(game);
		labels = new Labels(1045);
		splashLogo = Resources.getImage(1044);
		splashA = Resources.getImage(1032);
		splashB = Resources.getImage(1043);
		moreAboveIcon = Resources.getImage(1042);
		moreBelowIcon = Resources.getImage(1034);
		pageIcon = Resources.getImage(1030);
		hudIcon = Resources.getImage(1029);
		helpIcon = Resources.getImage(10240);
	}
	
	public void loadStateImages() {
		// Releasing the previous screen's images first means any state without a case below leaves
		// every image null.
		clearImages();
		switch(Game.state){
		case Game.IS_STATE_TITLE:			
			introImage = Resources.getImage(3083);
			break;
		case Game.IS_STATE_PLAY_INTRO:			
			textImage = Resources.getImage(1040);
			backdrop = Resources.getImage(8198);
			break;
		case Game.IS_STATE_GAME_LIST:
		case Game.IS_STATE_SOUND_PROMPT:
		case Game.IS_STATE_QUIT_PROMPT:
		case Game.IS_STATE_HIGH_SCORES:
		case Game.IS_STATE_RESET_PROMPT:
		case Game.IS_STATE_RESULT:
			backdrop = Resources.getImage(8198);
			break;		
		case Game.IS_STATE_PAUSE_MENU:						
			backdrop = Resources.getImage(8198);
			leftIcon = Resources.getImage(1038);
			rightIcon= Resources.getImage(1041);
			break;
		case Game.IS_STATE_MENU:						
			backdrop = Resources.getImage(8198);
			leftIcon = Resources.getImage(1038);
			rightIcon= Resources.getImage(1041);
			break;
		case Game.IS_STATE_HELP:	
			backdrop = Resources.getImage(8198);
			break;		
		case Game.IS_STATE_ABOUT:						
			backdrop = Resources.getImage(8198);
			break;		
		case Game.IS_STATE_EXIT_PROMPT:	
			backdrop = Resources.getImage(8198);
			break;		
		case Game.IS_STATE_PRIVACY:						
			backdrop = Resources.getImage(8198);
			break;		
		}
	}

	public void clearImages() {
		this.introImage = null;		
		// bank and gob are dropped as well, while rowImage and the splash images are kept.
		this.bank=null;
		this.gob=null;
		this.backdrop = null;
		this.leftIcon= null;
		this.rightIcon= null;
		this.textImage = null;
	}

	public void updateState() {
		switch (Game.state) {
		default:
			return;
		}
	}

	public void resetState() {
		// Layout fields are zeroed first so values from the previous state do not carry into the
		// new one; selectedRow, textTop and scrollOffset are set only by the cases that need them.
		leftLabelIndex = 0;
		rightLabelIndex = 0;
		titleLabelIndex = 0;
		titleY = 0;
		shownCount = 0;
		panelY = 0;
		cursor = 0;

		firstItem = 0;
		lastItem = 0;
		listY = 0;
		rowSpacing = 0;

		panelWidth = 0;
		panelHeight = 0;
		//scrolled text
		scrollLine = 0;
		// Any clip from the previous screen is stopped before the title case may queue clip 0.
		stopSound();
		switch (Game.state) {
		case Game.IS_STATE_TITLE:
			playSound(0);
			leftLabelIndex = 7;
			rightLabelIndex = 0;
			break;
		case Game.IS_STATE_PLAY_INTRO:
			leftLabelIndex = 12;
			rightLabelIndex = 0;
			mode=1;
			titleY = 50;
			panelY = 90;
			panelWidth = 200;
			panelHeight = 180;
			break;
		case Game.IS_STATE_TREADMILL_WON:
			leftLabelIndex = 8;
			rightLabelIndex = 11;
			break;
		case Game.IS_STATE_TREADMILL_LOST:
			leftLabelIndex = 8;
			rightLabelIndex = 11;
			break;
		case Game.IS_STATE_GAME_LIST:
			leftLabelIndex = 4;
			rightLabelIndex = 5;
			selectedRow = 0;
			firstItem = 0;
			lastItem = Game.gameCount;
			listY = 60;
			rowSpacing = 40;
			panelWidth = 200;
			panelHeight = 180;
			titleY = 200;
			break;
		case Game.IS_STATE_PAUSE_MENU:
			leftLabelIndex = 4;
			rightLabelIndex = 0;
			firstItem = 27;
			lastItem = 29;
			selectedRow = 0;
			listY = 255;
			rowSpacing = 35;
			scrollLine = 0;
			textTop=0;
			scrollOffset=0;
			break;
		case Game.IS_STATE_MENU:
			leftLabelIndex = 4;
			rightLabelIndex = 0;
			firstItem = 18;
			listY = 255;
			lastItem = 24;
			selectedRow = 0;
			rowSpacing = 35;
			scrollLine = 0;
			textTop=0;
			scrollOffset=0;
			break;
		case Game.IS_STATE_SOUND_PROMPT:
			leftLabelIndex = 13;
			rightLabelIndex = 14;
			titleLabelIndex = 0;
			titleY = 150;
			break;
		case Game.IS_STATE_HELP:
			leftLabelIndex = 0;
			rightLabelIndex = 5;
			titleLabelIndex = 19;
			titleY = 50;
			panelY = 90;
			panelWidth = 200;
			panelHeight = 180;
			break;
		case Game.IS_STATE_ABOUT:
			leftLabelIndex = 0;
			rightLabelIndex = 5;
			titleLabelIndex = 22;
			titleY = 50;
			panelY = 90;
			panelWidth = 200;
			panelHeight = 180;
			break;
		case Game.IS_STATE_EXIT_PROMPT:
			leftLabelIndex = 13;
			rightLabelIndex = 14;
			titleLabelIndex = 1;
			titleY = 150;
			break;
		case Game.IS_STATE_PRIVACY:
			leftLabelIndex = 0;
			rightLabelIndex = 5;
			titleLabelIndex = 23;
			titleY = 50;
			panelY = 90;
			panelWidth = 200;
			panelHeight = 180;
			break;
		case Game.IS_STATE_QUIT_PROMPT:
			leftLabelIndex = 13;
			rightLabelIndex = 14;
			titleLabelIndex = 3;
			titleY = 150;
			break;
		case Game.IS_STATE_HIGH_SCORES:
			leftLabelIndex = 9;
			rightLabelIndex = 5;
			titleLabelIndex = 21;
			titleY = 50;
			selectedRow = 0;
			break;
		case Game.IS_STATE_RESET_PROMPT:
			leftLabelIndex = 13;
			rightLabelIndex = 14;
			titleLabelIndex = 2;
			titleY = 150;
			selectedRow = 0;
			break;
		case Game.IS_STATE_RESULT:
			// Coming back to the scores shows only left caption 7; otherwise captions 8 and 5 are
			// shown.
			if(Game.returnToScores){
				leftLabelIndex = 7;
				rightLabelIndex = 0;
			}else{
				leftLabelIndex = 8;
				rightLabelIndex = 5;
			}
			break;
		}
		// Runs last so the images loaded match the state just configured.
		loadStateImages();
	}

	public void drawBackground(Graphics g) {
		g.setColor(0x000000);
		// Clears to black first so areas the backdrop does not cover show no stale pixels; anchor
		// 20 is Graphics.TOP|LEFT.
		GameCanvas.fillRect(g, 0, 0, 240, 320);
		g.drawImage(backdrop, 0, 0, 20);
	}
	
	public void drawFooter(Graphics g) {
		g.setColor(0x000000);
		// The left caption is anchored top-left at x 5 and the right one top-right (anchor 24) at
		// x 230, so both sit against the screen edges.
		if (leftLabelIndex != 0) {
			drawString(g, labels.getString(leftLabelIndex), 5, 300, 20,
					1);
		}
		if (rightLabelIndex != 0) {
			if(rightLabelIndex==6){
				g.drawImage(helpIcon, 230, 310,20);				
			}else
				drawString(g, labels.getString(rightLabelIndex), 230, 300, 24, 1);
		}
	}

	public void drawSplash(Graphics g) {
		// The counter is raised between the two checks, so the call that starts at 44 draws the
		// splash pair and then the logo over it.
		if (fadeTimer >= 0 && fadeTimer < 45) {
			g.setColor(8, 8, 8);
			GameCanvas.fillRect(g, 0, 0, 240, 320);
			g.drawImage(splashB, 20, 35, 20);
			g.drawImage(splashA, 20, 165, 20);
		}
		fadeTimer++;
		if (fadeTimer >= 45 && fadeTimer <= 90) {
			g.setColor(8, 8, 8);
			GameCanvas.fillRect(g, 0, 0, 240, 320);
			g.drawImage(splashLogo, 120 - (splashLogo.getWidth() / 20), 160
					- (splashLogo.getHeight() / 2), 17);

		}
		// At 90 the splash images are released and the game moves to the sound prompt, which
		// resetState configures before the counter is cleared.
		if (fadeTimer >= 90) {
			splashA = null;
			splashB = null;
			splashLogo = null;
			Game.state = Game.IS_STATE_SOUND_PROMPT;
			resetState();
			fadeTimer = 0;
		}
	}

	public void drawIntro(Graphics g) {
		g.drawImage(introImage, 0, 0, 20);
		drawFooter(g);
	}

	public void drawTextScreen(Graphics g) {
		drawBackground(g);
		// Only the yes/no prompts show a title here, in the large font centred at titleY.
		if (Game.state == Game.IS_STATE_SOUND_PROMPT || Game.state == Game.IS_STATE_QUIT_PROMPT || Game.state == Game.IS_STATE_EXIT_PROMPT || Game.state == Game.IS_STATE_RESET_PROMPT) {
			drawTextAt(g, labels.getString(titleLabelIndex), 240, 120,
					titleY, 17, 2);
		}
		switch (Game.state) {
		case Game.IS_STATE_PLAY_INTRO:
			g.drawImage(textImage, 120, 20, 17);
			g.setColor(0xFF0000);
			GameCanvas.drawBox(g, (240 - panelWidth) / 2, panelY + 40, panelHeight + 20,
					panelHeight - 50);

			// Label 35 is the intro text; help, about and privacy below use labels 32, 33 and 34.
			drawScrollText(g, 35, panelY + 50, panelWidth - 30, panelHeight - 90);
			break;
		case Game.IS_STATE_HELP:
			drawTextAt(g, labels.getString(titleLabelIndex), 240, 120,
					titleY, 17, 1);
			drawScrollText(g, 32, panelY, panelWidth, panelHeight);
			break;
		case Game.IS_STATE_ABOUT:
			drawTextAt(g, labels.getString(titleLabelIndex), 240, 120,
					titleY, 17, 1);
			drawScrollText(g, 33, panelY, panelWidth, panelHeight);
			break;
		case Game.IS_STATE_PRIVACY:
			drawTextAt(g, labels.getString(titleLabelIndex), 240, 120,
					titleY, 17, 1);
			drawScrollText(g, 34, panelY, panelWidth, panelHeight);
			break;
		
		}
		drawFooter(g);
	}
	public void drawMenu(Graphics g) {
		drawBackground(g);
		if(Game.state == Game.IS_STATE_MENU){
			// Only the entry at selectedRow is drawn, at listY, so the menu shows one item at a
			// time between the two arrow icons.
			for (int i = 0; i <= (lastItem - firstItem); i++) {
				if (i == selectedRow) {
					// Entry 20 is the sound toggle and gets label 30 or 31 appended to show
					// whether sound is on; the pause menu does the same for entry 28.
					if(firstItem+i==20){
						drawString(g, labels.getString(firstItem+i)+" "+labels.getString(soundOn?30:31), 120, listY,
								17, 1);
					}else{
						drawString(g, labels.getString(firstItem+i), 120, listY,
								17, 1);
					}
				}
			}
		}else if(Game.state == Game.IS_STATE_PAUSE_MENU){
			for (int i = 0; i <= (lastItem - firstItem); i++) {
				if (i == selectedRow) {
					if(firstItem+i==28){
						drawString(g, labels.getString(firstItem+i)+" "+labels.getString(soundOn?30:31), 120, listY,
								17, 1);
					}else{
						drawString(g, labels.getString(firstItem+i), 120, listY,
								17, 1);
					}
				}
			}
		}
		g.drawImage(leftIcon, 15, 250, 20);
		g.drawImage(rightIcon, 210, 250, 20);
		drawFooter(g);
	
	}

	public void drawGameList(Graphics g) {
		g.setColor(0xd3d3d3);
		GameCanvas.fillRect(g, 0, 0, game.getScreenWidth(), game.getScreenHeight());
		drawBackground(g);
		// Loaded once on first use and kept, since clearImages does not release it.
		if(rowImage==null)
			rowImage=Resources.getImage(1039);

		// With no games only the message is shown, and the box and text below are skipped.
		if(Game.gameCount<=0){
			drawString(g, "NO GAMES INCLUDED", 120, 160, 17, 0);
			return;
		}
		for(int i=0;i<Game.gameCount;i++){
			// game.mode sets how many row images are drawn: both below 2, only the lower one at 2,
			// none from 3 up.
			if(game.mode<2){
				g.drawImage(rowImage, gameX, gameY, 20);
			}
			if(game.mode<3){
				g.drawImage(rowImage, gameX, gameY+rowSpacing, 20);
			}
			// The selected game uses the medium font and the rest the small one, each rowSpacing
			// below the last, starting at listY.
			if(i==selectedRow){
				drawString(g, labels.getString(Game.gameLabels[i]), 120,listY+i*rowSpacing, 17, 1);
			}else{
				drawString(g, labels.getString(Game.gameLabels[i]), 120,listY+i*rowSpacing, 17, 0);
			}
		}
		
		g.setColor(0xFF0000);
		GameCanvas.drawBox(g, (240 - panelWidth) / 2, titleY-10, panelHeight + 20,	panelHeight - 100);
		drawScrollText(g, 36, titleY, panelWidth - 30, panelHeight - 90);
	}

	public void drawScores(Graphics g) {
		drawBackground(g);
		// One entry per high score, 45 pixels apart, with the game name 15 pixels above its score;
		// Game.gameLabels needs at least as many entries as highScores.
		for (int i = 0; i < Game.highScores.length; i++) {
			if(Game.highScores[i]==0){
				drawString(g, ""+Game.highScores[i], 120, 110 + i * 45, 17, 2);
			}else{
				drawString(g, ""+Game.highScores[i], 120, 110 + i * 45, 17, 2);
			}
			drawString(g, ""+labels.getString(Game.gameLabels[i]), 120, 95 + i * 45, 17, 2);
		}
		if(titleLabelIndex!=0){
			drawString(g, labels.getString(titleLabelIndex), 120, titleY, 17, 1);
		}
		drawFooter(g);
	}
	
	public void drawResults(Graphics g) {
		drawBackground(g);
		// currentGame is compared with state constants to choose which score to show; any other
		// value leaves only the background and footer.
		if(game.currentGame == Game.IS_STATE_PHOTO_SHOOT){
			drawString(g,"Photo Shoot", 120, 130, 17, 1);
			drawString(g,"Score : "+Game.photoShootScore, 120, 190, 17, 1);				
		}else if(game.currentGame == Game.IS_STATE_TREADMILL){
			drawString(g,"TreadMill", 120, 130, 17, 1);
			drawString(g,"Score : "+Game.treadmillScore, 120, 190, 17, 1);				
		}else if(game.currentGame == Game.IS_STATE_RAMP_WALK){
			drawString(g,"Ramp Walk", 120, 130, 17, 1);
			drawString(g,"Score : "+Game.rampWalkScore, 120, 190, 17, 1);				
		}
		drawFooter(g);
		
	}
	
	public void drawTextAt(Graphics g, String str, int maxw, int x, int y, int anchor, int font) {
		// Font codes outside 0 to 3 leave the renderer holding its previous text.
		switch (font) {
			case 0: textRenderer.setText(fontSmall,str,maxw);
				break;
			case 1: textRenderer.setText(fontMedium,str,maxw);
				break;
			case 2: textRenderer.setText(fontLarge,str,maxw);
				break;
			case 3: textRenderer.setText(fontXLarge,str,maxw);
				break;
		}
		// With anchor 17 (Graphics.HCENTER|TOP) the start x is moved left by half the measured
		// width: a 100-pixel line at x 120 starts at 70.
		textRenderer.draw(g, anchor == 17 ? x - textRenderer.getTextWidth() / 2 : x,y, anchor);

	}

	
	public void drawString(Graphics g, String str, int x, int y, int anchor, int font) {
		// Codes outside 0 to 3 draw nothing.
		switch (font) {
			case 0: fontSmall.drawTextAligned(g,str,x,y,anchor);
				break;
			case 1: fontMedium.drawTextAligned(g,str,x,y,anchor);
				break;
			case 2: fontLarge.drawTextAligned(g,str,x,y,anchor);
				break;
			case 3: fontXLarge.drawTextAligned(g,str,x,y,anchor);
				break;
		}
	}
	
	public void drawScrollText(Graphics g, int type, int y, int panelWidth, int panelHeight) {
		// type is a label index; its text is wrapped to panelWidth in the large font.
		textRenderer.setText(fontLarge, labels.getString(type), panelWidth );	
		// textTop is set only while the text is unscrolled; at any other scrollLine it keeps its
		// current value.
		if(scrollLine==0){
			textTop=y+5;
		}
		// Rounds the panel down to whole lines so the clip never shows a partial line: 180 high
		// with 16-pixel lines gives 11 lines, or 176 pixels.
		int h=panelHeight/textRenderer.getLineHeight()*textRenderer.getLineHeight();
		
		game.refresh();
		scrollLength=panelHeight;
		// scroll offset is proportional to how many lines have been scrolled past
		if(lineCount-visibleLines!=0){
			scrollOffset=(scrollLine*(scrollLength)/(lineCount-visibleLines));
		}
		// Clips to the text area while drawing, then restores the full screen so later drawing is
		// not cut off.
		g.setClip(0,y,240,h);
		textRenderer.draw(g, 120 - textRenderer.getTextWidth() / 2, textTop-3, 17);
		g.setClip(0,0,240,320);
		textHeight=textRenderer.getLineHeight()*textRenderer.getLineCount();
		lineCount=textRenderer.getLineCount();
		visibleLines=panelHeight/textRenderer.getLineHeight();
		// The arrows sit 20 pixels below the panel: down while lines remain past the visible
		// window, up once scrolled.
		if( lineCount>visibleLines+scrollLine){
			g.drawImage(moreBelowIcon, 110, y+panelHeight+20, 24);
		}
		if(scrollLine>0){
			g.drawImage(moreAboveIcon,130, y+panelHeight+20, 24);
		}
	}

	public void stopSound() {
		// stop clears both the playing and the queued clip.
		sound.stop(0);
		currentSound = -1;
	}

	/**
	 * stopSound first empties the pending slot so playClip's priority check cannot reject the new
	 * clip; the clip is only queued here and starts when the SoundManager's run is invoked.
	 */
	public void playSound(int index) {
		if (soundOn) {
			stopSound();
			sound.setEnabled(true);
			sound.playClip(0, index);
			soundStartTime = System.currentTimeMillis();
		}
	}
}

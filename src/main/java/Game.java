/*
 * Runs the game as one state machine on top of GameCanvas, where the static state field decides
 * what update, handleInput and paintScreen do. Each update reads the keys, lets GameView advance,
 * scrolls text, handles input for the current state, then either advances the running mini-game
 * object (SequenceScreen, RunScene or GameScreen) or asks for a repaint. Menu and list choices
 * move between states, calling view.resetState or view.clearImages, and each game start builds a
 * fresh game object. currentGame holds one of the game state values, so the pause menu, quit
 * prompt and result screen can resume, release or restart that game. syncProgress loads and saves
 * unlocked games, label codes and high scores through the canvas record helpers.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class Game extends GameCanvas 
{   
// Game state
    
    static final byte IS_STATE_SPLASH = 0;
    static final byte IS_STATE_TITLE = 1;
    static final byte IS_STATE_PLAY_INTRO = 2;
    static final byte IS_STATE_BLANK = 3;
    static final byte IS_STATE_RAMP_WALK = 4;
    static final byte IS_STATE_TREADMILL = 5;
    static final byte IS_STATE_TREADMILL_WON = 6;
    static final byte IS_STATE_TREADMILL_LOST = 7;

    static final byte IS_STATE_GAME_LIST = 8;
    static final byte IS_STATE_PAUSE_MENU = 9;
    static final byte IS_STATE_MENU = 10;
    static final byte IS_STATE_SOUND_PROMPT = 11;
    static final byte IS_STATE_HELP = 12;
    static final byte IS_STATE_ABOUT = 13;
    static final byte IS_STATE_EXIT_PROMPT = 14;
    static final byte IS_STATE_PRIVACY = 15;
    static final byte IS_STATE_QUIT_PROMPT = 16;
    static final byte IS_STATE_PHOTO_SHOOT = 17;
    static final byte IS_STATE_HIGH_SCORES = 18;
    static final byte IS_STATE_RESET_PROMPT = 19;
    static final byte IS_STATE_RESULT = 20;
    
    /**
     * Public and static, so there is one state for the whole program; it starts at the splash
     * screen.
     */
    public static int state = IS_STATE_SPLASH;   
    
    static GameView view;
    
    /**
     * Holds label codes 126, 127 and 128, which handleInput maps to the photo shoot, treadmill and
     * ramp walk games; syncProgress saves and loads the array.
     */
    public static int[] gameLabels;
    
    public static int gameCount;
        
    GameScreen gameScreen;
    RunScene runScene;
    
    public boolean pause = false; 
    
    public static boolean skipIntro = false;
    
    public static int keys;
    
    public long timeNow;
    public long tickCount;
    public long timeLast;
    
    /**
     * Counted up by updateClock; starting at 480 means the first reading is 8 minutes, 0 seconds
     * (480 / 60 = 8, 480 % 60 = 0).
     */
    public static long clockSeconds = 480L;
    
    public static int minutes;
    public static int seconds;
        
    public static int oMs;
    public static int oTurns;
    public static int oStage;
    public static int gameCounter = 35;
    public static int tutorialCounter = 185;
    
    public int ticks = 0;
    public int pendingTicks = 0;
    public boolean hasPending = false;
    public int curtainHeight = 480;
    public boolean pressedFlag = false;
    public boolean sceneDone = false;
    public boolean cleared = false;
    public byte mode = 3;
    
    int stage = 1;
    int currentGame;
    SequenceScreen sequenceScreen;
    
    int introX = 10;
    int introY = 135;
    int introW = 220;
    int introH = 135;
    
    /**
     * When true, select on the result screen goes to the high-score list instead of restarting the
     * game.
     */
    static boolean returnToScores;
    
    public static int unlockedGames;
    
    /**
     * Three scores, zeroed by the reset prompt and written by syncProgress after the unlocked
     * count and the labels.
     */
    public static int[] highScores = new int[3];
    
    public static int photoShootScore, treadmillScore, rampWalkScore;
    
    public Game(MIDlet aMidlet)
    {
        super(aMidlet);
    }
    
    /**
     * Every command reaches GameCanvas.onCommand after the local handling: 0 sets up the labels,
     * saved progress and view, 5 plays the sound of the title or the running game again, 3 saves
     * progress, and 1 and 2 do nothing here.
     */
    public void onCommand(int aCommand)
    {
        if (aCommand == 0)
        {
            // The array must exist before syncProgress(0), which writes saved label codes into it
            // when a record is found.
            gameCount = 3;
            gameLabels = new int[gameCount];
            syncProgress(0);
            int i = 0; 
            
            // Each pass fills three slots, so with gameCount 3 the loop runs once and writes 126,
            // 127, 128 over whatever was loaded.
            while (i < gameCount)
            {
                gameLabels[i++] = 126;
                gameLabels[i++] = 127;
                gameLabels[i++] = 128;
            }
            
            // view is created only here, and update, paintScreen and handleInput all use it, so
            // command 0 has to arrive before the first frame.
            view = new GameView(this);  
        }    
        else if (aCommand == 1 || aCommand == 2)
        {}
        else if (aCommand == 5)
        {
             // Sound ids match the ones used when a game starts: 6 for ramp walk and photo shoot,
             // 5 for the treadmill, 0 for the title.
             switch (state)
             {
                 case IS_STATE_TITLE:
                     view.playSound(0);
                     break;
                 case IS_STATE_RAMP_WALK:
                     view.playSound(6);
                     break;
                 case IS_STATE_TREADMILL:
                     view.playSound(5);
                     break;
                 case IS_STATE_PHOTO_SHOOT:
                     view.playSound(6);
                     break;
             }
        }
        else if (aCommand == 3)
            syncProgress(1);
        
        super.onCommand(aCommand);
    }
        
    public void update()
    {
        // Keys are cached in a static field once per frame, before input polling.
        keys = getKeys();        
        
        pollInput();
        view.updateState();
        
        // Holding key code 16 posts command 3, which onCommand answers by saving progress before
        // the superclass handles it.
        if (isKeyHeld((byte)16))
            postCommand(3);
        
        // In the menu, up or down only resets the text scroll to the top, since menu rows move
        // with left and right in handleInput.
        if (state == IS_STATE_MENU)
        {
            if (isDown())
            {
                GameView.scrollLine = 0;
                GameView.scrollOffset = 0;
            }
            else if (isUp())
            {
                GameView.scrollLine = 0;
                GameView.scrollOffset = 0;
            }
            else if (state != IS_STATE_MENU)
            {
                if (isDown())
                {
                    if (GameView.lineCount > GameView.visibleLines + GameView.scrollLine)
                    {
                        GameView.scrollLine++;
                        GameView.textTop -= view.textRenderer.getLineHeight();
                    }
                }
                else if (isUp() && GameView.scrollLine > 0)
                {
                    GameView.scrollLine--;
                    GameView.textTop += view.textRenderer.getLineHeight();
                }
            }
        }
        else
        {
            // Down scrolls one line while lines remain below the window: with lineCount 12 and
            // visibleLines 8, scrollLine 3 gives 12 > 11 so it moves to 4 and textTop rises by one
            // line height; at 4, 12 > 12 fails and scrolling stops.
            if (isDown() && state != IS_STATE_BLANK && state != IS_STATE_PAUSE_MENU)
            {
                if (GameView.lineCount > GameView.visibleLines + GameView.scrollLine)
                {
                    GameView.scrollLine++;                
                    GameView.textTop -= view.textRenderer.getLineHeight();
                }
            }
            else if (isUp() && state != IS_STATE_BLANK && state != IS_STATE_PAUSE_MENU && GameView.scrollLine > 0)
            {
                GameView.scrollLine--;
                GameView.textTop += view.textRenderer.getLineHeight();                
            }
        }

        // Input is handled after scrolling and before the game step, so a state change made here
        // decides which branch below runs this frame.
        handleInput();
        
        // Only the game object for the current state is stepped; any other state just requests a
        // repaint.
        if (state == IS_STATE_PHOTO_SHOOT)
            sequenceScreen.advancePhase();
        else if (state == IS_STATE_RAMP_WALK)
        {            
            gameScreen.update(frameDelta);
        }
        else if (state == IS_STATE_TREADMILL)
        {
            runScene.update();
        }
        else
            refresh();
    }
    
    /**
     * Fills the whole screen with light grey, then draws the current state's screen; prompt and
     * info screens share drawTextScreen, the running games add the footer only once their intro is
     * over, and the blank state shows only the grey.
     */
    public void paintScreen(Graphics aGraphics)
    {           
        aGraphics.setColor (0xD3D3D3);
        
        fillRect(aGraphics, 0, 0, getScreenWidth(), getScreenHeight());        
        
        switch (state)
        {
            case IS_STATE_SPLASH:
                view.drawSplash(aGraphics);
                break;
            case IS_STATE_TITLE:
                view.drawIntro(aGraphics);
                break;
            case IS_STATE_PLAY_INTRO:
            case IS_STATE_SOUND_PROMPT:
            case IS_STATE_HELP:
            case IS_STATE_ABOUT:
            case IS_STATE_EXIT_PROMPT:
            case IS_STATE_PRIVACY:
            case IS_STATE_QUIT_PROMPT:
            case IS_STATE_RESET_PROMPT:
                view.drawTextScreen(aGraphics);
                break;
            case IS_STATE_BLANK:
                break;
            case IS_STATE_RAMP_WALK:                
                gameScreen.paint(aGraphics);
                if (!gameScreen.intro)
                    view.drawFooter(aGraphics);
                break;
            case IS_STATE_TREADMILL:                
                runScene.paint(aGraphics);
                if (!runScene.introFlag)
                    view.drawFooter(aGraphics);
                break;
            case IS_STATE_TREADMILL_WON:                
                runScene.paintWon(aGraphics);
                view.drawFooter(aGraphics);
                break;
            case IS_STATE_TREADMILL_LOST:
                runScene.paintLost(aGraphics);
                view.drawFooter(aGraphics);
                break;
            case IS_STATE_GAME_LIST:
                view.drawGameList(aGraphics);
                view.drawFooter(aGraphics);
                break;
            case IS_STATE_PAUSE_MENU:
            case IS_STATE_MENU:
                view.drawMenu(aGraphics);
                break;
            case IS_STATE_PHOTO_SHOOT :                    
                sequenceScreen.paint(aGraphics);
                if (sequenceScreen != null && !sequenceScreen.intro)
                    view.drawFooter(aGraphics);
                break;
            case IS_STATE_HIGH_SCORES:
                view.drawScores(aGraphics);
                view.drawFooter(aGraphics);
                break;
            case IS_STATE_RESULT:
                view.drawResults(aGraphics);
                break;
        }        
    }
       
    /**
     * (timeNow - timeLast) / 500 is above 1 only when at least 1000 ms passed: 999 ms gives 1 and
     * no tick, 1000 ms gives 2 and one tick.
     */
    public void updateClock()
        {
            timeNow = System.currentTimeMillis();
            
            if (((timeNow - timeLast) / 500L) > 1L)
            {
                tickCount++;
                clockSeconds++;
                
                // timeLast is taken again after the tick, so any time past the full second is not
                // carried over.
                timeLast = System.currentTimeMillis();
            }
            
            // For example 485 seconds gives 8 minutes and 5 seconds.
            minutes = (byte) (clockSeconds / 60L);
            seconds = (short) (clockSeconds % 60L);
        }

    /**
     * Reads each action once into locals, then acts for the current state; most branches return
     * right after a state change so the new state gets no input until the next frame. Select is
     * the confirm or the fire key, and key 8 counts for both.
     */
    public void handleInput() 
    {  
        boolean lSelect = isConfirm() || isFire();
        boolean lBack = isBack();
        boolean lUp = isUp();
        boolean lDown = isDown();
        boolean lLeft = isLeft();
        boolean lRight = isRight();
        
        switch (state)
        {
        case IS_STATE_TITLE:
            if (lSelect)
            {
                // Leaving the title drops view.introImage, so the title picture is no longer held.
                state = IS_STATE_MENU;
                view.resetState();
                view.introImage = null;
                return;
            }
            break;
        case IS_STATE_PLAY_INTRO:
            if (lSelect)
            {
                state = IS_STATE_GAME_LIST;
                view.resetState();
                return;
            }
            break;
        // Ramp walk and photo shoot pass all input to their game object; the treadmill only checks
        // back here.
        case IS_STATE_RAMP_WALK:
            gameScreen.handleInput();
            return;
        case IS_STATE_TREADMILL:
                if (lBack)
                {
                    // Recording the treadmill lets the pause menu resume it and the quit prompt
                    // release it.
                    currentGame = IS_STATE_TREADMILL;                    
                    state = IS_STATE_PAUSE_MENU;
                    view.resetState();
                    refresh();
                    return;                
                }            
            break;
        case IS_STATE_GAME_LIST:
            // Up and down wrap over the first unlockedGames rows: with 2 unlocked, up from row 0
            // goes to row 1 and down from row 1 goes back to 0.
            if (lUp)
            {   
                if (GameView.selectedRow > 0)
                    GameView.selectedRow--;
                else
                    GameView.selectedRow = unlockedGames - 1;
            }
            else if (lDown)
            {
                if (GameView.selectedRow < unlockedGames - 1)
                    GameView.selectedRow++;
                else
                    GameView.selectedRow = 0;
            }
            else if (lSelect)
            {
                // An empty list or a row past the unlocked count starts nothing.
                if (gameCount <= 0)
                    break;
                
                if (GameView.selectedRow > unlockedGames - 1)
                    return;

                // Each label code clears the view's images, builds a new game object, starts it
                // and plays its sound.
                switch (gameLabels[GameView.selectedRow])
                {
                    case 126:
                        state = IS_STATE_PHOTO_SHOOT;
                        view.clearImages();
                        sequenceScreen = new SequenceScreen(this);
                        sequenceScreen.restart();
                        view.playSound(6);
                        break;
                    case 127:
                        view.clearImages();
                        state = IS_STATE_TREADMILL;
                        runScene = new RunScene(this);
                        runScene.start();
                        view.playSound(5);                        
                        break;
                    case 128:
                        state = IS_STATE_RAMP_WALK;
                        view.clearImages();
                        gameScreen = new GameScreen(this);
                        gameScreen.initGame();
                        view.playSound(6);
                        break;
                }
            }
            
            // This case always ends with a repaint and return, after select or back or no key.
            if (lBack)
            {
                state = IS_STATE_MENU;                
                view.resetState();
            }
            refresh();
            return;
        case IS_STATE_PAUSE_MENU:
            // Left and right wrap across rows 0 to lastItem - firstItem; select maps the row to 27
            // + row, so rows 0, 1, 2 become resume, sound toggle and quit prompt.
            if (lLeft)
            {   
                if (GameView.selectedRow > 0)
                    GameView.selectedRow--;
                else
                    GameView.selectedRow = GameView.lastItem - GameView.firstItem;
                return;
            }
            else if (lRight)
            {                    
                if (GameView.selectedRow < GameView.lastItem - GameView.firstItem)
                    GameView.selectedRow++;
                else
                    GameView.selectedRow = 0;
                return;                
            }
            else if (lSelect)
            {
                switch (GameView.selectedRow + 27)
                {
                    // Resume returns to the game named by currentGame, resets the footer label
                    // indexes to 0 and 6, clears currentGame and replays that game's sound only if
                    // sound is on.
                    case 27:
                        if (currentGame == IS_STATE_TREADMILL)
                        {
                            state = IS_STATE_TREADMILL;
                            GameView.leftLabelIndex = 0;
                            GameView.rightLabelIndex = 6;
                            currentGame = 0;                            
                            if (GameView.soundOn)
                                view.playSound(5);
                        }
                        else if (currentGame == IS_STATE_RAMP_WALK)
                        {
                            state = IS_STATE_RAMP_WALK;
                            GameView.leftLabelIndex = 0;
                            GameView.rightLabelIndex = 6;
                            currentGame = 0;                            
                            if (GameView.soundOn)
                                view.playSound(6);
                        }
                        else if (currentGame == IS_STATE_PHOTO_SHOOT)
                        {
                            state = IS_STATE_PHOTO_SHOOT;
                            currentGame = 0;
                            
                            if (GameView.soundOn)
                                view.playSound(6);
                            
                            GameView.leftLabelIndex = 0;
                            GameView.rightLabelIndex = 6;
                        }
                        break;
                    case 28:
                        GameView.soundOn = !GameView.soundOn;
                        break;
                    case 29:
                        state = IS_STATE_QUIT_PROMPT;
                        view.resetState();
                        break;
                }
                
                refresh();
                return;
            }
            break;
        case IS_STATE_MENU:
        {
            // Rows wrap as in the pause menu; adding 18 maps rows 0 to 6 to play intro, help,
            // sound toggle, high scores, about, privacy and exit prompt.
            if (lLeft)
            {
               if (GameView.selectedRow > 0)
                   GameView.selectedRow--;
               else 
                   GameView.selectedRow = GameView.lastItem - GameView.firstItem;
            }
            else if (lRight)
            {
               if (GameView.selectedRow < GameView.lastItem - GameView.firstItem)  
                   GameView.selectedRow++;            
               else 
                   GameView.selectedRow = 0;
            }
            else if (lSelect)
            {
                switch (GameView.selectedRow + 18)
                {
                    case 18:                        
                        state = IS_STATE_PLAY_INTRO;
                        view.resetState();
                        break;                       
                    case 19:                        
                        state = IS_STATE_HELP;
                        view.resetState();
                        break;                        
                    case 20:
                        GameView.soundOn = !GameView.soundOn;
                        break;
                    case 21:                        
                        state = IS_STATE_HIGH_SCORES;
                        view.resetState();
                        break;                        
                    case 22:                        
                        state = IS_STATE_ABOUT;
                        view.resetState();
                        break;
                    case 23:                        
                        state = IS_STATE_PRIVACY;
                        view.resetState();
                        break;  
                    case 24:                        
                        state = IS_STATE_EXIT_PROMPT;
                        view.resetState();
                        break;  
                }
            } 
        }
        // The menu case always ends here with a repaint, whether or not a key was pressed.
        refresh();
        return;
        // Select turns sound on and back turns it off; either way the title follows.
        case IS_STATE_SOUND_PROMPT:
            if (lSelect)
            {
                GameView.soundOn = true;
                state = IS_STATE_TITLE;
                view.resetState();
                return;
            }
            
            if (lBack)
            {
                GameView.soundOn = false;
                state = IS_STATE_TITLE;
                view.resetState();
                return;
            }               
            break;
        case IS_STATE_HELP: 
            if (lBack)
            {
                state = IS_STATE_MENU;
                view.resetState();
                return;
            }
            break;
        case IS_STATE_ABOUT: 
            if (lBack)
            {
                state = IS_STATE_MENU;
                view.resetState();
                return;
            }
            break;
        case IS_STATE_EXIT_PROMPT: 
            if (lSelect)
            {
                // Progress is saved here, and the posted command 3 makes onCommand save once more
                // before passing it on.
                syncProgress(1);
                postCommand(3);
                return;
            }
            
            if (lBack)
            {
                state = IS_STATE_MENU;
                view.resetState();
                return;
            }
            break;
        case IS_STATE_PRIVACY: 
            if (lBack)
            {
                state = IS_STATE_MENU;
                view.resetState();
                return;
            }
            break;
        case IS_STATE_QUIT_PROMPT:
            // Select drops the interrupted game's object, calling release first for the treadmill
            // and ramp walk, then returns to the menu.
            if (lSelect)
            {                        
                if (currentGame == IS_STATE_PHOTO_SHOOT)
                    sequenceScreen = null;
                else if (currentGame == IS_STATE_TREADMILL)
                {
                    runScene.release();
                    runScene = null;
                }
                else if (currentGame == IS_STATE_RAMP_WALK)
                {
                    gameScreen.release();
                    gameScreen = null;
                }
                
                state = IS_STATE_MENU;
                view.resetState();
                return;                
            }
            
            if (lBack)
            {
                // Back returns to the pause menu with footer label indexes 4 and 0.
                GameView.leftLabelIndex = 4;
                GameView.rightLabelIndex = 0;
                state = IS_STATE_PAUSE_MENU;
                view.resetState();
                return;                
            }
            break; 
        case IS_STATE_PHOTO_SHOOT:
            sequenceScreen.handleInput();
            return;
        case IS_STATE_HIGH_SCORES:
            // Select opens the reset prompt, back goes to the menu.
            if (lSelect)
            {
                state = IS_STATE_RESET_PROMPT;
                view.resetState();
            }
            
            if (lBack)
            {
                state = IS_STATE_MENU;
                view.resetState();
                return;            
            }
            break;
        case IS_STATE_RESET_PROMPT:
            if (lSelect)
            {
                // Select zeroes all three scores and saves them at once, then shows the emptied
                // list.
                for (int i = 0; i < highScores.length; i++)
                    highScores[i] = 0;
                
                syncProgress(1);
                state = IS_STATE_HIGH_SCORES;
                view.resetState();
            }
            
            if (lBack)
            {
                state = IS_STATE_MENU;
                view.resetState();
                return;            
            }
            break;
        case IS_STATE_RESULT:
            // With returnToScores set, only select acts, leading to the high-score list.
            if (returnToScores)
            {
                if (lSelect)
                {
                    resetGame();
                    state = IS_STATE_HIGH_SCORES;
                    view.resetState();
                    return;
                }
                break;
            }
            
            // Select restarts the game held in currentGame with a fresh object and clears
            // currentGame; back returns to the menu; both reset the play counters first.
            if (lSelect)
            {
                resetGame();
                
                switch (currentGame)
                {
                    case IS_STATE_RAMP_WALK:
                        state = IS_STATE_RAMP_WALK;
                        view.clearImages();
                        gameScreen = new GameScreen(this);
                        gameScreen.initGame();
                        view.playSound(6);
                        currentGame = 0;
                        break;
                    case IS_STATE_TREADMILL:
                        view.clearImages();
                        state = IS_STATE_TREADMILL;
                        runScene = new RunScene(this);
                        runScene.start();
                        view.playSound(5);
                        currentGame = 0;
                        break;
                    case IS_STATE_PHOTO_SHOOT:
                        state = IS_STATE_PHOTO_SHOOT;
                        view.clearImages();
                        sequenceScreen = new SequenceScreen(this);
                        sequenceScreen.restart();
                        view.playSound(6);
                        currentGame = 0;
                        break;
                }
                return;
            }
            
            if (lBack)
            {
                resetGame();
                state = IS_STATE_MENU;
                view.resetState();
                return;
            }
            break;
        }
    }
    
    /**
     * Clears the pause flag, drops the photo shoot object and pending ticks, and asks for a
     * repaint.
     */
    public void endGame()
    {
        pause = false;
        sequenceScreen = null;
        pendingTicks = 0;
        refresh();
    }
    
    /**
     * Also clears the tick counters and the pressed and cleared flags after endGame.
     */
    public void resetGame()
    {
        endGame();
        pendingTicks = 0;
        ticks = 0;
        pendingTicks = 0;
        hasPending = false;
        pressedFlag = false;
        cleared = false;
    }
    
    /**
     * Does nothing with its message.
     */
    public static void debug(String aMessage) {}
    
    public void refresh()
    {
        requestRepaint();
    }
    
    /**
     * Each key helper tests one or two canvas key codes through isKeyPressed; codes are shared, so
     * 8 counts as fire, fire key and confirm, 2 as left and left key, 5 as right and right key.
     */
    public boolean isCall()
    {
        return isKeyPressed((byte)10);
    }
    
    public boolean isLeftKey()
    {
        return isKeyPressed((byte)20) || isKeyPressed((byte)2);
    }
    
    public boolean isFireKey()
    {
        return isKeyPressed((byte)21) || isKeyPressed((byte)8);
    }
    
    public boolean isRightKey()
    {
        return isKeyPressed((byte)22) || isKeyPressed((byte)5);
    }
    
    public boolean isUp()
    {
        return isKeyPressed((byte)1);
    }
    
    public boolean isDown()
    {
        return isKeyPressed((byte)6);
    }
    
    public boolean isLeft()
    {
        return isKeyPressed((byte)2);
    }
    
    public boolean isRight()
    {
        return isKeyPressed((byte)5);
    }
    
    public boolean isConfirm()
    {
        return isKeyPressed((byte)27) || isKeyPressed((byte)8);
    }
    
    public boolean isBack()
    {
        return isKeyPressed((byte)29);
    }
    
    public boolean isFire()
    {
        return isKeyPressed((byte)8);
    }
    
    public boolean isLeftSoftKey()
    {
        return isKeyPressed((byte)4);
    }
    
    // 0 loads the saved progress and scores, 1 stores them
    public void syncProgress(int aMode)
    {
        // The record holds, in this order, unlockedGames, gameCount label codes and the three high
        // scores, so load and save must keep the same order. Without a record only unlockedGames
        // is set, to 1, and labels and scores keep their current values.
        if (aMode == 0)
        {
            recordIn = loadRecord(0);
            recordInPos = 0;
            
            if (recordIn != null)
            {
                unlockedGames = readRecordInt();
                
                int i = 0;
                while (i < gameCount)
                    gameLabels[i++] = readRecordInt();
                
                for (byte j = 0; j < highScores.length; j++)
                    highScores[j] = readRecordInt();
            }
            else
                unlockedGames = 1;
            
            // The input buffer is dropped once read.
            recordIn = null;
            return;
        }
        
        if (aMode == 1)
        {
            // A 256-byte output buffer is started fresh for the seven values written below, then
            // dropped after saveRecord.
            recordOut = new byte[256];
            recordOutPos = 0;
            writeRecordInt(unlockedGames);
            
            int i = 0;
            while (i < gameCount)
                writeRecordInt(gameLabels[i++]);
            
            for (byte j = 0; j < highScores.length; j++)
                writeRecordInt(highScores[j]);
            
            saveRecord(0, recordOut);
            recordOut = null;
        }
    }
}

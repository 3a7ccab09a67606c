/*
 * Runs a timed tapping game: target blocks animate at random positions, and a key press while a
 * block's frame lies between hitMin and hitMax scores a hit, while an early press or a block whose
 * spawn animation ends unanswered counts a miss. initGame must run first to load graphics and
 * reset counters; update advances animations, handleInput scores key presses and paint draws.
 * Three misses in a row or 100 hits end play: update then animates the end sprite, paint closes a
 * curtain and sets finished, and the next update releases resources, stores the score and switches
 * Game.state to the result screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameScreen{

    Game canvas; // Reference to the main Game class

    //------------------- ANIMATION DATA ---------------------
    public AnimData background; // Background
	public Actor[] backdrops;// Background Actors
    
    //------------------- IMAGES ----------------------
    //---------- Buttons ------------
    AnimData tiles;
    Actor[] blocks;
    Actor player;
    
    /**
     * Spawn position of each block, indexed like blocks and set by placeTarget.
     */
    int[] targetX;
    int[] targetY;
    
    //---------- POSITION VARIABLES -------- 
    int pointerOffsetX = 0,pointerOffsetY = 0;
    /**
     * pointerX and pointerY place the indicator; update only moves them once play has ended.
     */
    int pointerX , pointerY, restY, maxY;

	//---------- Game Control Variables -----------
	
	boolean gaugeDone;
	
    /**
     * Inclusive range of block frame indices that counts as a hit; with 7 and 9, pressing on frame
     * 8 hits, on frame 3 misses, and on frame 10 is ignored.
     */
    byte hitMin, hitMax;
    /**
     * Every hit sets this back to zero; reaching 3 ends play.
     */
    byte consecutiveMisses;
    short hits;
    short misses;
    
    /**
     * activeCount is the index of the last live block, so blocks 0 to activeCount are updated and
     * drawn; maxBlocks sizes blocks, targetX and targetY and caps activeCount at maxBlocks-1.
     */
    byte activeCount, maxBlocks,hitsPerLevel;
    
    // Half of the blocker width
    short halfWidth;
    
    Random random; // Random Number generator for general game logic
      
	
    // ======= POWER GAUGE =========
    
    
    //---------- Barriers -----------
    AnimData barImage;
    Actor indicator;
    Actor endSprite;
    AnimData overlayImage;
    Actor overlaySprite;
    
    /**
     * Points per clock second, applied in updateBestScore.
     */
    int scoreFactor;
    byte streak;

    int introMessageId;
    
    /**
     * update sets fading once the end sprite's animation finishes; paint then grows curtainHeight
     * by 10 per frame from top and bottom and sets finished at 160.
     */
    public boolean fading = false;
    public int curtainHeight = 0;
    
    public boolean finished;
    
    /**
     * While true, update does nothing, handleInput only waits for fire or confirm, and paint
     * overlays the instructions.
     */
    boolean intro;

    /**
     * Constructor<br>
     * Creates the Ramp Walk screen.
     */
    public GameScreen(Game game) {

        canvas = game;
    }

    /**
     * Called to initialize the game
     */
    public void initGame() {

        scoreFactor = 10;
        hitMin = 7;
        hitMax = 9;
        hits = 0;
        misses = 0;
        streak = 0;
        activeCount = 0;
        // With maxBlocks 1 the level-up test in handleInput is 0 < 0, so activeCount stays 0 and
        // only blocks[0] is used.
        maxBlocks = 1;
        hitsPerLevel = 10;

        targetX = new int[maxBlocks];
        targetY = new int[maxBlocks];
        
        consecutiveMisses = 0;
        
        random = new Random();
        
	    //---------------- Enemy Buttons --------------------
        
        tiles = Resources.loadAnimation(6145);

        tiles.setParts(Resources.loadParts(6149));
        
		blocks =new Actor[maxBlocks];
		
	    for(int index = 0; index < blocks.length; index++){
			
			blocks[index] = new Actor(tiles);
			
		}
	    
	    // Index 0 is the spawn animation that handleInput scores against and placeTarget restarts.
	    blocks[0].setIndex(0);
	    
        targetX[0] = 50;
        
        targetY[0] = 240;
        
        //----------------- Player Actor ------------------------
        
        player = new Actor(tiles);
                
        player.setIndex(2);
        
        //------------------ Half the blocker's width -------------------------
        
        halfWidth = (short) (tiles.getFrame(0).getWidth(0)/2);
        
		//---------------- Barriers and other UI elements --------------------
		
		barImage = Resources.loadAnimation(7168);

		barImage.setParts(Resources.loadParts(7169));
		
        endSprite = new Actor(barImage);
        
        endSprite.setIndex(15);
        
        indicator = new Actor(barImage);
        
        indicator.setIndex(0);
        
        pointerX = 120;
        
        pointerY = 160;
        
        maxY = 300;
        
        restY = pointerY;
        
        //---------------- Background Actor ----------------
        
        background = Resources.loadAnimation(6144);

        background.setParts(Resources.loadParts(6148));
        
        backdrops = new Actor[1];
        
		for(int i = 0; i <= 0; i++){
			
			backdrops[i] = new Actor(background);
			
			backdrops[i].setIndex(0);
			
		}

        intro = true;

        introMessageId = 119;

        GameView.leftLabelIndex = 0;
        
        GameView.rightLabelIndex = 6;

        // clockSeconds counts up during play and later becomes the score.
        Game.clockSeconds = 0;
    
	    canvas.timeLast = 0;
	    
        Game.minutes = 0;
        
        Game.seconds = 0;
        
        canvas.cleared = false; 
        
        GameView.scrollLine = 0;
    }
    
    /** 
	 * Call to release <code>Image</code> objects.  This method sets the field images to <code>null</code> to
	 * assist GC.
	 */
	public void release() {
	
	    // Counters go back to start values and the actors are dropped; afterwards update,
	    // handleInput and paint would dereference nulled fields, so initGame must run before any
	    // of them.
	    hitMin = 7;
	    hitMax = 9;
	    hits = 0;
	    misses = 0;
	    streak = 0;
	    activeCount = 0;
	    maxBlocks = 3;
	    hitsPerLevel = 10;
	    
	    consecutiveMisses = 0;
	    
	    tiles = null;
		
	    // The blocks array itself is kept; only its entries are cleared.
	    for(int index = 0; index < blocks.length; index++){
			
			blocks[index] = null;
			
		}
	    
        player = null;
	    
        targetX = null;
        
        targetY = null;
		
		barImage = null;

	    indicator = null;
	    endSprite = null;
	    
	    pointerX = 0;
	    pointerY = 0;
	    background = null;
	    backdrops = null;
	    maxY = 0; restY = 0;

        overlayImage = null;
        overlaySprite = null;
		
	}
	
    /**
     * Updates the position of the layers. 
     * Handles the game logic
     * @param elapsed Time since last call into this method
     */
    public void update(int elapsed) {
        
    	if(intro) return;

        gaugeDone = false;
        int gaugeIndex = 0;
        
        // Play continues only below 3 misses in a row and below 100 hits; handleInput and paint
        // choose their branch with the same two tests.
        if ((consecutiveMisses < 3) && (hits < 100)) {
            // Let the game update its own counter
            canvas.updateClock();

            // Fresh flags each call; a false result from advance is treated here as that block's
            // animation having finished.
            boolean[] genEnd = new boolean[maxBlocks];
            //-------------- Animate the Enemy Blocks --------------
            
            for(int i = 0; i < activeCount+1; i++) {
                
                genEnd[i] = blocks[i].advance(elapsed);

                // When the base block's animation ends it is always respawned, whether it was hit,
                // missed or left alone; placeTarget counts the last case as a miss.
                if(!genEnd[0]){

                    // If base arrow loops entire animation sequence
                    
                    placeTarget(0);
                    streak = 0;
                    
                }
                
                // Define when the next block appears
                else {
                    
                    // A later block respawns only after its own animation ends and the block
                    // before it meets one of the conditions below.
                    if (!genEnd[i]) {
						
                        int baseIndex;
                        
                        // The base block follows the last active block
                        if (i == 0) {
                            
                            baseIndex = activeCount;
                            
                        }
                        
                        else {
                            
                            baseIndex = i - 1;
                            
                        }
                        
                        // If base block about to touch player
                        if ((blocks[baseIndex].getIndex() == 0) && (blocks[baseIndex].getFrameIndex() > 4) && 
                        		(genEnd[baseIndex])) {
                                                          	
                            placeTarget(i);
                            
                        }
                        
                        //If a middle block touches the player also generate
                        else if((blocks[baseIndex].getIndex() != 0) && (genEnd[baseIndex])){
							
                        	placeTarget(i);
							
						}
						
                        // Also load if only one block on screen
                        else if (activeCount == 0) {
                            
                            placeTarget(i);
                            
                        }
                    }
                }
            }
            //------------------ Gauge Animation ----------------------
            
            boolean indexEnd = indicator.advance(elapsed);

            //------------------- Player Animation -------------------
            
            player.advance(elapsed);

            // ------------------ Blinking the player's eyes-------------------------
            
            if (consecutiveMisses == 0) {
            	
            	if((player.getIndex() != 3)){
            		
            		player.setIndex(4);
            		
            	}
            	
            }
            
            // ------------------ First miss, head icon animation -------------------------
            
            else if (consecutiveMisses == 1) {
            	
            	if((player.getIndex() != 5)){
            		
            		player.setIndex(5);
            		
            	}
            }
            
            // ------------------ Second miss, head icon animation -------------------------
            
            else if (consecutiveMisses == 2) {
            	
            	if((player.getIndex() != 6)){
            		
            		player.setIndex(6);
            		
            	}
            }
            
            // ------------------ Third miss, head icon animation -------------------------
            
            else if (consecutiveMisses == 3) {
            	
            	if((player.getIndex() != 7)){
            		
            		player.setIndex(7);
            		
            	}
            }
            
            //------------------ Gauge Logic ----------------------
            
            if (!indexEnd) {

                // When the gauge animation ends a new one is drawn at random: after indices 4 to
                // 11 it returns to 0, 1 or 2, otherwise any of 0 to 10, since nextInt(n) gives 0
                // to n-1.
                switch(indicator.getIndex()) {

                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:indicator.setIndex(random.nextInt(3));break;
                    default:indicator.setIndex(random.nextInt(11));break;

                }
            }

            // Kept each frame so the end-of-game branch can place the indicator from the last
            // gauge frame's offsets.
            pointerOffsetX = indicator.getFrame().offsetX;
            
            pointerOffsetY = indicator.getFrame().offsetY;
            
            //-------------- Animate the Background Actor --------------
 		
     	    for(int i = 0; i < backdrops.length; i++) {
     	    	
    	    	backdrops[i].advance(elapsed);
     	    	
     	    }
     	    
        }
        
        // IF GAME FINISHED
        
        else {
        	
            // Example: offsetY 5 and a frame height of 40 put the indicator at y 205; x is 120
            // plus offsetX plus half the frame width.
            pointerY = 160 + pointerOffsetY + indicator.getFrameHeight(0);
            
            pointerX = 120 + pointerOffsetX + indicator.getFrameWidth(0)/2;
            
            player.advance(elapsed);
            
            if (consecutiveMisses == 3) {
            	
            	if((player.getIndex() != 7)){
            		
            		player.setIndex(7);
            		
            	}
            }
            
            // paint sets finished when the curtain closes, so this exit runs on the update after
            // the closing frame.
            if(finished){
            	
                if((hits >= 100) || (consecutiveMisses >= 3)){
                	
                	Game.view.stopSound();
                	
                    if(hits >= 100){
                    	
                    	canvas.cleared = true;
                    	
                    }
                    // release comes first; updateBestScore only reads Game.clockSeconds and
                    // scoreFactor, which release leaves alone.
                    release();
                    updateBestScore();
                    canvas.currentGame = Game.IS_STATE_RAMP_WALK;
                    Game.state = Game.IS_STATE_RESULT;
                    Game.view.resetState();
                    canvas.refresh();
                    return;
                }
            }
            
            else{
            
	            if (hits >= 100) {
	            	
	            	if((endSprite.getIndex() != 14)){
	            		
	            		endSprite.setIndex(14);
	            		
	            	}
	            	
	            }
	            
	            else if (consecutiveMisses >= 3) {
	            	
	            	if((endSprite.getIndex() != 15)){
	            		
	            		endSprite.setIndex(15);
	            		
	            	}
	            }
	            
	            // gaugeDone stays true while the end sprite animates; once advance returns false,
	            // fading is set and stays set.
	            gaugeDone=endSprite.advance(elapsed);

	            if(!gaugeDone){
	            	
                    fading = true;
	            }
	    	}
        }
    }

    /** Handles the key events */
    public void handleInput() {
    
        // Frame indices are read before the intro check; blocks[1] is only read when a second
        // block is live.
        int frameNo1 = blocks[0].getFrameIndex(); // If only one, or if base block
        
        int frameNo2 = 0;
        
        if (activeCount > 0) {
        	
            frameNo2 = blocks[1].getFrameIndex(); // If another block exists
            
        }
        
        if (activeCount >= 2) {
        	
            blocks[2].getFrameIndex(); // If a third block exists
        }

        if(intro){

            if(canvas.isFireKey() || canvas.isConfirm()){

                intro = false;

                canvas.refresh();
            }

            return;
        }

        if ((consecutiveMisses < 3) && (hits < 100)) {
    		
            if (canvas.isBack()) {
                // Go back to menu
                GameView.leftLabelIndex = 4;

                GameView.rightLabelIndex = 0;

                canvas.currentGame = Game.IS_STATE_RAMP_WALK;

                Game.state = Game.IS_STATE_PAUSE_MENU;

                Game.view.resetState();

                canvas.refresh();
                return;
            }
                        
            //Handle base hit
            if (canvas.isFireKey() && (frameNo1 <= hitMax) && (blocks[0].getIndex() == 0)) {
				
			    //--------------- Hit Button ------------------
			    	
                if ((frameNo1 >= hitMin) && (frameNo1 <= hitMax)) {
                	
                    hits++;
                    
                    consecutiveMisses = 0;
                 
                    // Leaving index 0 stops placeTarget from counting this block as a miss when it
                    // respawns; index 2 shows a hit and index 1 a miss.
                    blocks[0].setIndex(2);
                    
                    // The first level-up comes at 10 hits; with the step then raised to 20 the
                    // next ones fall at 20, 40, 60 and 80, each adding a block that starts at
                    // index 3 while room remains.
                    if (hits % hitsPerLevel == 0) {
                        if (activeCount < maxBlocks-1) {
                            activeCount++;
                            hitsPerLevel = 20;
                            
                            blocks[activeCount].setIndex(3);
                        }
                    }
                }
                
			    //-------------- Miss button ----------------
			    	
                else {
                	
                    misses++;
                    
                    consecutiveMisses++;
                    
                    blocks[0].setIndex(1);
                    
                }
                
                canvas.refresh();
                
                return;
                
            } else if ((activeCount > 0)&&canvas.isRightKey()&&(frameNo2 <= hitMax)&&(blocks[1].getIndex() == 0)) {
                    
			    //--------------- Hit Button ------------------
			    	
                if ((frameNo2 >= hitMin) && (frameNo2 <= hitMax)) {
                	
                    hits++; consecutiveMisses = 0;
                    
                    blocks[1].setIndex(2);
                    
                }
                
			    //-------------- Miss button ----------------
                
                else {
                	
                    misses++; consecutiveMisses++;
                    
                    blocks[1].setIndex(1);
                    
                }
                canvas.refresh();
                
                return;
                
            }
        }
    }

    /** Resets the target button */
    public void placeTarget(int index) {

        int xDraw = 0;

        Game.debug("CANVAS_HEIGHT_CONSTANT: 320 CANVAS_WIDTH_CONSTANT: 240 CANVAS_WIDTH_CENTER: 120");
        
        // Example: halfWidth 15 gives x from 30 to 210 and y from 210 to 290, so blocks spawn in
        // the lower part of the 240 by 320 screen.
        int drawX = randomRange((2*halfWidth), 240 - 2 * halfWidth);
        
        int drawY = randomRange((2*halfWidth)+320-140, 320 - (2*halfWidth));

        // If spawn animation not over when button resets -> Miss
        if (blocks[index].getIndex() == 0) {
        	
            misses++;
            
            consecutiveMisses++;
            
        }

        // Reset button position and start spawn animation
        blocks[index].setIndex(0); targetX[index] = drawX; targetY[index] = drawY;
        
    }

    /** Call when game state is exiting or no longer active */
    public void updateBestScore(){
        // Example: 42 seconds at factor 10 scores 420; highScores slot 2 and syncProgress(1) are
        // only touched when the old best is beaten.
        Game.rampWalkScore = ((int)Game.clockSeconds) * scoreFactor;
        if(Game.rampWalkScore > Game.highScores[2]){
            Game.highScores[2] = Game.rampWalkScore;
            canvas.syncProgress(1);
        }
    }

    /** Gets a random integer within the specified range */
    public int randomRange(int start, int end) {

        // Inclusive at both ends: nextInt may be negative, so the remainder lies between -(span-1)
        // and span-1 and Math.abs folds it into 0 to span-1; for 1 to 3 the span is 3, the
        // remainder -2 to 2 and the result 1 to 3. A span of zero throws ArithmeticException.
        return Math.abs(random.nextInt() % (end + 1 - start)) + start;
    }
    
    public void paint(Graphics g) {

        //Draw the background
        g.setColor(0x000000);

        GameCanvas.fillRect(g,0,0,240,320);
        
        background.paintFrame(g,0,120,0,0);

        //Draw the Background Actor
        for(int i = 0; i < backdrops.length; i++) {

            backdrops[i].drawAt(g, 120,0,0);

        }
        
        // release sets indicator to null, hence the check.
        if(indicator != null){
        	
        	indicator.drawAt(g, pointerX, pointerY,0);
        	
        }

        //Player Actor
        player.drawAt(g, 0, 0 , 0);
        
        //Draw time information
        
        String timeStr = (Game.minutes < 10 ? " : 0" : " :  ") + Game.minutes + (Game.seconds < 10 ? ":0" : ":") + Game.seconds;
        
        Game.view.drawTextAt(g,timeStr,240,190,12,20,2);
        
        if ((consecutiveMisses < 3) && (hits < 100)) {

            //Draw the active blocks
            for(int i = 0; i < activeCount+1; i++) {

                blocks[i].drawAt(g, targetX[i], targetY[i], 0);

            }
        }

        else {

            g.setColor(0xFF0000);

            // The indicator turns to 12 on a loss and 16 on a win; being set here in paint, the
            // change shows from the next frame.
            if (consecutiveMisses >= 3) {

                indicator.setIndex(12);

            }

            else if (hits >= 100) {

                indicator.setIndex(16);

            }

            endSprite.drawAt(g, 120, 160, 0);

            player.drawAt(g, 0, 0, 0);

            if(fading){

                // Close the screen from the top and bottom
                if(curtainHeight < 160) {

                    curtainHeight += 10;
                }

                g.setColor(0x000000);

                GameCanvas.fillRect(g,0,0,240,curtainHeight);

                GameCanvas.fillRect(g,0,320-curtainHeight,240,curtainHeight);

                // Grey edge lines are drawn only while the bars have not overlapped.
                if(curtainHeight <= 320-curtainHeight) {

                    g.setColor(128,128,128);

                    GameCanvas.drawLine(g,0,curtainHeight,240,curtainHeight);

                    GameCanvas.drawLine(g,0,320-curtainHeight,240,320-curtainHeight);
                }

                if(curtainHeight >= 160) {

                    finished = true;
                }
            }
        }

        // The intro box is drawn last so it covers the game behind it.
        if(intro){

            // Render game frame
            g.setColor(0x000000);

            GameCanvas.fillRect(g,canvas.introX-2,canvas.introY-2,canvas.introW+4,canvas.introH+4);

            g.setColor(0x808080);

            GameCanvas.fillRect(g,canvas.introX,canvas.introY,canvas.introW,canvas.introH);

            // How-to text
            Game.view.drawScrollText(g, introMessageId,canvas.introY+10,165,canvas.introH-20);

            Game.view.drawTextAt(g,"Press 5/Ok",100,120,300,17,1);
        }
    }
    
}

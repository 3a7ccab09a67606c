/*
 * Runs a repeat-the-sequence game with three keys mapped to values 1 to 3: each round appends one
 * value to the previous round's sequence, shows it value by value, then lets the player repeat it.
 * advancePhase steps the animations and phases 1 (build) and 2 (show); handleInput checks answers
 * in phase 3; paint both draws and, after each answer, advances the round, opens the curtain, and
 * in phases 4 (20 rounds) and 5 (a failure) hands the score to the result screen. The animation
 * flags waiting and cueBusy, set in advancePhase, gate both input and progress.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class SequenceScreen{

    Game canvas; // Reference to the main Game class

    //---------- Game Control Variables ----------- 

    public static Random random;

    public static byte initialLength = 4;

    /**
     * timeLimit 210 is the answer allowance; timeLeft drops by one per active handleInput call in
     * phase 3 and is shown divided by 10, so 210 reads as 21.
     */
    int timeLimit, timeLeft;

    int rewardStart;

    public int pointsPerRound;

    /**
     * sequence holds the current round; pattern keeps the previous round so the next one extends
     * it instead of drawing anew.
     */
    byte[] sequence;

    byte[] pattern;

    byte lastChoice = 0;

    int roundsCleared;

    public static byte sequenceLength;

    public static byte phase;

    /**
     * step indexes sequence while showing and answering; -1 marks a timed-out or failed answer.
     */
    byte step;

    byte tries;

    byte rounds;

    int slideX;

    /**
     * matched and failed hold the last answer until paint consumes it; waiting and cueBusy are
     * true while the prompt and button animations still run; advancing lets paint leave for the
     * result screen in phases 4 and 5; showReward runs the unlock banner.
     */
    boolean matched, failed, showReward, waiting, cueBusy, advancing;

    boolean intro;

    int introMessageId;

    //------------------- IMAGES ----------------------

    public AnimData stageImage;

    public AnimData backdropImage;

    public Actor promptSprite;

    public Actor buttonSprite;

    public Actor statusSprite;

    /**
     * Constructor<br>
     * Creates the Photo Shoot screen.
     */
    public SequenceScreen(Game game) {

        canvas = game;

        random = new Random();

        lastChoice = 0;

        roundsCleared = 0;

        pointsPerRound = 100;

        timeLimit = 210;

        timeLeft = timeLimit;

        slideX = 320;

        phase = 1;

        sequenceLength = initialLength;

        // pattern starts one shorter than initialLength; phase 1 appends the fourth value, so the
        // first round shows 4.
        pattern = new byte[sequenceLength - 1];

        for (int i = 0; i < pattern.length; i++) {
            if (i != 0) {
                lastChoice = (byte) (randomRange(1, 3));
                // No two neighbours repeat: a draw equal to the previous value is replaced by
                // (value + 0 or 1) % 3 + 1, always one of the other two; previous 2 with a draw of
                // 2 gives 3 for 0 and 1 for 1.
                pattern[i] = (byte) (pattern[i - 1] == lastChoice ? (lastChoice + randomRange(0, 1)) % 3 + 1 : lastChoice);
            } else {
                pattern[i] = (byte) randomRange(1,3);
            }
        }

        step = 0;

        tries = 0; rounds = 0;matched = false;failed = false;

        timeLeft = timeLimit;

        //---------------- Prompt Actor --------------------

        stageImage = Resources.loadAnimation(6146);

        stageImage.setParts(Resources.loadParts(6150));

        promptSprite = new Actor(stageImage);
 
        promptSprite.setIndex(21);
         
         //--------------- Button Actor ------------------------
         
        buttonSprite = new Actor(stageImage);

        buttonSprite.setIndex(20);
                
        //---------------- Background Actor ----------------
        
        backdropImage = Resources.loadAnimation(6147);

        backdropImage.setParts(Resources.loadParts(6151));

        //--------------- Points Actor ------------------------
      
       statusSprite = new Actor(backdropImage);

       statusSprite.setIndex(2);

       waiting = true;

       cueBusy = false;

       advancing = false;

        intro = true;

        introMessageId = 118;

        GameView.leftLabelIndex = 0;
        
        GameView.rightLabelIndex = 6;

        canvas.cleared = false; 
        
        GameView.scrollLine = 0;
    }
    
	//========================== Game logic methods =================
	
	//------------- Returns the random integer for the prompt ------------	
	public int randomRange(int start,int end){
		
		return Math.abs(random.nextInt() %( end + 1 - start)) + start;
	}
	
    
    public void handleInput() {

        if (intro) {

            // Allow the player to exit intro state
            if (canvas.isFireKey() || canvas.isConfirm()) {

                intro = false;

                canvas.refresh();
            }

            return;
        }

        if (canvas.isBack()) {
            // Go back to menu
            GameView.leftLabelIndex = 4;

            GameView.rightLabelIndex = 0;

            Game.state = Game.IS_STATE_PAUSE_MENU;

            canvas.currentGame = Game.IS_STATE_PHOTO_SHOOT;

            Game.view.resetState();

            return;
        }
        
	    //--------------- Input only if phase is active, not making changes to the state,
	    //--------------- not at action end ----------------------------------------------- 
        	
        if (!waiting && !((cueBusy)&&(buttonSprite.getIndex()!=20))) {
        	
        	if ((SequenceScreen.phase == 3)&&(!failed)&&(!matched)) {
        		
                // Count down the answer time
                if(timeLeft > 0){
                	
                    timeLeft--;
                }
                
                else{
                    // Running out of time fails the round like a wrong key; step -1 skips the key
                    // checks below.
                    step = - 1;
                    failed = true;
                    buttonSprite.setIndex(20);
                    promptSprite.setIndex(14);
                    statusSprite.setIndex(2);
                }
                
            	if(step != -1){
		    		
            		//----------------- Left key -------------------------
            		
	            	if (canvas.isLeftKey()) {
	            		
	                    if(sequence[step] == 1){
	
	    	       	    	matched = true;
	    	                buttonSprite.setIndex(0);
	    	                promptSprite.setIndex(10);
	    	                statusSprite.setIndex(0);
		                    
	                    	timeLeft = timeLimit;
	                    }
	                    
	                    else{
	                        
	                    	failed=true;
	    	                buttonSprite.setIndex(20);
	    	                promptSprite.setIndex(14);
	    	                statusSprite.setIndex(2);
                            timeLeft = 0;
	                   }
		    		}
	            	
		    		//----------------- Center key --------------------------
	            		
		    		else if (canvas.isFireKey()) {
	            		
		                if(sequence[step] == 2){
		                    
		                	matched = true;
		    	            buttonSprite.setIndex(1);
		    	            promptSprite.setIndex(11);
		    	            statusSprite.setIndex(1);
		                	timeLeft = timeLimit;
		                }
		                
		                else{
		                	failed=true;
		    	            buttonSprite.setIndex(20);
		    	            promptSprite.setIndex(15);
		    	            statusSprite.setIndex(2);
                            timeLeft = 0;
		                }
		    		}
		    		
		    		//----------------- Right key ------------------------
		    		
		    		else if(canvas.isRightKey()){
		                
		                if(sequence[step] == 3){
		                
		                	matched = true;
		    	            buttonSprite.setIndex(2);
		    	            promptSprite.setIndex(12);
		    	            statusSprite.setIndex(0);
		                	timeLeft = timeLimit;
		                }else{
		                	failed=true;
		    	            buttonSprite.setIndex(20);
		    	            promptSprite.setIndex(16);
		    	            statusSprite.setIndex(2);
                            timeLeft = 0;
		                }
		    		}
	                // With no answer key pressed, a non-idle button goes back to idle.
	                if((!matched)&&(!failed)){
	        	        if (buttonSprite.getIndex() != 20) {
	        	            buttonSprite.setIndex(20);
	        	            statusSprite.setIndex(2);
	        	        }
	                }
            	}
        	}
        	
            // refresh runs for any input while play is open, not only in phase 3.
            canvas.refresh();      
        }
    }

    /** Call to restart game */
    public void restart() {

        
        // Puts everything back to the constructor's state except intro and introMessageId, with a
        // fresh random pattern, so a replay starts at the 4-value round without the intro.
        phase = 1;

        sequenceLength = initialLength;

        pattern = new byte[sequenceLength - 1];

        for (int i = 0; i < pattern.length; i++) {
            if (i != 0) {
                lastChoice = (byte) (randomRange(1, 3));
                pattern[i] = (byte) ((pattern[i - 1] == lastChoice) ? (lastChoice + randomRange(0, 1)) % 3 + 1 : lastChoice);
            } else {
                pattern[i] = (byte) randomRange(1, 3);
            }
        }
        step = 0;

        tries = 0;rounds = 0;
        
        matched = false;failed = false;

        promptSprite.setIndex(21);
	    buttonSprite.setIndex(20);
	    statusSprite.setIndex(2);

        waiting = true;

        cueBusy = false;

        timeLeft = timeLimit;

        advancing = false;

        roundsCleared = 0;

        slideX = 320;

        pointsPerRound = 100;
    } 

    /** Advances the animations and the sequence during each phase */
    public void advancePhase() {

    	if(intro) return;

        if(showReward){
            // The clock only runs while the unlock banner shows, which paint times in whole
            // seconds.
            canvas.updateClock();
        }

    	// Nothing advances while paint is still opening the curtain, 10 pixels per frame.
    	if(canvas.curtainHeight > 0) return;

        // These results are kept for handleInput and paint as well.
        waiting = promptSprite.advance(Game.frameDelta);

        cueBusy = buttonSprite.advance(Game.frameDelta);

        statusSprite.advance(Game.frameDelta);

        // Don't proceed unless the last sequence prompt has ended
        if(waiting || ((cueBusy)&&(buttonSprite.getIndex()!=20))){

            return;
        }
        //------------------ Logic for each phase of game --------------

        switch (phase) {

            //------- Prepare the new sequence, make sure nothing repeats ----

            case 1:{

                // Copies the previous round, appends one new non-repeating value and saves the
                // whole list as pattern for the next round; pattern 1,3,2 with a draw of 2 becomes
                // 1,3,2 followed by 3 or 1.
                sequence = null; sequence = new byte[sequenceLength];

                System.out.println("sequence length: " + sequence.length);

                for (int i = 0; i < pattern.length; i++) {

                    sequence[i] = pattern[i];

                    System.out.println("sequence: " + sequence[i]);
                }

                lastChoice = (byte)(randomRange(1, 3));

                sequence[sequenceLength - 1] = (byte)((sequence[sequenceLength - 2] == lastChoice) ? (lastChoice + randomRange(0, 1)) % 3 + 1 : lastChoice);

                System.out.println("sequence: " + sequence[sequenceLength -1]);

                pattern = null;pattern = new byte[sequenceLength];

                for (int i = 0; i < pattern.length; i++) {

                    pattern[i] = sequence[i];
                }

                step = 0;tries = 0;phase = 2; break;
            }

             //-------------Display sequence --------------
            
            case 2:{
                // After every value has been shown, prompt 9 marks the answer phase and step
                // restarts at 0.
                if(step == sequenceLength) {

                    step = 0;phase = 3;promptSprite.setIndex(9); break;
                }
                // Values 1, 2 and 3 map to prompt indices 5, 6 and 7; the next call returns early
                // until that animation ends, so each value gets one full animation.
                if(!waiting){
                	
					//---------- Display keys --------------

                	promptSprite.setIndex(5 + sequence[step] - 1);
                    
                    step++;
                }
            }
         
       }
    }

    public void updateBestScore(){
        if(Game.photoShootScore > Game.highScores[0]){
            Game.highScores[0] = Game.photoShootScore;
            canvas.syncProgress(1);
        }
    }

    public void paint(Graphics g) {

        //Draw the background
        g.setColor(0x000000);

        GameCanvas.fillRect(g,0,0,240,320);

        g.setColor(192,30,102);

        GameCanvas.fillRect(g,0,0,240,150);

        g.setColor(107,121,160);

        GameCanvas.fillRect(g,0,150,240,170);

        backdropImage.getFrame(0).drawAt(g, 120, 0, 0);

        buttonSprite.drawAt(g, 110, 180, 0);
        
        stageImage.getFrame(3).drawAt(g, 120,320-stageImage.getFrame(3).getHeight(0), 0);

        promptSprite.drawAt(g, 120,320-stageImage.getFrame(3).getHeight(0), 0);

        statusSprite.drawAt(g, 120, 0,0);

        // In phases 4 and 5 the exit below waits for the final prompt (19 after 20 rounds, 18
        // after a failure) to finish animating.
        if(((phase != 4) && (phase != 5)) || waiting){

            if(phase == 2){

                stageImage.getFrame(5).drawAt(g, 120, 320, 0);
            }
        }

        else if(advancing){

            // Example: 7 rounds cleared at 100 points score 700.
            Game.photoShootScore = pointsPerRound * roundsCleared;

            updateBestScore();

            advancing = false;

            canvas.currentGame = Game.IS_STATE_PHOTO_SHOOT;

            Game.state = Game.IS_STATE_RESULT;

            Game.view.resetState();

            Game.view.stopSound();

            canvas.sequenceScreen = null;

            return;
        }

        if(phase == 3){
	
            // Round bookkeeping happens here in paint, once the button animation from the answer
            // has finished or is idle.
            if(!cueBusy || (buttonSprite.getIndex() == 20)){
            	
            	if(matched){

                    // Answering the last index completes the round: the sequence grows by one and
                    // phase 1 builds the next; otherwise step moves on to the next value.
                    if(step == sequenceLength - 1){

                        rounds++;step = 0;sequenceLength++;roundsCleared++;

                        // Clearing 5 rounds while unlockedGames is 1 unlocks once: unlockedGames
                        // becomes 2 and the clock restarts so the banner's timing begins at 0.
                        if((roundsCleared == 5)&&(Game.unlockedGames == 1)){

                            Game.clockSeconds = 0;
                            Game.unlockedGames = 2;
                            canvas.syncProgress(1);
                            showReward = true;
                            rewardStart = (int)Game.clockSeconds;
                        }

                        phase = 1;

                        buttonSprite.setIndex(20);
                        statusSprite.setIndex(2);

                    }else{
                        
                    	step++;
                    }

                    matched = false;

                    // Twenty completed rounds end the game as a win.
                    if((rounds == 20) && (!cueBusy)){
                        promptSprite.setIndex(19); phase = 4;advancing = true;
                    }

                }else if((failed) && (!waiting)){
                	// A failure ends the game once the prompt animation stops; failed is cleared
                	// so this runs only once.
                	promptSprite.setIndex(18);phase = 5;step = -1;failed = false;advancing = true;
                }

	        	stageImage.getFrame(53).drawAt(g, 160,10, 0);
        		String timeStr = ": " + timeLeft/10;
	            Game.view.drawTextAt(g,timeStr,200,185,13,20,2);
            }
        	
        	stageImage.getFrame(7).drawAt(g, 10, 10, 0);
        }

        if((phase != 4) && (phase != 5)){
            // Top bar fade animation
            g.setColor(0x000000);

            GameCanvas.fillRect(g,0,0,240,canvas.curtainHeight);

            //Bottom bar fade animation
            GameCanvas.fillRect(g,0, 320-canvas.curtainHeight,240,canvas.curtainHeight);

            if(canvas.curtainHeight <= 320-canvas.curtainHeight) {

                g.setColor(0x808080);

                GameCanvas.drawLine(g,0,canvas.curtainHeight, 240,canvas.curtainHeight);

                GameCanvas.drawLine(g,0,320-canvas.curtainHeight, 240,320-canvas.curtainHeight);
            }

            // Opens the curtain 10 pixels per frame; advancePhase waits until it reaches 0.
            if(canvas.curtainHeight > 0) {

                canvas.curtainHeight -= 10;
            }

            else {

                canvas.curtainHeight = 0;
            }
        }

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

        //Show unlock information
        if(showReward){
            
            // Whole seconds since the unlock: during 0 and 1 the banner slides left 3 pixels per
            // frame, during 2 and 3 it holds, during 4 and 5 it slides back, and from 6 on it is
            // hidden.
            int elapsed = (int)Game.clockSeconds - rewardStart;
            if(elapsed < 2){
                slideX -= 3;
            }
            else if((elapsed >= 4)&&(elapsed < 6)){
                slideX += 3;
            }
            else if(elapsed >= 4){
                showReward = false;
            }
            Game.view.drawTextAt(g,"Treadmill Unlocked",240,120,slideX,17,1);
        }
    }

}

/*
 * Runs a treadmill minigame. start loads the images and animations and resets state. update turns
 * alternating right and left key presses into forward steps, and the runner drifts back when no
 * step is counted. paint draws the scene, advances the sprite animations and drives the black
 * curtain bands. update and paint share the flags ended, finishing, introFlag and playerDone, and
 * paint's runner animation result decides when a loss becomes final. The run is won once distance
 * reaches 100000 and lost when the runner leaves the allowed range; after the closing curtain,
 * paint records the score and switches Game to the result state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RunScene {

    public Actor runnerSprite;

    public Actor groundSprite;

    public Actor finishSprite;

    public AnimData runnerAnim;

    public AnimData groundAnim;

    public AnimData hudAnim;

    /**
     * Runner x offset, kept within plus or minus half of (ground frame 0 width - 32); crossing
     * either edge loses the run.
     */
    public int runnerOffset;

    public int lastOffset;

    /**
     * Set when the runner crosses an edge; the loss ends the run only once playerDone is true.
     */
    public boolean isLost;

    /**
     * Result of runnerSprite.advance from the last paint, used by update to end a lost run.
     */
    public boolean playerDone;

    /**
     * Sum of completed stage times; at 100000 or more, the next counted step wins.
     */
    public int totalDistance;

    public Image buttonImage;

    public Image buttonImageDown;

    public Image buttonImageUp;

    public Image stageIcon0;

    public Image stageIcon1;

    public Image stageIcon2;

    /**
     * Toggles between 200 and 15 together with the button image.
     */
    public int buttonX;

    public int buttonY;

    int iconX;

    int iconY;

    Game game;

    /**
     * Accumulates Game.frameDelta within the current stage.
     */
    int stageTimer = 0;

    byte stageIndex = 0;

    /**
     * Stage lengths in frameDelta units. The first two together already exceed 100000, so stage
     * 2's limit is never reached.
     */
    int[] stageThresholds = new int[]{30000, 80000, 300000};

    /**
     * Last finishSprite.advance result; the closing curtain runs only while it is false.
     */
    boolean resultFlag;

    boolean showEndFlag;

    /**
     * Set only on a win; stops the ground and runner animations in paint.
     */
    boolean finishing;

    /**
     * While true, the intro box shows, the clock stops, and update waits for fire or confirm.
     */
    boolean introFlag;

    int introMessageId;

    /**
     * Banner position; paint shifts it by 3 per frame according to the seconds elapsed since
     * unlockStartTime.
     */
    int unlockBannerX;

    int unlockStartTime;

    boolean showUnlock;

    /**
     * True after a counted right press; the next counted press must be left, which sets it false
     * again.
     */
    boolean buttonPressed;

    /**
     * Set when the run is decided; it freezes update's treadmill logic and makes paint play
     * finishSprite and close the curtain.
     */
    boolean ended;

    /**
     * Points per clock second in recordScore; start sets it to 10.
     */
    public int scoreMultiplier;

    public RunScene(Game game) {
        this.game = game;
    }

    /**
     * Clears all run state and puts the button up at x 200. The runner returns to offset 0 with
     * frame 0; that part is skipped while runnerSprite does not exist yet, as on the first start.
     */
    public void reset() {
        isLost = false;
        playerDone = false;
        ended = false;
        resultFlag = false;
        finishing = false;
        showEndFlag = false;
        runnerOffset = 0;
        lastOffset = 0;
        stageTimer = 0;
        stageIndex = 0;
        totalDistance = 0;
        iconX = 200;
        iconY = 35;
        buttonX = 200;
        buttonY = 185;
        buttonImage = buttonImageUp;
        if (buttonPressed) {
            buttonPressed = false;
        }
        if (runnerSprite != null) {
            runnerSprite.setIndex(0);
            runnerSprite.setX(runnerOffset);
            runnerSprite.setY(0);
        }
    }

    /**
     * Resets the run and shows the intro message. Images load only when missing, but the three
     * animations are reloaded each time, and the shared Game clock and view state are zeroed.
     */
    public void start() {
        reset();
        introFlag = true;
        game.clearKeys();
        introMessageId = 117;
        if (buttonImageDown == null) {
            buttonImageDown = Resources.getImage(3078);
        }
        if (buttonImageUp == null) {
            buttonImageUp = Resources.getImage(3079);
        }
        // Repeats reset's assignment because on the first start buttonImageUp is still null when
        // reset runs.
        buttonImage = buttonImageUp;
        runnerAnim = Resources.loadAnimation(3072);
        runnerAnim.setParts(Resources.loadParts(3075));
        groundAnim = Resources.loadAnimation(3073);
        groundAnim.setParts(Resources.loadParts(3076));
        hudAnim = Resources.loadAnimation(3074);
        hudAnim.setParts(Resources.loadParts(3077));
        // Sprites are created only when absent, so after release the runner and ground sprites are
        // rebuilt on the fresh animations.
        if (runnerSprite == null) {
            runnerSprite = new Actor(runnerAnim);
            runnerSprite.setIndex(0);
            runnerSprite.setX(runnerOffset);
            runnerSprite.setY(0);
        }
        if (groundSprite == null) {
            groundSprite = new Actor(groundAnim);
            groundSprite.setIndex(0);
        }
        if (finishSprite == null) {
            finishSprite = new Actor(groundAnim);
            finishSprite.setIndex(4);
        }
        if (stageIcon0 == null) {
            stageIcon0 = Resources.getImage(3080);
        }
        if (stageIcon1 == null) {
            stageIcon1 = Resources.getImage(3081);
        }
        if (stageIcon2 == null) {
            stageIcon2 = Resources.getImage(3082);
        }
        Game.clockSeconds = 0L;
        game.timeLast = 0L;
        Game.minutes = 0;
        Game.seconds = 0;
        scoreMultiplier = 10;
        GameView.leftLabelIndex = 0;
        GameView.rightLabelIndex = 6;
        game.cleared = false;
        GameView.scrollLine = 0;
    }

    /**
     * Drops the loaded animations, runner and ground sprites and images; start must run again
     * before paint or update, since both dereference these fields.
     */
    public void release() {
        runnerAnim = null;
        runnerSprite = null;
        groundSprite = null;
        groundAnim = null;
        hudAnim = null;
        stageIcon0 = null;
        stageIcon1 = null;
        stageIcon2 = null;
        buttonImageDown = null;
        buttonImageUp = null;
    }

    /**
     * Draws HUD frame 0, the stage icon, ground, button, runner, the result sprite once the run
     * has ended, and the clock, then the curtains and overlays. Animations advance here rather
     * than in update, so playerDone and resultFlag reflect the last painted frame.
     */
    public void paint(Graphics g) {
        hudAnim.paintFrame(g, 0, 0, 0, 0);
        // stageIndex stays within 0 to 2, one icon each; anchor 20 is TOP | LEFT.
        switch(stageIndex) {
            case 0:
                g.drawImage(stageIcon0, iconX, iconY, 20);
                break;
            case 1:
                g.drawImage(stageIcon1, iconX, iconY, 20);
                break;
            case 2:
                g.drawImage(stageIcon2, iconX, iconY, 20);
                break;
        }
        // The ground scrolls only once the curtain is fully open, the intro is dismissed and no
        // win is finishing.
        if (game.curtainHeight <= 0 && !introFlag && !finishing) {
            groundSprite.advance(Game.frameDelta);
        }
        groundSprite.paint(g);
        g.drawImage(buttonImage, buttonX, buttonY, 20);
        if (game.curtainHeight <= 0 && !finishing) {
            playerDone = runnerSprite.advance(Game.frameDelta);
        }
        runnerSprite.paint(g);
        if (ended) {
            resultFlag = finishSprite.advance(Game.frameDelta);
            finishSprite.paint(g);
        }
        // Builds the clock text, so 3 minutes 7 seconds gives " : 03:07".
        String timeStr = (Game.minutes < 10 ? " : 0" : " :  ") + Game.minutes + (Game.seconds < 10 ? ":0" : ":") + Game.seconds;
        Game.view.drawTextAt(g, timeStr, 240, 190, 12, 20, 2);
        // Closing curtain once the result animation has finished
        if (!resultFlag && ended && showEndFlag) {
            // Grows each band by 10 per frame; the top and bottom bands of the 320-high screen
            // meet at 160, so starting from 0 takes 16 frames.
            if (game.curtainHeight < 160) {
                game.curtainHeight = game.curtainHeight + 10;
            }
            g.setColor(0);
            GameCanvas.fillRect(g, 0, 0, 240, game.curtainHeight);
            GameCanvas.fillRect(g, 0, 320 - game.curtainHeight, 240, game.curtainHeight);
            // Grey edge lines are drawn only while the bands do not overlap.
            if (game.curtainHeight <= 320 - game.curtainHeight) {
                g.setColor(128, 128, 128);
                GameCanvas.drawLine(g, 0, game.curtainHeight, 240, game.curtainHeight);
                GameCanvas.drawLine(g, 0, 320 - game.curtainHeight, 240, 320 - game.curtainHeight);
            }
            // Fully closed: record the score, switch Game to the result state, reset and stop
            // sound. reset clears ended, so the opening block below also runs in this same frame.
            if (game.curtainHeight >= 160) {
                game.sceneDone = true;
                game.currentGame = Game.IS_STATE_TREADMILL;
                recordScore();
                Game.state = Game.IS_STATE_RESULT;
                Game.view.resetState();
                ended = false;
                reset();
                finishing = false;
                Game.view.stopSound();
                game.clearKeys();
            }
        }
        // Opening curtain while the run is in progress
        if (!ended) {
            g.setColor(0);
            GameCanvas.fillRect(g, 0, 0, 240, game.curtainHeight);
            GameCanvas.fillRect(g, 0, 320 - game.curtainHeight, 240, game.curtainHeight);
            if (game.curtainHeight <= 320 - game.curtainHeight) {
                g.setColor(128, 128, 128);
                GameCanvas.drawLine(g, 0, game.curtainHeight, 240, game.curtainHeight);
                GameCanvas.drawLine(g, 0, 320 - game.curtainHeight, 240, 320 - game.curtainHeight);
            }
            // Shrinks by 10 per frame and clamps at 0, which update and the animation checks treat
            // as open.
            if (game.curtainHeight > 0) {
                game.curtainHeight = game.curtainHeight - 10;
            } else {
                game.curtainHeight = 0;
            }
        }
        // A black border 2 pixels wider on each side sits behind a grey box holding the scrolling
        // intro text.
        if (introFlag) {
            g.setColor(0);
            GameCanvas.fillRect(g, game.introX - 2, game.introY - 2, game.introW + 4, game.introH + 4);
            g.setColor(0x808080);
            GameCanvas.fillRect(g, game.introX, game.introY, game.introW, game.introH);
            Game.view.drawScrollText(g, introMessageId, game.introY + 10, 165, game.introH - 20);
            Game.view.drawTextAt(g, "Press 5/Ok", 100, 120, 300, 17, 1);
        }
        if (showUnlock) {
            // Banner timing by elapsed clock seconds: it moves 3 per frame one way during seconds
            // 0..1, holds for 2..5, moves back during 6..7 and hides at 8.
            int elapsed = (int) Game.clockSeconds - unlockStartTime;
            if (elapsed < 2) {
                unlockBannerX -= 3;
            } else if (elapsed >= 6) {
                if (elapsed < 8) {
                    unlockBannerX += 3;
                } else {
                    showUnlock = false;
                }
            }
            Game.view.drawTextAt(g, "Ramp Walk Unlocked", 240, 120, unlockBannerX, 17, 1);
        }
    }

    /**
     * Full-screen light grey with the result text centred; anchor 17 is HCENTER | TOP.
     */
    public void paintWon(Graphics g) {
        g.setColor(0xD3D3D3);
        GameCanvas.fillRect(g, 0, 0, 240, 320);
        g.setColor(0);
        g.drawString("Minigame : Won", 120, 160, 17);
    }

    public void paintLost(Graphics g) {
        g.setColor(0xD3D3D3);
        GameCanvas.fillRect(g, 0, 0, 240, 320);
        g.setColor(0);
        g.drawString("Minigame : Lose", 120, 160, 17);
    }

    /**
     * Per-tick logic: advances the clock, handles the unlock and the intro dismissal, changes
     * stages, and counts at most one key press per call, clearing keys after each.
     */
    public void update() {
        if (!introFlag && !ended) {
            game.updateClock();
            // Fires once: at clock second 10 with two games unlocked, it raises the count to 3, so
            // later ticks in the same second skip it.
            if ((Game.clockSeconds == 10L) && (Game.unlockedGames == 2)) {
                Game.unlockedGames = 3;
                game.syncProgress(1);
                showUnlock = true;
                unlockStartTime = (int) Game.clockSeconds;
            }
        }
        boolean leftPressed = game.isLeftKey();
        boolean rightPressed = game.isRightKey();
        switch(Game.state) {
            case Game.IS_STATE_TREADMILL:
                if (ended) {
                    return;
                }
                if (introFlag) {
                    // Keys are cleared so the dismissing press is not also counted as a step.
                    if (game.isFireKey() || game.isConfirm()) {
                        introFlag = false;
                        game.clearKeys();
                    }
                    return;
                }
                // A stage ends when its timer passes its threshold, and its time is added to
                // totalDistance. With frameDelta 50, stage 0 ends at 30050 and stage 1 at 80050,
                // giving 110100; after that this block no longer runs and stage 2 stays set.
                stageTimer = stageTimer + Game.frameDelta;
                if (totalDistance <= 100000 && stageIndex <= 2) {
                    if (stageTimer > stageThresholds[stageIndex]) {
                        totalDistance = totalDistance + stageTimer;
                        stageTimer = 0;
                        stageIndex = (byte) (stageIndex + 1);
                    }
                    // Each stage uses the same animation index for ground and runner.
                    switch(stageIndex) {
                        case 0:
                            if (groundSprite.getIndex() != 0) {
                                groundSprite.setIndex(0);
                            }
                            if (runnerSprite.getIndex() != 0) {
                                runnerSprite.setIndex(0);
                            }
                            break;
                        case 1:
                            if (groundSprite.getIndex() != 1) {
                                groundSprite.setIndex(1);
                            }
                            if (runnerSprite.getIndex() != 1) {
                                runnerSprite.setIndex(1);
                            }
                            break;
                        case 2:
                            if (groundSprite.getIndex() != 2) {
                                groundSprite.setIndex(2);
                            }
                            if (runnerSprite.getIndex() != 2) {
                                runnerSprite.setIndex(2);
                            }
                            break;
                    }
                }
                // Alternating left/right presses move the runner forward
                if (leftPressed && buttonPressed) {
                    buttonPressed = false;
                    buttonX = 200;
                    buttonImage = buttonImageUp;
                    // A forward step happens only within the front limit; a ground width of 232
                    // gives a limit of 100. Steps are 4, 5 or 6 by stage. Beyond the limit the
                    // runner switches to frame 4 and the run is lost.
                    if (runnerOffset <= (groundSprite.getFrameWidth(0) - 32) / 2) {
                        switch(stageIndex) {
                            case 0:
                                runnerOffset = runnerOffset + 4;
                                break;
                            case 1:
                                runnerOffset = runnerOffset + 5;
                                break;
                            case 2:
                                runnerOffset = runnerOffset + 6;
                                break;
                        }
                        runnerSprite.setX(runnerOffset);
                        runnerSprite.setY(0);
                        // Once totalDistance reaches 100000, this step wins: finishSprite shows
                        // index 3, and finishing freezes the runner and ground.
                        if (totalDistance >= 100000) {
                            if (finishSprite.getIndex() != 3) {
                                finishSprite.setIndex(3);
                            }
                            ended = true;
                            showEndFlag = true;
                            finishing = true;
                        }
                    } else {
                        runnerSprite.setIndex(4);
                        runnerSprite.setX(runnerOffset);
                        runnerSprite.setY(0);
                        isLost = true;
                        // A loss ends the run only after paint reports playerDone; until then
                        // isLost just stays set.
                        if (playerDone && isLost && !ended) {
                            if (finishSprite.getIndex() != 4) {
                                finishSprite.setIndex(4);
                            }
                            ended = true;
                            showEndFlag = true;
                            Game.debug("in lose page 1111:  isResult " + resultFlag + " result " + ended);
                        }
                    }
                    game.clearKeys();
                    return;
                } else if (rightPressed && !buttonPressed) {
                    buttonPressed = true;
                    buttonX = 15;
                    buttonImage = buttonImageDown;
                    if (runnerOffset <= (groundSprite.getFrameWidth(0) - 32) / 2) {
                        switch(stageIndex) {
                            case 0:
                                runnerOffset = runnerOffset + 4;
                                break;
                            case 1:
                                runnerOffset = runnerOffset + 5;
                                break;
                            case 2:
                                runnerOffset = runnerOffset + 6;
                                break;
                        }
                        runnerSprite.setX(runnerOffset);
                        runnerSprite.setY(0);
                        if (totalDistance >= 100000) {
                            if (finishSprite.getIndex() != 3) {
                                finishSprite.setIndex(3);
                            }
                            ended = true;
                            showEndFlag = true;
                            finishing = true;
                        }
                    } else {
                        runnerSprite.setIndex(4);
                        runnerSprite.setX(runnerOffset);
                        runnerSprite.setY(0);
                        isLost = true;
                        if (playerDone && isLost && !ended) {
                            if (finishSprite.getIndex() != 4) {
                                finishSprite.setIndex(4);
                            }
                            ended = true;
                            showEndFlag = true;
                        }
                    }
                    game.clearKeys();
                    return;
                } else if (game.curtainHeight <= 0) {
                    // Without input the runner drifts back
                    if (runnerOffset >= -((groundSprite.getFrameWidth(0) - 32) / 2)) {
                        switch(stageIndex) {
                            case 0:
                                runnerOffset = runnerOffset - 1;
                                break;
                            case 1:
                                runnerOffset = runnerOffset - 2;
                                break;
                            case 2:
                                runnerOffset = runnerOffset - 3;
                                break;
                        }
                        runnerSprite.setX(runnerOffset);
                        runnerSprite.setY(0);
                        return;
                    }
                    // Past the rear limit the runner switches to frame 3 and the run is lost,
                    // ending once playerDone is set.
                    runnerSprite.setIndex(3);
                    runnerSprite.setX(runnerOffset);
                    runnerSprite.setY(0);
                    isLost = true;
                    if (playerDone && isLost && !ended) {
                        if (finishSprite.getIndex() != 4) {
                            finishSprite.setIndex(4);
                        }
                        ended = true;
                        showEndFlag = true;
                    }
                }
                break;
        }
    }

    /**
     * Score is clock seconds times scoreMultiplier, so 45 seconds at 10 gives 450. It replaces
     * highScores[1] only when larger, and progress is then synced.
     */
    public void recordScore() {
        Game.treadmillScore = (int) Game.clockSeconds * scoreMultiplier;
        if (Game.treadmillScore > Game.highScores[1]) {
            Game.highScores[1] = Game.treadmillScore;
            game.syncProgress(1);
        }
    }
}

/*
 * Plays each minigame from the main menu to its result screen, in unlock order, checking the
 * unlock count and best scores both in memory and in record 0. The helpers drive the menus: play
 * opens the game list and picks a row, quitToMenu leaves a running game through the pause menu,
 * and repeatPose plays one pose of Photo Shoot. Name order runs a, b, c, since Treadmill needs
 * Photo Shoot's unlock and Ramp Walk needs Treadmill's.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The three minigames in the order they unlock, each played to its result screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MinigamesTest
{
    static Game game;

    @BeforeClass
    public static void toMenu() throws Exception
    {
        game = Phone.start();
        Phone.toMenu(false);
    }

    /** Waits for the player's turn in Photo Shoot and repeats the pose that is due */
    static void repeatPose(SequenceScreen aScreen) throws Exception
    {
        // Waits for the player's turn with no pose pending, and for the cue to be idle or on
        // button index 20.
        Phone.await("the player's turn", () -> SequenceScreen.phase == 3 && !aScreen.waiting && !aScreen.matched
                && !(aScreen.cueBusy && aScreen.buttonSprite.getIndex() != 20), 10000);
        int lStep = aScreen.step, lRounds = aScreen.roundsCleared;
        // Sequence values 1 to 3 map to keys '4', '5' and '6'; index 0 is unused.
        Phone.press(new int[] { 0, '4', '5', '6' }[aScreen.sequence[lStep]]);
        // Once the pose is taken, either the step or the round count changes.
        Phone.await("the pose to count", () -> aScreen.step != lStep || aScreen.roundsCleared != lRounds, 5000);
    }

    /** From the main menu: Play, the text before the list, then the game at the given row */
    static void play(int aRow) throws Exception
    {
        Phone.awaitState(Game.IS_STATE_MENU);
        Phone.choose(18);
        Phone.awaitState(Game.IS_STATE_PLAY_INTRO);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_GAME_LIST);
        // The row must be unlocked for down to reach it.
        while (GameView.selectedRow != aRow)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT);
    }

    /** Treadmill's how-to box stays up after the press that started the run, until 5/fire */
    static void assertHowToUntilFire(RunScene aScene) throws Exception
    {
        // Lets frames run so the box is up before it is checked.
        Thread.sleep(300);
        assertTrue("the how-to box is up", aScene.introFlag);
        Phone.press(Phone.FIRE);
        assertFalse(aScene.introFlag);
    }

    /** From a running game: back opens the pause menu, Main Menu, then Yes */
    static void quitToMenu() throws Exception
    {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_PAUSE_MENU);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_QUIT_PROMPT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_MENU);
    }

    /**
     * Takes the game's state constant, which currentGame holds on the result screen, where the
     * left label is 8.
     */
    static void awaitResult(int aGame) throws Exception
    {
        Phone.await("the result screen", () -> Game.state == Game.IS_STATE_RESULT, 20000);
        assertEquals(aGame, game.currentGame);
        assertEquals(8, GameView.leftLabelIndex);
    }

    @Test
    public void a_photoShootClearsFiveRoundsUnlocksTreadmillAndEndsOnAWrongPose() throws Exception
    {
        assertEquals(1, Game.unlockedGames);
        play(0);
        Phone.awaitState(Game.IS_STATE_PHOTO_SHOOT);
        SequenceScreen lScreen = game.sequenceScreen;
        assertTrue(lScreen.intro);
        Phone.press('5');
        assertFalse(lScreen.intro);

        // Five clean rounds unlock Treadmill and show the reward.
        while (lScreen.roundsCleared < 5)
        {
            repeatPose(lScreen);
            assertFalse(lScreen.failed);
        }
        assertEquals(2, Game.unlockedGames);
        assertTrue(lScreen.showReward);
        // The first int of record 0 holds the unlock count.
        game.recordIn = game.loadRecord(0);
        game.recordInPos = 0;
        assertEquals("the unlock is stored", 2, game.readRecordInt());

        Phone.await("the player's turn", () -> SequenceScreen.phase == 3 && !lScreen.waiting && !lScreen.matched, 10000);
        // Always a wrong key: '6' when '4' is due, '4' when '5' or '6' is.
        Phone.press(lScreen.sequence[lScreen.step] == 1 ? '6' : '4');
        awaitResult(Game.IS_STATE_PHOTO_SHOOT);
        // 100 per round, so five rounds give 500.
        assertEquals(500, Game.photoShootScore);
        assertEquals(500, Game.highScores[0]);
        assertEquals(500, Phone.storedBest(0));

        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_PHOTO_SHOOT);
        // Select on the result screen builds a new screen.
        assertNotSame("select plays again", lScreen, game.sequenceScreen);
        Phone.press('5');
        quitToMenu();
    }

    @Test
    public void b_treadmillRunsTenSecondsUnlocksRampWalkThenFallsBehind() throws Exception
    {
        play(1);
        Phone.awaitState(Game.IS_STATE_TREADMILL);
        RunScene lScene = game.runScene;
        assertHowToUntilFire(lScene);

        boolean lRight = true;
        while (Game.unlockedGames < 3)
        {
            assertFalse("the runner stays on the belt", lScene.isLost);
            // Presses only while the runner is behind, alternating right and left about every 20
            // ms.
            if (lScene.runnerOffset < 0)
            {
                Phone.press(lRight ? '6' : '4');
                lRight = !lRight;
            }
            Thread.sleep(20);
        }
        game.recordIn = game.loadRecord(0);
        game.recordInPos = 0;
        assertEquals("the unlock is stored", 3, game.readRecordInt());

        // Without presses the runner drifts behind until the run is lost.
        Phone.await("the runner to fall behind", () -> lScene.isLost, 10000);
        assertTrue(lScene.runnerOffset < 0);
        awaitResult(Game.IS_STATE_TREADMILL);
        // The score is 10 points per second on the clock.
        assertEquals(Game.clockSeconds * 10, Game.treadmillScore);
        assertTrue(Game.treadmillScore > 0);
        assertEquals(Game.treadmillScore, Game.highScores[1]);
        assertEquals(Game.treadmillScore, Phone.storedBest(1));

        Phone.press(Phone.SOFT_LEFT);
        Phone.await("play again", () -> game.runScene != lScene, 5000);
        assertHowToUntilFire(game.runScene);
        quitToMenu();
    }

    @Test
    public void c_rampWalkCountsHitsAndEndsAfterThreeMissesInARow() throws Exception
    {
        play(2);
        Phone.awaitState(Game.IS_STATE_RAMP_WALK);
        GameScreen lScreen = game.gameScreen;
        AnimData lGauges = lScreen.barImage;
        Phone.press('5');
        assertFalse(lScreen.intro);

        for (int lHits = 1; lHits <= 2; lHits++)
        {
            // Frames 7 and 8 of animation 0 are the hit window.
            Phone.await("a block in its hit window", () -> lScreen.blocks[0].getIndex() == 0
                    && lScreen.blocks[0].getFrameIndex() >= 7 && lScreen.blocks[0].getFrameIndex() <= 8, 10000);
            Phone.press('5');
            assertEquals(lHits, lScreen.hits);
            assertEquals(0, lScreen.consecutiveMisses);
        }

        Phone.await("a new block", () -> lScreen.blocks[0].getIndex() == 0 && lScreen.blocks[0].getFrameIndex() < 5, 10000);
        // A press while the frame is below 5 counts as a miss.
        Phone.press('5');
        assertEquals("too early is a miss", 1, lScreen.consecutiveMisses);

        // Without presses the misses add up; the wait also ends once blocks is gone.
        Phone.await("two more misses", () -> lScreen.consecutiveMisses >= 3 || lScreen.blocks == null, 15000);
        awaitResult(Game.IS_STATE_RAMP_WALK);
        assertEquals(Game.clockSeconds * 10, Game.rampWalkScore);
        assertEquals(Game.rampWalkScore, Game.highScores[2]);
        assertEquals(Game.rampWalkScore, Phone.storedBest(2));

        // A fresh Actor on the same gauge data shows the frame width follows the animation index,
        // index 11 being wider than index 0.
        Actor lGauge = new Actor(lGauges);
        lGauge.setIndex(0);
        int lEmpty = lGauge.getFrameWidth(0);
        lGauge.setIndex(11);
        assertEquals("the gauge's size follows its animation", lGauges.mirroredFrame(11).width, lGauge.getFrameWidth(0));
        assertTrue(lGauge.getFrameWidth(0) > lEmpty);
    }
}

/*
 * Walks the main menu in the emulator, choosing items by label index and waiting for each state:
 * the play intro and game list, the scrolling help, the about and privacy screens, the sound
 * toggle with the pause menu and the phone pausing the MIDlet, and exit with scores surviving a
 * restart. The methods run in name order, each ending at the main menu where the next begins.
 */
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The main menu's items, the phone pausing the MIDlet, and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest
{
    static Game game;

    @BeforeClass
    public static void toMenuWithSound() throws Exception
    {
        // Sets MinigamesTest's Game field to the same instance.
        MinigamesTest.game = game = Phone.start();
        Phone.toMenu(true);
    }

    @Test
    public void a_gameListOffersOnlyTheUnlockedGames() throws Exception
    {
        Phone.choose(18);
        Phone.awaitState(Game.IS_STATE_PLAY_INTRO);
        assertEquals(12, GameView.leftLabelIndex);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_GAME_LIST);
        // With Treadmill locked, down stays on row 0.
        Phone.press(Phone.DOWN);
        assertEquals("Treadmill is still locked", 0, GameView.selectedRow);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_MENU);
    }

    @Test
    public void b_textScreensScrollALineAtATimeAndGoBack() throws Exception
    {
        Phone.choose(19);
        Phone.awaitState(Game.IS_STATE_HELP);
        // Lets a few frames pass before the line counts are read.
        Thread.sleep(200);
        assertTrue("the help text is longer than its panel", GameView.lineCount > GameView.visibleLines);
        int lTop = GameView.textTop, lLine = game.view.textRenderer.getLineHeight();
        Phone.press(Phone.DOWN);
        assertEquals(1, GameView.scrollLine);
        // One line down moves the text up by one line height.
        assertEquals(lTop - lLine, GameView.textTop);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals("up stops at the first line", 0, GameView.scrollLine);
        // Two presses more than there are lines, enough to reach the bottom.
        for (int i = 0; i < GameView.lineCount + 2; i++)
            Phone.press(Phone.DOWN);
        assertEquals("down stops at the last page", GameView.lineCount - GameView.visibleLines, GameView.scrollLine);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_MENU);

        Phone.choose(22);
        Phone.awaitState(Game.IS_STATE_ABOUT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_MENU);
        Phone.choose(23);
        Phone.awaitState(Game.IS_STATE_PRIVACY);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_MENU);
    }

    /** Plays Photo Shoot from the menu, clears the first round and stops the music as the phone pauses */
    @Test
    public void c_soundTogglesTheMusicAndPhonePauseStopsAndResumesIt() throws Exception
    {
        // Label 20 toggles sound, which the sound prompt turned on, so it is now off.
        Phone.choose(20);
        assertFalse(GameView.soundOn);
        MinigamesTest.play(0);
        Phone.awaitState(Game.IS_STATE_PHOTO_SHOOT);
        Thread.sleep(300);
        assertNotEquals("sound off: no music", Player.STARTED, Phone.clipState(6));
        // '5' closes the game's intro box.
        Phone.press('5');
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_PAUSE_MENU);
        // In the pause menu right then select turns sound on; left then select resumes.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue("the pause menu turns the sound on", GameView.soundOn);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_PHOTO_SHOOT);
        Phone.await("the game's music", () -> Phone.clipState(6) == Player.STARTED, 3000);

        MIDlet lMidlet = MIDletBridge.getCurrentMIDlet();
        // Calls pauseApp and startApp directly, as the phone would.
        MIDletBridge.getMIDletAccess(lMidlet).pauseApp();
        Phone.await("the music to stop", () -> Phone.clipState(6) != Player.STARTED, 3000);
        MIDletBridge.getMIDletAccess(lMidlet).startApp();
        Phone.await("the music again", () -> Phone.clipState(6) == Player.STARTED, 3000);

        SequenceScreen lScreen = game.sequenceScreen;
        // One cleared round scores 100 before time runs out.
        while (lScreen.roundsCleared < 1)
            MinigamesTest.repeatPose(lScreen);
        Phone.await("the player's turn", () -> SequenceScreen.phase == 3 && !lScreen.waiting && !lScreen.matched, 10000);
        Phone.await("the time to run out", () -> Game.state == Game.IS_STATE_RESULT, 20000);
        assertEquals(100, Game.highScores[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_MENU);
    }

    @Test
    public void d_exitAsksStoresAndEndsAndTheScoresSurviveARestart() throws Exception
    {
        Phone.choose(24);
        Phone.awaitState(Game.IS_STATE_EXIT_PROMPT);
        // Back in the exit prompt answers No.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.awaitState(Game.IS_STATE_MENU);
        MIDlet lMidlet = MIDletBridge.getCurrentMIDlet();
        Phone.choose(24);
        Phone.awaitState(Game.IS_STATE_EXIT_PROMPT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != lMidlet, 3000);
        assertEquals(100, Phone.storedBest(0));

        // Restart resets the statics, so the 100 must come from the record store.
        Phone.restart();
        Phone.awaitState(Game.IS_STATE_SOUND_PROMPT);
        assertEquals("the best score is loaded", 100, Game.highScores[0]);
        Phone.toMenu(false);
        Phone.choose(21);
        Phone.awaitState(Game.IS_STATE_HIGH_SCORES);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_RESET_PROMPT);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_HIGH_SCORES);
        // Yes zeroes the scores in memory and in the store.
        assertArrayEquals(new int[3], Game.highScores);
        assertEquals(0, Phone.storedBest(0));

        MIDlet lAgain = MIDletBridge.getCurrentMIDlet();
        Game.highScores[1] = 70;
        // A press with no release keeps '0' held, which ends the MIDlet and stores the 70 set just
        // before.
        Phone.game.keyPressed('0');
        Phone.await("holding 0 to end the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != lAgain, 3000);
        assertEquals("holding 0 stores too", 70, Phone.storedBest(1));
    }
}

/*
 * Checks the start-up path: splash, the sound prompt and its labels, the title picture with its
 * music, and the main menu's seven items with wrapping at both ends.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest
{
    @Test
    public void splashSoundPromptTitleThenMainMenu() throws Exception
    {
        Game lGame = Phone.start();
        // Phone.start launches only once per JVM, so the splash is seen only if this runs first.
        assertEquals(Game.IS_STATE_SPLASH, Game.state);

        Phone.awaitState(Game.IS_STATE_SOUND_PROMPT);
        assertEquals("Enable sound?", lGame.view.labels.getString(0));
        assertEquals(13, GameView.leftLabelIndex);
        assertEquals(14, GameView.rightLabelIndex);

        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_TITLE);
        assertNotNull(lGame.view.introImage);
        Phone.await("the title music", () -> Phone.clipState(0) == javax.microedition.media.Player.STARTED, 3000);

        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(Game.IS_STATE_MENU);
        assertNull(lGame.view.introImage);

        String[] lItems = { "Play", "Help", "Sound On", "High Scores", "About", "Privacy", "Exit" };
        for (int i = 0; i < lItems.length; i++)
        {
            int lLabel = GameView.firstItem + GameView.selectedRow;
            // Label 20 is shown with label 30 after it, making "Sound On".
            String lShown = lGame.view.labels.getString(lLabel) + (lLabel == 20 ? " " + lGame.view.labels.getString(30) : "");
            assertEquals(lItems[i], lShown);
            Phone.press(Phone.RIGHT);
        }
        assertEquals("right wraps round to the first item", 0, GameView.selectedRow);
        Phone.press(Phone.LEFT);
        // Left from the first item wraps to the last, row 6.
        assertEquals(6, GameView.selectedRow);
    }
}

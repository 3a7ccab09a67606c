/*
 * Checks engine rules on the shared Game that Phone starts: key codes to virtual keys, that the
 * start command sees a fully built subclass, record slots and big-endian ints, the stored sound
 * flag, and word wrapping in TextRenderer.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** The engine's rules that the game's jobs rest on: keys, records and text wrapping. */
public class EngineTest
{
    static Game game;

    @BeforeClass
    public static void start() throws Exception
    {
        game = Phone.start();
    }

    @Test
    public void keysMapToTheVirtualKeysTheGameAsksAbout() throws Exception
    {
        // Each pair is a key code and its virtual key; '4' gives 16 + 4 = 20, while arrows and
        // fire go through getGameAction.
        int[][] lKeys = { { '1', 17 }, { '4', 20 }, { '9', 25 }, { Phone.SOFT_LEFT, 27 }, { Phone.SOFT_RIGHT, 29 },
                { Phone.LEFT, 2 }, { Phone.FIRE, 8 } };
        for (int[] lKey : lKeys)
        {
            game.keyPressed(lKey[0]);
            assertTrue("key " + lKey[0], game.isKeyHeld((byte) lKey[1]));
            game.keyReleased(lKey[0]);
            assertFalse("key " + lKey[0] + " released", game.isKeyHeld((byte) lKey[1]));
        }
    }

    /** A game whose constructor takes its time, and what the start command found of it */
    static class SlowGame extends GameCanvas
    {
        String name;
        volatile String seen;

        SlowGame(MIDlet aMidlet) throws Exception
        {
            // The super constructor has already queued command 0 before this sleep.
            super(aMidlet);
            Thread.sleep(300);
            name = "built";
        }

        public void onCommand(int aCommand)
        {
            // String.valueOf on a null name gives the string "null", so seen is set either way and
            // only its value shows whether the game was built.
            if (aCommand == 0)
                seen = String.valueOf(name);
        }

        public void update() {}

        public void paintScreen(Graphics aGraphics) {}
    }

    @Test
    public void theStartCommandRunsOnTheFinishedGame() throws Exception
    {
        MIDlet lMidlet = MIDletBridge.getCurrentMIDlet();
        SlowGame lGame = new SlowGame(lMidlet);
        // Showing the canvas calls showNotify, which starts this game's loop and so its start
        // command.
        Display.getDisplay(lMidlet).setCurrent(lGame);
        Phone.await("the start command", () -> lGame.seen != null, 5000);
        // Puts the shared game back on screen for the other tests.
        Display.getDisplay(lMidlet).setCurrent(game);
        assertEquals("built", lGame.seen);
    }

    @Test
    public void recordSlotsAreKeptApartAndAMissingOneIsNull() throws Exception
    {
        // Slot 7 is record 8, which nothing has created.
        assertNull(game.loadRecord(7));
        game.saveRecord(6, new byte[] { 1, 2, 3 });
        assertArrayEquals(new byte[] { 1, 2, 3 }, game.loadRecord(6));
        // Slot 5 is one of the empty records that saveRecord added to reach slot 6.
        assertNull("the slots skipped over stay empty", game.loadRecord(5));

        game.recordOut = new byte[8];
        game.recordOutPos = 0;
        game.writeRecordInt(-2);
        game.writeRecordInt(0x01020304);
        // -2 is written as FF FF FF FE, and the second int highest byte first.
        assertArrayEquals(new byte[] { -1, -1, -1, -2, 1, 2, 3, 4 }, game.recordOut);
        game.recordIn = game.recordOut;
        game.recordInPos = 0;
        assertEquals(-2, game.readRecordInt());
        assertEquals(0x01020304, game.readRecordInt());
    }

    @Test
    public void soundSettingIsStoredAndReadBack() throws Exception
    {
        game.soundEnabled = false;
        game.syncSoundSetting(true);
        game.soundEnabled = true;
        game.syncSoundSetting(false);
        assertFalse(game.soundEnabled);
        game.soundEnabled = true;
        // Stores the setting as on again.
        game.syncSoundSetting(true);
    }

    @Test
    public void textWrapsAtWordsWithinTheWidthAndALongWordStandsAlone() throws Exception
    {
        Phone.await("the game view", () -> Game.view != null, 5000);
        CharFont lFont = Game.view.fontLarge;
        TextRenderer lText = new TextRenderer(game);
        // The long word is wider than 100 pixels, so it takes a line of its own and sets the text
        // width.
        lText.setText(lFont, "Press 5 when the block lights up. Unbreakablewordlongerthanthewidth ends", 100);

        assertTrue(lText.getLineCount() > 2);
        assertEquals(lFont.getHeight(), lText.getLineHeight());
        String lWord = "Unbreakablewordlongerthanthewidth";
        assertEquals(lFont.textWidth(lWord.toCharArray(), 0, lWord.length()), lText.getTextWidth());
        // This text wraps as "Press 5 when" and "the block", and the text width is the wider of
        // those two lines.
        lText.setText(lFont, "Press 5 when the block", 100);
        int lWidest = 0;
        for (String lLine : new String[] { "Press 5 when", "the block" })
            lWidest = Math.max(lWidest, lFont.textWidth(lLine.toCharArray(), 0, lLine.length()));
        assertEquals(2, lText.getLineCount());
        assertEquals(lWidest, lText.getTextWidth());
    }
}

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Runs HeroinMIDlet in MicroEmulator's Headless mode and presses keys on its Game. */
public class Phone
{
    /**
     * Emulator key codes. The soft keys, -6 and -7, are the codes GameCanvas maps to virtual keys
     * 27 and 29.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition { boolean holds() throws Exception; }

    static Game game;

    /** Starts the MIDlet once in this JVM and returns its Game */
    static Game start() throws Exception
    {
        // The MIDlet starts once per JVM, and every test class shares it.
        if (game == null)
        {
            Headless.main(new String[] { "--usesystemclassloader", "--device", "org/microemu/device/large/device.xml", "HeroinMIDlet" });
            await("the game view", () -> Game.view != null, 10000);
            game = (Game) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return game;
    }

    /** Starts the MIDlet again in the same emulator, with the statics a new VM would have */
    static Game restart() throws Exception
    {
        // The same JVM keeps these statics, so they are reset to what a fresh start would find.
        Game.view = null;
        Game.state = 0;
        Game.highScores = new int[3];
        Game.unlockedGames = 0;
        GameView.fadeTimer = 0;
        // startMidlet is not public, so it is reached by reflection.
        Method lStart = Common.class.getDeclaredMethod("startMidlet", Class.class, org.microemu.MIDletAccess.class);
        lStart.setAccessible(true);
        lStart.invoke(MIDletBridge.getMicroEmulator(), HeroinMIDlet.class, null);
        await("the game view", () -> Game.view != null, 10000);
        MIDlet lMidlet = MIDletBridge.getCurrentMIDlet();
        return game = (Game) Display.getDisplay(lMidlet).getCurrent();
    }

    static void press(int aKeyCode) throws Exception
    {
        game.keyPressed(aKeyCode);
        // The key is held for longer than one 50 ms frame, so at least one update sees it held.
        Thread.sleep(60);
        game.keyReleased(aKeyCode);
        // until the frame that reads the press has run, however long it takes
        Field lLatched = GameCanvas.class.getDeclaredField("latchedKeys");
        Field lFrameLock = GameCanvas.class.getDeclaredField("frameLock");
        lLatched.setAccessible(true);
        lFrameLock.setAccessible(true);
        // latchedKeys goes back to 0 when pollInput has run. Locking the game matches the lock
        // keyPressed and pollInput use.
        await("the press to be read", () -> { synchronized (game) { return lLatched.getInt(game) == 0; } }, 5000);
        // Taking frameLock waits until the frame that polled has finished its commands and update.
        synchronized (lFrameLock.get(game)) {}
        Thread.sleep(90);
    }

    static void await(String aWhat, Condition aCondition, long aMillis) throws Exception
    {
        long lEnd = System.currentTimeMillis() + aMillis;
        while (!aCondition.holds())
        {
            if (System.currentTimeMillis() > lEnd)
                fail("timed out waiting for " + aWhat + " (state " + Game.state + ")");
            Thread.sleep(20);
        }
    }

    static void awaitState(int aState) throws Exception
    {
        await("state " + aState, () -> Game.state == aState, 10000);
    }

    /** From the splash through the sound prompt (sound on or off) and the title picture to the main menu */
    static void toMenu(boolean aSound) throws Exception
    {
        awaitState(Game.IS_STATE_SOUND_PROMPT);
        press(aSound ? SOFT_LEFT : SOFT_RIGHT);
        awaitState(Game.IS_STATE_TITLE);
        press(SOFT_LEFT);
        awaitState(Game.IS_STATE_MENU);
    }

    /** From the main menu, chooses the item with the given label */
    static void choose(int aLabel) throws Exception
    {
        // Right moves to the next item and wraps, so this ends at any label on the menu.
        while (GameView.selectedRow + GameView.firstItem != aLabel)
            press(RIGHT);
        press(SOFT_LEFT);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object anObject, String aName) throws Exception
    {
        Field lField = anObject.getClass().getDeclaredField(aName);
        lField.setAccessible(true);
        return (T) lField.get(anObject);
    }

    /** The state of the media player behind the sound clip, or 0 when there is none */
    static int clipState(int aClip) throws Exception
    {
        Object[] lClips = field(field(Game.view, "sound"), "clips");
        if (lClips[aClip] == null)
            return 0;
        javax.microedition.media.Player lPlayer = field(lClips[aClip], "player");
        return lPlayer.getState();
    }

    /** The best score of a game as the record store holds it */
    static int storedBest(int aGame) throws Exception
    {
        game.recordIn = game.loadRecord(0);
        // Record 0 holds the unlock count, then gameCount ints, then one best per game. Game g's
        // best starts at byte 4 * (1 + gameCount + g).
        game.recordInPos = 4 * (1 + Game.gameCount + aGame);
        return game.readRecordInt();
    }
}

/*
 * Runs a fixed-rate game loop on its own thread and gives subclasses posted commands, latched key
 * input, numbered record slots and a stored sound flag. Lifecycle callbacks post commands into a
 * queue that the loop thread drains at the start of each frame, before calling update, all under
 * frameLock. Key callbacks set bits that pollInput turns into the presses of one frame. Slot n of
 * the records is record n + 1 of one record store, opened on first use.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine under Game: the game loop thread, posted commands, key latching,
 * the record store, the drawing helpers and the sound setting.
 */
public abstract class GameCanvas extends Canvas implements Runnable
{
    /** Milliseconds of the last frame */
    public static int frameDelta;

    /** What is being done, for error reports */
    public static String currentOperation;

    /**
     * Target frame length in milliseconds; a frame that finishes early sleeps for the rest of it.
     */
    private static final int FRAME_TIME = 50;
    /**
     * Record slot holding the sound flag as one byte, 1 for on and 0 for off.
     */
    private static final int SOUND_SLOT = 1;

    public boolean soundEnabled;
    public SoundManager soundManager;

    /**
     * The caller points recordIn at the loaded bytes and sets recordInPos to the first int's
     * offset; each readRecordInt advances it by 4.
     */
    protected byte[] recordIn;
    protected int recordInPos;
    protected byte[] recordOut;
    protected int recordOutPos;

    private final MIDlet midlet;
    private RecordStore store;
    private final Object frameLock = new Object();
    /**
     * FIFO of pending commands, guarded by this object's monitor; commandCount is how many leading
     * entries are live.
     */
    private final int[] commands = new int[16];
    private int commandCount;
    private volatile boolean running = true;
    /**
     * Stays false until a command has been handled, so paint draws nothing before the start
     * command.
     */
    private boolean started;
    private Thread loop;
    private int heldKeys;
    /**
     * Bits set by presses since the last pollInput, so a press released before the next frame is
     * still seen.
     */
    private int latchedKeys;
    private int pressedKeys;

    public GameCanvas(MIDlet aMidlet)
    {
        midlet = aMidlet;
        setFullScreenMode(true);
        // Queued for the loop thread, so the start command is handled there on its first frame,
        // not here.
        postCommand(0);
    }

    public void run()
    {
        long lLast = System.currentTimeMillis();

        while (running)
        {
            long lNow = System.currentTimeMillis();
            // Includes the previous sleep, so 20 ms of work plus a 30 ms sleep gives 50.
            frameDelta = (int) (lNow - lLast);
            lLast = lNow;

            try
            {
                // Paints wait while the commands and the update run
                synchronized (frameLock)
                {
                    int lCommand;
                    // Every queued command is handled before the update, stopping at once if one
                    // ended the loop.
                    while (running && (lCommand = nextCommand()) >= 0)
                    {
                        onCommand(lCommand);
                        started = true;
                    }

                    if (!running)
                        break;

                    update();
                }

                // Outside frameLock, because serviceRepaints waits for paint, which takes
                // frameLock on the UI thread.
                repaint();
                serviceRepaints();

                if (soundManager != null)
                    soundManager.run();
            }
            catch (Throwable ex)
            {
                // A throwable from one frame is reported and the loop goes on.
                reportError(ex, "Game loop");
            }

            // Sleeps the rest of the frame, at least 1 ms: 30 ms of work leaves 20, and 70 ms
            // leaves 1.
            long lWait = FRAME_TIME - (System.currentTimeMillis() - lNow);
            try
            {
                Thread.sleep(lWait > 0 ? lWait : 1);
            }
            catch (InterruptedException ex) {}
        }
    }

    /**
     * Returns the oldest command, or -1 when none is queued, shifting the rest down one place.
     */
    private synchronized int nextCommand()
    {
        if (commandCount == 0)
            return -1;

        int lCommand = commands[0];
        commandCount--;
        System.arraycopy(commands, 1, commands, 0, commandCount);
        return lCommand;
    }

    public synchronized void postCommand(int aCommand)
    {
        // Beyond 16 pending commands, further ones are dropped.
        if (commandCount < commands.length)
            commands[commandCount++] = aCommand;
    }

    /** 0 = start, 1 = pause, 2 = resume, 3 = exit */
    public void onCommand(int aCommand)
    {
        // Only pause and exit are handled here; subclasses that override this method replace this
        // handling.
        if (aCommand == 1)
        {
            if (soundManager != null)
                soundManager.stop(0);
        }
        else if (aCommand == 3)
        {
            running = false;

            if (soundManager != null)
                soundManager.shutdown();

            midlet.notifyDestroyed();
        }
    }

    public abstract void update();

    public abstract void paintScreen(Graphics aGraphics);

    protected void paint(Graphics aGraphics)
    {
        synchronized (frameLock)
        {
            if (started)
                paintScreen(aGraphics);
        }
    }

    public void showNotify()
    {
        // The loop starts once the game is built and shown, never on a half-built subclass
        if (loop == null)
            (loop = new Thread(this)).start();

        // Each show queues resume and then command 5 behind anything pending.
        postCommand(2);
        postCommand(5);
    }

    public void hideNotify()
    {
        postCommand(1);
    }

    // Keys

    private int virtualKey(int aKeyCode)
    {
        // Digits map to 16 to 25, so '5' gives 16 + 53 - 48 = 21; soft keys -6 and -7 map to 27
        // and 29, others to their game action, 0 when there is none.
        if (aKeyCode >= '0' && aKeyCode <= '9')
            return 16 + aKeyCode - '0';
        if (aKeyCode == -6)
            return 27;
        if (aKeyCode == -7)
            return 29;

        return getGameAction(aKeyCode);
    }

    protected void keyPressed(int aKeyCode)
    {
        int lKey = virtualKey(aKeyCode);

        if (lKey == 0)
            return;

        // Locked against pollInput, which reads and clears latchedKeys on the loop thread.
        synchronized (this)
        {
            heldKeys |= 1 << lKey;
            latchedKeys |= 1 << lKey;
        }
    }

    protected void keyReleased(int aKeyCode)
    {
        int lKey = virtualKey(aKeyCode);

        synchronized (this)
        {
            // Only the held bit is cleared; a latched press survives until the next pollInput.
            heldKeys &= ~(1 << lKey);
        }
    }

    public int getKeys()
    {
        return heldKeys;
    }

    /**
     * Call once per frame before isKeyPressed: it moves the latched presses into pressedKeys and
     * clears the latch.
     */
    public synchronized void pollInput()
    {
        pressedKeys = latchedKeys;
        latchedKeys = 0;
    }

    public boolean isKeyHeld(byte aKey)
    {
        return (heldKeys & (1 << aKey)) != 0;
    }

    public boolean isKeyPressed(byte aKey)
    {
        return (pressedKeys & (1 << aKey)) != 0;
    }

    public void clearKeys()
    {
        pressedKeys = 0;
    }

    // Screen

    public void requestRepaint()
    {
        repaint();
    }

    public int getScreenWidth()
    {
        return getWidth();
    }

    public int getScreenHeight()
    {
        return getHeight();
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    public static void drawBox(Graphics g, int x, int y, int w, int h)
    {
        g.drawRect(x, y, w, h);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void reportError(Throwable aError, String aMessage)
    {
        System.err.println("Error: " + aMessage + (currentOperation != null ? " during " + currentOperation : ""));

        if (aError != null)
            aError.printStackTrace();
    }

    public static void appendNumber(StringBuffer aBuffer, int aNumber)
    {
        aBuffer.append(aNumber);
    }

    // Records: slot n is record n + 1 of one record store

    private RecordStore openStore() throws Exception
    {
        if (store == null)
            store = RecordStore.openRecordStore("HeroinMIDlet", true);

        return store;
    }

    public byte[] loadRecord(int aSlot)
    {
        try
        {
            RecordStore lStore = openStore();

            // Record IDs below getNextRecordID exist, so slot 7 in a store whose next ID is 8
            // returns null, as does any failure.
            if (aSlot + 1 < lStore.getNextRecordID())
                return lStore.getRecord(aSlot + 1);
        }
        catch (Exception ex)
        {
            reportError(ex, "Loading record " + aSlot);
        }

        return null;
    }

    public void saveRecord(int aSlot, byte[] aData)
    {
        try
        {
            RecordStore lStore = openStore();

            // Saving slot 6 in an empty store adds empty records 1 to 7, then sets record 7.
            while (lStore.getNextRecordID() <= aSlot + 1)
                lStore.addRecord(null, 0, 0);

            lStore.setRecord(aSlot + 1, aData, 0, aData.length);
        }
        catch (Exception ex)
        {
            reportError(ex, "Saving record " + aSlot);
        }
    }

    public int readRecordInt()
    {
        int lValue = 0;

        // Big-endian; masking with 0xFF stops negative bytes spreading sign bits, so FF FF FF FE
        // reads as -2.
        for (int i = 0; i < 4; i++)
            lValue = (lValue << 8) | (0xFF & recordIn[recordInPos++]);

        return lValue;
    }

    public void writeRecordInt(int aValue)
    {
        for (int i = 24; i >= 0; i -= 8)
            recordOut[recordOutPos++] = (byte) (aValue >> i);
    }

    /** true stores soundEnabled, false reads it back when stored */
    public void syncSoundSetting(boolean aSave)
    {
        if (aSave)
        {
            saveRecord(SOUND_SLOT, new byte[] { (byte) (soundEnabled ? 1 : 0) });
            return;
        }

        byte[] lData = loadRecord(SOUND_SLOT);

        // A missing or empty record leaves soundEnabled unchanged.
        if (lData != null && lData.length > 0)
            soundEnabled = lData[0] != 0;
    }
}

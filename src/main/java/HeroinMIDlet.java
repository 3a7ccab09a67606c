/*
 * Creates the Game canvas and shows it on the first startApp, calling showNotify on later starts;
 * pauseApp calls hideNotify and destroyApp posts command 3, which saves progress.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class HeroinMIDlet extends MIDlet
{
    private GameCanvas canvas;

    public void startApp()
    {
        if (canvas == null)
        {
            canvas = new Game(this);
            Display.getDisplay(this).setCurrent(canvas);
        }
        else
            canvas.showNotify();
    }

    public void destroyApp(boolean unconditional)
    {   
        canvas.postCommand(3);
    }

    public void pauseApp()
    {
        canvas.hideNotify();
    }
}

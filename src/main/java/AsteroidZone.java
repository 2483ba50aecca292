/*
 * Runs the game as a MIDlet. It builds one shared GameCanvas, shows and starts it on the first
 * start, and passes later start and pause calls on to the canvas's show and hide notifications. It
 * shuts the canvas down on destroy or exit. It can also hand a URL to the platform while marking
 * the canvas as waiting on that link.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AsteroidZone extends MIDlet
{
    public static volatile GameCanvas gameCanvas = null;
    /**
     * Each guard is set around the call it protects, so a lifecycle callback re-entered from
     * inside that call does nothing.
     */
    public static volatile boolean startGuard = false;
    public static volatile boolean pauseGuard = false;
    public static volatile boolean destroyGuard = false;

    {
        gameCanvas = new GameCanvas(this);
    }

    public void startApp()
        throws MIDletStateChangeException
    {
        if ( !startGuard )
        {
            // No current displayable means this is the first start, so the canvas is shown and its
            // loop started; later starts only notify it.
            if ( Display.getDisplay( this ).getCurrent() == null )
            {
                Display.getDisplay( this ).setCurrent( gameCanvas );
                gameCanvas.start();
            }
            else
            {
                startGuard = true;
                gameCanvas.showNotify();
                startGuard = false;
            }
        }
    }

    public void pauseApp()
    {
        if ( !pauseGuard )
        {
            pauseGuard = true;
            gameCanvas.hideNotify();
            pauseGuard = false;
        }
    }

    public void destroyApp( boolean unconditional )
    {
        if ( !destroyGuard )
        {
            destroyGuard = true;

            if (GameCanvas.running)
            {
                GameCanvas.shutdown();
                gameCanvas = null;
            }
        }
    }

    public final void exitGame()
    {
        GameState.prepareExit();
        GameCanvas.shutdown();
        gameCanvas = null;
        notifyDestroyed();
    }

    public final boolean openPlatformLink()
    {
        boolean launched = true;
        StringBuffer link = new StringBuffer();

        switch ( GameState.linkAction )
        {
        case 1:
            link.append( GameCanvas.linkUrl );
            break;
        }

        // Input is locked only while the canvas redraws, and linkPending is raised before the
        // platform sees the request.
        GameCanvas.inputLocked = true;
        gameCanvas.refresh();
        GameCanvas.inputLocked = false;
        GameCanvas.linkPending = true;

        try
        {
            // If the platform has no handler, the exception is swallowed and launched stays true.
            launched = platformRequest( link.toString() );
        }
        catch (ConnectionNotFoundException e) {}

        return launched;
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable
{
    public static volatile boolean running = false;
    public static volatile boolean inputLocked = false;
    public static volatile boolean linkPending = false;
    public static volatile boolean loading = false;
    // Bit 1 any sound, bit 2 effects, bit 4 music
    public static volatile int soundFlags = 7;
    public static String linkUrl = null;

    static final int LOADING = 0;
    static final int MENU = 1;

    private static final long FRAME_MS = 67L;

    private final AsteroidZone midlet;
    private final SoundPlayer soundPlayer = new SoundPlayer();
    private volatile boolean hidden = false;
    volatile int screen = LOADING;

    public GameCanvas( AsteroidZone midlet )
    {
        this.midlet = midlet;
        linkUrl = midlet.getAppProperty( "MIDlet-Info-URL" );
    }

    public void start()
    {
        running = true;
        soundPlayer.startThread();
        new Thread( this ).start();
    }

    public static void shutdown()
    {
        running = false;
        SoundPlayer.stopThread();
    }

    public void refresh()
    {
        repaint();
        serviceRepaints();
    }

    public void run()
    {
        while ( running )
        {
            if ( !hidden )
            {
                if ( screen == LOADING )
                {
                    boolean loaded = soundPlayer.loadNextPlayer();

                    if ( loading )
                    {
                        refresh();
                    }

                    if ( loaded )
                    {
                        showMenu();
                    }
                }

                soundPlayer.tick();
                repaint();
            }

            try
            {
                Thread.sleep( FRAME_MS );
            }
            catch ( InterruptedException e )
            {
            }
        }
    }

    private void showMenu()
    {
        screen = MENU;
        playTheme();
    }

    private void playTheme()
    {
        soundPlayer.playSound( (byte)0, 128, 0 );
    }

    public void showNotify()
    {
        SoundPlayer.resume();
        hidden = false;

        if ( screen == MENU )
        {
            playTheme();
        }
    }

    public void hideNotify()
    {
        hidden = true;
        soundPlayer.pause();
    }

    protected void keyPressed( int keyCode )
    {
        if ( inputLocked )
        {
            return;
        }
    }

    protected void paint( Graphics g )
    {
        int width = getWidth();

        g.setColor( 0x000000 );
        g.fillRect( 0, 0, width, getHeight() );
        g.setColor( 0xFFFFFF );

        if ( screen == LOADING )
        {
            g.drawString( "Loading...", width / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP );
        }
        else
        {
            g.drawString( "ASTEROID ZONE", width / 2, 10, Graphics.HCENTER | Graphics.TOP );
        }
    }
}

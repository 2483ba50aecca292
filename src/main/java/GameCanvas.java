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

    private static final String[] MENU_ITEMS = { "Play", null, "Website", "Exit" };

    private final AsteroidZone midlet;
    private final SoundPlayer soundPlayer = new SoundPlayer();
    private volatile boolean hidden = false;
    volatile int screen = LOADING;
    private int selected = 0;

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

                if ( GameState.linkAction != 0 )
                {
                    boolean launched = midlet.openPlatformLink();
                    GameState.linkAction = 0;

                    if ( launched )
                    {
                        midlet.exitGame();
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
        if ( inputLocked || screen != MENU )
        {
            return;
        }

        switch ( getGameAction( keyCode ) )
        {
        case UP:
            selected = ( selected + MENU_ITEMS.length - 1 ) % MENU_ITEMS.length;
            break;
        case DOWN:
            selected = ( selected + 1 ) % MENU_ITEMS.length;
            break;
        case FIRE:
            choose();
            break;
        }
    }

    private void choose()
    {
        switch ( selected )
        {
        case 1:
            // All sound, then effects only, then none
            soundFlags = soundFlags == 7 ? 3 : ( soundFlags == 3 ? 0 : 7 );
            SoundPlayer.releaseCurrent();
            playTheme();
            break;
        case 2:
            GameState.linkAction = 1;
            break;
        case 3:
            midlet.exitGame();
            break;
        }
    }

    private static String soundLabel()
    {
        return soundFlags == 7 ? "Sound: all" : ( soundFlags == 3 ? "Sound: effects" : "Sound: off" );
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

            for ( int i = 0; i < MENU_ITEMS.length; i++ )
            {
                StringBuffer item = new StringBuffer( i == selected ? "> " : "" );
                item.append( i == 1 ? soundLabel() : MENU_ITEMS[i] );
                g.drawString( item.toString(), width / 2, 50 + i * 20, Graphics.HCENTER | Graphics.TOP );
            }
        }
    }
}

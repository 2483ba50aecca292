/*
 * Runs a small game in which a ship at the bottom of the screen shoots at three falling asteroids.
 * A loop thread started by start() wakes every FRAME_MS milliseconds; while running and not hidden
 * it advances the loading step or the round, handles a requested link, ticks the sound player and
 * repaints. Keys arrive on the event thread and change the same ship, shot and menu state;
 * moveRound and keyPressed are synchronized on the canvas so a frame and a key never interleave.
 * The screen goes from LOADING to MENU once the sound player reports it has loaded, then between
 * MENU and ROUND by menu choice or a crash.
 */
import java.util.Random;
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
    static final int ROUND = 2;

    // Half the ship's width and height
    static final int SHIP_HALF = 8;
    private static final int SHIP_STEP = 4;
    private static final int ROCK_RADIUS = 8;
    private static final int ROCK_SPEED = 3;
    private static final int SHOT_SPEED = 8;
    private static final int SHOT_LENGTH = 6;
    // Frames between a crash and the menu, for the destroy sound to play before the theme is asked for
    private static final int OVER_FRAMES = 12;

    /**
     * About 15 frames a second: 1000 / 67 ≈ 14.9.
     */
    static final int FRAME_MS = 67;

    /**
     * Index 1 is null because paint draws soundLabel() in its place; the order must match the
     * cases in choose().
     */
    private static final String[] MENU_ITEMS = { "Play", null, "Website", "Exit" };

    private final AsteroidZone midlet;
    private final SoundPlayer soundPlayer = new SoundPlayer();
    private volatile boolean hidden = false;
    /**
     * Volatile because paint, the loop and the tests read it from different threads.
     */
    volatile int screen = LOADING;
    private int selected = 0;
    private final Random random = new Random();
    // -1 until a round has been played
    int score = -1;
    int shipX;
    int shotX;
    // -1: no shot flies
    int shotY = -1;
    /**
     * Three asteroids; rockX and rockY are parallel, and their length drives every asteroid loop.
     */
    final int[] rockX = new int[3];
    final int[] rockY = new int[3];
    /**
     * Counts down after a crash; while above 0 the round is frozen and keys are ignored.
     */
    private int overFrames = 0;

    public GameCanvas( AsteroidZone midlet )
    {
        this.midlet = midlet;
        // getAppProperty gives null when the attribute is not set.
        linkUrl = midlet.getAppProperty( "MIDlet-Info-URL" );
    }

    public void start()
    {
        // Set before the threads start so the loop does not exit on its first check.
        running = true;
        soundPlayer.startThread();
        new Thread( this ).start();
    }

    public static void shutdown()
    {
        running = false;
        SoundPlayer.stopThread();
    }

    /**
     * serviceRepaints makes the paint finish before returning, so "Loading..." shows while the
     * loop is busy loading.
     */
    public void refresh()
    {
        repaint();
        serviceRepaints();
    }

    public void run()
    {
        while ( running )
        {
            // While hidden nothing moves or repaints, but the loop keeps sleeping and polling.
            if ( !hidden )
            {
                if ( screen == LOADING )
                {
                    // Loads one player per frame; true means loading is done.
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
                else if ( screen == ROUND )
                {
                    moveRound();
                }

                if ( GameState.linkAction != 0 )
                {
                    boolean launched = midlet.openPlatformLink();
                    // Cleared whether or not the open succeeded, so a failed link is not retried
                    // every frame.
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

    private void startRound()
    {
        // Stops the theme before play starts.
        SoundPlayer.releaseCurrent();
        score = 0;
        // Ship starts centred: a width of 176 gives 88.
        shipX = getWidth() / 2;
        shotY = -1;

        for ( int i = 0; i < rockX.length; i++ )
        {
            placeRock( i );
        }

        screen = ROUND;
    }

    // Somewhere along the top, a random height above it
    private void placeRock( int i )
    {
        // x falls in 8 .. width-9, e.g. 8 + nextInt(160) = 8..167 for a width of 176; needs a
        // width above 16 and a height of at least 2.
        rockX[i] = ROCK_RADIUS + random.nextInt( getWidth() - 2 * ROCK_RADIUS );
        // For a height of 208, y ranges over -8 .. -111, so at 3 px a frame an asteroid appears
        // within about 35 frames.
        rockY[i] = -ROCK_RADIUS - random.nextInt( getHeight() / 2 );
    }

    int shipY()
    {
        // Centre of the ship, 10 px above the bottom: 198 for a height of 208.
        return getHeight() - SHIP_HALF - 2;
    }

    /**
     * A box test: true when both the horizontal and the vertical distance are within reach.
     */
    private boolean meets( int x, int y, int i, int reachX, int reachY )
    {
        return Math.abs( x - rockX[i] ) <= reachX && Math.abs( y - rockY[i] ) <= reachY;
    }

    private synchronized void moveRound()
    {
        // After a crash nothing moves; after 12 frames, about 0.8 s, the menu and theme return.
        if ( overFrames > 0 )
        {
            if ( --overFrames == 0 )
            {
                showMenu();
            }

            return;
        }

        if ( shotY >= 0 )
        {
            // A shot that passes the top turns negative and so ends, e.g. 4 becomes -4.
            shotY -= SHOT_SPEED;
        }

        for ( int i = 0; i < rockX.length; i++ )
        {
            rockY[i] += ROCK_SPEED;

            // Respawn is checked first, so an asteroid below the screen can neither be hit nor
            // crash.
            if ( rockY[i] - ROCK_RADIUS > getHeight() )
            {
                placeRock( i );
            }
            else if ( shotY >= 0 && meets( shotX, shotY, i, ROCK_RADIUS, ROCK_RADIUS + SHOT_SPEED ) )
            {
                // The shot's vertical reach is widened by SHOT_SPEED to 16 px: shot and asteroid
                // close 11 px a frame, less than the 33 px window, so a shot cannot jump past one.
                shotY = -1;
                placeRock( i );
                score += 10;
                soundPlayer.playSound( (byte)2, 128, 1 );
            }
            else if ( meets( shipX, shipY(), i, ROCK_RADIUS + SHIP_HALF, ROCK_RADIUS + SHIP_HALF ) )
            {
                // The same sound index 2 plays for a hit and a crash.
                soundPlayer.playSound( (byte)2, 128, 1 );
                // Returning leaves the remaining asteroids unmoved this frame, and score stays for
                // the menu to show.
                overFrames = OVER_FRAMES;
                return;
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

    /**
     * Resumes sound, and on the menu asks for the theme again.
     */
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

    protected synchronized void keyPressed( int keyCode )
    {
        if ( inputLocked )
        {
            return;
        }

        int action = getGameAction( keyCode );

        // During the crash countdown screen is still ROUND, so keys reach neither branch.
        if ( screen == ROUND && overFrames == 0 )
        {
            if ( action == LEFT )
            {
                // Clamped to the edge: shipX 10 - 4 = 6 becomes 8.
                shipX = Math.max( SHIP_HALF, shipX - SHIP_STEP );
            }
            else if ( action == RIGHT )
            {
                shipX = Math.min( getWidth() - SHIP_HALF, shipX + SHIP_STEP );
            }
            else if ( action == FIRE && shotY < 0 )
            {
                shotX = shipX;
                // The 6 px line ends at the ship's nose: 198 - 8 - 6 = 184 for a ship centre of
                // 198.
                shotY = shipY() - SHIP_HALF - SHOT_LENGTH;
                soundPlayer.playSound( (byte)1, 128, 1 );
            }
        }
        else if ( screen == MENU )
        {
            if ( action == UP )
            {
                // Wraps upward: from 0, (0 + 3) % 4 = 3.
                selected = ( selected + MENU_ITEMS.length - 1 ) % MENU_ITEMS.length;
            }
            else if ( action == DOWN )
            {
                selected = ( selected + 1 ) % MENU_ITEMS.length;
            }
            else if ( action == FIRE )
            {
                choose();
            }
        }
    }

    private void choose()
    {
        switch ( selected )
        {
        case 0:
            startRound();
            break;
        case 1:
            // All sound, then effects only, then none
            soundFlags = soundFlags == 7 ? 3 : ( soundFlags == 3 ? 0 : 7 );
            SoundPlayer.releaseCurrent();
            playTheme();
            break;
        case 2:
            // Only requested here; the loop thread opens the link.
            GameState.linkAction = 1;
            break;
        case 3:
            midlet.exitGame();
            break;
        }
    }

    private static String soundLabel()
    {
        // Any value other than 7 or 3 shows as off.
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
        else if ( screen == ROUND )
        {
            int shipY = shipY();
            g.fillTriangle( shipX, shipY - SHIP_HALF, shipX - SHIP_HALF, shipY + SHIP_HALF, shipX + SHIP_HALF, shipY + SHIP_HALF );

            for ( int i = 0; i < rockX.length; i++ )
            {
                // A full 360-degree fillArc draws a filled circle of radius 8 about the centre.
                g.fillArc( rockX[i] - ROCK_RADIUS, rockY[i] - ROCK_RADIUS, 2 * ROCK_RADIUS, 2 * ROCK_RADIUS, 0, 360 );
            }

            if ( shotY >= 0 )
            {
                g.drawLine( shotX, shotY, shotX, shotY + SHOT_LENGTH );
            }
        }
        else
        {
            g.drawString( "ASTEROID ZONE", width / 2, 10, Graphics.HCENTER | Graphics.TOP );

            for ( int i = 0; i < MENU_ITEMS.length; i++ )
            {
                StringBuffer item = new StringBuffer( i == selected ? "> " : "" );
                item.append( i == 1 ? soundLabel() : MENU_ITEMS[i] );
                // Rows 20 px apart at y 50, 70, 90 and 110, leaving y 140 for the score.
                g.drawString( item.toString(), width / 2, 50 + i * 20, Graphics.HCENTER | Graphics.TOP );
            }
        }

        // Hidden until the first round sets score from -1 to 0; drawn at the top during play and
        // under the menu otherwise.
        if ( screen != LOADING && score >= 0 )
        {
            StringBuffer text = new StringBuffer( "Score: " );
            text.append( score );
            g.drawString( text.toString(), width / 2, screen == ROUND ? 2 : 140, Graphics.HCENTER | Graphics.TOP );
        }
    }
}

/*
 * Plays rounds in the running game by pressing keys and placing asteroids directly, in name order
 * from the menu state the previous test left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class RoundTest extends GameTest
{
    /**
     * Each test gets a new instance, but gameCanvas stays the same canvas until destroyApp.
     */
    private final GameCanvas canvas = AsteroidZone.gameCanvas;

    // The loop moves the round under the canvas's lock; a test places asteroids under it too
    private void placeRock( int i, int x, int y )
    {
        synchronized ( canvas )
        {
            canvas.rockX[i] = x;
            canvas.rockY[i] = y;
        }
    }

    /**
     * Starts a round from the menu with Play selected; at 3 px a frame, asteroids at -10000 take
     * over 3000 frames to reach the screen.
     */
    private void playWithRocksParked()
    {
        press( Canvas.FIRE );
        placeRock( 0, 0, -10000 );
        placeRock( 1, 0, -10000 );
        placeRock( 2, 0, -10000 );
    }

    @Test
    public void test1RoundShootsScoresAndEnds() throws Exception
    {
        waitFor( SoundPlayer::isPlaying );
        playWithRocksParked();
        assertFalse( SoundPlayer.isPlaying() );
        // An asteroid just above the ship's line of fire; the shot then hits it, scoring 10 and
        // playing the hit sound.
        placeRock( 0, canvas.shipX, 0 );
        press( Canvas.FIRE );
        waitFor( SoundPlayer::isPlaying );
        waitFor( () -> canvas.score == 10 );
        // An asteroid on the ship causes a crash, and after the countdown the menu returns with
        // the score kept.
        placeRock( 1, canvas.shipX, canvas.shipY() );
        waitFor( () -> canvas.screen == GameCanvas.MENU );
        assertEquals( 10, canvas.score );
        waitFor( SoundPlayer::isPlaying );
    }

    @Test
    public void test2ShipStopsAtTheEdgesOneShotFliesAndPauseFreezes() throws Exception
    {
        playWithRocksParked();

        // 50 steps of 4 px give 200 px, enough to reach an edge from the centre on screens up to
        // 416 px wide.
        for ( int i = 0; i < 50; i++ )
        {
            press( Canvas.LEFT );
        }

        assertEquals( GameCanvas.SHIP_HALF, canvas.shipX );

        for ( int i = 0; i < 50; i++ )
        {
            press( Canvas.RIGHT );
        }

        assertEquals( canvas.getWidth() - GameCanvas.SHIP_HALF, canvas.shipX );
        // The first shot leaves from the right edge; the second FIRE is ignored while it flies, so
        // shotX stays put after the LEFT.
        press( Canvas.FIRE );
        press( Canvas.LEFT );
        press( Canvas.FIRE );
        assertEquals( canvas.getWidth() - GameCanvas.SHIP_HALF, canvas.shotX );

        midlet.pauseApp();
        // The first sleep lets any frame under way finish; after that, asteroid 0 must not move
        // while paused.
        Thread.sleep( 200L );
        int y = canvas.rockY[0];
        Thread.sleep( 300L );
        assertEquals( y, canvas.rockY[0] );
        midlet.startApp();
        // Moving again shows the loop runs after startApp.
        waitFor( () -> canvas.rockY[0] != y );
    }

    @Test
    public void test9DestroyEndsTheGame() throws Exception
    {
        Thread sound = SoundPlayer.thread;
        midlet.destroyApp( true );
        assertGameEnded( sound );
    }
}

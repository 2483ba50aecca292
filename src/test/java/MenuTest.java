/*
 * Drives the menu through the running game, each test starting from the state the previous one
 * left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order matters because the selected item carries over: Play, then Sound after test2, Website
 * after test3, Exit after test6.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuTest extends GameTest
{
    @Test
    public void test1StartShowsTheMenuAndPlaysTheTheme() throws Exception
    {
        assertSame( AsteroidZone.gameCanvas, Display.getDisplay( midlet ).getCurrent() );
        assertTrue( GameCanvas.running );
        waitFor( SoundPlayer::isPlaying );
    }

    @Test
    public void test2SoundSettingSilencesAndRestoresTheTheme() throws Exception
    {
        // Down from Play to Sound; two FIREs move the flags 7 to 3 to 0, the third back to 7.
        press( Canvas.DOWN );
        press( Canvas.FIRE );
        press( Canvas.FIRE );
        assertEquals( 0, GameCanvas.soundFlags );
        // Gives the sound thread time to stop before checking.
        Thread.sleep( 500L );
        assertFalse( SoundPlayer.isPlaying() );
        press( Canvas.FIRE );
        waitFor( SoundPlayer::isPlaying );
    }

    @Test
    public void test3WebsiteReachesThePlatformAndTheGameGoesOn() throws Exception
    {
        press( Canvas.DOWN );
        press( Canvas.FIRE );
        // Waits until the loop has consumed the request and the link is pending.
        waitFor( () -> GameCanvas.linkPending && GameState.linkAction == 0 );
        assertTrue( GameCanvas.running );
    }

    @Test
    public void test4PauseSilencesAndResumePlaysTheTheme() throws Exception
    {
        midlet.pauseApp();
        Thread.sleep( 500L );
        assertFalse( SoundPlayer.isPlaying() );
        midlet.startApp();
        waitFor( SoundPlayer::isPlaying );
    }

    @Test
    public void test5SoundAskedForBehindThePlayingThemeIsQueuedForTheLoopsTick() throws Exception
    {
        // A separate SoundPlayer asks for sound 2 over the theme; the test expects a gap in
        // playback, then playback again.
        new SoundPlayer().playSound( (byte)2, 128, 1 );
        waitFor( () -> !SoundPlayer.isPlaying() );
        waitFor( SoundPlayer::isPlaying );
    }

    @Test
    public void test6ExitEndsTheGame() throws Exception
    {
        // Captured before exit so assertGameEnded can join it.
        Thread sound = SoundPlayer.thread;
        press( Canvas.DOWN );
        press( Canvas.FIRE );
        assertGameEnded( sound );
    }
}

import java.util.function.BooleanSupplier;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test base: MicroEmulator, the phone, started headless in this JVM with the game; one game a JVM,
// so each test class runs its tests in name order, each from where the last left the game
public abstract class GameTest
{
    static AsteroidZone midlet;

    @BeforeClass
    public static void startGame() throws InterruptedException
    {
        // The system class loader lets the tests and the game share one set of static fields.
        Headless.main( new String[] { "--usesystemclassloader", "AsteroidZone" } );
        // The menu appears only after every sound has loaded.
        waitFor( () -> AsteroidZone.gameCanvas != null && AsteroidZone.gameCanvas.screen == GameCanvas.MENU );
        midlet = (AsteroidZone)MIDletBridge.getCurrentMIDlet();
    }

    static void waitFor( BooleanSupplier condition ) throws InterruptedException
    {
        // After 20 seconds the test fails instead of hanging.
        long limit = System.currentTimeMillis() + 20000L;

        while ( !condition.getAsBoolean() )
        {
            Assert.assertTrue( "timed out", System.currentTimeMillis() < limit );
            Thread.sleep( 5L );
        }
    }

    static void press( int gameAction )
    {
        GameCanvas canvas = AsteroidZone.gameCanvas;
        // Calls the handler directly on the test thread, not through the event queue.
        canvas.keyPressed( canvas.getKeyCode( gameAction ) );
    }

    static void assertGameEnded( Thread sound ) throws InterruptedException
    {
        Assert.assertFalse( GameCanvas.running );
        Assert.assertNull( AsteroidZone.gameCanvas );
        // The sound thread gets up to 5 seconds to finish.
        sound.join( 5000L );
        Assert.assertFalse( sound.isAlive() );
    }
}

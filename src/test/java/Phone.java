import java.util.function.BooleanSupplier;
import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: MicroEmulator, the phone, started headless in this JVM with the game
final class Phone
{
    static AsteroidZone start() throws InterruptedException
    {
        Headless.main( new String[] { "--usesystemclassloader", "AsteroidZone" } );
        waitFor( () -> AsteroidZone.gameCanvas != null && AsteroidZone.gameCanvas.screen == GameCanvas.MENU );
        return (AsteroidZone)MIDletBridge.getCurrentMIDlet();
    }

    static void waitFor( BooleanSupplier condition ) throws InterruptedException
    {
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
        canvas.keyPressed( canvas.getKeyCode( gameAction ) );
    }
}

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One game a JVM: the tests run in name order, and the one that ends the game stands last
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class MenuTest
{
    private static AsteroidZone midlet;

    @BeforeClass
    public static void startGame() throws Exception
    {
        midlet = Phone.start();
    }

    @Test
    public void test1StartShowsTheMenuAndPlaysTheTheme() throws Exception
    {
        assertSame( AsteroidZone.gameCanvas, Display.getDisplay( midlet ).getCurrent() );
        assertTrue( GameCanvas.running );
        Phone.waitFor( SoundPlayer::isPlaying );
    }
}

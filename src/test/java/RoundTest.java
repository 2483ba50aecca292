import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class RoundTest extends GameTest
{
    @Test
    public void test9DestroyEndsTheGame() throws Exception
    {
        Thread sound = SoundPlayer.thread;
        midlet.destroyApp( true );
        assertGameEnded( sound );
    }
}

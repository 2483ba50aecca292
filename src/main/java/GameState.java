public final class GameState
{
    // What openPlatformLink() opens: 0 nothing, 1 GameCanvas.linkUrl
    public static volatile int linkAction = 0;

    /**
     * Stops whatever sound is playing before the MIDlet exits.
     */
    public static void prepareExit()
    {
        SoundPlayer.releaseCurrent();
    }
}

/*
 * Plays the game's music and effects through MMAPI players, one clip at a time. soundIndexMap
 * turns game sound ids into soundFiles slots, and loadNextPlayer creates the players for those
 * slots one per call. Requests made on other threads are parked in the pending fields and replayed
 * by the sound thread's run loop, which polls once per frame. A clip that is still sounding is
 * stopped and the new one is queued for tick. playerUpdate restarts a clip at each END_OF_MEDIA to
 * count down its loops.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements Runnable, PlayerListener {

	public static volatile Thread thread = null;

	public static volatile boolean stopRequested = false;

	public static volatile boolean soundEnabled = true;

	/**
	 * These fields are a single-slot mailbox from other threads to the sound thread; while
	 * hasPending is set, further requests are dropped rather than overwriting it.
	 */
	private static volatile int pendingSoundIndex;

	private static volatile int pendingVolume;

	private static volatile int pendingLoopCount;

	private static volatile boolean hasPending = false;

	private static final String[] soundFiles = {
			"/title_theme.mid", "/player_fire.mid", "/destroy.mid",
			null, null, null, null, null, null, null, null, null,
			null, null, null, null, null, null, null, null, null,
	};

	/**
	 * Maps each game sound id to a soundFiles slot, or to -1 for ids with no clip; for example ids
	 * 10 and 11 both play slot 1, and id 3 is ignored.
	 */
	private static final byte[] soundIndexMap = {
			0, 1, 2, -1, 2, -1, -1, -1, -1, -1,
			1, 1, 1, -1, -1, -1, -1, -1, 2, -1, -1
	};

	private static volatile boolean suspended = false;

	private static volatile int currentSoundId = -1;

	private static volatile int loadIndex = 0;

	/**
	 * Holds the slot waiting to be retried by tick after the clip it interrupted was stopped, or
	 * -1 when nothing is queued.
	 */
	private static volatile int queuedSound = -1;

	private static int queuedVolume;

	private static int queuedLoopCount;

	private static volatile boolean pendingStop;

	private static Player[] players = null;

	private static volatile Player currentPlayer = null;

	private static int cooldownMs = 0;

	/**
	 * Holds per slot the repeats still owed after the current pass: 0 means stop at the end, -1
	 * means repeat without end.
	 */
	private static int[] loopsLeft = null;

	private static boolean[] playing = null;

	/**
	 * Bit 1 of soundFlags gates all sound; slot 0 also needs bit 4, and every other slot needs bit
	 * 2.
	 */
	private static boolean canPlay( int index )
	{
		if ( !soundEnabled )
		{
			return false;
		}
		else if ( ( GameCanvas.soundFlags & 1 ) == 0 )
		{
			return false;
		}
		else if ( index == 0 )
		{
			if ( ( GameCanvas.soundFlags & 4 ) == 0 )
			{
				return false;
			}
		}
		else if ( ( GameCanvas.soundFlags & 2 ) == 0 )
		{
			return false;
		}

		return true;
	}

	public final void run()
	{
		while ( !stopRequested )
		{
			if ( hasPending )
			{
				playSound( (byte)pendingSoundIndex, pendingVolume, pendingLoopCount );
			}

			try
			{
				Thread.sleep( GameCanvas.FRAME_MS );
			}
			catch ( Exception exception )
			{
			}
		}
	}

	public final synchronized void startThread()
	{
		thread = new Thread( this );
		thread.start();
	}

	public static synchronized void stopThread()
	{
		hasPending = false;
		stopRequested = true;
		thread = null;
	}

	public final synchronized void tick()
	{
		// While the cooldown is positive, playSound drops requests; each tick takes one frame's
		// length off it.
		if ( cooldownMs > 0 )
		{
			cooldownMs -= GameCanvas.FRAME_MS;
		}

		// Retries a clip queued behind one that was still playing; releaseCurrent already cleared
		// the current player, so this time it starts.
		if ( queuedSound != -1 )
		{
			playSound( (byte)queuedSound, queuedVolume, queuedLoopCount );
		}
	}

	public final synchronized void pause()
	{
		suspended = true;
		releaseCurrent();
		pendingStop = false;
	}

	public static synchronized void resume()
	{
		suspended = false;
	}

	public final synchronized boolean loadNextPlayer()
	{
		// loading ends true only when this call handled a slot that names a file; empty slots
		// leave it false.
		GameCanvas.loading = false;

		if ( loadIndex == 21 )
		{
			return true;
		}

		System.gc();

		if ( players == null )
		{
			players = new Player[21];
		}

		if ( loopsLeft == null )
		{
			loopsLeft = new int[21];
		}

		if ( playing == null )
		{
			playing = new boolean[21];
		}


			// Handles one slot per call. A named file gets a player whose content type follows its
			// extension, with MIDI as the default, and creation errors are swallowed.
			if ( soundFiles[loadIndex] != null )
			{
				loopsLeft[loadIndex] = 0;

				try {
					if (soundFiles[loadIndex].indexOf(".wav") != -1) {
						try {
							players[loadIndex] = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[loadIndex]), "audio/x-wav");
						}catch (Exception ee) {
							players[loadIndex] = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[loadIndex]), "audio/wav");
						}

					} else if (soundFiles[loadIndex].indexOf(".amr") != -1) {
						players[loadIndex] = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[loadIndex]), "audio/amr");

					}else {
						players[loadIndex] = Manager.createPlayer(getClass().getResourceAsStream(soundFiles[loadIndex]), "audio/midi");
					}
					players[loadIndex].addPlayerListener(this);
				}catch (Exception e1) {

				}

				GameCanvas.loading = true;
			}
			else
			{
				players[loadIndex] = null;
			}


		// The last call also realizes and prefetches slot 0 when sound is on, and every later call
		// returns true at once.
		if ( ++loadIndex == 21 )
		{
			if ( soundEnabled )
			{
				try
				{
					players[0].realize();
					players[0].prefetch();
				}
				catch ( Exception exception )
				{
				}
			}

			System.gc();
			return true;
		}
		else
		{
			return false;
		}
	}

	public final synchronized void playSound( byte soundIndex, int volume, int numLoops )
	{
		byte mappedIndex;
		// Checks run in order: an unmapped id, then suspended (which drops anything pending), then
		// off-thread (which parks the request for the sound thread), and on the sound thread the
		// sound settings, the cooldown and a loaded player.
		if ( ( mappedIndex = soundIndexMap[soundIndex] ) == -1 )
		{
			return;
		}
		else if ( suspended )
		{
			if ( hasPending )
			{
				hasPending = false;
			}

			queuedSound = -1;
			return;
		}
		else if ( Thread.currentThread() != thread )
		{
			// Hand the request over to the sound thread
			if ( !hasPending )
			{
				pendingSoundIndex = mappedIndex;
				pendingVolume = volume;
				pendingLoopCount = numLoops;
				hasPending = true;
			}

			return;
		}
		else
		{
			hasPending = false;

			if ( !canPlay( mappedIndex ) )
			{
				queuedSound = -1;
				return;
			}
			else if ( cooldownMs > 0 )
			{
				queuedSound = -1;
				return;
			}
			else if ( players != null && players[mappedIndex] != null )
			{
        queuedVolume = volume;
        queuedLoopCount = numLoops;

        // If the same clip is already current, start is called again on its player with no rewind
        // or volume change.
        if ( ( currentSoundId == mappedIndex ) & !pendingStop )
        {
            currentSoundId = -1;
        }
        else
        {
            // If another clip was really playing, it is stopped now and this one is queued for
            // tick; if something was already queued, both are dropped instead.
            if ( releaseCurrent() )
            {
                if ( queuedSound != -1 && !pendingStop )
                {
                    queuedSound = -1;
                    return;
                }

                pendingStop = false;
                queuedSound = mappedIndex;
                return;
            }
            else
            {

                pendingStop = false;
                queuedSound = -1;
                currentPlayer = players[mappedIndex];

                try
                {
                    currentPlayer.realize();
                }
                catch ( Exception exception )
                {
                }

                try
                {
                    currentPlayer.prefetch();
                }
                catch ( Exception exception )
                {
                }

                try
                {
                    VolumeControl volumeCtrl;

                    if ( ( volumeCtrl = (VolumeControl)currentPlayer.getControl( "VolumeControl" ) ) != null )
                    {
                        // Scales volume by 100/128 into the 0 to 100 range VolumeControl takes:
                        // 128 gives 12800 >> 7 = 100, and 64 gives 50.
                        volumeCtrl.setLevel( ( volume * 100 ) >> 7 );
                    }
                }
                catch ( Exception exception )
                {
                }

                try
                {
                    currentPlayer.setMediaTime( 0L );
                }
                catch ( Exception exception )
                {
                }

                // Each start plays one pass, and playerUpdate restarts the player for the rest.
                // numLoops 3 leaves 2 owed, so the clip plays three times; numLoops 0 leaves -1,
                // which repeats until stopped.
                loopsLeft[mappedIndex] = numLoops - 1;

                try{
                    currentPlayer.setLoopCount(1);
                }catch (Exception e){}

            }
        }

        try
        {
            currentSoundId = mappedIndex;
            currentPlayer.start();
        }

        catch ( Exception exception )
        {
            currentPlayer = null;
            currentSoundId = -1;
        }
			}
        else
        {
			queuedSound = -1;
		}

		}

	}

	public final synchronized void playerUpdate( Player player, String event, Object eventData )
	{
		// Device availability toggles soundEnabled whatever clip it concerns; other events matter
		// only for the current player.
		if ( event == DEVICE_UNAVAILABLE )
		{
			soundEnabled = false;
			return;
		}
		else if ( event == DEVICE_AVAILABLE )
		{
			soundEnabled = true;
			return;
		}
		else if ( currentSoundId == -1 )
		{
			return;
		}
		else if ( player != currentPlayer )
		{
			return;
		}
		else if ( currentPlayer == null )
		{
			return;
		}
		else if ( loopsLeft[currentSoundId] != 0 )
		{
			// At the end of each pass with repeats owed, the clip restarts unless sound was
			// switched off in the meantime; a failing restart ends the loop.
			if ( event == END_OF_MEDIA && !suspended )
			{
				if ( !canPlay( currentSoundId ) )
				{
					playing[currentSoundId] = false;
					loopsLeft[currentSoundId] = 0;
					return;
				}
				else
				{
					if ( loopsLeft[currentSoundId] != -1 )
					{
						loopsLeft[currentSoundId]--;
					}

					try
					{
						player.start();
					}
					catch ( Exception exception )
					{
						loopsLeft[currentSoundId] = 0;
					}
				}
			}
			else if ( event == END_OF_MEDIA )
			{
				playing[currentSoundId] = false;
				loopsLeft[currentSoundId] = 0;
			}

		}
	}

	public static synchronized boolean releaseCurrent()
	{
		boolean wasPlaying = false;

		// The owed repeats are cleared before stopping, so a late END_OF_MEDIA does not restart
		// the clip.
		if ( currentPlayer != null && currentSoundId != -1 )
		{
			loopsLeft[currentSoundId] = 0;

			if ( currentPlayer.getState() != Player.CLOSED )
			{
				try
				{
					if ( currentPlayer.getState() == Player.STARTED )
					{
						wasPlaying = true;
						currentPlayer.stop();
					}
				}
				catch ( Exception exception )
				{
				}

				try
				{
					currentPlayer.deallocate();
				}
				catch ( Exception exception )
				{
				}
			}
		}

		currentPlayer = null;
		currentSoundId = -1;

		return wasPlaying;
	}

	public static synchronized boolean isPlaying()
	{
		if ( currentPlayer != null && currentSoundId != -1 )
		{
			// A looping clip sits in PREFETCHED between the end of one pass and its restart, so
			// that state counts as playing too.
			return currentPlayer.getState() == Player.STARTED || ( loopsLeft[currentSoundId] != 0 && currentPlayer.getState() == Player.PREFETCHED );
		}
		else
		{
			return false;
		}
	}
}

/*
 * Plays one sound resource at a time through a single MMAPI Player and remembers the last track,
 * loop count and volume so they outlast mute and close. play closes any earlier player before
 * building the next, and resume replays the last track only when it was set to loop forever (-1).
 * The static instance is the most recently built object and listens to every player.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{
	private static SoundPlayer instance;
	private int volume;
	private int track;
	private int loopCount;
	private boolean muted;
	private Player player = null;
	private VolumeControl volumeControl = null;

	public SoundPlayer()
	{
		instance = this;
		volume = 100;
		track = -1;
		loopCount = -1;
		muted = false;
	}

	/**
	 * stop leaves the player PREFETCHED, so deallocate follows; errors are ignored.
	 */
	public final void close()
	{
		try
		{
			if ( player != null )
			{
				if ( player.getState() == Player.STARTED )
				{
					player.stop();
				}
				if ( player.getState() == Player.PREFETCHED )
				{
					player.deallocate();
				}
				player.close();
				player = null;
				volumeControl = null;
			}
		}
		catch ( Exception e )
		{
		}
	}

	public final void setVolume( final int volume )
	{
		// Only the top is capped; the level is kept for the next player even when none is playing.
		final int vol = volume > 100 ? 100 : volume;
		this.volume = vol;
		if ( volumeControl != null )
		{
			volumeControl.setLevel( vol );
		}
	}

	public final void play( final int idx, final int loop )
	{
		// Recorded before the -1 and mute checks, so resume can later replay a request skipped
		// while muted.
		track = idx;
		loopCount = loop;
		if ( idx == -1 )
		{
			return;
		}
		if ( muted )
		{
			return;
		}
		close();
		try
		{
			InputStream is = null;
			// Index 3 loads "/ma3.amr" as AMR, while 0 or negatives other than -1 load
			// "/mid<idx>.mid" as MIDI.
			if ( idx > 0 )
			{
				is = getClass().getResourceAsStream( new StringBuffer().append( "/ma" ).append( idx ).append( ".amr" ).toString() );
				player = Manager.createPlayer( is, "audio/amr" );
			}
			else
			{
				is = getClass().getResourceAsStream( new StringBuffer().append( "/mid" ).append( idx ).append( ".mid" ).toString() );
				player = Manager.createPlayer( is, "audio/midi" );
			}
			// Any failure here, including a missing resource or volume control, is only printed
			// with a "sound:" prefix.
			if ( player.getState() == Player.UNREALIZED )
			{
				player.realize();
			}
			if ( player.getState() == Player.REALIZED )
			{
				player.prefetch();
			}
			player.addPlayerListener( instance );
			player.setLoopCount( loop );
			volumeControl = null;
			volumeControl = ( VolumeControl ) player.getControl( "VolumeControl" );
			volumeControl.setLevel( volume );
			player.start();
		}
		catch ( Exception e4 )
		{
			System.out.println( new StringBuffer().append( "sound:" ).append( e4.toString() ).toString() );
		}
	}

	public final boolean isLoopingForever()
	{
		if ( loopCount == -1 && player != null )
		{
			return true;
		}
		return false;
	}

	public final void playerUpdate( final Player p, final String e, final Object o )
	{
	}

	public final void setMuted( final boolean flag )
	{
		muted = flag;
		if ( muted )
		{
			close();
		}
	}

	public final boolean isMuted()
	{
		return muted;
	}

	/**
	 * Forgets the track, so a later resume calls play(-1, -1), which returns at once.
	 */
	public final void reset()
	{
		track = -1;
		loopCount = -1;
		close();
	}

	public final void resume()
	{
		if ( loopCount == -1 )
		{
			play( track, loopCount );
		}
	}

	static
	{
		final String[] names =
				{
					"audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"
				};
	}
}

// Stand-in for the zuv helper library (cc.zuv), which no registry serves: only the members this app calls.
package cc.zuv.android.wspace.hardware.player;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

/** Plays a sound from the app's assets with MediaPlayer. */
public class ZuvAudioPlayer
{
	public interface Listener
	{
		void onCompleted();

		void onErrored();

		void onPrepared();

		void onStart();

		void onStop();

		void onPause();

		void onResume();
	}

	private final Listener m_listener;
	private MediaPlayer m_player;

	public ZuvAudioPlayer(Listener listener)
	{
		m_listener = listener;
	}

	/** Loads the asset, replacing any earlier sound. */
	public void prepare(AssetManager assets, String assetName) throws IOException
	{
		if (m_player != null) m_player.release();
		m_player = new MediaPlayer();
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				m_listener.onCompleted();
			}
		});
		m_player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				m_listener.onErrored();
				return true;
			}
		});
		AssetFileDescriptor fd = assets.openFd(assetName);
		try
		{
			m_player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		}
		finally
		{
			fd.close();
		}
		m_player.prepare();
		m_listener.onPrepared();
	}

	public void start()
	{
		if (m_player == null) return;
		m_player.start();
		m_listener.onStart();
	}
}

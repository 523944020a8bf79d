/*
 * Plays one sound resource at a time through a MediaPlayer, chosen by a number from 1 to 11;
 * setContext must be called before play.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import welrolin.activity.R;

public class VoicePlayer
{

	private Context context = null;
	private MediaPlayer player = null;

	// 번호, 리소스 쌍
	int[] soundIds = new int[] {
			1, R.raw.sound_order1,
			2, R.raw.sound_order2,
			3, R.raw.sound_order3,
			4, R.raw.sound_order4,
			5, R.raw.sound_gps,
			6, R.raw.sound_counting,
			7, R.raw.sound_done2,
			8, R.raw.sound_key,
			9, R.raw.sound_login,
			10, R.raw.sound_msg,
			11, R.raw.sound_autoorder_fail,
	};

	public void setContext(Context context)
	{
		this.context = context;
	}

	// nIdx는 1부터 시작하는 소리 번호
	public void play(int nIdx)
	{
		// Any earlier player is reset and released before a new one is created, so a new sound
		// cuts off the previous one.
		if (player != null)
		{
			player.reset();
			try
			{
				player.prepare();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			player.release();
		}

		// Index 2n-1 holds the resource of the nth pair, so nIdx 3 reads index 5, sound_order3.
		player = MediaPlayer.create(context, soundIds[nIdx * 2 - 1]);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.start();
	}

	public void stop()
	{
		if (player != null)
		{
			player.reset();
			player.release();
			player = null;
		}
	}
}

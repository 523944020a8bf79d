/*
 * Preloads a fixed set of sound resources into a SoundPool and plays them by number. init must run
 * first: it releases any earlier pool, then loads each number and resource pair and maps the
 * number to the pool's sound id. play does nothing after release or before init.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

import welrolin.activity.R;

public class SoundManager
{
	private Context context = null;
	private SoundPool pool = null;
	private HashMap<Integer, Integer> soundIdMap;

	// 번호, 리소스 쌍
	int[] soundResources = new int[] {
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

	public void init(Context context)
	{
		this.context = context;

		Log.v("QSoundManager", "[SoundManager] Init");

		release();
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundIdMap = new HashMap<Integer, Integer>();

		for (int i = 0; i < (soundResources.length >> 1); i++)
		{
			// Step i reads the number at index 2i and the resource at 2i+1, so i = 4 maps number 5
			// to sound_gps.
			soundIdMap.put(soundResources[i << 1], pool.load(context, soundResources[(i << 1) + 1], 1));

			Log.v("QSoundManager", "[SoundManager] Load: " + soundResources[i << 1] + " ID: " + soundIdMap.get(soundResources[i << 1]));
		}
		Log.v("QSoundManager", "[SoundManager] Init Finished");
	}

	public void play(int n)
	{
		if (pool != null)
		{
			Log.d("QSoundManager", "Playing Sound " + n);

			AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

			Integer soundId = soundIdMap.get(n);
			// Numbers missing from the table are ignored; loop 0 plays the sound once.
			if (soundId != null)
			{
				pool.setLoop(soundId, 0);
				pool.play(soundId, volume, volume, 1, 0, 1);
			}
		}
	}

	public void release()
	{
		if (pool != null)
		{
			Log.d("QSoundManager", "Closing SoundPool");
			pool.release();
			pool = null;
			Log.d("QSoundManager", "SoundPool Closed");
		}
	}

}

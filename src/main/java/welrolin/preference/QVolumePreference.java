/*
 * Edits one audio stream's volume from a settings dialog: the slider is built fresh at the
 * stream's current level each time the dialog opens, and closing with OK writes its position back.
 */
package welrolin.preference;

import android.content.Context;
import android.media.AudioManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Settings entry with a volume slider in its dialog. OK sets the chosen volume on the stream given
 * by setStreamType (Option picks AudioManager.STREAM_MUSIC); cancel leaves the volume as it was.
 */
public class QVolumePreference extends DialogPreference {

	/**
	 * Call setStreamType before the dialog opens; the slider reads the type when it is built.
	 */
	private int mStreamType = AudioManager.STREAM_MUSIC;
	private SeekBar mSeekBar = null;

	public QVolumePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	@Override
	protected View onCreateDialogView() {
		AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

		mSeekBar = new SeekBar(getContext());
		// Range 0 to the stream's maximum, starting at its current level, so each position is one
		// volume step.
		mSeekBar.setMax(am.getStreamMaxVolume(mStreamType));
		mSeekBar.setProgress(am.getStreamVolume(mStreamType));

		LinearLayout layout = new LinearLayout(getContext());
		// 20 dp of padding, which is 40 pixels on a density-2.0 screen.
		int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && mSeekBar != null) {
			AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			// Flags 0 sets the volume without showing the system volume bar or playing a sound.
			am.setStreamVolume(mStreamType, mSeekBar.getProgress(), 0);
		}
	}
}

/*
 * A Toast with its own layout that can also play the default notification sound when shown.
 * makeText inflates the layout, puts the text into it and sets the short duration. The sound
 * choice is fixed at creation and applied in show.
 */
package com.zalvolia.app.widget;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolia.volunteermobile.R;

/**
 * 新数据提示：列表刷新后显示新数据的条数，可发出提示音
 */
public class NewDataToast extends Toast {

	private final boolean sound;
	private final Context context;

	/**
	 * Private, so makeText is the only way to get an instance, and it always carries the custom
	 * view.
	 */
	private NewDataToast(Context context, boolean sound) {
		super(context);
		this.context = context;
		this.sound = sound;
	}

	@Override
	public void show() {
		super.show();
		// getRingtone can return null when no sound can be loaded, and then playing is skipped.
		Ringtone ring = sound ? RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) : null;
		if (ring != null)
			ring.play();
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast result = new NewDataToast(context, isSound);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		((TextView) v.findViewById(R.id.new_data_toast_message)).setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		return result;
	}
}

package com.synozo.salewinner.guide;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.utils.SharePreferenceUtil;

/**
 * First-use help of one screen. It appears once: the first time it is created it stores that it was
 * shown, and later it removes itself at once. A tap closes it.
 */
public abstract class BaseGuide extends DialogFragment {

	/** The help text. */
	protected abstract String getGuideText();

	private String shownKey() {
		return "guide_" + getClass().getSimpleName() + "_shown";
	}

	/** Shown from data callbacks too, so a state already saved does not make it throw. */
	@Override
	public void show(FragmentManager manager, String tag) {
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(getActivity());
		if (savedInstanceState == null && prefs.getBoolean(shownKey(), false)) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		} else {
			prefs.setBoolean(shownKey(), true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!getShowsDialog()) {
			return null;
		}
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView view = (TextView) inflater.inflate(R.layout.guide_dialog, container, false);
		view.setText(getGuideText() + "\n\n点击任意处关闭");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		return view;
	}
}

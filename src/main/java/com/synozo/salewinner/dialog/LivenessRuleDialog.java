/*
 * Opens a title-less dialog, wires its button to dismiss, then requests user/livenessData and
 * writes the reply into the text view once the callback runs.
 */
package com.synozo.salewinner.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.synozo.salewinner.R;
import com.synozo.salewinner.config.HttpConfig;
import com.synozo.salewinner.http.HttpUtil;
import com.synozo.salewinner.http.RequestListener;
import com.synozo.salewinner.http.bean.RequestResultBean;
import com.synozo.salewinner.utils.ObjectUtil;

import java.util.Map;

/**
 * Shows how liveness is scored, one rule a line, as user/livenessData gives them.
 */
public class LivenessRuleDialog extends DialogFragment {

	/**
	 * Kept as a field so the callback, which runs after onCreateView has returned, can still reach
	 * the view.
	 */
	private TextView rulesView;

	public static LivenessRuleDialog newInstance() {
		return new LivenessRuleDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must come before the dialog's content is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_liveness_rule, container, false);
		rulesView = view.findViewById(R.id.rule_content);
		view.findViewById(R.id.rule_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Map<String, String> paramMap = ObjectUtil.newHashMap();
		HttpUtil.exec(HttpConfig.USER_ACTIVE_RULE, paramMap, new RequestListener() {
			@Override
			public void requestCallback(RequestResultBean resultInfo) {
				// On failure the server's message takes the place of the rules.
				if (resultInfo.getStatus() != 200) {
					rulesView.setText(resultInfo.getMsg());
					return;
				}
				JSONArray rules = resultInfo.getJsonObj().getJSONArray(HttpConfig.DATA);
				StringBuilder text = new StringBuilder();
				for (int i = 0; i < rules.size(); i++) {
					// A newline goes before every rule but the first, so rules a, b and c give
					// three lines with no trailing break; an empty array leaves the text empty.
					text.append(i == 0 ? "" : "\n").append(rules.getJSONObject(i).getString("desc"));
				}
				rulesView.setText(text);
			}
		});
		return view;
	}
}

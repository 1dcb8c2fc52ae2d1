/*
 * Tests the profile edit screen. Company and store are picked from server-backed suggestion lists
 * and saved, and an empty name or a missing store is rejected locally. open() starts the screen
 * with the fixed user name and empty company and store, as the profile would pass them. pick()
 * narrows an AutoCompleteTextView to a single suggestion and commits it.
 */
package com.synozo.salewinner.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.synozo.salewinner.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UserInfoEditActivityTest extends MySpaceTestBase {

	private UserInfoEditActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoEditActivity.class)
				.putExtra("name", "13900000001").putExtra("firmName", "").putExtra("storeName", "");
		// Window focus is reported as gained after setup, with the same extras the caller would
		// send.
		return Robolectric.buildActivity(UserInfoEditActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	/** Picks the only suggestion the typed start leaves. */
	private void pick(final AutoCompleteTextView box, String typed) throws Exception {
		// The suggestion adapter is set only after the suggestions arrive, so typing before that
		// would filter nothing.
		waitUntil(() -> box.getAdapter() != null);
		box.requestFocus();
		box.setText(typed);
		// Filtering is asynchronous; the typed first character must leave exactly one entry so
		// that position 0 is the intended one.
		waitUntil(() -> box.getAdapter().getCount() == 1);
		// The filter opens the list by itself on a device; under Robolectric the window stays GONE.
		box.showDropDown();
		// onCommitCompletion picks the item at the CompletionInfo's position, 0 here, and only
		// while the drop-down is showing, hence showDropDown just before.
		box.onCommitCompletion(new CompletionInfo(0, 0, null));
	}

	@Test
	public void companyAndStoreArePickedFromSuggestionsAndSaved() throws Exception {
		// Two edits seed two companies and two stores as suggestions; "链" and "望" each match only
		// one of them.
		call("user/editUser", "firmName", "链家地产", "storeName", "中关村店");
		call("user/editUser", "firmName", "我爱我家", "storeName", "望京店");
		UserInfoEditActivity activity = open();
		((EditText) activity.findViewById(R.id.edit_name)).setText("王小明");
		pick((AutoCompleteTextView) activity.findViewById(R.id.edit_company), "链");
		pick((AutoCompleteTextView) activity.findViewById(R.id.edit_store), "望");
		activity.findViewById(R.id.submit).performClick();
		waitUntil(activity::isFinishing);
		JSONObject me = call("user/myData").getJSONObject("data");
		assertEquals("王小明", me.getString("name"));
		assertEquals("链家地产", me.getString("firmName"));
		assertEquals("望京店", me.getString("storeName"));
	}

	@Test
	public void anEmptyNameOrAStoreLeftOutIsCheckedBeforeAnyRequest() throws Exception {
		UserInfoEditActivity activity = open();
		((EditText) activity.findViewById(R.id.edit_name)).setText("");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.edit_name)).setText("王小明");
		((EditText) activity.findViewById(R.id.edit_company)).setText("链家地产");
		activity.findViewById(R.id.submit).performClick();
		assertEquals("公司或门店不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The name on the server is still the phone number, so neither refused submit sent an
		// edit.
		assertEquals("13900000001", call("user/myData").getJSONObject("data").getString("name"));
	}
}

/*
 * Runs the customer search screen by swapping a single content frame among three fragments. The
 * saved-history list shows at start and whenever the field is emptied, a suggestion list replaces
 * it on each edit, and a result list replaces it on Enter or when a project suggestion is tapped.
 * Each fragment gets its key through a public field set just before the transaction commits, and a
 * fresh instance is built each time. The activity implements the project callback that
 * SearchThinkFragment casts its host to when it attaches.
 */
package com.synozo.salewinner.ui.customer;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.base.BaseActivity;
import com.synozo.salewinner.utils.UIUtils;

public class SearchCustomerActivity extends BaseActivity implements
		SearchThinkFragment.OnProjectItemClickListener {
	private EditText edt_search;
	private TextView txt_cancel;

	@Override
	public int getLayout() {
		return R.layout.activity_customer_search;
	}

	@Override
	public void initView() {
		getSupportActionBar().hide();
		// The field starts empty, so the history list fills the frame first, matching the
		// empty-text branch of the text watcher below.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_content, new SearchHistoryFragment())
				.commit();
		edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter is handled, so a single press commits one result
				// fragment and not two. Returning true consumes the key.
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Focus is cleared and the keyboard hidden before the list changes, so the
					// results are not covered by the soft input.
					edt_search.clearFocus();
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					SearchResultFragment fragment = new SearchResultFragment();
					// The key is read from the field at the moment Enter is pressed, and the
					// result fragment puts it into its request parameters.
					fragment.searchkey = UIUtils.getViewText(edt_search);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frame_content, fragment).commit();
					return true;
				}
				return false;
			}
		});
		edt_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit commits a new fragment. Typing "ab" commits a suggestion fragment for
				// "a" and then one for "ab", and deleting back to empty returns to history.
				if (TextUtils.isEmpty(s)) {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.frame_content,
									new SearchHistoryFragment()).commit();
				} else {
					SearchThinkFragment fragment = new SearchThinkFragment();
					fragment.searchkey = UIUtils.getViewText(edt_search);
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.frame_content, fragment).commit();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records a click event under the literal name before leaving the screen.
				uMengOnEvent("click_cancle");
				onBackPressed();
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Called by SearchThinkFragment when a project row is tapped. The result fragment gets only a
	 * project id, so its request carries projectId and no search key.
	 */
	@Override
	public void projectItemClickListener(String pid) {
		SearchResultFragment fragment = new SearchResultFragment();
		fragment.projectId = pid;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_content, fragment).commit();

	}

}

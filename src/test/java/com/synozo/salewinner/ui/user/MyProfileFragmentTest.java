/*
 * Exercises the "my space" tab of the main screen against the local test server. It covers the
 * profile with its liveness pie, the unread marker, sharing, and changing the avatar through the
 * album pick and crop flow. It also checks how the pie's centre text is sized on an xhdpi screen.
 * Every test starts logged in through MySpaceTestBase. waitUntil polls until the asynchronous
 * answers have reached the views, and the main looper is idled wherever the screen posts timed
 * work.
 */
package com.synozo.salewinner.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.widget.CustomerPieChartEx;
import com.synozo.salewinner.widget.imagecrop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

public class MyProfileFragmentTest extends MySpaceTestBase {

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mySpaceShowsTheLivenessAndUnreadMarkerSharesAndTakesANewAvatar() throws Exception {
		// A sign-in today gives the liveness the test later expects as 5 points.
		call("signIn/add", "address", "北京市海淀区");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the my-space tab; its profile loads asynchronously, hence the waitUntil on user
		// name and message tip.
		main.findViewById(R.id.v_self).performClick();
		waitUntil(() -> text(main, R.id.user_name).equals("13900000001") && main.findViewById(R.id.v_msgtip).getVisibility() == View.VISIBLE);
		// The liveness counts up on the pie's centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(main, R.id.center_text).startsWith("5分\n击败"));
		// The four slices sit at the x indexes of their four labels.
		List<Entry> slices = ((CustomerPieChartEx) main.findViewById(R.id.chart)).getChartView().getData().getDataSets().get(0).getYVals();
		for (int i = 0; i < 4; i++) {
			assertEquals(i, slices.get(i).getXIndex());
		}
		assertEquals("未绑定经纪公司门店", text(main, R.id.user_store));
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_message).getVisibility());

		// The click is repeated inside the poll, since the share link may arrive after the
		// profile. The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and each try reads
		// the next started activity.
		waitUntil(() -> {
			main.findViewById(R.id.share).performClick();
			Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			return send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + server.getPort() + "/page/");
		});

		takeNewAvatar(main);
		// The server's stored head image now points under /upload/, proving the cropped image was
		// uploaded.
		assertTrue(call("user/myData").getJSONObject("data").getString("headImg").contains("/upload/"));
	}

	/** Picks a photo from the album, crops it and waits for the upload to be confirmed. */
	private void takeNewAvatar(MainActivity main) throws Exception {
		// Writes an 80×60 PNG into the cache dir, so the album result points at a real, decodable
		// file.
		File photo = new File(main.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		main.findViewById(R.id.user_photo).performClick();
		// Idling lets the image-source sheet be shown and attached before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The sheet is a child fragment of whatever fragment fills frame_content, tagged
		// "fragment_getimagetype".
		DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content)
				.getChildFragmentManager().findFragmentByTag("fragment_getimagetype");
		sheet.getDialog().findViewById(R.id.btnFromAlbum).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick request as the gallery would, with the photo's file URI as data.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		CropImageActivity crop = follow(main, CropImageActivity.class);
		crop.findViewById(R.id.crop_ok).performClick();
		// Passes the crop screen's result back to main under the intent that started the crop,
		// completing the round trip the upload waits on.
		shadowOf(main).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		waitUntil(() -> "头像添加成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void offlineTheProfileStaysEmptyYetSharingAndANewAvatarWork() throws Exception {
		// With no active network the app sees itself offline, so profile requests are not
		// answered.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.v_self).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Sharing still opens a chooser offline, with the fixed subject checked below.
		main.findViewById(R.id.share).performClick();
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[销售冠军分享]的活跃度分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		takeNewAvatar(main);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void thePieCentreTextIsScaledOnceOnAHighDensityScreen() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.v_self).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final TextView centre = (TextView) main.findViewById(R.id.center_text);
		// Before any sign-in the centre shows the no-liveness prompt.
		waitUntil(() -> centre.getText().toString().startsWith("你今天"));
		// The text size equals the pixel dimension exactly, within 0.01, so it was not multiplied
		// by density a second time.
		assertEquals(main.getResources().getDimensionPixelOffset(R.dimen.no_pie_livness_size), centre.getTextSize(), 0.01f);

		// After a sign-in, an edit's return reads the profile again and the liveness counts up.
		call("signIn/add", "address", "北京市海淀区");
		main.findViewById(R.id.edit_user_lay).performClick();
		// The edit screen returns OK with no data; the return alone makes the fragment reload the
		// profile.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
		waitUntil(() -> centre.getText().toString().contains("分"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The first character is the counted number; its AbsoluteSizeSpan carries the number's
		// size.
		AbsoluteSizeSpan number = ((Spanned) centre.getText()).getSpans(0, 1, AbsoluteSizeSpan.class)[0];
		assertEquals(main.getResources().getDimensionPixelOffset(R.dimen.pie_livness_size), number.getSize());
		// getDip false means the span's size is in pixels, so the pixel dimension is used as is
		// and not scaled again.
		assertFalse(number.getDip());
	}
}

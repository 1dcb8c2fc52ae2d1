package com.synozo.salewinner.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.MainActivity;
import com.synozo.salewinner.widget.imagecrop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class MyProfileFragmentTest extends MySpaceTestBase {

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mySpaceShowsTheLivenessAndUnreadMarkerSharesAndTakesANewAvatar() throws Exception {
		call("signIn/add", "address", "北京市海淀区");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.v_self).performClick();
		waitUntil(() -> text(main, R.id.user_name).equals("13900000001") && main.findViewById(R.id.v_msgtip).getVisibility() == View.VISIBLE);
		// The liveness counts up on the pie's centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(main, R.id.center_text).startsWith("5分\n击败"));
		assertEquals("未绑定经纪公司门店", text(main, R.id.user_store));
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_message).getVisibility());

		waitUntil(() -> {
			main.findViewById(R.id.share).performClick();
			Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			return send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:" + server.getPort() + "/page/");
		});

		File photo = new File(main.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		main.findViewById(R.id.user_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_content)
				.getChildFragmentManager().findFragmentByTag("fragment_getimagetype");
		sheet.getDialog().findViewById(R.id.btnFromAlbum).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		CropImageActivity crop = follow(main, CropImageActivity.class);
		crop.findViewById(R.id.crop_ok).performClick();
		shadowOf(main).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		waitUntil(() -> "头像添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(call("user/myData").getJSONObject("data").getString("headImg").contains("/upload/"));
	}
}

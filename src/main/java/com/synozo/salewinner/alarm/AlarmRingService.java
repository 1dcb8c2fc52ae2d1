/*
 * Started by AlarmReceiver with the alarm as a Parcelable extra, it plays the alarm's sound in a
 * loop and vibrates 500 ms on, 500 ms off until something stops the service. A partial wake lock
 * is taken on the first start and held until onDestroy; each new start replaces the running sound
 * and vibration.
 */
package com.synozo.salewinner.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.synozo.salewinner.utils.MyLog;

/**
 * Rings the alarm of the intent (extra "intent.extra.alarm") on the alarm stream until the service
 * is stopped, vibrating if the alarm says so; the phone stays awake meanwhile.
 */
public class AlarmRingService extends Service {

	private MediaPlayer player;
	private Vibrator vibrator;
	private PowerManager.WakeLock wakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process is killed can deliver a null intent; with no alarm
		// there is nothing to ring, so the service ends.
		Alarm alarm = intent == null ? null : intent.getParcelableExtra("intent.extra.alarm");
		if (alarm == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// A second alarm arriving while one rings releases the old player first, so two sounds do
		// not overlap.
		stop();
		if (wakeLock == null) {
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"salewinner:alarm");
			wakeLock.acquire();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(this, alarm.alert != null ? alarm.alert : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			MyLog.i("====alarm ring failed====" + e);
		}
		if (alarm.vibrate) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 500, 500 }, 0);
		}
		return START_STICKY;
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}

	@Override
	public void onDestroy() {
		stop();
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroy();
	}
}

package com.synozo.salewinner.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the alarm Alarms.setNextAlert scheduled: turns a one-time alarm off, schedules the next
 * one, and starts the ringing and the alert screen.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm alarm = Alarms.getAlarm(context, intent.getIntExtra(Alarms.ALARM_ID, -1));
		if (alarm == null || !alarm.enabled) {
			Alarms.setNextAlert(context);
			return;
		}
		if (!alarm.daysOfWeek.isRepeatSet()) {
			alarm.enabled = false;
			Alarms.setAlarm(context, alarm);
		} else {
			Alarms.setNextAlert(context);
		}
		context.startService(new Intent(Alarms.ALARM_ALERT_ACTION).setClass(context, AlarmRingService.class)
				.putExtra("intent.extra.alarm", alarm));
		context.startActivity(new Intent(context, AlarmAlertFullScreen.class).putExtra("intent.extra.alarm", alarm)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION));
	}
}

/*
 * Each alarm is stored as a JSON string in private preferences under its id, so saving an alarm
 * with an existing id overwrites it. After a change setNextAlert scans the stored alarms, picks
 * the enabled one with the earliest ring time not in the past and sets one wakeup broadcast for
 * it; AlarmReceiver then reads the alarm back by the id in the extra.
 */
package com.synozo.salewinner.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stores the alarms by id and keeps the next enabled one scheduled with the AlarmManager. When it
 * is due, ALARM_ALERT_ACTION is broadcast within the app with the alarm's id.
 */
public class Alarms {

	public static final String ALARM_ALERT_ACTION = "com.synozo.salewinner.ALARM_ALERT";
	public static final String ALARM_DISMISS_ACTION = "com.synozo.salewinner.ALARM_DISMISS";
	public static final String ALARM_SNOOZE_ACTION = "com.synozo.salewinner.ALARM_SNOOZE";
	public static final String ALARM_ID = "intent.extra.alarm_id";

	private static final String PREFS = "alarms";

	private Alarms() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static Alarm getAlarm(Context context, int id) {
		String json = prefs(context).getString(String.valueOf(id), null);
		return json == null ? null : fromJson(json);
	}

	/** Stores the alarm under its id, reschedules, and returns when it rings. */
	public static long setAlarm(Context context, Alarm alarm) {
		// commit writes before setNextAlert reads the preferences back, so the new alarm is part
		// of the scan.
		prefs(context).edit().putString(String.valueOf(alarm.id), toJson(alarm)).commit();
		setNextAlert(context);
		return calculateTime(alarm);
	}

	public static long addAlarm(Context context, Alarm alarm) {
		return setAlarm(context, alarm);
	}

	/** Deletes every alarm. */
	public static void deleteAlarm(Context context) {
		prefs(context).edit().clear().commit();
		setNextAlert(context);
	}

	static List<Alarm> getAlarms(Context context) {
		List<Alarm> alarms = new ArrayList<Alarm>();
		// Entries that fail to parse come back null from fromJson and are skipped.
		for (Object json : prefs(context).getAll().values()) {
			Alarm alarm = fromJson(String.valueOf(json));
			if (alarm != null) {
				alarms.add(alarm);
			}
		}
		return alarms;
	}

	/** Turns off the one-time alarms whose time has passed. */
	public static void disableExpiredAlarms(Context context) {
		long now = System.currentTimeMillis();
		for (Alarm alarm : getAlarms(context)) {
			// Only alarms with a fixed time and no repeat days qualify; each is written back
			// without rescheduling, so call setNextAlert afterwards if the schedule must follow.
			if (alarm.enabled && alarm.time > 0 && !alarm.daysOfWeek.isRepeatSet() && alarm.time < now) {
				alarm.enabled = false;
				prefs(context).edit().putString(String.valueOf(alarm.id), toJson(alarm)).commit();
			}
		}
	}

	/** Schedules the enabled alarm that rings next, or cancels the schedule when there is none. */
	public static void setNextAlert(Context context) {
		long now = System.currentTimeMillis();
		Alarm next = null;
		long nextTime = Long.MAX_VALUE;
		for (Alarm alarm : getAlarms(context)) {
			long time = calculateTime(alarm);
			// Alarms already past are passed over, so a missed one-time alarm is not scheduled.
			if (alarm.enabled && time >= now && time < nextTime) {
				next = alarm;
				nextTime = time;
			}
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ALARM_ALERT_ACTION).setPackage(context.getPackageName());
		if (next == null) {
			// Same request code 0 and intent action as the set branch, so this cancel matches the
			// one pending broadcast; FLAG_CANCEL_CURRENT likewise makes each new set replace the
			// old one.
			am.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		} else {
			intent.putExtra(ALARM_ID, next.id);
			am.set(AlarmManager.RTC_WAKEUP, nextTime, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		}
	}

	/** When the alarm rings next: its time, or the next hour:minutes on a day it repeats on. */
	static long calculateTime(Alarm alarm) {
		if (alarm.time > 0) {
			return alarm.time;
		}
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, alarm.hour);
		c.set(Calendar.MINUTE, alarm.minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Example: hour 8, minutes 30 and now 9:00 give today 8:30, which has passed, so tomorrow
		// 8:30 is used; with only Monday set, the loop below then adds days until a Monday.
		if (c.getTimeInMillis() < now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		// isSet maps DAY_OF_WEEK to a bit with (day + 5) % 7, so Monday (2) is bit 0 and Sunday
		// (1) is bit 6; with no bits set the loop does not run.
		while (alarm.daysOfWeek.isRepeatSet() && !alarm.daysOfWeek.isSet(c)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c.getTimeInMillis();
	}

	private static String toJson(Alarm alarm) {
		try {
			return new JSONObject().put("id", alarm.id).put("enabled", alarm.enabled).put("hour", alarm.hour)
					.put("minutes", alarm.minutes).put("days", alarm.daysOfWeek.days).put("time", alarm.time)
					.put("vibrate", alarm.vibrate).put("label", alarm.label == null ? "" : alarm.label)
					.put("alert", alarm.alert == null ? "" : alarm.alert.toString()).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Alarm fromJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			Alarm alarm = new Alarm();
			alarm.id = o.getInt("id");
			alarm.enabled = o.getBoolean("enabled");
			alarm.hour = o.getInt("hour");
			alarm.minutes = o.getInt("minutes");
			alarm.daysOfWeek = new Alarm.DaysOfWeek(o.getInt("days"));
			alarm.time = o.getLong("time");
			alarm.vibrate = o.getBoolean("vibrate");
			alarm.label = o.getString("label");
			String alert = o.getString("alert");
			// An empty alert string stands for no sound Uri; AlarmRingService then falls back to
			// the default alarm tone.
			alarm.alert = alert.length() == 0 ? null : Uri.parse(alert);
			return alarm;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

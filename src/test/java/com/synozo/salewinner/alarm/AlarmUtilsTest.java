/*
 * Robolectric tests of customer reminders and the alarm module, checked through the shadow
 * AlarmManager. saveReminder stores a reminder through AlarmUtils and answers the trigger time
 * expected to the minute. fire delivers the earliest scheduled alarm and drains the main looper.
 * The tests cover three paths: a reminder that rings, vibrates, shows its alert screen and opens
 * the customer; a daily alarm added from the time picker; and the boot receiver rescheduling after
 * the AlarmManager has been emptied.
 */
package com.synozo.salewinner.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.synozo.salewinner.AppTestBase;
import com.synozo.salewinner.R;
import com.synozo.salewinner.bean.AlarmBean;
import com.synozo.salewinner.ui.customer.CustomerDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmUtilsTest extends AppTestBase {

	/**
	 * The application Robolectric sets up for the current test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** A reminder as the customer screens save it, days from now at 09:30. */
	private long saveReminder(int customerId, int days) {
		// Seconds are left as they are here because the "HH:mm" format drops them anyway.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 30);
		AlarmBean bean = new AlarmBean();
		// The customer id doubles as the alarm id that Alarms.getAlarm looks up.
		bean.setId(customerId);
		bean.setName("张三");
		bean.setPhone("13922220001");
		bean.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()));
		bean.setRemark("打电话");
		AlarmUtils.saveOrUpdateAlarm(app, bean);
		// Cleared only after formatting, so the answer is minute-exact: a call at 14:12:37 for one
		// day ahead answers tomorrow at 09:30:00.000.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Fires the scheduled alarm as the AlarmManager would. */
	private void fire() {
		// Takes the earliest alarm; firing it sends its PendingIntent, and idling runs whatever
		// that posts to the main thread.
		ShadowAlarmManager.ScheduledAlarm next = alarmManager().peekNextScheduledAlarm();
		alarmManager().fireAlarm(next);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReminderRingsAndOpensTheCustomer() {
		long when = saveReminder(42, 1);
		assertEquals(when, alarmManager().peekNextScheduledAlarm().triggerAtTime);
		// Only the services the alarm starts: the app starts its after-call service when it starts.
		shadowOf(app).clearStartedServices();
		fire();

		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(AlarmRingService.class.getName(), ring.getComponent().getClassName());
		// Flags 0 and start id 1, as a first start would pass them.
		ServiceController<AlarmRingService> service = Robolectric.buildService(AlarmRingService.class, ring).create().startCommand(0, 1);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		Intent alert = shadowOf(app).getNextStartedActivity();
		AlarmAlertFullScreen screen = Robolectric.buildActivity(AlarmAlertFullScreen.class, alert).setup().get();
		// The message is assembled from the reminder's time, phone, name and remark.
		assertEquals("您计划于09:30和客户13922220001张三打电话，赶紧去下电话，祝您成功!",
				((TextView) screen.findViewById(R.id.clock_messgae)).getText().toString());
		// A one-off reminder is switched off once it rings, and nothing further is scheduled.
		assertFalse(Alarms.getAlarm(app, 42).enabled);
		assertNull(alarmManager().peekNextScheduledAlarm());

		screen.findViewById(R.id.clock_look).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("42", detail.getStringExtra("customerId"));
		// Leaving the alert also stops the ring service through its alert action.
		assertEquals(Alarms.ALARM_ALERT_ACTION, shadowOf(app).getNextStoppedService().getAction());
		assertTrue(screen.isFinishing());
		service.destroy();
		// Destroying the service ends the vibration.
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void theTimePickerAddsADailyAlarmThatRingsAgainTomorrow() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.clock_btn).performClick();
		// clock_btn opens this TimePickerDialog, and it is the newest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Alarm alarm = Alarms.getAlarm(app, 0);
		// A repeat set on the days of the week is what makes the alarm daily.
		assertTrue(alarm.enabled && alarm.daysOfWeek.isRepeatSet());
		// The scheduled trigger must equal the alarm's own computed time, which must fall at 07:45
		// on whatever day it lands.
		assertEquals(Alarms.calculateTime(alarm), alarmManager().peekNextScheduledAlarm().triggerAtTime);

		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarmManager().peekNextScheduledAlarm().triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at.get(Calendar.MINUTE));
	}

	@Test
	public void bootTurnsOffPassedRemindersAndSchedulesTheNext() {
		// One reminder one day in the past and two in the future, at two and three days.
		saveReminder(7, -1);
		long next = saveReminder(8, 2);
		saveReminder(9, 3);
		// A restart empties the AlarmManager.
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm scheduled : alarmManager().getScheduledAlarms()) {
			// Each alarm is cancelled by its own PendingIntent.
			am.cancel(scheduled.operation);
		}
		assertNull(alarmManager().peekNextScheduledAlarm());

		// The receiver is called directly with the boot action, as the system would call it.
		new AlarmInitReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(Alarms.getAlarm(app, 7).enabled);
		assertTrue(Alarms.getAlarm(app, 9).enabled);
		// Only the earliest future reminder gets scheduled; the three-day one stays enabled but
		// waits.
		assertEquals(next, alarmManager().peekNextScheduledAlarm().triggerAtTime);
		assertEquals(1, alarmManager().getScheduledAlarms().size());
	}
}

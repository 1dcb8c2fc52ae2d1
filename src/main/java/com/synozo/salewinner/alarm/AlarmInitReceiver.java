package com.synozo.salewinner.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-registers the alarms when a broadcast is received.
 */
public class AlarmInitReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive( Context context, Intent intent )
	{

		// The action is read but not checked, so any delivered broadcast disables expired alarms
		// and reschedules the next one.
		intent.getAction();

		// Disable alarms whose time has passed.
		Alarms.disableExpiredAlarms( context );

		// Schedule the next alarm.
		Alarms.setNextAlert( context );
	}
}

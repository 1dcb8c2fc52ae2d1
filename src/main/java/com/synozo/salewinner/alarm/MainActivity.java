/*
 * Screen that opens a time picker from one button and saves each chosen time as a new enabled,
 * vibrating alarm through Alarms.addAlarm. The picked hour and minute live in fields that start
 * from a default Alarm's values, so the picker reopens at the last choice. A home-key watcher and
 * a power-key observer are started in onCreate and stopped in onDestroy; only a short home press
 * acts, by finishing the activity, while a long press and the power key are only logged.
 */
package com.synozo.salewinner.alarm;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.synozo.salewinner.R;
import com.synozo.salewinner.utils.MyLog;

public class MainActivity extends Activity implements TimePickerDialog.OnTimeSetListener
{

	Button clock;
	ImageView imageLeft;
	ImageView imageRight;
	ImageView imageShake;
	Button buttonLook;
	TextView timeText;
	private int mHour;
	private int mMinutes;
	Uri defaultAlarm;
	private Alarm mOriginalAlarm;
	private int mId;

	private HomeWatcher mHomeWatcher;
	private PowerKeyObserver mPowerKeyObserver;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.clock_test );
		clock = findViewById( R.id.clock_btn );
		timeText = findViewById( R.id.clock_text );
		clock.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				showTimePicker();
			}
		} );
		MyLog.i( "======defaultAlarm====onCreate=" );

		// A fresh Alarm supplies the starting picker time; this instance is never passed to
		// Alarms.
		mOriginalAlarm = new Alarm();
		mHour = mOriginalAlarm.hour;
		mMinutes = mOriginalAlarm.minutes;
		MyLog.i( "======defaultAlarm=====" + mOriginalAlarm.alert.toString() );

		mHomeWatcher = new HomeWatcher( this );
		mHomeWatcher.setOnHomePressedListener( new HomeWatcher.OnHomePressedListener()
		{
			@Override
			public void onHomePressed()
			{
				MyLog.i( "onHomePressed" );
				finish();
			}

			@Override
			public void onHomeLongPressed()
			{
				MyLog.i( "onHomeLongPressed" );
			}
		} );
		mHomeWatcher.startWatch();

		mPowerKeyObserver = new PowerKeyObserver( this );
		mPowerKeyObserver.setPowerKeyListener( new PowerKeyObserver.OnPowerKeyListener()
		{
			@Override
			public void onPowerKeyPressed()
			{
				MyLog.i( "=====onPowerKeyPressed======" );
			}
		} );
		mPowerKeyObserver.startListen();
	}

	@Override
	public void onTimeSet( TimePicker view, int hourOfDay, int minute )
	{
		// The chosen time is kept in fields before saving, so saveAlarm and the next picker both
		// use it.
		mHour = hourOfDay;
		mMinutes = minute;
		updateTime();
		saveAlarmAndEnableRevert();
	}

	private void updateTime()
	{
		new Alarm.DaysOfWeek( -1 );
	}

	private long saveAlarmAndEnableRevert()
	{
		return saveAlarm();
	}

	private long saveAlarm()
	{

		// Each save builds a new Alarm from the picked time, mId and a fixed label and passes it
		// to addAlarm, whose long result is logged and returned.
		Alarm alarm = new Alarm();
		alarm.id = mId;
		alarm.enabled = true;
		alarm.hour = mHour;
		alarm.minutes = mMinutes;
		alarm.daysOfWeek = new Alarm.DaysOfWeek( -1 );
		alarm.vibrate = true;
		alarm.label = "ABC";

		MyLog.i( "========alarm.alert====" + alarm.alert.toString() );

		MyLog.i( "=====alarm.id=====" + alarm.id );
		long time = Alarms.addAlarm( this, alarm );
		MyLog.i( "=====alarm.id=====" + alarm.id );
		MyLog.i( "=====time=====" + time );
		return time;
	}

	private void showTimePicker()
	{
		// The picker follows the device's 12 or 24 hour setting, opens at mHour and mMinutes, and
		// reports the choice back through onTimeSet on this activity.
		new TimePickerDialog( this, this, mHour, mMinutes, DateFormat.is24HourFormat( this ) ).show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MyLog.i( "======onPause======" );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both listeners were started in onCreate; stopping them here keeps them from outliving
		// the activity.
		mHomeWatcher.stopWatch();
		mPowerKeyObserver.stopListen();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		MyLog.i( "=====keyCode=======" + keyCode );
		MyLog.i( "=====event=======" + event.getKeyCode() );
		return super.onKeyDown( keyCode, event );
	}

	/**
	 * 闹钟动画
	 */
	private void clockShake()
	{
		Animation shakeAnimation = AnimationUtils.loadAnimation( this, R.anim.clock_shake_anim );
		imageShake.startAnimation( shakeAnimation );
		Animation leftRightAnimation = AnimationUtils.loadAnimation( this, R.anim.clock_left_anim );
		imageLeft.startAnimation( leftRightAnimation );
		imageRight.startAnimation( leftRightAnimation );
	}
}

/*
 * Turns an AlarmBean into an Alarm stored through Alarms, and clears all stored alarms through
 * Alarms.deleteAlarm.
 */
package com.synozo.salewinner.alarm;

import android.content.Context;

import com.synozo.salewinner.bean.AlarmBean;
import com.synozo.salewinner.utils.MyLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmUtils
{
	static String	formatMeetRemark	= "您计划于%s和客户%s约见面，提前准备一下，祝您成功!";
	static String	formatCallRemark	= "您计划于%s和客户%s打电话，赶紧去下电话，祝您成功!";

	/**
	 * Reads the bean's time as yyyy-MM-dd HH:mm; a string that does not parse leaves the current
	 * time. Only an enabled bean gets a label and time: remark 约见面 picks the meeting text, any
	 * other remark the call text, with phone and name joined directly and the hour and minute
	 * zero-padded, so 9 and 5 give 09:05.
	 */
	public static void saveOrUpdateAlarm( Context context, final AlarmBean clock )
	{
		MyLog.i( "=====clock====" + clock.toString() );
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
		long millis = System.currentTimeMillis();
		try
		{
			millis = sdf.parse( clock.getTime() ).getTime();
		} catch ( ParseException e )
		{
			e.printStackTrace();
		} catch ( Exception e )
		{
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( millis );
		Alarm alarm = new Alarm();
		alarm.id = clock.getId();
		alarm.hour = c.get( Calendar.HOUR_OF_DAY );
		alarm.minutes = c.get( Calendar.MINUTE );
		String message = "";
		if ( clock.isEnabled() )
		{
			if ( "约见面".equals( clock.getRemark() ) )
			{
				message = String.format( formatMeetRemark, "" + ( alarm.hour < 10 ? "0" : "" ) + alarm.hour + ":" + ( alarm.minutes < 10 ? "0" : "" ) + alarm.minutes,
						clock.getPhone() + clock.getName() );
				alarm.time = c.getTimeInMillis();
			} else
			{
				message = String.format( formatCallRemark, "" + ( alarm.hour < 10 ? "0" : "" ) + alarm.hour + ":" + ( alarm.minutes < 10 ? "0" : "" ) + alarm.minutes,
						clock.getPhone() + clock.getName() );
				alarm.time = c.getTimeInMillis();
			}
		}
		alarm.enabled = clock.isEnabled();
		alarm.label = message;
		MyLog.i( "==== clock.getId()=======" + clock.getId() );
		Alarm stored = Alarms.getAlarm( context, alarm.id );
		MyLog.i( "=====stored====" + stored );
		// An alarm already stored under this id is replaced when enabled; when disabled only its
		// enabled flag is cleared, so its label and time stay. A new id is added instead.
		if ( stored != null )
		{
			if ( alarm.enabled == false )
			{
				stored.enabled = alarm.enabled;
				Alarms.setAlarm( context, stored );
			} else
			{
				Alarms.setAlarm( context, alarm );
			}
		} else
		{
			Alarms.addAlarm( context, alarm );
		}
	}

	public static void deleteAllAlarm( Context context )
	{
		Alarms.deleteAlarm( context );
	}
}

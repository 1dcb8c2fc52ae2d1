package com.synozo.salewinner.alarm;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * One reminder alarm. A customer reminder rings once at time; an alarm without a time rings at
 * hour:minutes, on the days of daysOfWeek when that is set.
 */
public class Alarm implements Parcelable {

	public int id = -1;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	public long time;
	public boolean vibrate = true;
	public String label = "";
	public Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

	public Alarm() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
	}

	Alarm(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		hour = p.readInt();
		minutes = p.readInt();
		daysOfWeek = new DaysOfWeek(p.readInt());
		time = p.readLong();
		vibrate = p.readInt() == 1;
		label = p.readString();
		alert = p.readParcelable(null);
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeInt(enabled ? 1 : 0);
		p.writeInt(hour);
		p.writeInt(minutes);
		p.writeInt(daysOfWeek.days);
		p.writeLong(time);
		p.writeInt(vibrate ? 1 : 0);
		p.writeString(label);
		p.writeParcelable(alert, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
		public Alarm createFromParcel(Parcel p) {
			return new Alarm(p);
		}

		public Alarm[] newArray(int size) {
			return new Alarm[size];
		}
	};

	@Override
	public String toString() {
		return "Alarm{id=" + id + ", enabled=" + enabled + ", " + hour + ":" + minutes + ", time=" + time + ", label=" + label + "}";
	}

	/**
	 * The days an alarm repeats on: bit 0 is Monday ... bit 6 is Sunday; 0 means no repeat.
	 */
	public static class DaysOfWeek {
		int days;

		public DaysOfWeek(int days) {
			this.days = days & 0x7f;
		}

		boolean isRepeatSet() {
			return days != 0;
		}

		/** Whether the alarm rings on the day of the calendar. */
		boolean isSet(Calendar c) {
			int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			return (days & (1 << day)) != 0;
		}
	}
}

/*
 * Full-screen alarm alert that shows the stored alarm's label over the lock screen, animates a
 * clock and waits for the user to look, close or leave. onCreate loads the alarm by the id in its
 * intent, builds the layout and starts three close paths: a broadcast receiver for snooze, dismiss
 * and killed actions, a home-key watcher and a power-key observer. These paths, the two buttons
 * and the volume, camera and focus keys all end in dismiss, which stops the alert service unless
 * the alarm was killed and then finishes; onDestroy releases the three listeners, and back presses
 * are ignored.
 */
package com.synozo.salewinner.alarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synozo.salewinner.R;
import com.synozo.salewinner.ui.customer.CustomerDetailActivity;
import com.synozo.salewinner.utils.MyLog;
import com.synozo.salewinner.utils.UIUtils;

import java.lang.reflect.Method;

/**
 * AlarmAlert Activity.
 */
public class AlarmAlertFullScreen extends Activity
{

	/**
	 * Used when no volume behaviour is stored in the default preferences; onCreate parses the
	 * value as an int.
	 */
	private static final String DEFAULT_VOLUME_BEHAVIOR = "2";
	static final String KEY_ALARM_SNOOZE = "snooze_duration";
	static final String KEY_VOLUME_BEHAVIOR = "volume_button_setting";

	ImageView imageLeft;
	ImageView imageRight;
	ImageView imageShake;
	Button buttonLook;
	Button buttonClose;
	TextView message;

	protected static final String SCREEN_OFF = "screen_off";

	protected Alarm mAlarm;
	private int mVolumeBehavior;
	private HomeWatcher mHomeWatcher;
	private PowerKeyObserver mPowerKeyObserver;

	// Closes on the dismiss action, or when this alarm has been killed or snoozed
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			// The dismiss action closes the alert whichever alarm it shows; snooze and killed
			// broadcasts close it only when they carry the id of the alarm on screen, and pass
			// true so the service is not stopped a second time.
			if ( action.equals( Alarms.ALARM_DISMISS_ACTION ) )
			{
				dismiss( false );
			} else
			{
				Alarm alarm = intent.getParcelableExtra( "intent.extra.alarm" );
				if ( alarm != null && mAlarm.id == alarm.id )
				{
					dismiss( true );
				}
			}
		}
	};

	@Override
	protected void onCreate( Bundle icicle )
	{
		super.onCreate( icicle );

		// The extra supplies the id; the alarm is then reloaded through Alarms.getAlarm by that
		// id, and the reloaded one is what the screen shows.
		mAlarm = getIntent().getParcelableExtra( "intent.extra.alarm" );
		mAlarm = Alarms.getAlarm( AlarmAlertFullScreen.this, mAlarm.id );
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
		String vol = prefs.getString( KEY_VOLUME_BEHAVIOR, DEFAULT_VOLUME_BEHAVIOR );
		mVolumeBehavior = Integer.parseInt( vol );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		final Window win = getWindow();
		// These flags let the window appear above the keyguard and dismiss it; the screen-on flags
		// are added only when the intent does not mark the screen as off.
		win.addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
		if ( !getIntent().getBooleanExtra( SCREEN_OFF, false ) )
		{
			win.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON );
		}
		updateLayout();

		// Register to get the alarm killed/snooze/dismiss intent.
		IntentFilter filter = new IntentFilter( "alarm_killed" );
		filter.addAction( Alarms.ALARM_SNOOZE_ACTION );
		filter.addAction( Alarms.ALARM_DISMISS_ACTION );
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver( mReceiver, filter );
		mHomeWatcher = new HomeWatcher( this );
		mHomeWatcher.setOnHomePressedListener( new HomeWatcher.OnHomePressedListener()
		{
			@Override
			public void onHomePressed()
			{
				MyLog.i( "onHomePressed" );
				dismiss( false );
			}

			@Override
			public void onHomeLongPressed()
			{
				MyLog.i( "onHomeLongPressed" );
				dismiss( false );
			}
		} );
		mHomeWatcher.startWatch();

		mPowerKeyObserver = new PowerKeyObserver( this );
		mPowerKeyObserver.setPowerKeyListener( new PowerKeyObserver.OnPowerKeyListener()
		{
			@Override
			public void onPowerKeyPressed()
			{
				dismiss( false );
			}
		} );
		mPowerKeyObserver.startListen();
	}

	private void updateLayout()
	{
		LayoutInflater inflater = LayoutInflater.from( this );
		setContentView( inflater.inflate( R.layout.clock_layout, null ) );
		imageLeft = findViewById( R.id.clock_left );
		imageRight = findViewById( R.id.clock_right );
		imageShake = findViewById( R.id.clock_shake );
		message = UIUtils.findView( this, R.id.clock_messgae );
		// Concatenating with an empty string turns a null label into the text null rather than
		// throwing.
		message.setText( "" + mAlarm.label );

		buttonLook = findViewById( R.id.clock_look );
		buttonClose = findViewById( R.id.clock_close );

		buttonLook.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The detail screen is started before dismiss calls finish, so mAlarm is still the
				// alarm on screen when its id is read.
				accessCustomerDetailActivity();
				dismiss( false );

			}
		} );
		buttonClose.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				dismiss( false );

			}
		} );

		// updateLayout also runs from onNewIntent, so the views, click listeners and animations
		// are rebuilt for the new alarm.
		clockShake();
	}

	private void dismiss( boolean killed )
	{
		// When the alarm was killed the service is already stopped.
		if ( !killed )
		{
			// The intent is limited to this app's package; recent Android versions reject
			// stopService with an intent that names neither a component nor a package.
			Intent intent = new Intent( Alarms.ALARM_ALERT_ACTION ).setPackage( getPackageName() );
			stopService( intent );
		}
		finish();
	}

	@Override
	protected void onNewIntent( Intent newIntent )
	{
		super.onNewIntent( newIntent );
		// Reloads the stored alarm by the extra's id, as onCreate does, and shows its label. An
		// intent without the extra keeps the current alarm.
		Alarm alarm = newIntent.getParcelableExtra( "intent.extra.alarm" );
		if ( alarm != null )
		{
			mAlarm = Alarms.getAlarm( AlarmAlertFullScreen.this, alarm.id );
			updateLayout();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregister the receiver.
		unregisterReceiver( mReceiver );
		mPowerKeyObserver.stopListen();
		mHomeWatcher.stopWatch();
	}

	@Override
	public void onBackPressed()
	{
		// Don't allow back to dismiss.
		return;
	}

	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		try
		{
			// The status bar manager is reached by reflection because its collapse method is not
			// public API; any failure, such as the method being absent, is printed and the focus
			// change carries on.
			Object statusBarService = getSystemService( "statusbar" );
			Class<?> statusbarManager = Class.forName( "android.app.StatusBarManager" );
			Method collapse = statusbarManager.getMethod( "collapse" );
			collapse.invoke( statusBarService );
		} catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		MyLog.i( "=====keyCode=======" + keyCode );
		MyLog.i( "=====event=======" + event.getKeyCode() );
		switch ( keyCode )
		{
			// Volume keys and camera keys dismiss the alarm
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				dismiss( false );
				// Returning true consumes the key, so the system does not also act on it, for
				// example by changing the volume.
				return true;
			default:
				break;
		}
		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onPause()
	{
		super.onPause();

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

	/**
	 * 跳转到客户资料
	 */
	private void accessCustomerDetailActivity()
	{
		Intent intent = new Intent( this, CustomerDetailActivity.class );
		// CLEAR_TOP brings an existing detail activity forward and closes those above it; the
		// alarm id is passed as the customer id, converted to a string.
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		MyLog.i( "======mAlarm.id====" + mAlarm.id );
		intent.putExtra( "customerId", "" + mAlarm.id );
		startActivity( intent );
	}
}

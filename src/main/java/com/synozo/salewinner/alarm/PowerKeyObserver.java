/*
 * Registers in code for ACTION_SCREEN_OFF, which Android delivers only to receivers registered at
 * runtime, and calls the listener on each such broadcast. startListen and stopListen must be
 * paired, as unregistering a receiver that is not registered throws.
 */
package com.synozo.salewinner.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the power key turns the screen off.
 */
public class PowerKeyObserver {

	public interface OnPowerKeyListener {
		void onPowerKeyPressed();
	}

	private final Context context;
	private OnPowerKeyListener listener;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A screen-off before a listener is set is ignored.
			if (listener != null) {
				listener.onPowerKeyPressed();
			}
		}
	};

	public PowerKeyObserver(Context context) {
		this.context = context;
	}

	public void setPowerKeyListener(OnPowerKeyListener listener) {
		this.listener = listener;
	}

	public void startListen() {
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	public void stopListen() {
		context.unregisterReceiver(receiver);
	}
}

/*
 * Stores the battery charge fraction from battery-changed broadcasts and returns it rounded to two
 * decimals; the value stays 0 until the first broadcast arrives.
 */
package com.torvilia.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatteryChangedReceiver extends BroadcastReceiver{
	float _remainingPower;
	public BatteryChangedReceiver()
	{
		_remainingPower = 0.0f;
	}
 
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED))
		{
		    int level =  intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);  
		    int maxInt = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
		    // A scale of zero becomes Integer.MAX_VALUE, so the division gives almost zero instead
		    // of infinity.
		    int max = maxInt == 0 ? Integer.MAX_VALUE : maxInt;
		    _remainingPower = level * 1.0f/ max;
		}
	}
	
	public float getRemainingPower()
	{
		// e.g. level 57 of scale 100 gives 0.57; a stored 0.5678 becomes 56.78, rounds to 57 and
		// returns 0.57.
		return (float) Math.round(100*_remainingPower)/100;
	}
}

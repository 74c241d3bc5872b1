/*
 * Acts on any broadcast and ignores the intent. When the background-service setting is on it
 * starts AlarmBGService in the foreground; otherwise it cancels the alarm AlarmScheduler keeps for
 * that service.
 */
package com.soltalor.waktusholat.system.receiver;

import android.support.v4.content.ContextCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltalor.waktusholat.AppContext;
import com.soltalor.waktusholat.system.service.AlarmBGService;

import unnamed.AlarmScheduler;
import unnamed.SettingPrefs;

public class ServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent inIntent) {
        if(SettingPrefs.getUseBgService(AppContext.context)){
            Intent serviceIntent = new Intent(AppContext.context,AlarmBGService.class);
            ContextCompat.startForegroundService(AppContext.context,serviceIntent);
        }else{
            // cancel the alarm
            AlarmScheduler.cancelServiceAlarm();
        }

    }
}

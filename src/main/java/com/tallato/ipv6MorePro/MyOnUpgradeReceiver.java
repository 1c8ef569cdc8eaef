/*
 * Restarts probing after the app is upgraded. It appends an upgrade line to the current log file
 * and then hands the probing service an intent under a wake lock, the same way the boot receiver
 * does.
 */
package com.tallato.ipv6MorePro;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.tallato.ipv6lib.storageUtils;
import com.tallato.ipv6lib.timeUtils;

import java.io.IOException;

public class MyOnUpgradeReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("IPv6", intent.toUri(Intent.URI_INTENT_SCHEME) + intent.getAction());
        // A failed log write is printed and does not stop the service start below.
        try {
            storageUtils.writeToFile(String.format(
                    context.getResources().getString(R.string.logfile),
                    timeUtils.mdy()), String.format(context.getResources().getString(R.string.upgradestarted)+"\n", timeUtils.timestring(timeUtils.currTime())), Context.MODE_APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // after an upgrade, immediately invoke the probing service to continue probing.
        Log.d("IPv6", "Inside MyOnUpgradeReceiver. Invoking hostProbingSvc");
        // Status goes to a bare ResultReceiver with no handler, so none of it reaches the screen;
        // FOREGROUND carries the current inActivity.
        Intent hostProbeIntent = new Intent(context, TargetProbingSvc.class)
                .putExtra("receiverTag", new ResultReceiver(null))
                .putExtra("FOREGROUND", HealthGridPopulatorPro.inActivity);

        // The wake lock taken here lasts until completeWakefulIntent is called for this intent.
        startWakefulService(context, hostProbeIntent);
    }
}

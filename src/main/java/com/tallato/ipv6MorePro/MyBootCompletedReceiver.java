/*
 * Starts the target probing service once the device finishes booting, holding a wake lock across
 * the handoff. Before that it appends a boot line to the current log file.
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

public class MyBootCompletedReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("IPv6", intent.toUri(Intent.URI_INTENT_SCHEME) + intent.getAction());
        try {
            // The file name is the logfile pattern filled with timeUtils.mdy(), and MODE_APPEND
            // adds to that file. A write failure is only printed, and the service still starts.
            storageUtils.writeToFile(String.format(
                    context.getResources().getString(R.string.logfile),
                    timeUtils.mdy()), String.format(context.getResources().getString(R.string.bootstarted)+"\n", timeUtils.timestring(timeUtils.currTime())), Context.MODE_APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // after boot, kick the probing service.
        Log.d("IPv6", "Inside MyBootCompletedReceiver. Invoking hostProbingSvc");
        // A bare ResultReceiver with no handler keeps the default empty callback, so status sent
        // to it is dropped. FOREGROUND is the static inActivity, which is false unless the
        // activity has set it in this process.
        Intent hostProbeIntent = new Intent(context, TargetProbingSvc.class)
                .putExtra("receiverTag", new ResultReceiver(null))
                .putExtra("FOREGROUND", HealthGridPopulatorPro.inActivity);

        // The wake lock is held until completeWakefulIntent is called with this intent.
        startWakefulService(context, hostProbeIntent);
    }
}

/*
 * Runs on each connectivity broadcast and only writes state: a zeroed counter, a stored timestamp
 * and a log line. Unlike the boot and upgrade receivers, it starts no service and takes no wake
 * lock.
 */
package com.tallato.ipv6MorePro;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.tallato.ipv6lib.storageUtils;
import com.tallato.ipv6lib.timeUtils;

import java.io.IOException;

public class MyConnectivityChangeReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // reset the failure count and record the time when the change occurred,
        // so recent connection changes can be detected elsewhere
        storageUtils.saveInt("FailureCount", 0);

        long currtime = timeUtils.currTime();
        storageUtils.saveLong("connChangeTimestamp", currtime);
        Log.d("IPv6", "Connectivity Changed At "+timeUtils.timestring(currtime));
        // Reads the value back right after saving it, so the log shows what storage actually
        // holds.
        Log.d("IPv6", "Saved connChangeTimestamp is "+storageUtils.retrieveLong("connChangeTimestamp"));
        try {
            // Uses the same currtime as the stored timestamp, so the log line and
            // connChangeTimestamp agree; a failed write is only printed.
            storageUtils.writeToFile(String.format(
                    context.getResources().getString(R.string.logfile),
                    timeUtils.mdy()), String.format(context.getResources().getString(R.string.connchanged)+"\n", timeUtils.timestring(currtime)), Context.MODE_APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

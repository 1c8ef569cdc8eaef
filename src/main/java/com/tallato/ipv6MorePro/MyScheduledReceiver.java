/*
 * Turns each scheduled broadcast into a probe run. The incoming intent is only logged, and a fresh
 * service intent carries the grid's receiver so results can update the screen while it exists.
 */
package com.tallato.ipv6MorePro;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class MyScheduledReceiver extends WakefulBroadcastReceiver {
    /**
     * Application context read when the receiver object is made. It builds the service intent,
     * while the wake lock call uses the broadcast's own context.
     */
    Context c = ipv6AppPro.getContext();

    // Fired by the scheduled alarm; starts the probing service while holding a wake lock.
    @Override
    public void onReceive(Context context, Intent hostProbeIntent) {
        Log.d("IPv6", "Intent URI: "+hostProbeIntent.toUri(Intent.URI_INTENT_SCHEME)+" Intent Action: " + hostProbeIntent.getAction());
        Log.d("IPv6", "The time has come. Invoking hostProbingSvc from cron");
        AlarmUtils.logInTheLog("The time has come. Invoking hostProbingSvc from cron");

        // mReceiver is the receiver set in the activity's onCreate, so results reach
        // onReceiveResult while that activity exists; FOREGROUND is the current inActivity.
        Intent hostProbeIntent_Infrequent = new Intent(c, TargetProbingSvc.class)
                .putExtra("receiverTag", HealthGridPopulatorPro.mReceiver)
                .putExtra("FOREGROUND", HealthGridPopulatorPro.inActivity);

        startWakefulService(context, hostProbeIntent_Infrequent);

        // Logged once startWakefulService returns, which only queues the service start and does
        // not wait for the probe run.
        AlarmUtils.logInTheLog("Invoked hostProbingSvc from cron");

    }


}

/*
 * Runs one probing pass per intent. It picks the targets active on the connected network and
 * probes each one, updating its result, timestamp and failure count and appending a line to the
 * day's log file. It then saves the list and, in background runs only, notifies the targets whose
 * failure count has just reached its threshold. Status codes go to the optional ResultReceiver as
 * each step happens. A new alarm is set after every run while probing stays enabled, and the
 * wakeful intent is released on every branch.
 */
package com.tallato.ipv6MorePro;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.tallato.ipv6lib.ProbeWrapper;
import com.tallato.ipv6lib.Target;
import com.tallato.ipv6lib.networkUtilities;
import com.tallato.ipv6lib.storageUtils;
import com.tallato.ipv6lib.timeUtils;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Probes the targets that are active on the current network, records each outcome in the target
 * list, the day's log and, for targets that reach their failure threshold, a notification. The
 * status codes it sends to "receiverTag" are the keys of HealthGridPopulatorPro.statusMap.
 */
public class TargetProbingSvc extends IntentService {

	public TargetProbingSvc() {
		super("TargetProbingSvc");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("receiverTag");
		boolean foreground = intent.getBooleanExtra("FOREGROUND", false);
		boolean probingEnabled = storageUtils.retrieveBoolean("ProbingEnabled");

		// The checks run in this order, and the first one that matches alone decides the code:
		// probing disabled, no target list, a recent network change, Wi-Fi, mobile, then no
		// network.
		if (!probingEnabled) {
			sendStatus(receiver, "100", 0);
		} else if (ipv6AppPro.TL == null) {
			sendStatus(receiver, "4", 0);
		} else if (networkUtilities.connChangedRecently()) {
			sendStatus(receiver, "7", 0);
		} else if (networkUtilities.isWifiConnected()) {
			// On Wi-Fi the current SSID selects the targets. Each branch passes its none, probing
			// and done codes; for example, Wi-Fi with no active target sends only "1".
			probe(receiver, ipv6AppPro.TL.getActiveTargetMap(networkUtilities.getActiveSsid()), "1", "6", "0", foreground);
		} else if (networkUtilities.isMobileConnected()) {
			probe(receiver, ipv6AppPro.TL.getActiveTargetMap(), "11", "60", "10", foreground);
		} else {
			sendStatus(receiver, "2", 0);
		}

		// A disabled run sets no next alarm, so the chain of scheduled runs stops here.
		if (probingEnabled) {
			AlarmUtils.setAlarmForNextRun();
		}
		// Releases the wake lock, if any, that WakefulBroadcastReceiver took when starting this
		// intent.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void probe(ResultReceiver receiver, HashMap<String, Target> targets, String noneCode,
			String probingCode, String doneCode, boolean foreground) {
		if (targets.isEmpty()) {
			sendStatus(receiver, noneCode, 0);
			return;
		}
		// spinner is 1 only while probing; every other status sends 0.
		sendStatus(receiver, probingCode, 1);
		ArrayList<String> downNow = new ArrayList<String>();
		for (Target t : targets.values()) {
			boolean up = new ProbeWrapper(t).testIt();
			long now = timeUtils.currTime();
			t.setResult(up);
			t.setTstamp(new Timestamp(now));
			// fc counts consecutive failures: a success resets it to 0 and each failure adds 1, so
			// two failed runs in a row give 1, then 2.
			t.setFc(up ? 0 : t.getFc() + 1);
			if (up) {
				log(String.format(getString(R.string.targetup), timeUtils.timestring(now), t.getFname(), t.getUri()));
			} else {
				log(String.format(getString(R.string.targetdown), timeUtils.timestring(now), t.getFname(), t.getUri(), t.getFc(), t.getFt()));
			}
			// Equality rather than >= reports a target once, on the run where fc reaches ft. Later
			// failures push fc past ft and stay silent until a success resets it.
			if (t.getFc() == t.getFt()) {
				downNow.add(t.getFname());
			}
		}
		// Writes the probed targets' results back into the shared list before it is saved.
		ipv6AppPro.TL.updateTargetList(targets);
		storageUtils.saveTargetList();
		// Only background runs notify.
		if (!downNow.isEmpty() && !foreground) {
			notifyDown(downNow);
		}
		sendStatus(receiver, doneCode, 0);
	}

	private void notifyDown(ArrayList<String> names) {
		// One name gets the single-target text with that name; two or more get the plural text
		// with the count, for example 2.
		String text = (names.size() == 1) ? String.format(getString(R.string.targetdownnotification), names.get(0))
				: String.format(getString(R.string.targetsdownnotification), names.size());
		int defaults = 0;
		if (storageUtils.retrieveBoolean("notifysoundenabled")) defaults |= Notification.DEFAULT_SOUND;
		if (storageUtils.retrieveBoolean("notifylightenabled")) defaults |= Notification.DEFAULT_LIGHTS;
		if (storageUtils.retrieveBoolean("notifyvibrateenabled")) defaults |= Notification.DEFAULT_VIBRATE;
		// Tapping the notification opens the monitor screen; FLAG_UPDATE_CURRENT with request code
		// 0 reuses one PendingIntent for it.
		PendingIntent openMonitor = PendingIntent.getActivity(this, 0, new Intent(this, HealthGridPopulatorPro.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_pro_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setDefaults(defaults)
				.setContentIntent(openMonitor)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(Integer.parseInt(getString(R.string.probeSvcID)), n);
	}

	private void log(String line) {
		try {
			// The file name is the logfile pattern filled with today's date, so each day gets its
			// own file, and MODE_APPEND adds to it.
			storageUtils.writeToFile(String.format(getString(R.string.logfile), timeUtils.mdy()), line + "\n", Context.MODE_APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void sendStatus(ResultReceiver receiver, String status, int spinner) {
		Log.d("IPv6", "TargetProbingSvc status " + status);
		// Without a receiver the status is only logged.
		if (receiver != null) {
			Bundle b = new Bundle();
			b.putString("status", status);
			b.putInt("spinner", spinner);
			receiver.send(0, b);
		}
	}
}

/*
 * Shows the probe status and a grid of target buttons and keeps both current. The MyResultReceiver
 * created in onCreate is published through the static mReceiver. Each result that carries a known
 * status code updates the status text, the progress spinner and the grid. While the activity is
 * started, a Handler chain in doTheAutoRefresh rebuilds the grid at a stored interval, and
 * inActivity, which lifecycle and focus callbacks set and clear, decides whether that chain goes
 * on. createRainbows builds the grid adapter on first use and afterwards only refills it with the
 * current target list.
 */
package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class HealthGridPopulator extends proParentActivity implements MyResultReceiver.Receiver {

	static Context c = ipv6App.getContext();
	public static boolean inActivity = false;

	/**
	 * Maps status codes, kept as strings, to messages; onReceiveResult acts only on codes present
	 * here, and the messages for "0", "1" and "6" are format strings that take the active SSID.
	 */
	private static final Map<String, String> statusMap = new HashMap<String, String>();

	static {
		statusMap.put("0", c.getResources().getString(R.string.finishedprobing));
		statusMap.put("1", c.getResources().getString(R.string.noTargetsToProbe));
		statusMap.put("11", c.getResources().getString(R.string.noTargetsToProbeMobile));
		statusMap.put("10", c.getResources().getString(R.string.finishedprobingmobile));
		statusMap.put("2", c.getResources().getString(R.string.nonetworkerror));
		statusMap.put("4", c.getResources().getString(R.string.targetListInitError));
		statusMap.put("5", c.getResources().getString(R.string.notdoinganything));
		statusMap.put("6", c.getResources().getString(R.string.probingtargets));
		statusMap.put("60", c.getResources().getString(R.string.probingtargetsmobile));
		statusMap.put("7", c.getResources().getString(R.string.connrecentlychanged));
		statusMap.put("100", c.getResources().getString(R.string.probingdisabled));

	}

	final static String[] probeMethods = c.getResources().getStringArray(R.array.probe_methods);
	final static String[] probeMethodsPrefix = c.getResources().getStringArray(R.array.probe_methods_prefix);
	/**
	 * Maps each of the first four probe method names to the prefix at the same index in the prefix
	 * array.
	 */
	public final static Map<String, String> probeMethodMap = new HashMap<String, String>();

	static {

		probeMethodMap.put(probeMethods[0], probeMethodsPrefix[0]);
		probeMethodMap.put(probeMethods[1], probeMethodsPrefix[1]);
		probeMethodMap.put(probeMethods[2], probeMethodsPrefix[2]);
		probeMethodMap.put(probeMethods[3], probeMethodsPrefix[3]);
	}

	/**
	 * Static so that code outside this activity can reach the receiver; each onCreate replaces it
	 * and points it back at the new instance.
	 */
	public static MyResultReceiver mReceiver;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create the receiver that gets status results
		mReceiver = new MyResultReceiver(new Handler());
		mReceiver.setReceiver(this);
		Log.d("IPv6", "mReceiver to string=" + mReceiver.toString());

		setContentView(R.layout.monitor_view);

		try {
			createRainbows();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Shows the message for code "5" until the first result arrives.
		setStatus("5");
		inActivity = true;

		try {
			// Rebuilding here as well shows target edits made while the activity was stopped.
			createRainbows();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Starts a new refresh chain; onStop removes the pending run of the previous chain.
		doTheAutoRefresh();

	}

	@Override
	public void onPause() {
		super.onPause();
		inActivity = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		inActivity = false;
		// onStart begins a new chain, so the pending tick of this one is removed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		inActivity = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus sets the flag but does not restart a chain that has already ended; only
		// onStart starts one.
		if (hasFocus) {
			inActivity = true;
		} else {
			inActivity = false;
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		Log.d("IPv6", "received result from Service=" + resultData.toString());
		// The status value is stringified so that it can match the map keys, so an Integer 10
		// becomes "10".
		String statuscode = resultData.get("status").toString();
		int spinnercontrol = resultData.getInt("spinner");
		// Unknown codes are ignored entirely: the status, the spinner and the grid all stay as
		// they were.
		if (statusMap.containsKey(statuscode)) {
			setStatus(statuscode);
			spinnerControl(spinnercontrol);
			try {
				createRainbows();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void createRainbows() throws JSONException {

		GridView gv = (GridView) findViewById(R.id.gridView);

		// The first call creates the adapter; later calls refill the same adapter in place.
		if (gv.getAdapter() == null) {
			final targetButtonArrayListAdapter tal = new targetButtonArrayListAdapter(c, R.layout.grid_view, R.layout.targetbutton_view, ipv6App.TL.getTargetList());

			gv.setAdapter(tal);
		} else {
			((targetButtonArrayListAdapter) gv.getAdapter()).refill(ipv6App.TL.getTargetList());
		}

	}

	/**
	 * Reschedules itself only while inActivity. Pause, destroy or focus loss end the chain after its
	 * next run; stop removes its pending run. The delay is re-read from "gridrefreshintervalms" on
	 * each run.
	 */
	private void doTheAutoRefresh() {

		// The delay in milliseconds is re-read from storage on each run, so a changed interval
		// applies from the next tick.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					createRainbows();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (inActivity) {
					doTheAutoRefresh();
				}
			}
		}, storageUtils.retrieveInt("gridrefreshintervalms"));
	}

	/**
	 * A value of 1 shows the progress bar, 0 hides it, and any other value leaves it as it is.
	 */
	private void spinnerControl(int i) {
		if (i == 1) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(ProgressBar.VISIBLE);
		}
		if (i == 0) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
			pb.setVisibility(ProgressBar.INVISIBLE);
		}

	}

	private void setStatus(String statusCode) {
		TextView st = (TextView) findViewById(R.id.statusText);

		// Only these three codes are formatted with the active SSID; "10" and "60" are shown as
		// stored.
		if (statusCode.equals("0") || statusCode.equals("1") || statusCode.equals("6")) {
			st.setText(String.format(statusMap.get(statusCode), networkUtilities.getActiveSsid()));
		} else {
			st.setText(statusMap.get(statusCode));
		}

	}

	public View.OnClickListener addButtonListener(View v) {
		AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(this);
		listDialogBuilder.setTitle(c.getResources().getString(R.string.DemoDialogTitle));
		AlertDialog alert = listDialogBuilder.create();
		alert.show();

		return null;
	}

	public View.OnClickListener logButtonListener(View v) {
		File dirFile = c.getFilesDir();
		// Lists the entries in the app's private files directory.
		File[] filelist = dirFile.listFiles();
		String[] theNamesOfFiles = new String[filelist.length];
		for (int i = 0; i < theNamesOfFiles.length; i++) {
			theNamesOfFiles[i] = filelist[i].getName();
		}

		AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(this);

		listDialogBuilder.setTitle(c.getResources().getString(R.string.DemoDialogTitle));

		AlertDialog alert = listDialogBuilder.create();

		alert.show();

		return null;
	}

	public void openProbeSettingsMenu(View v) {
		// Opens this activity's options menu from a view click.
		openOptionsMenu();

	}

	public void invokeUpsell(View v) {
		Intent myIntent = new Intent(this, Upseller.class);
		this.startActivity(myIntent);
	}

}

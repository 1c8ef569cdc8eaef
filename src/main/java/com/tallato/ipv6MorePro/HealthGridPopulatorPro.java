/*
 * Runs the main monitor screen of the Pro build. It shows the probe targets in a grid, starts the
 * probing service, and turns the status codes that service sends back into status text and a
 * spinner state. The lifecycle methods keep the static inActivity flag in step with whether the
 * screen is in use. That flag goes to the service as FOREGROUND and decides whether the timed grid
 * refresh keeps running. The upload and download buttons lead through choice dialogs into a chain
 * of Drive activities, whose results come back through onActivityResult keyed by three request
 * codes. Downloaded targets are parsed into ipv6AppPro.TLdownloaded and then replace or extend
 * ipv6AppPro.TL, which every grid rebuild reads.
 */
package com.tallato.ipv6MorePro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tallato.ipv6lib.EditTarget;
import com.tallato.ipv6lib.HealthGridPopulator;
import com.tallato.ipv6lib.MyResultReceiver;
import com.tallato.ipv6lib.Target;
import com.tallato.ipv6lib.TargetList;
import com.tallato.ipv6lib.networkUtilities;
import com.tallato.ipv6lib.storageUtils;
import com.tallato.ipv6lib.targetButtonArrayListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthGridPopulatorPro extends HealthGridPopulator
{
	/**
	 * Request codes that let onActivityResult tell apart the pick-file, retrieve-contents and
	 * revoke-access activities; any other code is passed to the superclass.
	 */
	private static final int RETURN_FROM_FILEPICKING = 2222;
	private static final int RETURN_FROM_RETRIEVEFILE = 3333;
	private static final int RETURN_FROM_REVOKE = 4444;

	/**
	 * Application context read once when the class loads. It is declared before the static blocks
	 * below, which read it in textual order, so ipv6AppPro must already hold a context when this
	 * class is first used.
	 */
	static Context c = ipv6AppPro.getContext();

	/**
	 * Holds the JSON of the most recent download that parsed; each successful parse replaces it.
	 */
	private static JSONObject jti = null;

	/**
	 * True while this screen is started and focused. Each refresh tick checks it, and the service
	 * intents built here and in the receivers pass it on as the FOREGROUND extra.
	 */
	public static boolean inActivity = false;

  // status codes reported by the probing service, mapped to display strings
  private static final Map<String, String> statusMap = new HashMap<String, String>();
  static {
    // Codes 0, 1 and 6 are used by setStatus as format patterns filled with the active SSID. A
    // code missing from this map is ignored by onReceiveResult.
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
    statusMap.put("8", c.getResources().getString(R.string.accessingcloud));
    statusMap.put("100", c.getResources().getString(R.string.probingdisabled));
  }

  /**
   * Built on the thread that creates the activity, so refresh ticks run where views may be
   * touched; onStop clears all of its pending messages.
   */
  private final Handler handler = new Handler();

  /**
   * Kept as fields so each choice listener can dismiss its own dialog. The field is assigned after
   * the listener is built but before show, so it is set by the time a tap arrives.
   */
  AlertDialog choiceUpDialog;
  AlertDialog choiceDownDialog;
  AlertDialog choicePostDownDialog;

  /**
   * Result of the Play services check made in each onStart; upload and download go ahead only when
   * it equals ConnectionResult.SUCCESS.
   */
  private int playAvailable;

  /**
   * Parallel arrays: the entry at index i of probe_methods is paired with the entry at the same
   * index of probe_methods_prefix.
   */
  static final String probeMethods[] = c.getResources().getStringArray(R.array.probe_methods);
  static final String probeMethodsPrefix[] = c.getResources().getStringArray(R.array.probe_methods_prefix);

  public static final Map<String, String> probeMethodMap;
  static {
    probeMethodMap = new HashMap<String, String>();
    // Only indexes 0 to 3 are paired, so both arrays need at least four entries or class
    // initialisation fails with an index error. Entries past the fourth are not mapped, and a
    // repeated method name keeps the later prefix.
    probeMethodMap.put(probeMethods[0], probeMethodsPrefix[0]);
    probeMethodMap.put(probeMethods[1], probeMethodsPrefix[1]);
    probeMethodMap.put(probeMethods[2], probeMethodsPrefix[2]);
    probeMethodMap.put(probeMethods[3], probeMethodsPrefix[3]);
  }

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      who_am_i = getApplicationInfo().packageName;
      // The permission check only warns: the dialog is shown and setup continues either way, so
      // the screen still loads when any of these permissions is missing.
      if(  getPackageManager().checkPermission(android.Manifest.permission.INTERNET, who_am_i) != PackageManager.PERMISSION_GRANTED
                  ||  getPackageManager().checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, who_am_i) != PackageManager.PERMISSION_GRANTED
                  ||  getPackageManager().checkPermission(android.Manifest.permission.ACCESS_WIFI_STATE, who_am_i) != PackageManager.PERMISSION_GRANTED
                  ||  getPackageManager().checkPermission(android.Manifest.permission.WAKE_LOCK, who_am_i) != PackageManager.PERMISSION_GRANTED
                  ||  getPackageManager().checkPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED, who_am_i) != PackageManager.PERMISSION_GRANTED
                  ) {
            AlertDialog AboutDialog = new AlertDialog.Builder(this).create();
            AboutDialog.setTitle( getResources().getString(R.string.permissionsproblem));
            AboutDialog.setCanceledOnTouchOutside(true);
            AboutDialog.setCancelable(true);
            AboutDialog.setMessage(getResources().getString(R.string.noPermissionsPro));
            AboutDialog.setButton( getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing - it'll close.
                }
            });
            AboutDialog.show();

        }

        // The receiver posts to a handler on this thread, so service results arrive in
        // onReceiveResult on the UI thread. mReceiver is what callHostProbingSvc and
        // MyScheduledReceiver hand to the service.
        mReceiver = new MyResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        Log.d("IPv6", "mReceiver to string="+mReceiver.toString());

        // inflate my layout and doodads!
        setContentView(R.layout.monitor_view_pro);

        // put my rainbows on screen
        try {
            // Fills the grid before onStart runs; a JSONException is only printed and leaves the
            // grid as it was.
            this.createRainbows();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Checked on every start, so the buttons use the Play services state seen when the screen
        // last became visible.
        playAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        setStatus("5");
        // Set before the service call below, so that probe run is told the screen is in the
        // foreground.
        inActivity = true;
        try {
            this.createRainbows();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.callHostProbingSvc();
        // Each start begins a refresh chain. The chain ends when inActivity is false at one of its
        // ticks, or at onStop, which removes its pending tick.
        doTheAutoRefresh();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pausing ends the refresh chain at its next tick, because a tick reposts itself only
        // while this flag is true.
        inActivity = false;
    }
    @Override
    public void onStop()
    {
        super.onStop();
        inActivity = false;
        // The next onStart begins a new refresh chain, so the pending tick of this one goes.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        inActivity = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus starts another probe run but not a new refresh chain, since only onStart
        // begins one. If a chain ended while focus was lost, service results are the only grid
        // updates until the next start.
        if (hasFocus) {
            inActivity = true;
            this.callHostProbingSvc();
        } else {
            // window not focused
            inActivity = false;
        }
    }
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Drive download is a two-step chain. The picker returns a Drive resource id, which is
        // handed to RetrieveContentsActivity, whose result then carries the file text to
        // processDownloadedTargets. Any result other than RESULT_OK stops the chain with no
        // message.
        switch(requestCode) {
            case (RETURN_FROM_FILEPICKING):
                if (resultCode == Activity.RESULT_OK) {

                    String file_drive_id = data.getStringExtra("DRIVE_RESID_TO_RETRIEVE");

                    Intent in = new Intent(this, RetrieveContentsActivity.class)
                            .putExtra("FILE_DRIVE_ID", file_drive_id);

                    Log.d("IPv6", "DRIVE SENDING INTENT WITH FILE_DRIVE_ID TO RETRIEVECONTENTS!");

                    startActivityForResult(in, RETURN_FROM_RETRIEVEFILE);
                }
                break;

            case (RETURN_FROM_RETRIEVEFILE):

                if (resultCode == Activity.RESULT_OK) {
                    String fileContents = data.getStringExtra("FILE_CONTENTS");
                    // now do something with it!
                    processDownloadedTargets(fileContents);
                }
                break;

            case (RETURN_FROM_REVOKE):

                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(c, c.getResources().getString(R.string.revokeDriveAccessWarning), Toast.LENGTH_LONG).show();
                    // Clearing hasUploadedOnce makes downloadButtonListener refuse downloads until
                    // the flag is set true again.
                    storageUtils.saveBoolean("hasUploadedOnce", false);
                }
                break;
            default: super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        Log.d("IPv6", "received result from Service="+resultData.toString());

        // status is read with toString, so it matches the string keys of statusMap whether the
        // service stored it as text or as a number. spinner reads as 0 when absent, which hides
        // the spinner.
        String statuscode = resultData.get("status").toString();
        int spinnercontrol =  resultData.getInt("spinner");


        // An unknown code is dropped entirely: the status text, spinner and grid all stay as they
        // were.
        if (statusMap.containsKey(statuscode)) {
            setStatus(statuscode);
            spinnerControl(spinnercontrol);
            try {
                this.createRainbows();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void createRainbows() throws JSONException {
        GridView gv = (GridView)findViewById(R.id.gridView);
        // The adapter is made on the first call and reused after that. Later calls refill it from
        // whatever list ipv6AppPro.TL holds at that moment, so a replaced target list shows up on
        // the next rebuild.
        if (gv.getAdapter() == null) {
            targetButtonArrayListAdapter tal = new targetButtonArrayListAdapter(c, R.layout.grid_view, R.layout.targetbutton_view, ipv6AppPro.TL.getTargetList());
            gv.setAdapter(tal);
        } else {
            targetButtonArrayListAdapter tal = ((targetButtonArrayListAdapter)gv.getAdapter());
            tal.refill(ipv6AppPro.TL.getTargetList());
        }
    }

    /**
     * Does the same work as createRainbows(); the view argument is not used.
     */
    public void createRainbows(View view) throws JSONException {
        GridView gv = (GridView)findViewById(R.id.gridView);
        if (gv.getAdapter() == null) {
            targetButtonArrayListAdapter tal = new targetButtonArrayListAdapter(c, R.layout.grid_view, R.layout.targetbutton_view, ipv6AppPro.TL.getTargetList());
            gv.setAdapter(tal);
        } else {
            targetButtonArrayListAdapter tal = ((targetButtonArrayListAdapter)gv.getAdapter());
            tal.refill(ipv6AppPro.TL.getTargetList());
        }
    }

    public void callHostProbingSvc() {
        // only try to call the service if we seem to have network connectivity,
        // and don't try if the connection state changed recently!
        // Probing needs mobile or Wi-Fi and no recent connection change. When both checks fail,
        // "7" is shown rather than "2".
        if (((networkUtilities.isMobileConnected() || networkUtilities.isWifiConnected())) && !networkUtilities.connChangedRecently()) {
                // ... start walking through our target list to probe 'em
            Log.d("IPv6", "Calling hostProbingSvc.class");
            Intent intent = new Intent(this, TargetProbingSvc.class);
            // The service gets mReceiver, so its status codes come back to onReceiveResult, and
            // FOREGROUND as inActivity stands at this moment.
            intent.putExtra("receiverTag", mReceiver);
            intent.putExtra("FOREGROUND", inActivity);
            Log.d("IPv6", "Intent declared with mReceiver as extra parcel");
            this.startService(intent);
            Log.d("IPv6", "Intent delivered in startService");
        } else {
            if (networkUtilities.connChangedRecently()) {
                setStatus("7");
            } else {
                setStatus("2");
            }
        }
    }

  private void doTheAutoRefresh() {

    // Each tick waits the gridrefreshintervalms value read when the tick is posted, so a changed
    // interval applies from the next tick on. For example, with 5000 stored, the grid is rebuilt
    // about every five seconds while the screen stays active.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          createRainbows();
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Checked after the rebuild, so the last tick of a chain still redraws once before the
        // chain stops.
        if (HealthGridPopulatorPro.inActivity) {
          doTheAutoRefresh();
        }
      }
    }, storageUtils.retrieveInt("gridrefreshintervalms"));
  }

    private void spinnerControl(int spinnerState) {
        // Only 1 shows the spinner and only 0 hides it; any other value leaves it unchanged.
        if (spinnerState == 1) {
            ((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.VISIBLE);
        }
        if (spinnerState == 0) {
            ((ProgressBar) findViewById(R.id.progressBar1)).setVisibility(View.INVISIBLE);
        }
    }

    private void setStatus(String statusCode) {
        TextView st = (TextView) findViewById(R.id.statusText);
        // These three patterns take the active SSID as their argument; for example, code 6 yields
        // the probingtargets text with the current SSID filled in.
        if (statusCode.equals("0") || statusCode.equals("1") || statusCode.equals("6")) {
            st.setText(String.format(statusMap.get(statusCode), networkUtilities.getActiveSsid()));
        } else {
            st.setText(statusMap.get(statusCode));
        }
    }
	@Override
	public View.OnClickListener addButtonListener(View v) {
		Intent in = new Intent(c, EditTarget.class).putExtra("targetClicked", new Target());
		in.putExtra("isNew", true);
        // The editor opens on a fresh Target with isNew true. It is started from the application
        // context, which requires FLAG_ACTIVITY_NEW_TASK; the log viewer below is started the same
        // way.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        c.startActivity(in);
    	// The work happens during the call itself; the returned listener is always null, as in the
    	// other button handlers here.
    	return null;
    }

	@Override
	public View.OnClickListener logButtonListener(View v) {
        File dirFile = c.getFilesDir();
        try {
            Log.d("IPv6", "Default filestorage is " + dirFile.getCanonicalPath());
        } catch (IOException ie) {
            ie.printStackTrace();
        }
		// Lists the app's files directory through the storageUtils.logfiles filter. Names are
		// copied in the same order, so the tapped item index picks the matching file name for
		// showLog.
		final File filelist[] = dirFile.listFiles(storageUtils.logfiles);
		
		final String theNamesOfFiles[] = new String[filelist.length];

		for (int i=0;i<theNamesOfFiles.length;i++) { 
    		theNamesOfFiles[i] = filelist[i].getName();
    	}
	    ArrayAdapter<String> logListAdapter =
	        new ArrayAdapter<String>(this, R.layout.list_item, theNamesOfFiles);

	    AlertDialog.Builder listDialogBuilder = new AlertDialog.Builder(this);
	    listDialogBuilder.setTitle(c.getResources().getString(R.string.logList));
	    listDialogBuilder.setAdapter(logListAdapter, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int item) {
	    	Intent in = new Intent(c,showLog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        in.putExtra("LogFileToDisplay", theNamesOfFiles[item]);
	        c.startActivity(in);
	        }
	    });
	    AlertDialog alert = listDialogBuilder.create();
	    alert.show();
    	return null;
    }

    public View.OnClickListener uploadButtonListener(View view) {
        // let the user choose between uploading their targets to Google Drive,
        // or revoking the app's Drive access

        if (playAvailable == ConnectionResult.SUCCESS) {
            displayPreUploadDialog();
        } else {
            Toast.makeText(c, c.getResources().getString(R.string.playNotAvailable), Toast.LENGTH_LONG).show();
        }

        return null;
    }

    public View.OnClickListener downloadButtonListener(View view) {
        // downloading is only offered once the targets have been uploaded

        if (playAvailable == ConnectionResult.SUCCESS) {
            if (storageUtils.retrieveBoolean("hasUploadedOnce")) {
                displayPreDownloadDialog();
            } else {
                Toast.makeText(c, c.getResources().getString(R.string.tryUploadFirst), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(c, c.getResources().getString(R.string.playNotAvailable), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    @Override
    public void openProbeSettingsMenu(View view) {
        openOptionsMenu();
    }

    /**
     * The downloaded list is kept apart in TLdownloaded until the user chooses to replace or add.
     * Contents that are not JSON are refused with a toast, and nothing is offered.
     */
    private void processDownloadedTargets(String fileContentsIn) {
        // Parsing happens in two stages, text to JSON and then JSON to a TargetList. A failure at
        // either stage shows the init-error toast and leaves ipv6AppPro.TL untouched.
        try {
            jti = new JSONObject(fileContentsIn);
        } catch (Resources.NotFoundException nfe) {
            Log.d("IPv6", c.getResources().getString(R.string.targetListInitError));
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG)
                    .show();
            nfe.printStackTrace();
            return;
        } catch (JSONException e) {
            Log.d("IPv6", c.getResources().getString(R.string.targetListJSONError));
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
            return;
        }
        try {
            // TLdownloaded is assigned only if the TargetList constructor returns, so a failed
            // build keeps the previous download and shows no dialog.
            ipv6AppPro.TLdownloaded = new TargetList(jti);
            // jti has the targets!
            displayPostDownloadDialog();
        } catch (JSONException e) {
            Log.d("IPv6", c.getResources().getString(R.string.targetListJSONError));
            Toast.makeText(c, c.getResources().getString(R.string.targetListInitError), Toast.LENGTH_LONG)
                    .show();
            e.printStackTrace();
        }

    }

    private void displayPostDownloadDialog() {
        // Indexes 0, 1 and 2 mean replace, add and cancel, in that order, and the switch below
        // relies on this order.
        final CharSequence[] choices = {c.getResources().getString(R.string.targetsReplaceConfirm),
                c.getResources().getString(R.string.targetsAddToConfirm),
                c.getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is formatted with the number of downloaded targets.
        builder.setTitle(String.format(c.getResources().getString(R.string.downloadedTargets), ipv6AppPro.TLdownloaded.getCount()));
        builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                // Choice 2, cancel, has no case and only reaches the dismiss; TLdownloaded is left
                // in place whatever is chosen.
                switch(choice) {
                    case 0:
                        // Replacing swaps the reference, so TL and TLdownloaded point to the same
                        // list until the next download assigns a new TLdownloaded. The grid shows
                        // it on its next rebuild.
                        ipv6AppPro.TL = ipv6AppPro.TLdownloaded;
                        Toast.makeText(c, c.getResources().getString(R.string.targetsReplaced), Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 1:
                        // Adding appends the downloaded targets to the current list; no duplicate
                        // check is made here.
                        ipv6AppPro.TL.addToTargetList(ipv6AppPro.TLdownloaded.getTargetList());
                        Toast.makeText(c, c.getResources().getString(R.string.targetsAdded), Toast.LENGTH_LONG)
                                .show();
                        break;
                    // do nothing! the dialog is dismissed below
                }
                // A single-choice list does not close by itself, so every tap dismisses the dialog
                // through the stored field.
                choicePostDownDialog.dismiss();
            }
        });
        choicePostDownDialog = builder.create();
        choicePostDownDialog.show();
    }

    private void CreateFileActivityWrapper() {
        // Started without a request code, so no upload result comes back to onActivityResult.
        Intent intent = new Intent(this, CreateFileActivity.class);
        startActivity(intent);
    }

    private void RevokeDriveAccessWrapper() {
        Intent in = new Intent(this, RevokeDriveAccessActivity.class);
        Log.d("IPv6", "DRIVE SENDING REVOKE STARTACTIVITYFORRESULT INTENT!");
        // A RESULT_OK from this activity comes back under RETURN_FROM_REVOKE.
        startActivityForResult(in, RETURN_FROM_REVOKE);
    }

    private void DownloadFileActivityWrapper() {
            Intent in = new Intent(this, PickFileWithOpenerActivity.class);
            Log.d("IPv6", "DRIVE SENDING DOWNLOAD STARTACTIVITYFORRESULT INTENT!");
    // Begins the download chain that onActivityResult continues under RETURN_FROM_FILEPICKING.
    startActivityForResult(in, RETURN_FROM_FILEPICKING);
    }

private void displayPreUploadDialog() {
        final CharSequence[] choices = {c.getResources().getString(R.string.targetsUploadConfirm), String.format(c.getResources().getString(R.string.revokeDiveAccess), c.getResources().getString(R.string.app_name)), c.getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // -1 starts with no item checked, so any tap, cancel included, reaches onClick.
        builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int choice) {
            switch (choice) {
                case 0:
                    // Status 8 and the spinner stay shown until a later service result or
                    // spinnerControl call changes them.
                    setStatus("8");
                    spinnerControl(1);
                    HealthGridPopulatorPro.this.CreateFileActivityWrapper();
                    break;
                case 1:
                    HealthGridPopulatorPro.this.RevokeDriveAccessWrapper();
                    break;
                // do nothing! the dialog is dismissed below
            }
            choiceUpDialog.dismiss();
        }
    });
        choiceUpDialog = builder.create();
        choiceUpDialog.show();
}

private void displayPreDownloadDialog() {
// Only two entries, so index 1 is cancel and just reaches the dismiss.
final CharSequence[] choices = {c.getResources().getString(R.string.targetsDownloadConfirm), c.getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialog, int choice) {
        switch (choice) {
            case 0:
                setStatus("8");
                spinnerControl(1);
                Toast t = Toast.makeText(c, c.getResources()
                        .getString(R.string.driveAttempt),
                        Toast.LENGTH_LONG);
                t.show();
                HealthGridPopulatorPro.this.DownloadFileActivityWrapper();
                break;
            // do nothing! the dialog is dismissed below
        }
        choiceDownDialog.dismiss();
        }
        });
        choiceDownDialog = builder.create();
        choiceDownDialog.show();
        }

}

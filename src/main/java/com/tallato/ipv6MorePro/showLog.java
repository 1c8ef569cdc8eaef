/*
 * Displays a log file whose name comes from the launching intent's "LogFileToDisplay" extra.
 * onCreate stores that name and starts a getLog task, which shows a cancellable progress dialog,
 * reads the file off the UI thread through storageUtils, then puts the text into the logspace view
 * and scrolls to the end or the start according to gotoBottom. The two refresh handlers set
 * gotoBottom and then reread the same file. sendLogEmail passes the text on screen to an
 * ACTION_SEND intent. pDialog is shared by the activity and the task so that onDestroy can close
 * it.
 */
package com.tallato.ipv6MorePro;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallato.ipv6lib.proParentActivity;
import com.tallato.ipv6lib.storageUtils;

import java.io.IOException;

public class showLog extends proParentActivity {

	/**
	 * Application context taken from ipv6AppPro once, when the class loads, and used for resource
	 * lookups.
	 */
	static Context c = ipv6AppPro.getContext();
	String logClicked = "";
	/**
	 * Read in onPostExecute to pick the scroll direction; it starts true so the first load ends at
	 * the bottom of the log.
	 */
	boolean gotoBottom = true;
	private ProgressDialog pDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showlog_view);
		Log.d("IPv6", "INVOKING showlog_view");
		Intent intent = getIntent();

		Bundle b = intent.getExtras();
		// Kept so the refresh handlers and the email subject reuse the same file name.
		logClicked = b.getString("LogFileToDisplay");

		getLog(logClicked);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that a running task may still be showing, so it does not outlive this
		// activity's window.
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	public void getLog(String log) {
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once.
		new getLog().execute(log);
	}

	public View.OnClickListener refreshlogBottom(View v) {
		gotoBottom = true;
		getLog(logClicked);
		return null;
	}

	public View.OnClickListener refreshlogTop(View v) {
		gotoBottom = false;
		getLog(logClicked);
		return null;

	}

	public View.OnClickListener sendLogEmail(View v) {

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		String[] to_list = {};

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to_list);

		// The subject format is filled with two arguments: the app name first, then the log file
		// name.
		String subject = String.format(getResources().getString(R.string.email_subject_log), c.getResources().getString(R.string.app_name), logClicked);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		TextView logv = (TextView) findViewById(R.id.logspace);

		// Concatenating with "" turns the CharSequence into a String; the email carries what is
		// displayed, not a fresh read of the file.
		String filecontents = logv.getText() + "";

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, filecontents);

		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No email provider could be started", Toast.LENGTH_SHORT).show();
		}

		return null;
	}

	private class getLog extends AsyncTask<String, Void, Void> {
		private String filecontents;

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(showLog.this);

			pDialog.setMessage(c.getResources().getString(R.string.getlogmessage));
			pDialog.setTitle(c.getResources().getString(R.string.getlogdialogtitle));
			// The Cancel button asks the task to cancel and closes the dialog; a back-key cancel
			// reaches the OnCancelListener below instead.
			pDialog.setButton(c.getResources().getString(R.string.cancelbutton), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getLog.this.cancel(true);
					pDialog.dismiss();
				}
			});
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					getLog.this.cancel(true);
				}
			});

			// show it
			pDialog.show();

		}

		protected Void doInBackground(String... params) {
			// A task already cancelled skips the read; if the read throws IOException,
			// filecontents stays null.
			if (!(isCancelled())) {
				try {
					// Passes the file name together with the length that storageUtils.lenOf
					// reports for that same file.
					filecontents = storageUtils.readFromFile(params[0], storageUtils.lenOf(params[0]));
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

			return null;
		}

		protected void onPostExecute(Void n) {

			if (pDialog != null) {
				pDialog.dismiss();
			}

			if (!(isCancelled())) {
				TextView logv = (TextView) findViewById(R.id.logspace);
				logv.setText(filecontents);

				if (gotoBottom) {
					final ScrollView scroller = (ScrollView) findViewById(R.id.logscroll);

					// Posting defers the scroll until the view has laid out the new text, so
					// fullScroll measures the new content height.
					scroller.post(new Runnable() {
						@Override
						public void run() {
							Log.d("IPv6", "Just Before FOCUS_DOWN");
							scroller.fullScroll(View.FOCUS_DOWN);
						}
					});
				} else {
					final ScrollView scroller = (ScrollView) findViewById(R.id.logscroll);

					scroller.post(new Runnable() {
						@Override
						public void run() {
							Log.d("IPv6", "Just Before FOCUS_UP");
							scroller.fullScroll(View.FOCUS_UP);
						}

					});
				}
			}
			pDialog.dismiss();

		}

	}
}

/*
 * Gives every screen shared helpers that launch other apps through intents, plus an options-menu
 * handler that edits the static settings in ipv6Utility. Numeric and server settings share one
 * text dialog: askValue shows the current value, and setValue stores the trimmed entry, parsing
 * numbers and keeping the old value on bad input. Query type and IPv6 preference use single-choice
 * dialogs. restoreDefaults reloads every menu setting from string resources. The IPv6 preference
 * is also mirrored into a JVM system property.
 */
package com.tallato.ipv6lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Base of every screen: rating, feedback, browser and e-mail helpers, and the settings menu
 * (R.menu.options_menu) whose items change the ipv6Utility statics that the tools read.
 */
public class parentActivity extends Activity {

	public String who_am_i;

	public void RateApp() {
		// The market: URI is opened by whatever app handles it; startActivity throws
		// ActivityNotFoundException if none does.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	public void sendFeedbackEmail() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.feedbackEmail) });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject_feedback));
		emailIntent.setType("plain/text");
		startActivity(emailIntent);
	}

	public void openUrlInBrowser(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void sendUrlInEmail(String title, String url) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.email_subject_news), title));
		emailIntent.putExtra(Intent.EXTRA_TEXT, url);
		emailIntent.setType("plain/text");
		startActivity(emailIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Each handled item returns true after showing its dialog or acting; an unknown id goes to
		// the platform handler.
		if (itemId == R.id.PingTTL) {
			askValue(itemId, item.getTitle(), String.valueOf(ipv6Utility.PingTTL));
		} else if (itemId == R.id.PingCount) {
			askValue(itemId, item.getTitle(), String.valueOf(ipv6Utility.PingCount));
		} else if (itemId == R.id.PingSize) {
			askValue(itemId, item.getTitle(), String.valueOf(ipv6Utility.PingSize));
		} else if (itemId == R.id.TraceHops) {
			askValue(itemId, item.getTitle(), String.valueOf(ipv6Utility.TraceHops));
		} else if (itemId == R.id.WhoisDepth) {
			askValue(itemId, item.getTitle(), String.valueOf(ipv6Utility.WhoisDepth));
		} else if (itemId == R.id.DNSserver) {
			askValue(itemId, item.getTitle(), ipv6Utility.DNSserver);
		} else if (itemId == R.id.WhoisServer) {
			askValue(itemId, item.getTitle(), ipv6Utility.WhoisServer);
		} else if (itemId == R.id.QueryType) {
			new AlertDialog.Builder(this).setTitle(item.getTitle())
					.setSingleChoiceItems(ipv6Utility.SupportedQueryTypeArray, ipv6Utility.SupportedQueryTypeIndex, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ipv6Utility.SupportedQueryTypeIndex = which;
							dialog.dismiss();
						}
					}).show();
		} else if (itemId == R.id.preferIPv6Addresses) {
			new AlertDialog.Builder(this).setTitle(item.getTitle())
					.setSingleChoiceItems(ipv6Utility.YesNoArray, ipv6Utility.preferIPv6Addr ? 0 : 1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setPreferIPv6(which == 0);
							dialog.dismiss();
						}
					}).show();
		} else if (itemId == R.id.RestoreDefaults) {
			restoreDefaults();
		} else if (itemId == R.id.VersionItem) {
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_name) + " Release Notes: ")
					.setMessage(getResources().getString(R.string.releaseNotes))
					.setPositiveButton(getResources().getString(R.string.ok), null).show();
		} else if (itemId == R.id.RateApp) {
			RateApp();
		} else if (itemId == R.id.SendFeedback) {
			sendFeedbackEmail();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// Opens the text input dialog with the current value; OK hands the typed text to setValue.
	private void askValue(final int itemId, CharSequence title, String current) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.textinput_dialog);
		dialog.setTitle(title);
		final EditText input = (EditText) dialog.findViewById(R.id.DialogEditText);
		// The dialog opens with the current value, so pressing OK without editing keeps it.
		input.setText(current);
		dialog.findViewById(R.id.DialogOKButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is trimmed, so " 64 " is saved as 64, and no surrounding spaces reach a
				// server name.
				setValue(itemId, input.getText().toString().trim());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void setValue(int itemId, String value) {
		// Server names are stored as typed, even when empty; only the numeric settings go through
		// parseInt.
		if (itemId == R.id.DNSserver) {
			ipv6Utility.DNSserver = value;
			return;
		}
		if (itemId == R.id.WhoisServer) {
			ipv6Utility.WhoisServer = value;
			return;
		}
		int number;
		try {
			// parseInt accepts a sign, so "-1" and "0" are stored. Only non-numeric or
			// out-of-int-range text is refused.
			number = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			Toast.makeText(this, "\"" + value + "\" is not a number. The old value stays.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (itemId == R.id.PingTTL) ipv6Utility.PingTTL = number;
		else if (itemId == R.id.PingCount) ipv6Utility.PingCount = number;
		else if (itemId == R.id.PingSize) ipv6Utility.PingSize = number;
		else if (itemId == R.id.TraceHops) ipv6Utility.TraceHops = number;
		else if (itemId == R.id.WhoisDepth) ipv6Utility.WhoisDepth = number;
	}

	private void setPreferIPv6(boolean prefer) {
		ipv6Utility.preferIPv6Addr = prefer;
		// Mirrors the flag into the java.net.preferIPv6Addresses property, so code that reads the
		// property sees the same choice.
		System.setProperty("java.net.preferIPv6Addresses", String.valueOf(prefer));
	}

	// The same resource defaults that ipv6Utility.onCreate falls back to.
	private void restoreDefaults() {
		Resources res = getResources();
		// Each numeric default is parsed from a string resource; a non-numeric resource would
		// throw NumberFormatException here.
		ipv6Utility.PingTTL = Integer.parseInt(res.getString(R.string.defaultPingTTL));
		ipv6Utility.PingCount = Integer.parseInt(res.getString(R.string.defaultPingCount));
		ipv6Utility.PingSize = Integer.parseInt(res.getString(R.string.defaultPingSize));
		ipv6Utility.TraceHops = Integer.parseInt(res.getString(R.string.defaultTraceHops));
		ipv6Utility.WhoisDepth = Integer.parseInt(res.getString(R.string.defaultWhoisDepth));
		ipv6Utility.DNSserver = res.getString(R.string.defaultDNSserver);
		ipv6Utility.WhoisServer = res.getString(R.string.defaultWhoisServer);
		ipv6Utility.SupportedQueryTypeIndex = Integer.parseInt(res.getString(R.string.defaultQueryTypeIndex));
		// parseBoolean gives true only for "true" in any case; anything else gives false.
		setPreferIPv6(Boolean.parseBoolean(res.getString(R.string.defaultPreferIPv6Addr)));
		Toast.makeText(this, res.getString(R.string.ValuesResetToDefault), Toast.LENGTH_SHORT).show();
	}
}

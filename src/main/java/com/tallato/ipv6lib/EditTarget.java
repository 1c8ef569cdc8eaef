/*
 * Edits one Target, which is received as the parcelable "targetClicked" extra, or fills in a new
 * one when the "isNew" extra is true. populateFields copies the target into the form and wires the
 * protocol spinner so that each choice shows or hides the port and URL-trail fields and fills in a
 * default port. saveTarget builds a fresh Target from the form, assembles its URI from the chosen
 * method, host, port and trail, and then either adds it to ipv6App.TL or swaps it in for the
 * original. deleteTarget removes the original after confirmation and saves the list.
 * availableSsids holds the Wi-Fi network names offered in the multi-select spinner.
 */
package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;

public class EditTarget extends userInputActivity {

	/**
	 * Starts empty and stays empty when enumerating Wi-Fi networks throws, for example when Wi-Fi
	 * is off.
	 */
	ArrayList<String> availableSsids = new ArrayList<String>();
	static Context c = ipv6App.getContext();
	Target tIn;

	/**
	 * True for a new target: the port starts blank, the delete button is hidden, and saving adds
	 * rather than replaces.
	 */
	boolean addingATarget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittarget_view);
		Log.d("IPv6", "INVOKING edittarget_view");
		Intent intent = getIntent();


		// Retrieve the parcelable target from the intent
		tIn = intent.getParcelableExtra("targetClicked");
		addingATarget = intent.getBooleanExtra("isNew", false);

		populateFields();

	}

	private void populateFields() {
		Log.d("IPv6", "RECEIVED FROM BUTTON CLICK" + tIn.toString());
		Log.d("IPv6", "Size of histArray: " + ipv6Utility.histArray.length);
		// Retrieve the values

		TextView fnv = (TextView) findViewById(R.id.fnameinput);
		fnv.setText(tIn.getFname());

		ToggleButton tb = (ToggleButton) findViewById(R.id.toggleEnable);
		tb.setChecked(tIn.getEnable());

		String pm = tIn.getProbeMethod();

		AutoCompleteTextView hip = (AutoCompleteTextView) findViewById(R.id.HostOrIPinput);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item, ipv6Utility.histArray);
		hip.setAdapter(adapter);
		hip.setText(tIn.getHost());

		final TextView colon = (TextView) findViewById(R.id.colon);
		final TextView prttext = (TextView) findViewById(R.id.porttext);
		final TextView prt = (TextView) findViewById(R.id.portinput);
		Log.d("IPv6", tIn.getProbeMethod() + " Being Compared To " + c.getResources().getStringArray(R.array.probe_methods)[3]);

		// For a new target the port is blanked, so the spinner listener can later fill in the
		// default port for the chosen method.
		if (prt.getVisibility() != View.GONE) {
			if (addingATarget) {
				prt.setText("");
			} else {
				Log.d("IPv6", "Modifying Target So Setting Port to tIn.getPort()");
				prt.setText(String.valueOf(tIn.getPort()));
			}
		}

		final TextView ut = (TextView) findViewById(R.id.urlTrail);
		ut.setText(tIn.getUrlTrail());

		TextView fct = (TextView) findViewById(R.id.ftinput);
		fct.setText(String.valueOf(tIn.getFt()));

		// The spinner shows the prefix strings, but its starting position comes from looking up
		// the stored method in probe_methods, so the two arrays must list the methods in the same
		// order.
		String[] probeMethods = c.getResources().getStringArray(R.array.probe_methods_prefix);
		Spinner pms = (Spinner) findViewById(R.id.protocolSpinner1);

		pms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

				// Position 3 has neither port nor URL trail, position 0 has a port but no trail,
				// and positions 1 and 2 have both.
				if (position == 3) {
					prt.setVisibility(View.GONE);
					colon.setVisibility(View.GONE);
					prttext.setVisibility(View.GONE);
					ut.setVisibility(View.GONE);
				} else if (position == 0) {
					colon.setVisibility(View.VISIBLE);
					prt.setVisibility(View.VISIBLE);
					prttext.setVisibility(View.VISIBLE);
					// Defaults fill only an empty port, so a port that was typed or saved survives
					// a change of method.
					if (prt.getText().length() == 0) {
						prt.setText(c.getResources().getString(R.string.defaultTCPport));
					}
					ut.setVisibility(View.GONE);
				} else {
					colon.setVisibility(View.VISIBLE);
					prt.setVisibility(View.VISIBLE);
					prttext.setVisibility(View.VISIBLE);
					if (prt.getText().length() == 0 && position == 1) {
						prt.setText(c.getResources().getString(R.string.defaultHTTPport));
					}

					if (prt.getText().length() == 0 && position == 2) {
						prt.setText(c.getResources().getString(R.string.defaultHTTPSport));
					}
					ut.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		pms.setPrompt(c.getResources().getString(R.string.protocol_prompt));

		pms.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_item, probeMethods));

		pms.setSelection(Arrays.asList(c.getResources().getStringArray(R.array.probe_methods)).indexOf(pm));
		// WiFi network type selection radio button

		RadioGroup radioTypeOfTargetGroup = (RadioGroup) findViewById(R.id.typeOfNetworkSelection);

		((RadioButton) radioTypeOfTargetGroup.getChildAt(tIn.getType())).setChecked(true);

		try {
			availableSsids = (ArrayList<String>) networkUtilities.enumerateWifiSSIDs();
		} catch (Exception e) {
			Toast.makeText(c, c.getResources().getString(R.string.wifioff), Toast.LENGTH_LONG).show();
			Log.d("IPv6", c.getResources().getString(R.string.wifioff));
			e.printStackTrace();

			Log.d("IPv6", "SSIDS WIFI TURNED OFF " + availableSsids);
		}

		Log.d("IPv6", "FINAL SSIDS WIFI TURNED OFF OR ON " + availableSsids);

		MultiSpinner.MultiSpinnerListener m = new MultiSpinner.MultiSpinnerListener() {
			public void onItemsSelected(boolean[] selected) {
			}

		};
		MultiSpinner ns = (MultiSpinner) findViewById(R.id.multi_spinner);
		// Arguments are the SSIDs offered, the comma-joined SSIDs to show as selected, the prompt,
		// and a listener that ignores changes.
		ns.setItems(availableSsids, whatNetworksToShowAsSelected(), whatPromptToShowOnNetworkSpinner(), m);

		if (addingATarget) {
			Button delButton = (Button) findViewById(R.id.deleteTargetButton);
			delButton.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Joins the target's saved SSIDs with commas, for example "home,office".
	 */
	private String whatNetworksToShowAsSelected() {
		Log.d("IPv6", "SSIDS TO SHOW AS SELECTED " + TextUtils.join(",", tIn.getSsids()));
		return TextUtils.join(",", tIn.getSsids());

	}

	/**
	 * Uses the spinner's current selection, and falls back to the target's saved SSIDs if
	 * getSelectedItems throws NullPointerException.
	 */
	private String whatPromptToShowOnNetworkSpinner() {

		String networksToShowAsSelected;

		MultiSpinner ns = (MultiSpinner) findViewById(R.id.multi_spinner);

		try {
			networksToShowAsSelected = ns.getSelectedItems();
		} catch (NullPointerException e) {
			networksToShowAsSelected = whatNetworksToShowAsSelected();
		}

		return networksToShowAsSelected;
	}

	public void saveTarget(View v) {

		ArrayList<String> ssidsOfInterest = new ArrayList<String>();

		// Any exception while building the target, such as parseInt failing on non-numeric ftinput
		// text, shows the save-error toast and keeps the screen open.
		try {
			Target tReplacement = new Target();

			TextView fnv = (TextView) findViewById(R.id.fnameinput);
			String f = fnv.getText().toString();
			tReplacement.setFname(f);

			ToggleButton tb = (ToggleButton) findViewById(R.id.toggleEnable);
			tReplacement.setEnable(tb.isChecked());

			tReplacement.setFt(Integer.parseInt(((TextView) findViewById(R.id.ftinput)).getText().toString()));

			RadioGroup radioTypeOfTargetGroup = (RadioGroup) findViewById(R.id.typeOfNetworkSelection);
			int index = radioTypeOfTargetGroup.indexOfChild(findViewById(radioTypeOfTargetGroup.getCheckedRadioButtonId()));
			Log.d("IPv6", "TYPE OF NETWORK INDEX " + index);

			tReplacement.setType(index);
			Log.d("IPv6", "TYPE OF NETWORK INDEX SAVED " + tReplacement.getType());

			// Save NetworkSsids

			MultiSpinner ns = (MultiSpinner) findViewById(R.id.multi_spinner);

			Log.d("IPv6", "SSIDLIST SELECTED BY USER " + ns.getSelectedItems());

			// Splits the comma-joined selection back into a list, so "home,office" becomes two
			// entries.
			ArrayList<String> ssidList = new ArrayList<String>(Arrays.asList(whatPromptToShowOnNetworkSpinner().split(",")));

			tReplacement.setSsidList(ssidList);

			Spinner pms = (Spinner) findViewById(R.id.protocolSpinner1);

			TextView hip = (TextView) findViewById(R.id.HostOrIPinput);

			TextView prt = (TextView) findViewById(R.id.portinput);

			TextView utrail = (TextView) findViewById(R.id.urlTrail);

			String uriBase;

			String hiptext = hip.getText().toString();

			// A host with a colon followed by at least one character, such as "2001:db8::1", is
			// treated as an address literal for positions 0 to 2 and wrapped in square brackets;
			// any other input has its brackets removed. In both branches the autocomplete history
			// gets the text without the added brackets.
			if (hiptext.matches(".*:.+") && (pms.getSelectedItemPosition() == 0 || pms.getSelectedItemPosition() == 1 || pms.getSelectedItemPosition() == 2)) {
				updateAutoComplete(hiptext);
				hiptext = storageUtils.addSqBrackets(hiptext);
			} else {
				hiptext = storageUtils.removeSqBrackets(hiptext);
				updateAutoComplete(hiptext);
			}

			if (hiptext.length() == 0 || fnv.getText().toString().length() == 0) {
				Toast.makeText(c, c.getResources().getString(R.string.targetsaveerrorblank), Toast.LENGTH_LONG).show();
			} else {

				// The base is the scheme from probe_methods at the selected position, then "://",
				// then the host up to its first "/"; host "example.org/path" yields scheme +
				// "://example.org".
				uriBase = c.getResources().getStringArray(R.array.probe_methods)[pms.getSelectedItemPosition()] + "://" + hiptext.split("/")[0];

				// The parts to append are chosen from the field visibility that the spinner
				// listener set, not from the spinner position itself.
				if (prt.getVisibility() == View.GONE && utrail.getVisibility() == View.GONE) {

					// no port and no URL trail
					tReplacement.setUri(uriBase);

				} else {
					if (prt.getVisibility() == View.VISIBLE && utrail.getVisibility() == View.GONE) {
						// tcp

						if (prt.length() == 0) {
							prt.setText(c.getResources().getString(R.string.defaultTCPport));
						}

						// For example, a base plus port 80 gives base + ":80".
						tReplacement.setUri(uriBase + ":" + prt.getText().toString());

					} else {
						// HTTP or HTTPS

						if (prt.length() == 0) {

							if (pms.getSelectedItemPosition() == 1) {
								prt.setText(c.getResources().getString(R.string.defaultHTTPport));
							}

							if (pms.getSelectedItemPosition() == 2) {
								prt.setText(c.getResources().getString(R.string.defaultHTTPSport));
							}

						}

						// The trail is appended exactly as typed, with no separator added: port
						// 8080 and trail "/status" give base + ":8080/status".
						tReplacement.setUri(uriBase + ":" + prt.getText().toString() + utrail.getText().toString());
					}

				}

				if (addingATarget) {
					// When addToTargetList returns false, an error toast is shown and the screen
					// stays open so the input can be corrected.
					if (ipv6App.TL.addToTargetList(tReplacement)) {
						Toast.makeText(c, String.format(c.getResources().getString(R.string.added), tReplacement.getFname()), Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(c, c.getResources().getString(R.string.targetadderror), Toast.LENGTH_LONG).show();
					}
				} else {
					// The original tIn identifies which list entry tReplacement replaces.
					ipv6App.TL.updateTargetList(tIn, tReplacement);

					Toast.makeText(c, String.format(c.getResources().getString(R.string.saved), tReplacement.getFname()), Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} catch (Exception e) {
			Toast.makeText(c, c.getResources().getString(R.string.targetsaveerror), Toast.LENGTH_LONG).show();
			Log.d("IPv6", "Exception while saving target");
			e.printStackTrace();

		}

	}

	public void deleteTarget(View v) {

		Log.d("IPv6", "Deleting" + tIn.toString());

		AlertDialog.Builder alertpt = new AlertDialog.Builder(this);

		alertpt.setTitle(String.format(c.getResources().getString(R.string.deleteConfirmation), tIn.getFname()));

		alertpt.setPositiveButton(c.getResources().getString(R.string.yesString), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				ipv6App.TL.deleteFromTargetList(tIn);

				Log.d("IPv6", "After Deletion " + ipv6App.TL.toJsonString());
				// The list is saved right after the deletion, before the toast and finish.
				storageUtils.saveTargetList();

				dialog.dismiss();
				Toast.makeText(c, String.format(c.getResources().getString(R.string.deleted), tIn.getFname()), Toast.LENGTH_LONG).show();

				finish();

			}
		});

		alertpt.setNegativeButton(c.getResources().getString(R.string.noString), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alertpt.show();

	}

	public void invokeUpsell(View v) {
		Intent myIntent = new Intent(this, Upseller.class);
		this.startActivity(myIntent);
	}

}

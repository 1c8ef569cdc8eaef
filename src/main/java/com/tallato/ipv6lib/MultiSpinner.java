/*
 * Keeps its own copy of the item list and a parallel array of ticks. setItems fills both.
 * performClick shows them in a multi-choice dialog whose clicks edit the array directly. Closing
 * the dialog redraws the text and tells the listener; OK closes it by cancelling. The spinner's
 * own adapter only ever holds one string, the text on show.
 */
package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spinner that picks several items: a tap opens a multi-choice dialog, and the spinner then
 * shows the ticked items comma-joined.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnCancelListener {

	private List<String> items;
	/**
	 * selected[i] belongs to items.get(i); setItems rebuilds both together, so their lengths
	 * match.
	 */
	private boolean[] selected;
	private String defaultText;
	private MultiSpinnerListener listener;

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * selectedItems is comma-joined. A selected item missing from items, such as an SSID while
	 * Wi-Fi is off, is kept as an item so that it is not dropped.
	 */
	public void setItems(List<String> items, String selectedItems, String text, MultiSpinnerListener listener) {
		this.items = new ArrayList<String>(items);
		// Splitting "" gives [""], which the empty check skips, so an empty selection adds no
		// blank item.
		List<String> chosen = Arrays.asList(selectedItems.split(","));
		for (String s : chosen) {
			if (!s.equals("") && !this.items.contains(s)) this.items.add(s);
		}
		selected = new boolean[this.items.size()];
		for (int i = 0; i < selected.length; i++) {
			// Ticks are matched by text, so an item that appears twice is ticked at both
			// positions.
			selected[i] = chosen.contains(this.items.get(i));
		}
		defaultText = text;
		this.listener = listener;
		showText(text);
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK cancels rather than dismisses, so onCancel handles OK, Back and outside taps
				// the same way.
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	public void onCancel(DialogInterface dialog) {
		String text = getSelectedItems();
		// With nothing ticked, the default text shows again.
		showText(text.equals("") ? defaultText : text);
		// setItems must run before the first click, because performClick reads items and this line
		// calls its listener.
		listener.onItemsSelected(selected);
	}

	public String getSelectedItems() {
		List<String> ticked = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) ticked.add(items.get(i));
		}
		return TextUtils.join(",", ticked);
	}

	private void showText(String text) {
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { text }));
	}
}

/*
 * Activity that lists IPv6 address types as buttons and shows a type's description in a dialog
 * when its button is clicked. displayTypes splits each string-array entry on "|", stores the first
 * piece as key and the second as text in table, and adds a button tagged with the key;
 * displayAbout reads that tag back to look up the text.
 */
package com.tallato.ipv6lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;

public class typesOfv6 extends parentActivity {
	
	Hashtable table = new Hashtable();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typesv6_view);
		
		displayTypes();
	}

	public void displayTypes() {
		
		TextView t = (TextView) findViewById(R.id.v6types);
		t.setText(getResources().getString(R.string.typesHeading));
		
		// each entry is "type|description"
		for(int i = 0; i < getResources().getStringArray(R.array.typesOfv6Addresses).length; i++) {
			
			// A repeated key replaces the earlier text in table but still adds a second button; an
			// entry with no "|" makes index [1] throw ArrayIndexOutOfBoundsException.
			table.put(getResources().getStringArray(R.array.typesOfv6Addresses)[i].split("\\|")[0],
					  getResources().getStringArray(R.array.typesOfv6Addresses)[i].split("\\|")[1]);
			
			addButton(getResources().getStringArray(R.array.typesOfv6Addresses)[i].split("\\|")[0]);
		}
	}
	
	private void addButton(String key) {
		
		LinearLayout v = (LinearLayout) findViewById(R.id.v6typesButts);
		Button b = new Button(this);
		
		b.setText(key);
		b.setTag(key);
		
		b.setOnClickListener
		(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				displayAbout(v);
			}
		});		
		
		v.addView(b);
	}
	
	public View.OnClickListener displayAbout (View bv) {
		
		AlertDialog AboutDialog = new AlertDialog.Builder(this).create();
		String k = (String) bv.getTag();
		
		AboutDialog.setTitle("About: " + k);
		AboutDialog.setCanceledOnTouchOutside(true);
	    AboutDialog.setCancelable(true);
	    
		AboutDialog.setMessage(table.get(k).toString());
		
		// The OK button needs no action of its own because AlertDialog dismisses itself when a
		// button is pressed.
		AboutDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		AboutDialog.show();
		return null;
	}

}

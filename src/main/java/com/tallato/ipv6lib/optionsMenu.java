/*
 * Activity that inflates the options_menu resource and sends each menu selection to MenuChoice.
 */
package com.tallato.ipv6lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class optionsMenu extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns false for every item, so onOptionsItemSelected reports each selection as not
	 * handled.
	 */
	private boolean MenuChoice(MenuItem item){
		
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		// Returning true tells the framework to display the inflated menu.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);

	}
	
}

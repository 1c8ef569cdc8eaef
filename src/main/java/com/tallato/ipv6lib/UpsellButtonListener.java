/*
 * Click listener whose onClick does nothing, so clicks on its view have no effect.
 */
package com.tallato.ipv6lib;

import android.view.View;

public class UpsellButtonListener implements
		View.OnClickListener {
	
	@Override
	public void onClick(View v) {
	}

}

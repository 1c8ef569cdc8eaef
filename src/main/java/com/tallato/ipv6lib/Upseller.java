package com.tallato.ipv6lib;

import android.os.Bundle;
import android.view.View;

/**
 * Tells about the Pro version; its button opens the Pro version's page.
 */
public class Upseller extends parentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upsell_view);
	}

	public void goPro(View v) {
		openUrlInBrowser(getResources().getString(R.string.upsellURL));
	}
}

package com.tallato.ipv6lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the results that the probing service sends to whichever Receiver was set last.
 */
public class MyResultReceiver extends ResultReceiver {

	private Receiver mReceiver;

	public MyResultReceiver(Handler handler) {
		super(handler);
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}

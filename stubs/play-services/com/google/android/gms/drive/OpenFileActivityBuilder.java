/*
 * Stand-in for Google Play services, which is not served here: sign-in always succeeds and Drive
 * keeps its files in a folder of the app's own private storage. See README.md.
 */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Drive's file picker is the host's screen and is not rebuilt: the IntentSender names a picker
 * that nothing on the device answers. Whoever runs the app answers it with the picked file's
 * DriveId under EXTRA_RESPONSE_DRIVE_ID, as the picker would.
 */
public class OpenFileActivityBuilder {

    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        return this;
    }

    public IntentSender build(GoogleApiClient client) {
        return PendingIntent.getActivity(client.getContext(), 0, new Intent("com.google.android.gms.drive.action.PICK_FILE"), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
    }
}

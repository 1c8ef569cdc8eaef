/*
 * Once the base activity's Google API client connects, this launches Drive's file opener, limited
 * to text/plain files. When the user picks a file, it finishes with RESULT_OK and the picked
 * file's encoded DriveId under DRIVE_RESID_TO_RETRIEVE. Any other outcome, including a failure to
 * launch the opener, finishes with RESULT_CANCELED. onConnected starts the request and
 * onActivityResult receives the answer, matched by REQUEST_CODE_OPENER.
 */
package com.tallato.ipv6MorePro;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;

/**
 * Opens Drive's file opener for text files and returns the picked file's DriveId, as a string,
 * in DRIVE_RESID_TO_RETRIEVE.
 */
public class PickFileWithOpenerActivity extends GoogleDriveSyncBaseActivity
{
    /**
     * Tags the opener's request so that onActivityResult can tell its answer apart from results
     * meant for the base class.
     */
    private static final int REQUEST_CODE_OPENER = 2;

    @Override
    public void onConnected(Bundle connectionHint)
    {
        super.onConnected(connectionHint);
        // The client connects again on the resume that follows the opener's answer.
        if (isFinishing()) return;
        IntentSender intentSender = Drive.DriveApi.newOpenFileActivityBuilder()
                .setMimeType(new String[] { "text/plain" })
                .build(getGoogleApiClient());
        try
        {
            // The null and the three zeros mean no fill-in intent and no flag changes; the
            // picker's answer comes back through onActivityResult with REQUEST_CODE_OPENER.
            startIntentSenderForResult(intentSender, REQUEST_CODE_OPENER, null, 0, 0, 0);
        }
        catch (IntentSender.SendIntentException e)
        {
            Log.d("IPv6", "DRIVE Unable to start the file opener", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code go to the base class untouched.
        if (requestCode != REQUEST_CODE_OPENER)
        {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == RESULT_OK)
        {
            DriveId driveId = data.getParcelableExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);
            Log.d("IPv6", "DRIVE picked " + driveId.encodeToString());
            // The DriveId travels as its string encoding, the same form that
            // RetrieveContentsActivity decodes from FILE_DRIVE_ID.
            setResult(RESULT_OK, new Intent().putExtra("DRIVE_RESID_TO_RETRIEVE", driveId.encodeToString()));
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        // Both branches finish, so the isFinishing check in onConnected stops a reconnect from
        // launching the opener a second time.
        finish();
    }
}

/*
 * Once the base activity's Google API client connects, this decodes the DriveId passed as the
 * FILE_DRIVE_ID string and opens that file read-only. A callback then reads the file line by line.
 * The text goes back under FILE_CONTENTS with RESULT_OK. A failed open or a read error shows the
 * download error message and finishes with RESULT_CANCELED.
 */
package com.tallato.ipv6MorePro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the Drive file named by FILE_DRIVE_ID and returns its text in FILE_CONTENTS.
 */
public class RetrieveContentsActivity extends GoogleDriveSyncBaseActivity
{
    @Override
    public void onConnected(Bundle connectionHint)
    {
        super.onConnected(connectionHint);
        // Skips a second open when the client connects again while the activity is already
        // finishing.
        if (isFinishing()) return;
        DriveId driveId = DriveId.decodeFromString(getIntent().getStringExtra("FILE_DRIVE_ID"));
        DriveFile file = Drive.DriveApi.getFile(getGoogleApiClient(), driveId);
        // The null listener asks for no progress reports; the open completes asynchronously in
        // contentsOpenedCallback.
        file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null).setResultCallback(contentsOpenedCallback);
    }

    final private ResultCallback<DriveApi.DriveContentsResult> contentsOpenedCallback = new ResultCallback<DriveApi.DriveContentsResult>()
    {
        @Override
        public void onResult(DriveApi.DriveContentsResult result)
        {
            String contents = null;
            if (result.getStatus().isSuccess())
            {
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(result.getDriveContents().getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        // readLine drops line endings, so each line gets a "\n" back and the text
                        // always ends with one. For example, a file holding "a\r\nb" comes back as
                        // "a\nb\n", and an empty file comes back as an empty string.
                        builder.append(line).append("\n");
                    }
                    reader.close();
                    contents = builder.toString();
                }
                catch (IOException e)
                {
                    Log.d("IPv6", "DRIVE could not read the file", e);
                }
            }
            // contents stays null after a failed status and after an IOException alike, so both
            // cases land here; an empty file is not treated as an error.
            if (contents == null)
            {
                showMessage(context.getResources().getString(R.string.downloadError));
                setResult(RESULT_CANCELED);
            }
            else
            {
                setResult(RESULT_OK, new Intent().putExtra("FILE_CONTENTS", contents));
            }
            finish();
        }
    };
}

/*
 * Uploads the JSON form of ipv6AppPro.TL as a plain-text file in the root of the user's Google
 * Drive once the base activity's client connects. Control runs from onConnected to a request for
 * empty DriveContents; driveContentsCallback then writes the JSON on a worker thread and asks
 * Drive to create the file. fileCallback reports the outcome, stores whether the upload succeeded
 * under hasUploadedOnce, and closes the activity on success. The file title is fixed when the
 * activity object is constructed.
 */
package com.tallato.ipv6MorePro;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.tallato.ipv6lib.storageUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class CreateFileActivity extends GoogleDriveSyncBaseActivity
{
    private static final String TAG = "CreateFileActivity";
    private String filetitle;
    public CreateFileActivity()
    {
        // Chosen once per instance, so a repeated upload in the same activity reuses this title
        // rather than taking a new timestamp.
        filetitle = storageUtils.getTimestampedFilename();
    }
    @Override
    public void onConnected(Bundle connectionHint)
    {
        // The base class only logs; the upload starts here, and starts again on every successful
        // connection, including reconnects after onResume.
        super.onConnected(connectionHint);
        Log.d("IPv6", "DRIVE CreateActivity Class GoogleApiClient connected");
        Drive.DriveApi.newDriveContents(getGoogleApiClient()).setResultCallback(driveContentsCallback);
    }


    final private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new ResultCallback<DriveApi.DriveContentsResult>()
    {
        @Override
        public void onResult(DriveApi.DriveContentsResult result)
        {
            // A failed request for contents ends here with an error toast; no thread is started
            // and no file is created.
            if (!result.getStatus().isSuccess())
            {
                showMessage(context.getResources().getString(R.string.fileWriteError));
                return;
            }
            final DriveContents driveContents = result.getDriveContents();

            // Perform I/O off the UI thread.
            new Thread()
            {
                @Override
                public void run()
                {
                    // write content to DriveContents
                    OutputStream outputStream = driveContents.getOutputStream();
                    Writer writer = new OutputStreamWriter(outputStream);
                    try
                    {
                        // The whole JSON string is written in one call. Closing the writer flushes
                        // it into the DriveContents stream, so the data is in the contents before
                        // they are passed to createFile below.
                        writer.write( ipv6AppPro.TL.toJsonString());
                        writer.close();
                    }
                    catch (IOException e)
                    {
                        // Nothing is created on Drive when the contents could not be written.
                        Log.d("IPv6", e.getMessage());
                        // showMessage builds a Toast, so it is posted back to the UI thread
                        // instead of being called from this worker thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showMessage(context.getResources().getString(R.string.fileWriteError));
                            }
                        });
                        return;
                    }

                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(filetitle)
                            .setMimeType("text/plain")
                            .build();

                    // Creation is asynchronous; its outcome arrives in fileCallback.
                    Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFile(getGoogleApiClient(), changeSet, driveContents)
                            .setResultCallback(fileCallback);
                }
            }.start();
        }
    };

    final private ResultCallback<DriveFolder.DriveFileResult> fileCallback = new
            ResultCallback<DriveFolder.DriveFileResult>()
            {
                @Override
                public void onResult(DriveFolder.DriveFileResult result)
                {
                    // A failure clears hasUploadedOnce and keeps the activity open.
                    if (!result.getStatus().isSuccess())
                    {
                        showMessage(context.getResources().getString(R.string.fileCreateError));
                        storageUtils.saveBoolean("hasUploadedOnce",false);
                        return;
                    }
                    else if (result.getStatus().isSuccess() && !result.getStatus().hasResolution())
                    {
                        showMessage(String.format( context.getResources().getString(R.string.fileCreated),filetitle));
                        storageUtils.saveBoolean("hasUploadedOnce",true);
                        // Finishing only on success leaves the screen open after an error message.
                        finish();
                    }
                }
            };
}

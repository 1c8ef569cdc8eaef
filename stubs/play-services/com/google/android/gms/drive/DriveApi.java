/*
 * Stand-in for Google Play services, which is not served here: sign-in always succeeds and Drive
 * keeps its files in a folder of the app's own private storage. See README.md.
 */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

/** Drive on this device: every file lives in the folder that folder(client) names. */
public class DriveApi {

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return contentsResult(Status.SUCCESS, new DriveContents(new byte[0]));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(folder(client));
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(new File(folder(client), id.getTitle()));
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    /** The app's private "drive" folder; the log list reads the files folder, so this is apart. */
    static File folder(GoogleApiClient client) {
        return client.getContext().getDir("drive", Context.MODE_PRIVATE);
    }

    static PendingResult<DriveContentsResult> contentsResult(final Status status, final DriveContents contents) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult() {
            public Status getStatus() {
                return status;
            }

            public DriveContents getDriveContents() {
                return contents;
            }
        });
    }
}

/*
 * Stand-in for Google Play services, which is not served here: sign-in always succeeds and Drive
 * keeps its files in a folder of the app's own private storage. See README.md.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFolder {

    /** Status code of a failed write, as Play services' internal error. */
    private static final int INTERNAL_ERROR = 8;

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }

    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    /** Writes what was written to contents into a file named by the change set's title. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        final File file = new File(dir, changeSet.getTitle());
        Status status = Status.SUCCESS;
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(contents.writtenBytes());
            out.close();
        } catch (IOException e) {
            status = new Status(INTERNAL_ERROR);
        }
        final Status result = status;
        return new PendingResult<DriveFileResult>(new DriveFileResult() {
            public Status getStatus() {
                return result;
            }

            public DriveFile getDriveFile() {
                return new DriveFile(file);
            }
        });
    }
}

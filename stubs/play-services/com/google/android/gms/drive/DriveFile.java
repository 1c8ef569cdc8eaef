/*
 * Stand-in for Google Play services, which is not served here: sign-in always succeeds and Drive
 * keeps its files in a folder of the app's own private storage. See README.md.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;

    /** Status code of a failed read, as Play services' internal error. */
    private static final int INTERNAL_ERROR = 8;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    /** Reads the whole file; a missing or unreadable file gives a failed status. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        try {
            return DriveApi.contentsResult(Status.SUCCESS, new DriveContents(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return DriveApi.contentsResult(new Status(INTERNAL_ERROR), null);
        }
    }
}

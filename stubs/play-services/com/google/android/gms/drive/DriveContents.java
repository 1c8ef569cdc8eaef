/*
 * Stand-in for Google Play services, which is not served here: sign-in always succeeds and Drive
 * keeps its files in a folder of the app's own private storage. See README.md.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A file's bytes: read from getInputStream, new bytes written to getOutputStream. */
public class DriveContents {

    private final byte[] read;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    DriveContents(byte[] read) {
        this.read = read;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(read);
    }

    public OutputStream getOutputStream() {
        return written;
    }

    byte[] writtenBytes() {
        return written.toByteArray();
    }
}
